/*
 * Conversation list that passes received data to its parent, then calls resetData.
 */
package com.talderio.ui.fragment;

import android.content.Intent;

import io.rong.imkit.fragment.ConversationListFragment;

public class RongMsgFragment extends ConversationListFragment {

	@Override
	public void receviceData(Intent data) {
		super.receviceData(data);
		resetData();
	}
}
