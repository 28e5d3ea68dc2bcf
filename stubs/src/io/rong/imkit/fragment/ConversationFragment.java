/*
 * Stand-in for the RongCloud IM kit's conversation view (io.rong.imkit 1.x); see RongIM. It reads
 * the conversation from its activity's intent data, rong://<package>/conversation/<type>?targetId=<id>,
 * and shows it: the messages and an input with a send button. A sent message is only added to that
 * conversation's list for this run; nothing is sent anywhere.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment {
	/** Each conversation's messages for the run, by type and targetId. */
	private static final Map<String, List<String>> sMessages = new HashMap<String, List<String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri data = getActivity().getIntent().getData();
		String conversation = data.getLastPathSegment() + "/" + data.getQueryParameter("targetId");
		if (!sMessages.containsKey(conversation)) {
			sMessages.put(conversation, new ArrayList<String>());
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				sMessages.get(conversation));
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		final EditText input = new EditText(getActivity());
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (!text.isEmpty()) {
					adapter.add(text);
					input.setText("");
				}
			}
		});

		LinearLayout bar = new LinearLayout(getActivity());
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(send);
		LinearLayout screen = new LinearLayout(getActivity());
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		screen.addView(bar);
		return screen;
	}
}
