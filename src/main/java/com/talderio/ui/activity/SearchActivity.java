/*
 * Shows paged keyword search results for either car sources or wanted-car posts, chosen by the
 * "type" extra, with the keyword taken from the "name" extra. onCreate runs initVars, findViews
 * and setListeners in that order and then loads page 1. Whichever adapter is created reads the
 * shared mData list. loadData requests 10 items per page: a first page replaces the list and later
 * pages are appended. The XListView refresh and load-more gestures reach loadData through
 * MyRefreshListener. mCurrentPage and mTotalPage decide whether load-more stays enabled.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.CarSourceEntity;
import com.talderio.ui.adapter.adapter_lv_fragsource;
import com.talderio.ui.adapter.adapter_lv_fragxunche;
import com.talderio.ui.widget.xlistview.XListView;
import com.talderio.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_common_actionbar;
	private ImageView iv_common_actionbar_back;
	private XListView lv_fragsource;
	private adapter_lv_fragsource mAdapterMain;
	private adapter_lv_fragxunche mAdapterMainXunche;

	/**
	 * 1-based once loading starts, and stays 0 only before the first request.
	 */
	private int mCurrentPage = 0;
	/**
	 * Taken from the response's total and compared with mCurrentPage as a count of pages.
	 */
	private int mTotalPage = 0;

	private int mSearchType;
	private String mSearchKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		// initVars must run first, because findViews reads mSearchType to pick the adapter, and
		// setListeners uses views that findViews looks up.
		initVars();
		findViews();
		setListeners();

		// 刷新数据
		loadData(U.LOAD_TYPE_REFRESH);
	}

	@Override
	public void initVars() {

		super.initVars();
		// 获取搜索关键字
		mSearchKey = getIntent().getStringExtra("name");
		// 获取搜索类型，1代表车源、2代表寻车
		mSearchType = getIntent().getIntExtra("type", U.TYPE_CARSOURCE);
	}

	@Override
	public void findViews() {
		super.findViews();
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("搜索结果");

		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);

		lv_fragsource = (XListView) findViewById(R.id.lv_fragsource);
		lv_fragsource.setXListViewListener(new MyRefreshListener());
		
		// Only one adapter is created and the other field stays null, so the notify calls in
		// loadData branch on the same mSearchType.
		if (mSearchType == U.TYPE_CARSOURCE) {
			mAdapterMain = new adapter_lv_fragsource(this, mData);
			lv_fragsource.setAdapter(mAdapterMain);
		} else {
			mAdapterMainXunche = new adapter_lv_fragxunche(this, mData);
			lv_fragsource.setAdapter(mAdapterMainXunche);
		}
	}

	@Override
	public void setListeners() {
		super.setListeners();
		iv_common_actionbar_back.setOnClickListener(this);
		lv_fragsource
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions are one ahead of mData indexes, so position 1 opens
						// mData[0].
						LogUtil.e("onitemclick ", "" + (position - 1));
						Intent mintent = new Intent();
						mintent.setClass(SearchActivity.this,
								CarDetialActivity.class);
						mintent.putExtra("id",
								mData.get(position - 1).id);
						mintent.putExtra("type", mSearchType);
						startActivity(mintent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	List<CarSourceDetialEntity> mData = new ArrayList<CarSourceDetialEntity>();

	/**
	 * 加载数据
	 * 
	 * @param loadtype
	 *            0：刷新，1：加载更多
	 */
	public void loadData(final int loadtype) {
		// A refresh resets to page 1, and load-more moves to the next page before the request is
		// sent. Example: with pages 1 and 2 loaded, load-more asks for page 3.
		if (loadtype == U.LOAD_TYPE_REFRESH) {
			mCurrentPage = 1;
		} else {
			mCurrentPage++;
		}
		// 车源
		String url = null;
		if (mSearchType == U.TYPE_CARSOURCE) {

			// The keyword is URI-encoded, and ps=10 fixes the page size at 10.
			url = String
					.format("http://app.autotrade.example/index.php?c=interface&a=searchcheyuan&keyword=%s&page=%s&ps=10",
							Uri.encode(mSearchKey), mCurrentPage);
		} else {// 寻车
			url = String
					.format("http://app.autotrade.example/index.php?c=interface&a=searchxunche&keyword=%s&page=%s&ps=10",
							Uri.encode(mSearchKey), mCurrentPage);
		}

		LogUtil.e("api", "" + url);

		Ion.with(this).load(url).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject jsonObject) {
						LogUtil.e("api", "onCompleted");
						// Both loading indicators stop on every completion, whether the request
						// succeeded or failed.
						lv_fragsource.stopRefresh();
						lv_fragsource.stopLoadMore(true);
						if (jsonObject != null) {
							int errcode = (jsonObject.get("errcode")
									.getAsInt());
							String errmsg = (jsonObject.get("errinfo")
									.getAsString());
							if (errcode > 0)// 请求失败
							{
								Toast.makeText(SearchActivity.this, errmsg,
										Toast.LENGTH_SHORT).show();
							} else // 请求成功
							{
								JsonObject json = jsonObject.get("datainfo")
										.getAsJsonObject();

								Gson gson = new Gson();
								CarSourceEntity carSourceEntity = gson
										.fromJson(json, CarSourceEntity.class);

								mTotalPage = carSourceEntity.total;

								// Example: with total 3, page 3 turns load-more off and page 2
								// keeps it on.
								if (mCurrentPage >= mTotalPage) {
									lv_fragsource.setPullLoadEnable(false);
								} else {
									lv_fragsource.setPullLoadEnable(true);
								}

								// Page 1 replaces the list, so a refresh never duplicates earlier
								// rows.
								if (mCurrentPage == 1) {
									mData.clear();
								}
								mData.addAll(carSourceEntity.data);
								LogUtil.e("--size",
										mData.size() + "--");
								if (mSearchType == U.TYPE_CARSOURCE) {
									mAdapterMain.notifyDataSetChanged();
								} else {
									mAdapterMainXunche.notifyDataSetChanged();
								}
							}
						} else if (loadtype != U.LOAD_TYPE_REFRESH) {
							// Nothing came: the next load-more asks for the same page again.
							mCurrentPage--;
						}

					}

				});

	}

	/**
	 * Sends both list gestures to loadData: pull-down refreshes and pull-up loads more.
	 */
	class MyRefreshListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			loadData(U.LOAD_TYPE_REFRESH);
		}

		@Override
		public void onLoadMore() {
			loadData(U.LOAD_TYPE_MORE);
		}
	}
}
