/*
 * Shows a paged list of car-search results from an HTTP endpoint, with five drop-down panels for
 * filtering: car type, spec, region, deposit and an advanced panel with exterior and interior
 * colour. onCreateView builds the views and the filter lists through findViews, attaches the row
 * handlers in setListeners, then loads page one. Each filter pick stores a value in one of the
 * mPost fields and calls loadData. loadData puts those fields and the search key into one query
 * URL, then replaces the list on a refresh or appends to it on a load-more. A broadcast registered
 * in onCreate and removed in onDestroy clears every filter and reloads.
 */
package com.talderio.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.db.CarDao;
import com.talderio.db.CityDao;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.BaseEntity;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.CarSourceEntity;
import com.talderio.entity.db.CarTypeEntity;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.PublisXuncheActivity;
import com.talderio.ui.adapter.Adapter_lv_showdetial;
import com.talderio.ui.adapter.Adapter_lv_showtotal;
import com.talderio.ui.adapter.adapter_lv_fragxunche;
import com.talderio.ui.widget.SideBar;
import com.talderio.ui.widget.xlistview.XListView;
import com.talderio.utils.LogUtil;
import com.talderio.utils.PinyinComparator;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilPhone;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One onClick switch handles the publish button, the five filter buttons and both back buttons,
 * and one onCheckedChanged handles the advanced radio group.
 */
