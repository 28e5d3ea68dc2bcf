/*
 * First-level picker that lists all provinces or all car brands, chosen by the int extra "id",
 * sorted by pinyin and paired with a SideBar. Tapping an entry opens ShowDetialActivity in the
 * same mode with that entry as "bean". onActivityResult passes the detail screen's answer back to
 * this screen's caller, so the two screens return one result. In area mode with the "type" extra
 * set to 1, a 全国 entry is placed first and returned directly, with no second screen.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.db.CarDao;
import com.talderio.db.CityDao;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.BaseEntity;
import com.talderio.ui.adapter.Adapter_lv_showtotal;
import com.talderio.ui.widget.SideBar;
import com.talderio.utils.PinyinComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowTotalActivity extends BaseActivity implements IActivity ,View.OnClickListener{
	private static final String TAG = "ShowTotalActivity";
	private LinearLayout  layout_show_type_city;
	private Adapter_lv_showtotal mAdapterPined;
	/**
	 * Shared with the adapter; loadData fills it and then notifies, so list positions index it
	 * directly.
	 */
	private List<BaseEntity> mDataCityProvince= new ArrayList<BaseEntity>();;
	private ListView   pinnedlv_show;
	private SideBar indexBar;
	private TextView mDialogText;
	private Intent mIntent;
	
	private int mExtType;
	private int			misAllShow;	//是不是展示部限的所有东西/默认不显示部限
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_total);
		// initVars runs first because findViews needs mExtType to build the adapter and choose
		// what to load.
		initVars();
		findViews();
		setListeners();
	}
	
	@Override
	public void initVars() {
		super.initVars();
		mExtType = getIntent().getIntExtra("id", 0);
		misAllShow = getIntent().getIntExtra("type", 0);
	}
	
	@Override
	public void findViews() {
		super.findViews();
		TextView tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		ImageView iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		iv_common_actionbar_back.setOnClickListener(this);
		pinnedlv_show = (ListView) findViewById(R.id.pinnedlv_show);
		
		// The adapter is built before any data exists; the mode tells it which kind of entity each
		// row holds.
		mAdapterPined = new Adapter_lv_showtotal(mDataCityProvince,this,mExtType);
		pinnedlv_show.setAdapter(mAdapterPined);
		indexBar = (SideBar) findViewById(R.id.sidebar_show);
		indexBar.setListView(pinnedlv_show);
		
		switch (mExtType) {
		case U.INTENT_FLAG_AREA://地区
			tv_common_actionbar.setText(getString(R.string.text_publish_area));
			loadData();
			break;
		case U.INTENT_FLAG_CHEXING://车型
			tv_common_actionbar.setText(getString(R.string.text_publish_chexing));
			loadData();
			break;
		default:
			break;
		}
	}
	public void loadData() {
		if (mExtType == U.INTENT_FLAG_AREA) {
			mDataCityProvince.addAll(CityDao.findAllProvince());
			Collections.sort(mDataCityProvince, new PinyinComparator());
			if (misAllShow == 1) {
				// Added after sorting, so 全国 stays at position 0 where the click handler expects
				// it; its id and province id are both 0.
				AreaEntity buxian = new AreaEntity();
				buxian.setId(0);
				buxian.setProvinceId(0);
				buxian.setName("全国");
				mDataCityProvince.add(0,buxian);
			}
		} else if (mExtType == U.INTENT_FLAG_CHEXING) {
			mDataCityProvince.addAll(CarDao.findAllCarBrand());
			Collections.sort(mDataCityProvince, new PinyinComparator());
		}
		mAdapterPined.notifyDataSetChanged();
	}
	
	@Override
	public void setListeners() {
		super.setListeners();
		pinnedlv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is special only when 全国 was added. In car mode with type 1 there is
				// no such entry, so the inner else opens the detail screen as it does for any
				// brand.
				if (position == 0 && misAllShow == 1 ) {
					if (mExtType == U.INTENT_FLAG_AREA) {//地区
						mIntent = new Intent();
						// The result carries the mode as "id" and the 全国 entity as "bean".
						mIntent.putExtra("id", mExtType);
						mIntent.putExtra("bean", (Serializable)mDataCityProvince.get(position));
						setResult(RESULT_OK, mIntent);
						finish();
					} else {
						mIntent = new Intent();
						mIntent.setClass(ShowTotalActivity.this, ShowDetialActivity.class);
						mIntent.putExtra("id", mExtType);
						if (mExtType == U.INTENT_FLAG_AREA) {//地区
							mIntent.putExtra("bean", (Serializable)mDataCityProvince.get(position));
						}else if(mExtType == U.INTENT_FLAG_CHEXING){//车型
							mIntent.putExtra("bean", (Serializable)mDataCityProvince.get(position));
						}
						startActivityForResult(mIntent, 0);
					}
				}else {
					mIntent = new Intent();
					mIntent.setClass(ShowTotalActivity.this, ShowDetialActivity.class);
					// "type" is not passed on, so the detail screen always shows its default list
					// variant, type 0.
					mIntent.putExtra("id", mExtType);
					if (mExtType == U.INTENT_FLAG_AREA) {//地区
						mIntent.putExtra("bean", (Serializable)mDataCityProvince.get(position));
					}else if(mExtType == U.INTENT_FLAG_CHEXING){//车型
						mIntent.putExtra("bean", (Serializable)mDataCityProvince.get(position));
					}
					// onActivityResult checks for request code 0 before forwarding.
					startActivityForResult(mIntent, 0);
				}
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// A cancelled detail pick leaves this list open; an accepted one is passed up
			// unchanged, and both screens close.
			if (requestCode == 0) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
