/*
 * Stand-in for the RongCloud IM kit's conversation list (io.rong.imkit 1.x); see RongIM. It lists
 * the friends the app handed over, one private conversation each, and reloads when a message
 * broadcast arrives.
 */
package io.rong.imkit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.logic.MessageLogic;
import io.rong.imlib.RongIMClient;

public class ConversationListFragment extends Fragment {
	private ArrayAdapter<String> mAdapter;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			receviceData(intent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		resetData();
		IntentFilter filter = new IntentFilter(MessageLogic.ACTION_P2P_MESSAGE_RECEVICE);
		filter.addAction(MessageLogic.ACTION_GROUP_MESSAGE_RECEVICE);
		filter.addAction(MessageLogic.ACTION_DISCUSSION_MESSAGE_RECEVICE);
		filter.addAction(MessageLogic.ACTION_CHATROOM_MESSAGE_RECEVICE);
		filter.addAction(MessageLogic.ACTION_CUSTOMER_SERVICE_MESSAGE_RECEVICE);
		getActivity().registerReceiver(mReceiver, filter);
		return list;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/** Called with each message broadcast. */
	public void receviceData(Intent data) {
	}

	/** Reloads the list. */
	protected void resetData() {
		if (mAdapter == null) {
			return;
		}
		mAdapter.clear();
		for (RongIMClient.UserInfo friend : RongIM.getFriends()) {
			mAdapter.add(friend.getName());
		}
	}
}