public class FragmentSearch extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	// 搜索车源
	private EditText edt_common_search;
	/**
	 * The results list. Pull-to-refresh and load-more reach loadData through MyRefreshListener,
	 * and row clicks open the detail screen.
	 */
	private XListView lv_fragsource;
	/**
	 * Car-type panel holding three stacked levels. view1 is the brand list with its index bar,
	 * view2 is the types of one brand, and view3 is the third level; the handlers show one level
	 * and hide the one they leave.
	 */
	LinearLayout layout_cheyuan_chexing;
	LinearLayout layout_cheyuan_chexing_view1;// 包含不限和品牌的
	RelativeLayout layout_cheyuan_chexing_view2;// 二级车型布局
	private SideBar indexBar;// 右侧索引条
	private ListView pinnedlv_show;// 车型品牌listview
	private ListView lv_showcar;// 二级车型listvew
	RelativeLayout layout_cheyuan_chexing_view3;// 三级车型比如宝马 520这样的
	Button btn_fanhui_view2;
	Button btn_fanhui_view3;
	private ListView lv_showcar3;
	private Adapter_lv_showtotal mAdapterPined;// 品牌adapter
	private Adapter_lv_showdetial mAdapter;// 二级车型adapter
	private Adapter_lv_showdetial mAdapter3;// 三级车型adapter

	// 规格
	private LinearLayout layout_cheyuan_guige;
	private ListView lv_showdialog_guige;
	private Adapter_lv_showdetial mAdapterguige;

	// 来源
	private LinearLayout layout_cheyuan_laiyuan;
	private LinearLayout lv_showdialog_gaojiright_diqu;
	private ListView pinnedlv_show_gaoji_diqutoatal;// 地区第一级
	private ListView lv_showdialog_gaojiright_diqudetial;// 地区第二级
	private Adapter_lv_showtotal mAdapterPinedGaoji;// 地区1adapter
	private Adapter_lv_showdetial mAdaptergaojidiqudetial;// 地区2adapter
	private SideBar sidebar_show_gaoji;// 右侧的手动索引
	// 定金
	private LinearLayout layout_cheyuan_qixian;
	private ListView lv_showdialog_qixian;
	private Adapter_lv_showdetial mAdapterqixian;
	// 高级
	private LinearLayout layout_cheyuan_gaoji;
	private RadioGroup rdg_cheyuan_gaoji;
	private RadioGroup rdg_cheyuan_gaoji_juhuangse;
	private ListView lv_showdialog_gaojiright_waiguanyanse;// 外观颜色
	private Adapter_lv_showdetial mAdaptergaojiwaise;// 外观颜色adapter
	private ListView lv_showdialog_gaojiright_neishiyanse;// 内饰颜色
	private Adapter_lv_showdetial mAdaptergaojineise;// 内饰颜色adapter
	/**
	 * Built over mData itself, so any change to mData shows up after notifyDataSetChanged with no
	 * copy to keep in sync.
	 */
	private adapter_lv_fragxunche mAdapterMain;
	ImageView btn_search_publish;
	/**
	 * Resets the search when the activity broadcasts the same action string that onCreate
	 * registers.
	 */
	private BroadcastReceiver fReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String action_type = intent.getStringExtra("action_type");
			if (action.equals("com.fblife.search")) {
				// mCurrentAPIType is set to API_TYPE_COMMON on every loadData call, so this
				// matches once any load has started. Every mPost field returns to the same default
				// it is declared with, so the next query runs with no filters.
				if (action_type.equals("checked") && mCurrentAPIType == U.API_TYPE_COMMON) {
					// 将搜索类型的 变量值清除
					mPostChexing = "000000000";
					mPostGuige = 0;
					mPostqixian = 0;
					mPostProvinceId = 0;
					mPostCityId = 0;
					mPostwaishiyanse = 0;
					mPostneishiyanse = 0;
					mSearchKey = "";
					edt_common_search.setText("");
					// Rebuilds each filter list and its adapter, then reloads page one with the
					// cleared values.
					resetlv();
					loadData(U.LOAD_TYPE_REFRESH);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before the view exists, and unregistered in onDestroy, so the receiver lives
		// for the whole fragment.
		U.registerReceiver(getActivity(), fReceiver, "com.fblife.search");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		findViews(view);
		initVars();
		setListeners();
		// Runs only after findViews, because the callback in loadData uses lv_fragsource and
		// mAdapterMain.
		loadData(U.LOAD_TYPE_REFRESH);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Rebuilds every filter list from its source and gives each list view a new adapter, repeating
	 * the setup in findViews. Precondition: findViews must already have run, since every list view
	 * touched here is dereferenced without a null check. Only the brand level (view1) is made
	 * visible; the visibility of view2 and view3 is left as it was.
	 */
	public void resetlv() {
		// 车型
		mDataCityProvince.clear();
		mDataCityProvince.addAll(CarDao.findAllCarBrand());
		// The list is sorted before the placeholder is inserted, so the placeholder always stays
		// at index 0, where the brand click handler treats position 0 as the no-filter choice.
		Collections.sort(mDataCityProvince, new PinyinComparator());

		CarBrandEntity carBrandEntity = new CarBrandEntity();
		carBrandEntity.setName("\u4e0d\u9650");
		mDataCityProvince.add(0, carBrandEntity);
		mAdapterPined = new Adapter_lv_showtotal(mDataCityProvince, getActivity(), 1);
		pinnedlv_show.setAdapter(mAdapterPined);
		layout_cheyuan_chexing_view1.setVisibility(View.VISIBLE);

		// 规格
		mListguige.clear();
		mListguige.addAll(U.getEntityFromString(U.GUIGE));
		mAdapterguige = new Adapter_lv_showdetial(mListguige, getActivity(), 2);
		lv_showdialog_guige.setAdapter(mAdapterguige);

		// 地区详细
		mDataCityProvinceGaodi.clear();
		// 地区.新建不限的
		mDataCityProvinceGaodi.addAll(CityDao.findAllProvince());
		Collections.sort(mDataCityProvinceGaodi, new PinyinComparator());

		// Placeholder area row with id and province id 0, matching the 0 that the area handler
		// sends when position 0 is picked.
		AreaEntity buxian = new AreaEntity();
		buxian.setId(0);
		buxian.setProvinceId(0);
		buxian.setName("\u5168\u56fd");
		mDataCityProvinceGaodi.add(0, buxian);
		mAdapterPinedGaoji = new Adapter_lv_showtotal(mDataCityProvinceGaodi, getActivity(), 0);
		pinnedlv_show_gaoji_diqutoatal.setAdapter(mAdapterPinedGaoji);
		// 定金
		mListqixian.clear();
		mListqixian.addAll(U.getEntityFromString(U.DINGJIN));
		mAdapterqixian = new Adapter_lv_showdetial(mListqixian, getActivity(), 2);
		lv_showdialog_qixian.setAdapter(mAdapterqixian);
		// 外观颜色
		// 内饰颜色
		mListgaojiwaise.clear();
		mListgaojiwaise.addAll(U.getEntityFromString(U.WAIGUANYANSE));
		mAdaptergaojiwaise = new Adapter_lv_showdetial(mListgaojiwaise, getActivity(), 2);
		lv_showdialog_gaojiright_waiguanyanse.setAdapter(mAdaptergaojiwaise);
		mListgaojineise.clear();
		mListgaojineise.addAll(U.getEntityFromString(U.NEISHIYANSE));
		mAdaptergaojineise = new Adapter_lv_showdetial(mListgaojineise, getActivity(), 2);
		lv_showdialog_gaojiright_neishiyanse.setAdapter(mAdaptergaojineise);
	}

	@Override
	public void findViews(View view) {
		btn_search_publish = (ImageView) view.findViewById(R.id.btn_search_publish);
		// Shown here in code rather than left to the layout, and it opens the publish screen
		// through onClick.
		btn_search_publish.setVisibility(View.VISIBLE);
		btn_search_publish.setOnClickListener(this);

		edt_common_search = (EditText) view.findViewById(R.id.edt_common_search);
		edt_common_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only when a non-empty search ran. For an empty box it returns
				// false, so the IME handles the action in its default way.
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 搜索功能代码
					mSearchKey = edt_common_search.getText().toString();
					if (!TextUtils.isEmpty(mSearchKey)) {
						// 隐藏软键盘
						UtilPhone.hiddenSoftKey(getActivity());
						loadData(U.LOAD_TYPE_REFRESH);
						flag = true;
					}
				}
				return flag;
			}
		});
		edt_common_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs a query only when the box becomes empty, which reloads with no keyword. A
				// non-empty key waits for the IME search action or the search icon.
				mSearchKey = edt_common_search.getText().toString();
				if (TextUtils.isEmpty(mSearchKey)) {
					loadData(U.LOAD_TYPE_REFRESH);
				}
			}
		});
		ImageView ic_common_search = (ImageView) view.findViewById(R.id.btn_search);
		ic_common_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Same rule as the IME action: an empty box does nothing here, because clearing it
				// already reloaded through the text watcher.
				mSearchKey = edt_common_search.getText().toString();
				if (!TextUtils.isEmpty(mSearchKey)) {
					// 隐藏软键盘
					UtilPhone.hiddenSoftKey(getActivity());
					loadData(U.LOAD_TYPE_REFRESH);
				}
			}
		});
		lv_fragsource = (XListView) view.findViewById(R.id.lv_fragsource);
		lv_fragsource.setXListViewListener(new MyRefreshListener());
		// Each call to onCreateView makes a new adapter over the same mData list, so results
		// loaded earlier stay in the list.
		mAdapterMain = new adapter_lv_fragxunche(getActivity(), mData);
		lv_fragsource.setAdapter(mAdapterMain);

		Button btn_cheyuan_chexing = (Button) view.findViewById(R.id.btn_cheyuan_chexing);
		Button btn_cheyuan_guige = (Button) view.findViewById(R.id.btn_cheyuan_guige);
		Button btn_cheyuan_laiyuan = (Button) view.findViewById(R.id.btn_cheyuan_diqu);
		Button btn_cheyuan_qixian = (Button) view.findViewById(R.id.btn_cheyuan_dingjin);
		Button btn_cheyuan_gaoji = (Button) view.findViewById(R.id.btn_cheyuan_gengduo);
		btn_cheyuan_chexing.setOnClickListener(this);
		btn_cheyuan_guige.setOnClickListener(this);
		btn_cheyuan_laiyuan.setOnClickListener(this);
		btn_cheyuan_qixian.setOnClickListener(this);
		btn_cheyuan_gaoji.setOnClickListener(this);

		// 车型
		layout_cheyuan_chexing = (LinearLayout) view.findViewById(R.id.layout_cheyuan_chexing);
		// Every filter panel starts hidden; onClick opens one at a time.
		layout_cheyuan_chexing.setVisibility(View.GONE);
		mDataCityProvince.clear();
		mDataCityProvince.addAll(CarDao.findAllCarBrand());
		Collections.sort(mDataCityProvince, new PinyinComparator());

		CarBrandEntity carBrandEntity = new CarBrandEntity();
		carBrandEntity.setName("\u4e0d\u9650");
		mDataCityProvince.add(0, carBrandEntity);
		pinnedlv_show = (ListView) view.findViewById(R.id.pinnedlv_show);
		mAdapterPined = new Adapter_lv_showtotal(mDataCityProvince, getActivity(), 1);
		pinnedlv_show.setAdapter(mAdapterPined);
		// Ties the letter index bar to the brand list view so that touching a letter moves that
		// list.
		indexBar = (SideBar) view.findViewById(R.id.sidebar_show);
		indexBar.setListView(pinnedlv_show);
		layout_cheyuan_chexing_view1 = (LinearLayout) view.findViewById(R.id.layout_cheyuan_chexing_view1);
		layout_cheyuan_chexing_view1.setVisibility(View.VISIBLE);
		layout_cheyuan_chexing_view2 = (RelativeLayout) view.findViewById(R.id.layout_cheyuan_chexing_view2);
		layout_cheyuan_chexing_view2.setVisibility(View.GONE);
		lv_showcar = (ListView) view.findViewById(R.id.lv_showcar);
		// Starts empty. The brand click handler fills mList and calls notifyDataSetChanged on this
		// adapter.
		mAdapter = new Adapter_lv_showdetial(mList, getActivity(), 1);
		lv_showcar.setAdapter(mAdapter);
		btn_fanhui_view2 = (Button) view.findViewById(R.id.btn_fanhui_view2);
		layout_cheyuan_chexing_view3 = (RelativeLayout) view.findViewById(R.id.layout_cheyuan_chexing_view3);
		layout_cheyuan_chexing_view3.setVisibility(View.GONE);
		lv_showcar3 = (ListView) view.findViewById(R.id.lv_showcar3);
		mAdapter3 = new Adapter_lv_showdetial(mList3, getActivity(), 6);
		lv_showcar3.setAdapter(mAdapter3);
		btn_fanhui_view3 = (Button) view.findViewById(R.id.btn_fanhui_view3);

		// 规格

		layout_cheyuan_guige = (LinearLayout) view.findViewById(R.id.layout_cheyuan_guige);
		layout_cheyuan_guige.setVisibility(View.GONE);
		// These lists are fields that outlive the view, so each is cleared before it is filled, as
		// the brand list above.
		mListguige.clear();
		mListguige.addAll(U.getEntityFromString(U.GUIGE));
		lv_showdialog_guige = (ListView) view.findViewById(R.id.lv_showdialog_guige);
		mAdapterguige = new Adapter_lv_showdetial(mListguige, getActivity(), 2);
		lv_showdialog_guige.setAdapter(mAdapterguige);

		// 来源
		layout_cheyuan_laiyuan = (LinearLayout) view.findViewById(R.id.layout_cheyuan_laiyuan);
		layout_cheyuan_laiyuan.setVisibility(View.GONE);
		// 地区
		lv_showdialog_gaojiright_diqu = (LinearLayout) view.findViewById(R.id.lv_showdialog_gaojiright_diqu);

		pinnedlv_show_gaoji_diqutoatal = (ListView) view.findViewById(R.id.pinnedlv_show_gaoji_diqutoatal);
		mDataCityProvinceGaodi.clear();
		mDataCityProvinceGaodi.addAll(CityDao.findAllProvince());
		Collections.sort(mDataCityProvinceGaodi, new PinyinComparator());
		AreaEntity buxian = new AreaEntity();
		buxian.setId(0);
		buxian.setProvinceId(0);
		buxian.setName("\u5168\u56fd");
		mDataCityProvinceGaodi.add(0, buxian);
		mAdapterPinedGaoji = new Adapter_lv_showtotal(mDataCityProvinceGaodi, getActivity(), 0);
		pinnedlv_show_gaoji_diqutoatal.setAdapter(mAdapterPinedGaoji);
		sidebar_show_gaoji = (SideBar) view.findViewById(R.id.sidebar_show_gaoji);
		sidebar_show_gaoji.setListView(pinnedlv_show_gaoji_diqutoatal);
		lv_showdialog_gaojiright_diqudetial = (ListView) view.findViewById(R.id.lv_showdialog_gaojiright_diqudetial);
		// Stays empty until a province row is picked, which fills mListgaojidiqudetial.
		mAdaptergaojidiqudetial = new Adapter_lv_showdetial(mListgaojidiqudetial, getActivity(), 0);
		lv_showdialog_gaojiright_diqudetial.setAdapter(mAdaptergaojidiqudetial);

		// 定金
		layout_cheyuan_qixian = (LinearLayout) view.findViewById(R.id.layout_cheyuan_qixian);
		layout_cheyuan_qixian.setVisibility(View.GONE);

		mListqixian.clear();
		mListqixian.addAll(U.getEntityFromString(U.DINGJIN));
		lv_showdialog_qixian = (ListView) view.findViewById(R.id.lv_showdialog_qixian);
		mAdapterqixian = new Adapter_lv_showdetial(mListqixian, getActivity(), 2);
		lv_showdialog_qixian.setAdapter(mAdapterqixian);

		// 高级

		layout_cheyuan_gaoji = (LinearLayout) view.findViewById(R.id.layout_cheyuan_gaoji);
		layout_cheyuan_gaoji.setVisibility(View.GONE);
		rdg_cheyuan_gaoji = (RadioGroup) view.findViewById(R.id.rdg_cheyuan_gaoji);
		// Only this group has a listener. onCheckedChanged checks the matching button in
		// rdg_cheyuan_gaoji_juhuangse, so the second group follows the first.
		rdg_cheyuan_gaoji.setOnCheckedChangeListener(this);
		// 车源高级的第二个
		rdg_cheyuan_gaoji_juhuangse = (RadioGroup) view.findViewById(R.id.rdg_cheyuan_gaoji_juhuangse);
		// 外观颜色
		mListgaojiwaise.clear();
		mListgaojiwaise.addAll(U.getEntityFromString(U.WAIGUANYANSE));
		lv_showdialog_gaojiright_waiguanyanse = (ListView) view.findViewById(R.id.lv_showdialog_gaojiright_waiguanyanse);
		mAdaptergaojiwaise = new Adapter_lv_showdetial(mListgaojiwaise, getActivity(), 2);
		lv_showdialog_gaojiright_waiguanyanse.setAdapter(mAdaptergaojiwaise);
		// 内饰颜色
		mListgaojineise.clear();
		mListgaojineise.addAll(U.getEntityFromString(U.NEISHIYANSE));
		lv_showdialog_gaojiright_neishiyanse = (ListView) view.findViewById(R.id.lv_showdialog_gaojiright_neishiyanse);
		mAdaptergaojineise = new Adapter_lv_showdetial(mListgaojineise, getActivity(), 2);
		lv_showdialog_gaojiright_neishiyanse.setAdapter(mAdaptergaojineise);
	}

	@Override
	public void initVars() {
	}

	@Override
	public void setListeners() {
		edt_common_search.setOnClickListener(this);
		lv_fragsource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row position is one ahead of mData, so position 1 opens mData index 0.
				LogUtil.e("onitemclick ", "" + (position - 1));
				Intent mintent = new Intent();
				mintent.setClass(getActivity(), CarDetialActivity.class);
				mintent.putExtra("id", mData.get(position - 1).id);
				mintent.putExtra("type", U.TYPE_CARSEARCH);
				startActivity(mintent);
			}
		});
		// 搜索的车型
		pinnedlv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Single-choice pattern used by every filter list: clear isChecked on all rows,
				// mark the tapped one, then let the adapter redraw the marks.
				CarBrandEntity bean = (CarBrandEntity) mDataCityProvince.get(position);
				for (BaseEntity temp : mDataCityProvince) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterPined.notifyDataSetChanged();
				// Index 0 is the placeholder brand inserted after sorting. It resets the type code
				// to its all-zero default and closes the panel without opening the second level.
				if (position == 0) {
					// 车型品牌选中了不限，车型选择了不限但是功能码是000000000
					mPostChexing = "000000000";
					loadData(U.LOAD_TYPE_REFRESH);
					layout_cheyuan_chexing.setVisibility(View.GONE);
				} else {
					// 选择了二级车型
					layout_cheyuan_chexing_view1.setVisibility(View.GONE);
					layout_cheyuan_chexing_view2.setVisibility(View.VISIBLE);
					mList.clear();
					// Placeholder for "any type of this brand": its code id is the brand id
					// followed by six zeros, and it takes index 0 so that the next handler's
					// position 0 branch matches it.
					CarTypeEntity type = new CarTypeEntity();
					type.setName("\u4e0d\u9650");
					type.setCodeId(bean.getId().concat("000000"));
					mList.add(type);
					// The brand's own types follow the placeholder, so type n of the brand sits at
					// position n.
					mList.addAll(CarDao.findCarTypeByBrand(bean));
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		btn_fanhui_view2.setOnClickListener(this);
		lv_showcar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				layout_cheyuan_chexing.setVisibility(View.GONE);
				CarTypeEntity bean = (CarTypeEntity) mList.get(position);
				for (BaseEntity temp : mList) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapter.notifyDataSetChanged();
				// 搜索，第一位是不限 或者 第二位是不限
				if (position == 0) {
					mPostChexing = bean.getCodeId();
				} else {
					mPostChexing = bean.getCodeId() + "000";
				}
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});
		btn_fanhui_view3.setOnClickListener(this);
		lv_showdialog_guige.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				BaseEntity bean = (BaseEntity) mListguige.get(position);
				for (BaseEntity temp : mListguige) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterguige.notifyDataSetChanged();
				// The row index itself is the filter value, so picking the first entry sends 0,
				// which is the same as the default.
				mPostGuige = position;
				layout_cheyuan_guige.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});

		lv_showdialog_gaojiright_waiguanyanse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				BaseEntity bean = (BaseEntity) mListgaojiwaise.get(position);
				for (BaseEntity temp : mListgaojiwaise) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdaptergaojiwaise.notifyDataSetChanged();
				// As with the spec list, the row index is sent as the colour value. Picking closes
				// the whole advanced panel and reloads.
				mPostwaishiyanse = position;
				layout_cheyuan_gaoji.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});

		lv_showdialog_qixian.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				BaseEntity bean = (BaseEntity) mListqixian.get(position);
				for (BaseEntity temp : mListqixian) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterqixian.notifyDataSetChanged();
				// The deposit row index becomes the deposit filter value, and the panel closes.
				mPostqixian = position;
				layout_cheyuan_qixian.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});

		lv_showdialog_gaojiright_neishiyanse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				BaseEntity bean = (BaseEntity) mListgaojineise.get(position);
				for (BaseEntity temp : mListgaojineise) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdaptergaojineise.notifyDataSetChanged();
				// The interior colour index is stored apart from the exterior one, so both colour
				// filters can be active together.
				mPostneishiyanse = position;
				layout_cheyuan_gaoji.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});

		// 地区
		pinnedlv_show_gaoji_diqutoatal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AreaEntity bean = (AreaEntity) mDataCityProvinceGaodi.get(position);
				for (BaseEntity temp : mDataCityProvinceGaodi) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterPinedGaoji.notifyDataSetChanged();
				// Row 0 is the "nationwide" entry added with id 0, which clears both province and
				// city. Picking a province resets the city to 0, so a city from an earlier
				// province is never sent with a new one, and lists its cities beside it.
				if (position == 0) {
					mPostProvinceId = 0;
					mPostCityId = 0;
					layout_cheyuan_laiyuan.setVisibility(View.GONE);
					// 不限的话，因为美有列表，所以直接提交查询
					loadData(U.LOAD_TYPE_REFRESH);
				} else {
					// The panel stays open and the results reload right away for the whole
					// province, before the city list beside it is filled.
					mPostProvinceId = bean.getProvinceId();
					mPostCityId = 0;
					loadData(U.LOAD_TYPE_REFRESH);
					mListgaojidiqudetial.clear();
					mListgaojidiqudetial.addAll(CityDao.findCityByProvinceBean(bean));
					mAdaptergaojidiqudetial.notifyDataSetChanged();
				}
			}
		});
		lv_showdialog_gaojiright_diqudetial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AreaEntity bean = (AreaEntity) mListgaojidiqudetial.get(position);
				for (BaseEntity temp : mListgaojidiqudetial) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdaptergaojidiqudetial.notifyDataSetChanged();
				// post 地区第2级
				mPostCityId = bean.getId();
				loadData(U.LOAD_TYPE_REFRESH);
				layout_cheyuan_laiyuan.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(fReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_publish:
			Intent m = new Intent();
			m.setClass(getActivity(), PublisXuncheActivity.class);
			m.putExtra("type", "publish");
			startActivity(m);
			break;
		case R.id.btn_cheyuan_chexing:
			// Each filter button toggles its own panel. Opening one hides the other four, so the
			// buttons never leave two panels open.
			if (layout_cheyuan_chexing.getVisibility() == View.VISIBLE) {
				layout_cheyuan_chexing.setVisibility(View.GONE);
			} else {
				layout_cheyuan_chexing.setVisibility(View.VISIBLE);
				layout_cheyuan_guige.setVisibility(View.GONE);
				layout_cheyuan_laiyuan.setVisibility(View.GONE);
				layout_cheyuan_qixian.setVisibility(View.GONE);
				layout_cheyuan_gaoji.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_cheyuan_guige:
			if (layout_cheyuan_guige.getVisibility() == View.VISIBLE) {
				layout_cheyuan_guige.setVisibility(View.GONE);
			} else {
				layout_cheyuan_chexing.setVisibility(View.GONE);
				layout_cheyuan_laiyuan.setVisibility(View.GONE);
				layout_cheyuan_qixian.setVisibility(View.GONE);
				layout_cheyuan_gaoji.setVisibility(View.GONE);
				layout_cheyuan_guige.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_cheyuan_diqu:
			if (layout_cheyuan_laiyuan.getVisibility() == View.VISIBLE) {
				layout_cheyuan_laiyuan.setVisibility(View.GONE);
			} else {
				layout_cheyuan_chexing.setVisibility(View.GONE);
				layout_cheyuan_qixian.setVisibility(View.GONE);
				layout_cheyuan_gaoji.setVisibility(View.GONE);
				layout_cheyuan_guige.setVisibility(View.GONE);
				layout_cheyuan_laiyuan.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_cheyuan_dingjin:
			if (layout_cheyuan_qixian.getVisibility() == View.VISIBLE) {
				layout_cheyuan_qixian.setVisibility(View.GONE);
			} else {
				layout_cheyuan_qixian.setVisibility(View.VISIBLE);
				layout_cheyuan_chexing.setVisibility(View.GONE);
				layout_cheyuan_gaoji.setVisibility(View.GONE);
				layout_cheyuan_guige.setVisibility(View.GONE);
				layout_cheyuan_laiyuan.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_cheyuan_gengduo:
			if (layout_cheyuan_gaoji.getVisibility() == View.VISIBLE) {
				layout_cheyuan_gaoji.setVisibility(View.GONE);
			} else {
				layout_cheyuan_chexing.setVisibility(View.GONE);
				layout_cheyuan_qixian.setVisibility(View.GONE);
				layout_cheyuan_guige.setVisibility(View.GONE);
				layout_cheyuan_laiyuan.setVisibility(View.GONE);
				layout_cheyuan_gaoji.setVisibility(View.VISIBLE);
			}
			break;
		// Both back buttons step one level up inside the car-type panel and keep it open.
		case R.id.btn_fanhui_view2:
			layout_cheyuan_chexing_view1.setVisibility(View.VISIBLE);
			layout_cheyuan_chexing_view2.setVisibility(View.GONE);
			break;
		case R.id.btn_fanhui_view3:
			layout_cheyuan_chexing_view2.setVisibility(View.VISIBLE);
			layout_cheyuan_chexing_view3.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {

		// Switches the advanced panel between the exterior and interior colour lists and hides the
		// region block in both cases. Other ids do nothing.
		switch (checkId) {
		case R.id.rdp_cheyuan_gaoji_wanguanyanse:
			rdg_cheyuan_gaoji_juhuangse.check(R.id.rdp_cheyuan_gaoji_wanguanyanse_juhuangse);
			lv_showdialog_gaojiright_waiguanyanse.setVisibility(View.VISIBLE);
			lv_showdialog_gaojiright_neishiyanse.setVisibility(View.GONE);
			lv_showdialog_gaojiright_diqu.setVisibility(View.GONE);
			break;
		case R.id.rdp_cheyuan_gaoji_neishiyanse:
			rdg_cheyuan_gaoji_juhuangse.check(R.id.rdp_cheyuan_gaoji_neishiyanse_juhuangse);
			lv_showdialog_gaojiright_waiguanyanse.setVisibility(View.GONE);
			lv_showdialog_gaojiright_neishiyanse.setVisibility(View.VISIBLE);
			lv_showdialog_gaojiright_diqu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Written only by loadData and read only by the broadcast receiver.
	 */
	private int mCurrentAPIType;
	/**
	 * Page number sent with the request. Refresh sets it to 1 and load-more adds 1.
	 */
	int mCurrentPage;
	/**
	 * Taken from the total field of the last successful response and compared with mCurrentPage to
	 * turn load-more on or off.
	 */
	int mTotalPage;
	// 车型
	List<CarSourceDetialEntity> mData = new ArrayList<CarSourceDetialEntity>();
	/**
	 * The selected region. Both are 0 for the placeholder row, and picking a province resets the
	 * city to 0.
	 */
	int mPostProvinceId, mPostCityId;
	/**
	 * These lists are fields with initializers, so they exist before onCreateView runs and keep
	 * their contents across view rebuilds. That is why each is cleared before it is filled.
	 */
	private List<BaseEntity> mDataCityProvince = new ArrayList<BaseEntity>();
	// 列表2，3
	private List<BaseEntity> mList = new ArrayList<BaseEntity>();
	private List<BaseEntity> mList3 = new ArrayList<BaseEntity>();

	// 规格
	private List<BaseEntity> mListguige = new ArrayList<BaseEntity>();
	// 地区
	private List<BaseEntity> mDataCityProvinceGaodi = new ArrayList<BaseEntity>();
	private List<BaseEntity> mListgaojidiqudetial = new ArrayList<BaseEntity>();
	// 定金
	private List<BaseEntity> mListqixian = new ArrayList<BaseEntity>();
	// 外观颜色
	private List<BaseEntity> mListgaojiwaise = new ArrayList<BaseEntity>();
	// 内饰颜色
	private List<BaseEntity> mListgaojineise = new ArrayList<BaseEntity>();

	/*
	 * 搜索功能
	 */
	private String mSearchKey = "";
	/**
	 * Car-type filter code. The all-zero value is the default, the value the broadcast resets to,
	 * and the value set when the brand placeholder is picked.
	 */
	String mPostChexing = "000000000";
	/**
	 * The index-valued filters are all 0 by default and after a reset.
	 */
	int mPostGuige;
	int mPostqixian;
	int mPostwaishiyanse;
	int mPostneishiyanse;

	/**
	 * Builds one GET URL from the current state and fetches it asynchronously. The format
	 * arguments fill car with mPostChexing, spot_future with a constant 0, color_out and color_in
	 * with the two colour indexes, carfrom with mPostGuige, deposit with mPostqixian, then
	 * province, city and page, with a fixed page size of 10. The keyword is URL-encoded, so spaces
	 * or & in the search text cannot break the query string.
	 */
	public void loadData(int loadtype) {
		mCurrentAPIType = U.API_TYPE_COMMON;
		if (loadtype == U.LOAD_TYPE_REFRESH) {
			// A refresh always asks for page 1, whatever page was loaded before.
			mCurrentPage = 1;
		} else {
			mCurrentPage = mCurrentPage + 1;
		}

		// 关键字编码后再拼入查询串
		String url = String.format(
				"http://carapp.example/index.php?c=interface&a=getxunche&car=%s&spot_future=%d&color_out=%d&color_in=%d&carfrom=%d&deposit=%d&province=%d&city=%d&page=%d&ps=10&keyword=%s",
				mPostChexing, 0, mPostwaishiyanse, mPostneishiyanse, mPostGuige, mPostqixian, mPostProvinceId,
				mPostCityId, mCurrentPage, Uri.encode(mSearchKey));
		LogUtil.e("api", "" + url);
		// The callback runs after this method returns, so the fields it reads hold their values
		// from when the response arrives.
		Ion.with(getActivity()).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject jsonObject) {
				LogUtil.e("api", "onCompleted");
				// Both indicators stop before any checks, so they stop whether the request failed,
				// returned an error code or succeeded.
				lv_fragsource.stopRefresh();
				lv_fragsource.stopLoadMore(true);
				// A null body, as on a network or parse failure, leaves the list and the load-more
				// state unchanged.
				if (jsonObject != null) {
					int errcode = jsonObject.get("errcode").getAsInt();
					String errmsg = jsonObject.get("errinfo").getAsString();
					// A positive errcode shows the server message in a dialog, and the list is
					// cleared only when that dialog's button is tapped.
					if (errcode > 0) {
						UIHelper.showMsgDialog(getActivity(), errmsg, new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// The dialog is reached through the clicked view's tag. If the tag
								// is absent or is not a Dialog, nothing is dismissed or cleared.
								if (view.getTag() != null && view.getTag() instanceof Dialog) {
									Dialog temp = (Dialog) view.getTag();
									temp.dismiss();
									// 清空
									mData.clear();
									mAdapterMain.notifyDataSetChanged();
								}
							}
						});
					} else {
						JsonObject json = jsonObject.get("datainfo").getAsJsonObject();
						CarSourceEntity carSourceEntity = new Gson().fromJson(json, CarSourceEntity.class);
						// For example, with total 3: pages 1 and 2 keep load-more on, and page 3
						// turns it off.
						mTotalPage = carSourceEntity.total;
						if (mCurrentPage >= mTotalPage) {
							lv_fragsource.setPullLoadEnable(false);
						} else {
							lv_fragsource.setPullLoadEnable(true);
						}
						// Clearing only on page 1 means a refresh replaces the results, while
						// load-more appends the new page after the existing rows.
						if (mCurrentPage == 1) {
							mData.clear();
						}
						mData.addAll(carSourceEntity.data);
						LogUtil.e("--size", mData.size() + "--");

						mAdapterMain.notifyDataSetChanged();

					}
				}
			}
		});
	}

	/**
	 * Connects the two XListView gestures to loadData. The load type alone decides whether the
	 * page resets to 1 or moves forward by one.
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
