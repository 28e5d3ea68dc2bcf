/*
 * Shows the date and the HTML body of the notice chosen in NoticeActivity. Both come from
 * U.u_noticeContents, keyed by the id in NoticeActivity.notice, so that entry must exist before
 * this screen starts. The body is shown in a WebView.
 */
package com.talderio.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.utils.LogUtil;

public class NoticeContentActivity extends BaseActivity implements View.OnClickListener {
	// View
	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;

	private TextView tv_notice_content_time, tv_notice_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_content);
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText(R.string.text_notice_content_title);
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);

		tv_notice_content_time = (TextView) findViewById(R.id.tv_notice_content_time);
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
		webView = (WebView) findViewById(R.id.web);
		super.findViews();
	}

	/**
	 * Set in findViews and used in initVars, so findViews must run first.
	 */
	WebView webView;

	@Override
	public void initVars() {
		// Depends on NoticeActivity having cached this notice's content before it started this
		// screen.
		String dateline = U.u_noticeContents.get(NoticeActivity.notice.getId()).getDateline();
		// dateline is in seconds and is multiplied by 1000 for milliseconds, so "1500000000"
		// becomes 1500000000000. Only the first ten characters of the formatted text are kept.
		String time = U.timeToDate(Long.parseLong(dateline)*1000).substring(0, 10);
		tv_notice_content_time.setText(time);

		String conetnt = U.u_noticeContents.get(NoticeActivity.notice.getId()).getContent();
		// This only logs the text with its markup stripped; tv_notice_content is not filled here.
		LogUtil.e("====",""+Html.fromHtml(conetnt));
		// The content is HTML, so the WebView gets it as it is, with its markup and line breaks.
		webView.loadDataWithBaseURL(null, conetnt, "text/html", "utf-8", null);

		super.initVars();
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		super.setListeners();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_common_actionbar_back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
