/*
 * Second-level picker that lists one set of choices and returns the chosen item to the caller
 * through setResult. The int extra "id" picks the mode: cities of a province, car types of a brand
 * and car styles of a type come from CityDao or CarDao through loadData, while spec, term and
 * colour lists come from U. The int extra "type" chooses the list with or without 不限. Picking a
 * car type opens another instance in style mode, and onActivityResult passes that answer straight
 * back up, so the caller receives a single result.
 */
package com.talderio.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.db.CarDao;
import com.talderio.db.CityDao;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.BaseEntity;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarStyleEntity;
import com.talderio.entity.db.CarTypeEntity;
import com.talderio.ui.adapter.Adapter_lv_showdetial;
import com.talderio.utils.PinyinComparator;
import com.talderio.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowDetialActivity extends BaseActivity implements IActivity, View.OnClickListener {
	private static final String	TAG				= "ShowDetialActivity";
	private ListView			lv_showcar;
	/**
	 * Mode from the "id" extra; it decides which bean field below is set, what is loaded and how a
	 * click builds its result.
	 */
	private int					mExtType;
	/**
	 * Of these three, only the one matching mExtType is set; findViews and loadData dereference it
	 * in that mode.
	 */
	private AreaEntity			mAreaEntity;
	private CarBrandEntity		mCarBarndEntity;
	private CarTypeEntity		mCarTypeEntity;
	private Adapter_lv_showdetial	mAdapter;
	/**
	 * Shared with the adapter by reference, so each mode shows data by filling this list and then
	 * calling notifyDataSetChanged.
	 */
	private List<BaseEntity> mList = new ArrayList<BaseEntity>();
	private int			misAllShow;	//是不是展示部限的所有东西/默认不显示部限
	private Intent mIntent;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_detial);

		// initVars must run before findViews, because findViews reads the mode and the passed
		// bean.
		initVars();
		findViews();
		setListeners();
	}

	
	
	@Override
	public void initVars() {
		super.initVars();
		mExtType = getIntent().getIntExtra("id", 0);
		this.misAllShow = getIntent().getIntExtra("type", 0);
		// The "bean" extra must be the entity type that matches the mode, or the cast throws
		// ClassCastException.
		if(mExtType == U.INTENT_FLAG_AREA){
			mAreaEntity = (AreaEntity) getIntent().getSerializableExtra("bean");
		}else if(mExtType == U.INTENT_FLAG_CHEXING){
			mCarBarndEntity = (CarBrandEntity) getIntent().getSerializableExtra("bean");
		}else if(mExtType == U.INTENT_FLAG_CHEXING_2RD){
			mCarTypeEntity = (CarTypeEntity) getIntent().getSerializableExtra("bean");
		}
	}

	@Override
	public void findViews() {
		super.findViews();

		TextView tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		ImageView iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		iv_common_actionbar_back.setOnClickListener(this);
		lv_showcar = (ListView) findViewById(R.id.lv_showcar);
		// The adapter is built on the still-empty list and is given the mode so it can render that
		// entity type.
		mAdapter = new Adapter_lv_showdetial(mList,ShowDetialActivity.this,mExtType);
		lv_showcar.setAdapter(mAdapter);
		
		switch (mExtType) {
		case U.INTENT_FLAG_AREA:
			tv_common_actionbar.setText(mAreaEntity.getName());
			loadData();
			break;
		case U.INTENT_FLAG_CHEXING:
			tv_common_actionbar.setText(mCarBarndEntity.getName());
			loadData();
			break;
		case U.INTENT_FLAG_GUIGE:
			// A "type" of 0, the default, selects the list without 不限; any other value selects the
			// full list.
			if (misAllShow == 0) {
				mList.addAll(U.getEntityFromString(U.GUIGE_NOBUXIAN));
			}else {
				mList.addAll(U.getEntityFromString(U.GUIGE));
			}
			tv_common_actionbar.setText(getString(R.string.text_publish_guige));
			break;
		case U.INTENT_FLAG_QIXIAN:
			if (misAllShow == 0) {
				mList.addAll(U.getEntityFromString(U.QIXIAN_NOBUXIAN));
			}else {
				mList.addAll(U.getEntityFromString(U.QIXIAN));
			}
			tv_common_actionbar.setText(getString(R.string.text_publish_qixian));
			break;
		case U.INTENT_FLAG_WAIYANSE:
			if (misAllShow == 0) {
				mList.addAll(U.getEntityFromString(U.WAIGUANYANSE_NOBUXIAN));
			}else {
				mList.addAll(U.getEntityFromString(U.WAIGUANYANSE));
			}
			tv_common_actionbar.setText(getString(R.string.text_publish_waiguanyanse));
			break;
		case U.INTENT_FLAG_NEIYANSE:
			if (misAllShow == 0) {
				mList.addAll(U.getEntityFromString(U.NEISHIYANSE_NOBUXIAN));
			}else {
				mList.addAll(U.getEntityFromString(U.NEISHIYANSE));
			}
			tv_common_actionbar.setText(getString(R.string.text_publish_neishiyanse));
			break;
		case U.INTENT_FLAG_CHEXING_2RD:
			tv_common_actionbar.setText(mCarTypeEntity.getName());
			loadData();
			break;
		default:
			break;
		}
		// One refresh covers both the DAO-loaded lists and the fixed lists.
		mAdapter.notifyDataSetChanged();
	}

	public void loadData() {
		if (mExtType == U.INTENT_FLAG_AREA) {
			mList.addAll(CityDao.findCityByProvinceBean(mAreaEntity));
			
		} else if (mExtType == U.INTENT_FLAG_CHEXING) {
			// A synthetic 自定义 entry carrying the brand id is added before the real types, so
			// tapping it opens the free-text dialog with that id.
			CarTypeEntity mzidingyi = new CarTypeEntity();
			mzidingyi.setName("自定义");
			mzidingyi.setCodeId(mCarBarndEntity.getId());
			mList.add(mzidingyi);
			mList.addAll(CarDao.findCarTypeByBrand(mCarBarndEntity));
		}else if (mExtType == U.INTENT_FLAG_CHEXING_2RD) {
			CarStyleEntity mzidingyi = new CarStyleEntity();
			mzidingyi.setName("自定义");
			mzidingyi.setCodeId(mCarTypeEntity.getCodeId());
			mList.add(mzidingyi);
			mList.addAll(CarDao.findCarStyleByType(mCarTypeEntity));
			// Sorting by pinyin and then reversing also moves the 自定义 entry, so its position
			// depends on the comparator. The click handler finds it by name, not by position.
			Collections.sort(mList, new PinyinComparator());
			Collections.reverse(mList);
		}
	}
	
	/**
	 * Lets the user type a custom name. An empty entry just closes the dialog; otherwise the name,
	 * the given id and type 1 become the hosting activity's result and it finishes. The context
	 * must be an Activity because it is cast for setResult and finish.
	 */
	public static void showZIDINGYIDialog(final Context context,final String id) {
		// Dialog对象
		final View view = View.inflate(context, R.layout.dialog_zidingyi, null);
		final Dialog dialog = UIHelper.buildDialog(context, view, Gravity.CENTER, R.style.BottomDialogAnimation, true);
		// Outside touches do not close the dialog; only the cancel or ok buttons do.
		dialog.setCanceledOnTouchOutside(false);
		final EditText edt_share_zhannei = (EditText) view.findViewById(R.id.edt_share_zhannei);
		View dialog_btn_cancel = view.findViewById(R.id.dialog_btn_cancel);
		dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View dialog_btn_ok = view.findViewById(R.id.dialog_btn_ok);
		dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = edt_share_zhannei.getText().toString().trim();
				if(TextUtils.isEmpty(text)){
					dialog.dismiss();
				}else{
					Intent mIntent = new Intent();
					mIntent.putExtra("name", text);
					mIntent.putExtra("id", id);
					mIntent.putExtra("type", 1);
					((Activity)context).setResult(RESULT_OK,mIntent);
					((Activity)context).finish();
				}
			}
		});
		
	}

	@Override
	public void setListeners() {
		super.setListeners();
		lv_showcar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mList is the adapter's list, so the tapped position maps straight to its entity.
				Object bean = mList.get(position);
				mIntent = new Intent();
				if (mExtType == U.INTENT_FLAG_AREA) {//地区
					AreaEntity temp = (AreaEntity) bean;
					// The province name is copied onto the chosen city, so the caller gets both in
					// one bean.
					temp.provinceName = mAreaEntity.getName();
					mIntent.putExtra("bean", temp);
				} else if (mExtType == U.INTENT_FLAG_CHEXING) {//车型
					if ("自定义".equals(((CarTypeEntity)bean).getName())) {
						showZIDINGYIDialog(ShowDetialActivity.this,((CarTypeEntity)bean).getCodeId());
						return;
					}
					// Opens this activity again in style mode instead of returning. The request
					// code lets onActivityResult recognise that answer and forward it.
					mIntent.setClass(ShowDetialActivity.this, ShowDetialActivity.class);
					mIntent.putExtra("id", U.INTENT_FLAG_CHEXING_2RD);
					mIntent.putExtra("bean", (CarTypeEntity)bean);
					startActivityForResult(mIntent, U.INTENT_FLAG_CHEXING_2RD);
					return;
				}else if (mExtType == U.INTENT_FLAG_CHEXING_2RD) {//款式
					if ("自定义".equals(((CarStyleEntity)bean).getName())) {
						showZIDINGYIDialog(ShowDetialActivity.this,((CarStyleEntity)bean).getCodeId());
						return;
					}
					// A style returns its own name and code id as strings.
					mIntent.putExtra("name", ((CarStyleEntity)bean).getName());
					mIntent.putExtra("id", ((CarStyleEntity)bean).getCodeId());
				} else if (mExtType == U.INTENT_FLAG_WAIYANSE && misAllShow == 0) {//外观颜色
					// The lists without 不限 have 自定义 and their own ids; with 不限 a colour is
					// returned by its position, as the other lists below.
					if (misAllShow == 0) {
						BaseEntity temp = (BaseEntity) bean;
						if ("自定义".equals(temp.tempname)) {
							showZIDINGYIDialog(ShowDetialActivity.this,"11");
							return;
						}else if("棕色".equals(temp.tempname)){
							mIntent.putExtra("name", temp.tempname);
							mIntent.putExtra("id", "12");
						}else {
							mIntent.putExtra("name", temp.tempname);
							mIntent.putExtra("id", position+"");
						}
					}
				}else if(mExtType == U.INTENT_FLAG_NEIYANSE && misAllShow == 0){//内饰颜色
					if (misAllShow == 0) {
						BaseEntity temp =  (BaseEntity) bean;
						if ("自定义".equals(temp.tempname)) {
							showZIDINGYIDialog(ShowDetialActivity.this,"11");
							return;
						}else if("米色".equals(temp.tempname)){
							mIntent.putExtra("name", temp.tempname);
							mIntent.putExtra("id", "12");
						}else {
							mIntent.putExtra("name", temp.tempname);
							mIntent.putExtra("id", position+"");
						}
					}
				}
				else {
					// Spec and term lists, and colour lists when "type" is not 0, return the
					// tapped name with an id taken from its position. Without 不限 ids start at 1,
					// with it at 0, so position 2 gives "3" in the first case and "2" in the
					// second.
					BaseEntity temp =  (BaseEntity) bean;
					mIntent.putExtra("name", temp.tempname);
					if (misAllShow == 0) { //不显示部限
						mIntent.putExtra("id", (position+1)+"");
					}else {// 显示部限
						mIntent.putExtra("id", position+"");
					}
				}
				// Every branch that does not return early ends here and hands mIntent back to the
				// caller.
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the style screen is forwarded. A cancelled style pick leaves this
		// list open for another choice.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode == U.INTENT_FLAG_CHEXING_2RD) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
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
}
