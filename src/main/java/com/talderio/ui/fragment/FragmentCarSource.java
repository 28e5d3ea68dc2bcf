/*
 * Shows a paged list of car listings fetched as JSON. The list can be narrowed by a brand and type
 * picker, three single-choice filter panels, an advanced panel for exterior color, interior color
 * and region, and a keyword box. Most picks store a value in one of the mPost fields and call
 * loadData, which builds the query from all of those fields and either replaces or extends mData,
 * the list the main adapter was given. onCreateView runs initVars, findViews and setListeners in
 * that order, because each step uses what the one before it made. On creation the fragment also
 * compares a server timestamp with the one saved in shared preferences and, when they differ,
 * downloads brand, series and model rows into the local tables on a background thread. A broadcast
 * clears every filter and reloads.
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
import android.util.Log;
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
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.db.CarDao;
import com.talderio.db.CityDao;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.BaseEntity;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.CarSourceEntity;
import com.talderio.entity.db.CarStyleEntity;
import com.talderio.entity.db.CarTypeEntity;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.adapter.Adapter_lv_showdetial;
import com.talderio.ui.adapter.Adapter_lv_showtotal;
import com.talderio.ui.adapter.adapter_lv_fragsource;
import com.talderio.ui.widget.SideBar;
import com.talderio.ui.widget.xlistview.XListView;
import com.talderio.utils.LogUtil;
import com.talderio.utils.PingYinUtil;
import com.talderio.utils.PinyinComparator;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilPhone;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UtilSP;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click handler for the five filter buttons and the two back buttons, and as the
 * listener of the advanced panel's first radio group, so both callbacks dispatch on ids.
 */
public class FragmentCarSource extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	/**
	 * Province and city ids sent as the province and city query parameters. The 全国 row and the
	 * broadcast reset both leave them at 0, and picking a new province sets the city back to 0.
	 */
	int mPostProvinceId;
	int mPostCityId;
	/**
	 * Filter values sent in the query: mPostGuige as carfrom, mPostLaiyuan as usertype and
	 * mPostqixian as spot_future. Each one holds the row index picked in its panel, so picking the
	 * first row sends 0.
	 */
	int mPostGuige;
	int mPostLaiyuan;
	int mPostqixian;

	/**
	 * Row indices picked in the exterior and interior color lists, sent as color_out and color_in.
	 */
	int mPostwaishiyanse;
	int mPostneishiyanse;
	private EditText edt_common_search;
	
	LinearLayout layout_cheyuan_chexing;
	private LinearLayout layout_cheyuan_guige;
	private LinearLayout layout_cheyuan_laiyuan;
	private LinearLayout layout_cheyuan_qixian;
	private LinearLayout layout_cheyuan_gaoji;
	private ListView pinnedlv_show_gaoji_diqutoatal;
	private SideBar sidebar_show_gaoji;
	private RadioGroup rdg_cheyuan_gaoji;
	private RadioGroup rdg_cheyuan_gaoji_juhuangse;
	private LinearLayout lv_showdialog_gaojiright_diqu;

	/**
	 * Main result list. Its item click handler treats position 0 as a header row, so result rows
	 * start at position 1.
	 */
	private XListView lv_fragsource;
	private adapter_lv_fragsource mAdapterMain;
	/**
	 * Created in initVars, which has to run before findViews hands it to lv_fragsource, or null
	 * would be passed instead.
	 */
	MyRefreshListener mainlvrefreshlistener;
	private Adapter_lv_showdetial mAdapter;
	private Adapter_lv_showdetial mAdapterlaiyuan;
	private Adapter_lv_showdetial mAdapterguige;
	private Adapter_lv_showdetial mAdapterqixian;
	private Adapter_lv_showdetial mAdaptergaojiwaise;
	private Adapter_lv_showdetial mAdaptergaojineise;
	private Adapter_lv_showdetial mAdaptergaojidiqudetial;

	private ListView lv_showcar;
	private ListView lv_showcar3;
	private ListView lv_showdialog_guige;
	private ListView lv_showdialog_laiyuan;
	private ListView lv_showdialog_qixian;
	private ListView lv_showdialog_gaojiright_waiguanyanse;
	private ListView lv_showdialog_gaojiright_neishiyanse;
	private ListView lv_showdialog_gaojiright_diqudetial;
	
	private Adapter_lv_showdetial mAdapter3;
	private ListView pinnedlv_show;
	private SideBar indexBar;
	/**
	 * Steps of the brand picker: view1 lists brands and view2 lists the types of the brand picked.
	 * The back buttons show the previous step again.
	 */
	LinearLayout layout_cheyuan_chexing_view1;
	RelativeLayout layout_cheyuan_chexing_view2;
	Button btn_fanhui_view2;
	RelativeLayout layout_cheyuan_chexing_view3;
	Button btn_fanhui_view3;
	
	/**
	 * Page of the last request, set to 1 by a refresh. mTotalPage holds the total field of the
	 * last answer and decides whether load-more stays enabled.
	 */
	int mCurrentPage;
	int mTotalPage;

	private Adapter_lv_showtotal mAdapterPined;
	private Adapter_lv_showtotal mAdapterPinedGaoji;
	/**
	 * Given to mAdapterMain once in findViews and afterwards only cleared and refilled in place,
	 * so the adapter and the item click handler see the same rows.
	 */
	List<CarSourceDetialEntity> mData = new ArrayList<CarSourceDetialEntity>();
	/**
	 * Brand rows for the picker, with a 不限 row at index 0 that the brand click handler reads as no
	 * brand.
	 */
	private List<BaseEntity> mDataCityProvince = new ArrayList<BaseEntity>();
	/**
	 * Types of the brand picked, led by a 不限 type. The list is rebuilt on every brand pick.
	 */
	private List<BaseEntity> mList = new ArrayList<BaseEntity>();
	private List<BaseEntity> mList3 = new ArrayList<BaseEntity>();
	private List<BaseEntity> mListguige = new ArrayList<BaseEntity>();
	private List<BaseEntity> mListlaiyuan = new ArrayList<BaseEntity>();
	private List<BaseEntity> mListqixian = new ArrayList<BaseEntity>();
	private List<BaseEntity> mListgaojiwaise = new ArrayList<BaseEntity>();
	private List<BaseEntity> mListgaojineise = new ArrayList<BaseEntity>();
	/**
	 * Provinces for the region panel, led by a 全国 row whose ids are 0. mListgaojidiqudetial holds
	 * the cities of the province last picked.
	 */
	private List<BaseEntity> mDataCityProvinceGaodi = new ArrayList<BaseEntity>();
	private List<BaseEntity> mListgaojidiqudetial = new ArrayList<BaseEntity>();

	/**
	 * Only assigned in loadData. The broadcast receiver resets filters only when this equals
	 * U.API_TYPE_COMMON.
	 */
	private int mCurrentAPIType;
	
	/**
	 * Shared between the update steps. loadDataForNewChexing sets both, updateDataForNewChexing
	 * sends them as the time range, and DealNewData saves nowtime once every row is written.
	 */
	String lasttime;
	String nowtime;
	
	/**
	 * Registers the receiver first so that onDestroy has something to unregister. It then starts
	 * the car-data update check, which uses getActivity() and so relies on the fragment already
	 * being attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("fragment1","onCreate");
		U.registerReceiver(getActivity(), fReceiver, "com.fblife.source");
		//对于新车型和品牌的更新
		loadDataForNewChexing();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("fragment1","onCreateView");
		View view = inflater.inflate(R.layout.fragment_source, container, false);
		// Order matters here. initVars creates the refresh listener that findViews passes to the
		// list, and findViews looks up every view that setListeners touches.
		initVars();
		findViews(view);
		setListeners();
		// Loads page one with every filter at its default.
		loadData(U.LOAD_TYPE_REFRESH);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e("fragment1","onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.e("fragment1","onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.e("fragment1","onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e("fragment1","onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.e("fragment1","onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.e("fragment1","onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.e("fragment1","onDestroy");
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(fReceiver);
		super.onDestroy();
	}
	
	/**
	 * Handles the com.fblife.source action when its action_type is checked. It puts every filter
	 * back to its first state, empties the search box, rebuilds the picker lists and reloads page
	 * one.
	 */
	private BroadcastReceiver fReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final String action_type = intent.getStringExtra("action_type");

			if (action.equals("com.fblife.source")
					&& action_type.equals("checked")) {
				if (mCurrentAPIType == U.API_TYPE_COMMON) {//车源
					// Nine zeros is the car code for no brand, the same value the 不限 brand row
					// sets.
					mPostChexing="000000000";
					mPostGuige=0;
					mPostLaiyuan=0;
					mPostqixian=0;
					mPostProvinceId=0;
					mPostCityId=0;
					mPostwaishiyanse=0;
					mPostneishiyanse=0;
					mSearchKey="";
					// setText goes through the watcher set in findViews, which reloads when the
					// text is empty, so this path can issue two refresh requests.
					edt_common_search.setText("");
					// Rebuilt before loading so the picker panels stop showing the old checked
					// rows.
					resetlv();
					loadData(U.LOAD_TYPE_REFRESH);
				}
			} 

		}
	};
	
	/**
	 * Repeats the list setup of findViews on views that findViews has already found, so it must
	 * only run after findViews. Each list is cleared and refilled and gets a new adapter.
	 */
	public void resetlv(){
		//初始化车型
		//初始化pinnedlistview
		mDataCityProvince.clear();
		// Brands are read from the local tables again, so rows written by DealNewData since
		// findViews ran show up here.
		mDataCityProvince.addAll(CarDao.findAllCarBrand());
		Collections.sort(mDataCityProvince, new PinyinComparator());
		CarBrandEntity carBrandEntity = new CarBrandEntity();
		carBrandEntity.setName("不限");
		// The placeholder is inserted after sorting so it stays at index 0, where the brand click
		// handler looks for it.
		mDataCityProvince.add(0, carBrandEntity);
		
		mAdapterPined = new Adapter_lv_showtotal(mDataCityProvince,
				getActivity(), 1);
		pinnedlv_show.setAdapter(mAdapterPined);
		//设置初始化车型的可见性
		layout_cheyuan_chexing_view1.setVisibility(View.VISIBLE);
		//初始化规格
		mListguige.clear();
		mListguige.addAll(U.getEntityFromString(U.GUIGE));
		mAdapterguige = new Adapter_lv_showdetial(mListguige, getActivity(), 2);
		lv_showdialog_guige.setAdapter(mAdapterguige);
		//初始化来源
		mListlaiyuan.clear();
		mListlaiyuan.addAll(U.getEntityFromString(U.LAIYUAN));
		mAdapterlaiyuan = new Adapter_lv_showdetial(mListlaiyuan, getActivity(), 2);
		lv_showdialog_laiyuan.setAdapter(mAdapterlaiyuan);
		//初始化期限
		mListqixian.clear();
		mListqixian.addAll(U.getEntityFromString(U.QIXIAN));
		mAdapterqixian = new Adapter_lv_showdetial(mListqixian, getActivity(), 2);
		lv_showdialog_qixian.setAdapter(mAdapterqixian);
		//初始化高级的外观颜色
		mListgaojiwaise.clear();
		mListgaojiwaise.addAll(U.getEntityFromString(U.WAIGUANYANSE));
		mAdaptergaojiwaise = new Adapter_lv_showdetial(mListgaojiwaise, getActivity(), 2);
		lv_showdialog_gaojiright_waiguanyanse.setAdapter(mAdaptergaojiwaise);
		//初始化内饰颜色
		mListgaojineise.clear();
		mListgaojineise.addAll(U.getEntityFromString(U.NEISHIYANSE));
		mAdaptergaojineise = new Adapter_lv_showdetial(mListgaojineise, getActivity(), 2);
		lv_showdialog_gaojiright_neishiyanse.setAdapter(mAdaptergaojineise);
		//初始化高级地区
		mDataCityProvinceGaodi.clear();
		mDataCityProvinceGaodi.addAll(CityDao.findAllProvince());
		Collections.sort(mDataCityProvinceGaodi, new PinyinComparator());
		AreaEntity buxian = new AreaEntity();
		buxian.setId(0);
		buxian.setProvinceId(0);
		buxian.setName("全国");
		// Inserted after sorting so 全国 stays first. Its ids of 0 make picking it send province and
		// city 0.
		mDataCityProvinceGaodi.add(0, buxian);
		mAdapterPinedGaoji = new Adapter_lv_showtotal(
				mDataCityProvinceGaodi, getActivity(),0);
		pinnedlv_show_gaoji_diqutoatal.setAdapter(mAdapterPinedGaoji);
	}

	/**
	 * Looks up every view, gives each list its data and adapter, and hides all five filter panels.
	 * The screen therefore starts with only the search box, the buttons and the main list.
	 */
	@Override
	public void findViews(View view) {
		//以下为第二步显示的车源信息列表
		edt_common_search = (EditText) view.findViewById(R.id.edt_common_search);
		edt_common_search
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Only the search action with non-empty text starts a search and returns
						// true to consume the key. With an empty box it returns false and the list
						// stays as it is.
						if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
							mSearchKey = edt_common_search.getText().toString();
							if (!TextUtils.isEmpty(mSearchKey)) {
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
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSearchKey = edt_common_search.getText().toString();
				// Clearing the box reloads the unfiltered list at once. Non-empty edits wait for
				// the search key or the search button.
				if (TextUtils.isEmpty(mSearchKey)) {
					loadData(U.LOAD_TYPE_REFRESH);
				}
			}
		});
		
		ImageView ic_common_search = (ImageView) view
				.findViewById(R.id.btn_search);
		ic_common_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchKey = edt_common_search.getText().toString();
				// Same rule as the keyboard search: an empty box does nothing.
				if (!TextUtils.isEmpty(mSearchKey)) {
					UtilPhone.hiddenSoftKey(getActivity());
					loadData(U.LOAD_TYPE_REFRESH);
				}
			}
		});
		
		lv_fragsource = (XListView) view.findViewById(R.id.lv_fragsource);
		// mainlvrefreshlistener is already set here only because initVars ran first.
		lv_fragsource.setXListViewListener(mainlvrefreshlistener);
		// mData is passed once and is later only cleared and refilled in place, with the adapter
		// notified after each change.
		mAdapterMain = new adapter_lv_fragsource(getActivity(), mData);
		lv_fragsource.setAdapter(mAdapterMain);
		Button btn_cheyuan_chexing = (Button) view.findViewById(R.id.btn_cheyuan_chexing);
		Button btn_cheyuan_guige = (Button) view.findViewById(R.id.btn_cheyuan_guige);
		Button btn_cheyuan_laiyuan = (Button) view.findViewById(R.id.btn_cheyuan_laiyuan);
		Button btn_cheyuan_qixian = (Button) view.findViewById(R.id.btn_cheyuan_qixian);
		Button btn_cheyuan_gaoji = (Button) view.findViewById(R.id.btn_cheyuan_gaoji);
		// 以上为设置车源信息列表

		/**
		 * 第一种点击后出现的页面
		 */
		btn_cheyuan_chexing.setOnClickListener(this);
		btn_cheyuan_guige.setOnClickListener(this);
		btn_cheyuan_laiyuan.setOnClickListener(this);
		btn_cheyuan_qixian.setOnClickListener(this);
		btn_cheyuan_gaoji.setOnClickListener(this);
		layout_cheyuan_chexing = (LinearLayout) view.findViewById(R.id.layout_cheyuan_chexing);//车型
		layout_cheyuan_chexing.setVisibility(View.GONE);

		//初始化pinnedlistview
		mDataCityProvince.clear();
		mDataCityProvince.addAll(CarDao.findAllCarBrand());
		Collections.sort(mDataCityProvince, new PinyinComparator());
		CarBrandEntity carBrandEntity = new CarBrandEntity();
		carBrandEntity.setName("不限");
		// Inserted after sorting so 不限 stays the first brand.
		mDataCityProvince.add(0, carBrandEntity);
		pinnedlv_show = (ListView) view.findViewById(R.id.pinnedlv_show);
		mAdapterPined = new Adapter_lv_showtotal(mDataCityProvince,
				getActivity(), 1);
		pinnedlv_show.setAdapter(mAdapterPined);

		indexBar = (SideBar) view.findViewById(R.id.sidebar_show);
		indexBar.setListView(pinnedlv_show);

		layout_cheyuan_chexing_view1 = (LinearLayout) view.findViewById(R.id.layout_cheyuan_chexing_view1);
		layout_cheyuan_chexing_view1.setVisibility(View.VISIBLE);
		layout_cheyuan_chexing_view2=(RelativeLayout) view.findViewById(R.id.layout_cheyuan_chexing_view2);
		layout_cheyuan_chexing_view2.setVisibility(View.GONE);
		lv_showcar = (ListView) view.findViewById(R.id.lv_showcar);
		mAdapter = new Adapter_lv_showdetial(mList, getActivity(), 1);
		lv_showcar.setAdapter(mAdapter);
		btn_fanhui_view2=(Button) view.findViewById(R.id.btn_fanhui_view2);
		layout_cheyuan_chexing_view3=(RelativeLayout) view.findViewById(R.id.layout_cheyuan_chexing_view3);
		layout_cheyuan_chexing_view3.setVisibility(View.GONE);
		lv_showcar3 = (ListView) view.findViewById(R.id.lv_showcar3);
		mAdapter3=new Adapter_lv_showdetial(mList3,getActivity(),6);
		lv_showcar3.setAdapter(mAdapter3);
		btn_fanhui_view3 = (Button) view.findViewById(R.id.btn_fanhui_view3);

		// 以下为设置规格
		layout_cheyuan_guige = (LinearLayout) view.findViewById(R.id.layout_cheyuan_guige);//规格
		// Every filter panel starts hidden. onClick shows at most one of them at a time.
		layout_cheyuan_guige.setVisibility(View.GONE);
		mListguige.clear();
		mListguige.addAll(U.getEntityFromString(U.GUIGE));
		
		lv_showdialog_guige = (ListView) view
				.findViewById(R.id.lv_showdialog_guige);
		mAdapterguige = new Adapter_lv_showdetial(mListguige, getActivity(), 2);
		lv_showdialog_guige.setAdapter(mAdapterguige);
		// 以下为设置来源

		layout_cheyuan_laiyuan = (LinearLayout) view.findViewById(R.id.layout_cheyuan_laiyuan);//来源
		layout_cheyuan_laiyuan.setVisibility(View.GONE);
		mListlaiyuan.clear();
		mListlaiyuan.addAll(U.getEntityFromString(U.LAIYUAN));
		
		lv_showdialog_laiyuan = (ListView) view
				.findViewById(R.id.lv_showdialog_laiyuan);
		mAdapterlaiyuan = new Adapter_lv_showdetial(mListlaiyuan, getActivity(), 2);
		lv_showdialog_laiyuan.setAdapter(mAdapterlaiyuan);

		
		layout_cheyuan_qixian = (LinearLayout) view.findViewById(R.id.layout_cheyuan_qixian);//选择期限
		layout_cheyuan_qixian.setVisibility(View.GONE);
		mListqixian.clear();
		mListqixian.addAll(U.getEntityFromString(U.QIXIAN));
		
		lv_showdialog_qixian = (ListView) view
				.findViewById(R.id.lv_showdialog_qixian);
		mAdapterqixian = new Adapter_lv_showdetial(mListqixian, getActivity(), 2);
		lv_showdialog_qixian.setAdapter(mAdapterqixian);

		// 以下为设置高级

		layout_cheyuan_gaoji = (LinearLayout) view.findViewById(R.id.layout_cheyuan_gaoji);//高级
		layout_cheyuan_gaoji.setVisibility(View.GONE);
		rdg_cheyuan_gaoji = (RadioGroup) view.findViewById(R.id.rdg_cheyuan_gaoji);
		// Only this group reports changes to the fragment. The second group is set from
		// onCheckedChanged to match it.
		rdg_cheyuan_gaoji.setOnCheckedChangeListener(this);
		rdg_cheyuan_gaoji_juhuangse = (RadioGroup) view.findViewById(R.id.rdg_cheyuan_gaoji_juhuangse);
		mListgaojiwaise.clear();
		mListgaojiwaise.addAll(U.getEntityFromString(U.WAIGUANYANSE));
		
		lv_showdialog_gaojiright_waiguanyanse = (ListView) view
				.findViewById(R.id.lv_showdialog_gaojiright_waiguanyanse);
		mAdaptergaojiwaise = new Adapter_lv_showdetial(mListgaojiwaise, getActivity(), 2);
		lv_showdialog_gaojiright_waiguanyanse.setAdapter(mAdaptergaojiwaise);
		
		mListgaojineise.clear();
		mListgaojineise.addAll(U.getEntityFromString(U.NEISHIYANSE));
		
		lv_showdialog_gaojiright_neishiyanse = (ListView) view
				.findViewById(R.id.lv_showdialog_gaojiright_neishiyanse);
		mAdaptergaojineise = new Adapter_lv_showdetial(mListgaojineise, getActivity(), 2);
		lv_showdialog_gaojiright_neishiyanse.setAdapter(mAdaptergaojineise);
		
		lv_showdialog_gaojiright_diqu = (LinearLayout) view.findViewById(R.id.lv_showdialog_gaojiright_diqu);
		pinnedlv_show_gaoji_diqutoatal = (ListView) view
				.findViewById(R.id.pinnedlv_show_gaoji_diqutoatal);

		mDataCityProvinceGaodi.clear();
		mDataCityProvinceGaodi.addAll(CityDao.findAllProvince());
		Collections.sort(mDataCityProvinceGaodi, new PinyinComparator());
		AreaEntity buxian = new AreaEntity();
		buxian.setId(0);
		buxian.setProvinceId(0);
		buxian.setName("全国");
		mDataCityProvinceGaodi.add(0, buxian);
		mAdapterPinedGaoji = new Adapter_lv_showtotal(
				mDataCityProvinceGaodi, getActivity(),0);
		pinnedlv_show_gaoji_diqutoatal.setAdapter(mAdapterPinedGaoji);

		sidebar_show_gaoji = (SideBar) view
				.findViewById(R.id.sidebar_show_gaoji);
		sidebar_show_gaoji.setListView(pinnedlv_show_gaoji_diqutoatal);

		lv_showdialog_gaojiright_diqudetial = (ListView) view
				.findViewById(R.id.lv_showdialog_gaojiright_diqudetial);
		// Starts empty and is filled with the cities of a province when one is picked.
		mAdaptergaojidiqudetial = new Adapter_lv_showdetial(
				mListgaojidiqudetial, getActivity(), 0);
		lv_showdialog_gaojiright_diqudetial.setAdapter(mAdaptergaojidiqudetial);
		
	}

	@Override
	public void initVars() {
		mainlvrefreshlistener = new MyRefreshListener();
	}

	/**
	 * Must run after findViews, since every view touched here is found there. Each panel handler
	 * clears the checked flag on all rows, checks the clicked one and notifies its adapter so the
	 * highlight shows. It then stores the pick and usually closes the panel and reloads page one.
	 */
	@Override
	public void setListeners() {
		lv_fragsource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.e("onitemclick ", "" + (position - 1));
				Intent mintent = new Intent();
				mintent.setClass(getActivity(), CarDetialActivity.class);
				// Row n of the list maps to mData.get(n - 1). The detail screen gets the listing
				// id and the car-source type.
				mintent.putExtra("id", mData.get(position - 1).id);
				mintent.putExtra("type", U.TYPE_CARSOURCE);
				startActivity(mintent);
			}
		});
		edt_common_search.setOnClickListener(this);
		
		pinnedlv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast expects every row, the 不限 row included, to be a CarBrandEntity.
				CarBrandEntity bean=(CarBrandEntity) mDataCityProvince.get(position);
				for (BaseEntity temp : mDataCityProvince) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterPined.notifyDataSetChanged();
				// Row 0 is 不限: it clears the car code, reloads and closes the picker. Any other
				// brand moves the picker to view2 without reloading, since a type, possibly 不限, is
				// picked next.
				if(position==0){
					mPostChexing="000000000";
					loadData(U.LOAD_TYPE_REFRESH);
					layout_cheyuan_chexing.setVisibility(View.GONE);
				}else{
					layout_cheyuan_chexing_view1.setVisibility(View.GONE);
					layout_cheyuan_chexing_view2.setVisibility(View.VISIBLE);
					//车型
					mList.clear();
					CarTypeEntity type=new CarTypeEntity();
					type.setName("不限");
					// The 不限 type's code is the brand id plus six zeros, nine digits like every
					// other car code. For brand id 007 it is 007000000.
					type.setCodeId(bean.getId().concat("000000"));
					mList.add(type);
					mList.addAll(CarDao.findCarTypeByBrand(bean));
					mAdapter.notifyDataSetChanged();
				}
				
			}
		});

	
		btn_fanhui_view2.setOnClickListener(this);
		lv_showcar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				layout_cheyuan_chexing.setVisibility(View.GONE);
				CarTypeEntity bean=(CarTypeEntity) mList.get(position);
				for (BaseEntity temp : mList) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapter.notifyDataSetChanged();
				// Row 0 already holds a nine-digit code. A real type's code is its parent id plus
				// its own id, six digits, so three zeros are added: 007012 becomes 007012000.
				if(position==0){
					mPostChexing=bean.getCodeId();
				}else{
					mPostChexing=String.valueOf(bean.getCodeId()).concat("000");
				}
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});
		
		btn_fanhui_view3.setOnClickListener(this);
		
		lv_showdialog_guige.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BaseEntity bean=mListguige.get(position);
				for (BaseEntity temp : mListguige) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterguige.notifyDataSetChanged();
				// The row index itself is the query value, so the order of the list built from
				// U.GUIGE fixes which number each row sends.
				mPostGuige=position;
				layout_cheyuan_guige.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});

		
		lv_showdialog_laiyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BaseEntity bean=mListlaiyuan.get(position);
				for (BaseEntity temp : mListlaiyuan) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterlaiyuan.notifyDataSetChanged();
				// Same pattern: the index of the row picked in the U.LAIYUAN list becomes
				// usertype.
				mPostLaiyuan=position;
				layout_cheyuan_laiyuan.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});
		lv_showdialog_qixian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BaseEntity bean=mListqixian.get(position);
				for (BaseEntity temp : mListqixian) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterqixian.notifyDataSetChanged();
				// The index of the row picked in the U.QIXIAN list becomes spot_future.
				mPostqixian=position;
				layout_cheyuan_qixian.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});
		

		lv_showdialog_gaojiright_waiguanyanse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BaseEntity bean=mListgaojiwaise.get(position);
				for (BaseEntity temp : mListgaojiwaise) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdaptergaojiwaise.notifyDataSetChanged();
				mPostwaishiyanse=position;
				// Picking a color closes the whole advanced panel, not only the color list.
				layout_cheyuan_gaoji.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});
		lv_showdialog_gaojiright_neishiyanse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BaseEntity bean=mListgaojineise.get(position);
				for (BaseEntity temp : mListgaojineise) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdaptergaojineise.notifyDataSetChanged();
				mPostneishiyanse=position;
				layout_cheyuan_gaoji.setVisibility(View.GONE);
				loadData(U.LOAD_TYPE_REFRESH);
			}
		});

		pinnedlv_show_gaoji_diqutoatal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AreaEntity bean = (AreaEntity) mDataCityProvinceGaodi.get(position);

				for (BaseEntity temp : mDataCityProvinceGaodi) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdapterPinedGaoji.notifyDataSetChanged();
				if(position==0){//选择了不限，刷新page=1，并且隐藏高级列表
					mPostProvinceId=0;
					mPostCityId=0;
					layout_cheyuan_gaoji.setVisibility(View.GONE);
					loadData(U.LOAD_TYPE_REFRESH);
				}else{//选择了省份，列出它的城市
					// A province reloads at once with the city cleared. The panel stays open so a
					// city can be picked from the list filled below, which replaces the cities and
					// checked marks of any earlier province.
					mPostProvinceId=bean.getProvinceId();
					mPostCityId=0;
					loadData(U.LOAD_TYPE_REFRESH);
					mListgaojidiqudetial.clear();
					mListgaojidiqudetial.addAll(CityDao.findCityByProvinceBean(bean));
					mAdaptergaojidiqudetial.notifyDataSetChanged();
				}
			}
		});

		lv_showdialog_gaojiright_diqudetial.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AreaEntity bean = (AreaEntity) mListgaojidiqudetial.get(position);

				for (BaseEntity temp : mListgaojidiqudetial) {
					temp.isChecked = false;
				}
				bean.isChecked = true;
				mAdaptergaojidiqudetial.notifyDataSetChanged();
				// The city id is sent together with the province id that the province pick already
				// stored.
				mPostCityId=bean.getId();
				loadData(U.LOAD_TYPE_REFRESH);
				layout_cheyuan_gaoji.setVisibility(View.GONE);
			}
		});


	}

	/**
	 * Each filter button toggles its own panel, and opening one hides the other four, so at most
	 * one panel is visible. The back buttons step the brand picker back one view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_cheyuan_chexing:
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
		case R.id.btn_fanhui_view2:
			// Back from the type list to the brand list. The brand row keeps its checked mark, and
			// the car code is not changed.
			layout_cheyuan_chexing_view1.setVisibility(View.VISIBLE);
			layout_cheyuan_chexing_view2.setVisibility(View.GONE);
			break;
		case R.id.btn_fanhui_view3:
			layout_cheyuan_chexing_view2.setVisibility(View.VISIBLE);
			layout_cheyuan_chexing_view3.setVisibility(View.GONE);
			break;
		case R.id.btn_cheyuan_laiyuan:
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
		case R.id.btn_cheyuan_qixian:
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
		case R.id.btn_cheyuan_gaoji:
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
		default:
			break;
		}
	}
	
	/**
	 * Keeps the second radio group in step with the first and shows only the right-hand list for
	 * the chosen tab: exterior colors, interior colors or the region lists.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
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
		case R.id.rdp_cheyuan_gaoji_diqu:
			rdg_cheyuan_gaoji_juhuangse.check(R.id.rdp_cheyuan_gaoji_diqu_juhuangse);
			lv_showdialog_gaojiright_waiguanyanse.setVisibility(View.GONE);
			lv_showdialog_gaojiright_neishiyanse.setVisibility(View.GONE);
			lv_showdialog_gaojiright_diqu.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Nine-digit car code. Nine zeros means no brand, a brand alone is its id plus six zeros, and
	 * a type is the brand id, the type id and three zeros.
	 */
	String mPostChexing="000000000";
	/**
	 * Search text, sent URL-encoded as keyword. When it is empty, keyword goes out with no value.
	 */
	private String mSearchKey = "";
	
	/**
	 * Sends the current filters as one GET and shows the answer. A refresh resets to page 1 and
	 * its answer replaces mData. Any other load type asks for the next page and appends. The page
	 * size is fixed at 10 in the query.
	 */
	public void loadData(final int loadtype) {
		mCurrentAPIType = U.API_TYPE_COMMON;

		if (loadtype == U.LOAD_TYPE_REFRESH) {
			mCurrentPage = 1;
		} else {//loadmore
			mCurrentPage++;
		}


		// Values in order: car code, mPostqixian, exterior color, interior color, mPostGuige,
		// mPostLaiyuan, province, city, page, then the keyword.
		String url = String
				.format("http://api.carsource.example/index.php?c=interface&a=getcheyuan&car=%s&spot_future=%d&color_out=%d&color_in=%d&carfrom=%d&usertype=%d&province=%d&city=%d&page=%d&ps=10&keyword=%s",
						mPostChexing, mPostqixian, mPostwaishiyanse,
						mPostneishiyanse, mPostGuige, mPostLaiyuan,
						mPostProvinceId, mPostCityId, mCurrentPage, Uri.encode(mSearchKey));
		LogUtil.e("api", "" + url);
		
		Ion.with(getActivity())
		.load(url)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject jsonObject) {
				LogUtil.e("api", "onCompleted");
				// Both list indicators are stopped for every result, so the refresh and load-more
				// states end even when the request fails.
				lv_fragsource.stopRefresh();
				lv_fragsource.stopLoadMore(true);
				if (jsonObject != null) {
					int errcode = jsonObject.get("errcode")
							.getAsInt();
					String errmsg = jsonObject.get("errinfo")
							.getAsString();
					// A positive errcode shows errinfo in a dialog. The list is emptied only when
					// the dialog's button is clicked with the dialog stored in its tag.
					if (errcode > 0) {
						UIHelper.showMsgDialog(getActivity(), errmsg, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if(v.getTag()!=null)
								{
									if(v.getTag() instanceof Dialog)
									{
										Dialog temp = (Dialog)v.getTag();
										temp.dismiss();
										mData.clear();
										mAdapterMain.notifyDataSetChanged();
									}
								}
							}
						});
					} else {
						JsonObject json = jsonObject.get(
								"datainfo").getAsJsonObject();
						
						CarSourceEntity carSourceEntity=new Gson().fromJson(json, CarSourceEntity.class);
					
						mTotalPage=carSourceEntity.total;
						// total is compared with the page number, so it serves as the page count.
						// With total 3, pages 1 and 2 keep load-more on and page 3 turns it off.
						if(mCurrentPage>=mTotalPage){
							lv_fragsource.setPullLoadEnable(false);
						}else{
							lv_fragsource.setPullLoadEnable(true);
						}
						
						// Page 1 replaces the list and later pages append to it.
						if (mCurrentPage == 1) {
							mData.clear();
						} 
						mData.addAll(carSourceEntity.data);
						LogUtil.e("--size",""+mData.size()+"--");
						mAdapterMain.notifyDataSetChanged();
					}
				} else {
					// Nothing came: the next load-more asks for the same page again.
					if (loadtype != U.LOAD_TYPE_REFRESH) {
						mCurrentPage--;
					}
					ToastUtil.showShort("网络连接失败");
				}
			}
		});
		
		

	}
	
	/**
	 * Asks the server for the time of its latest car data and starts a download only when that
	 * time differs from the one saved after the last complete write. With nothing saved the stored
	 * value is 0, so any other server time starts a download.
	 */
	public void loadDataForNewChexing() {
		String url = String
				.format("http://api.carsource.example/index.php?c=interface&a=getupdate&upfrom=cardata");
		LogUtil.e("api", "" + url);
		
		Ion.with(getActivity())
		.load(url)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject jsonObject) {
				if (jsonObject != null) {
					int errcode = jsonObject.get("errcode")
							.getAsInt();
					jsonObject.get("errinfo")
							.getAsString();
					// An errcode of 0 or below counts as success, the same test loadData uses.
					if (errcode <= 0) {
						JsonObject json = jsonObject.get(
								"datainfo").getAsJsonObject();
						
						lasttime=new UtilSP(AppContext.getInstance()).getSp().getString("key_db_car_lasttime", "0");
						
						nowtime=json.get("time").getAsString();
						if(!lasttime.equals(nowtime)){
							updateDataForNewChexing();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Downloads the rows changed between lasttime and nowtime and passes them to DealNewData on a
	 * new thread, so the database writes run off the thread that delivers the callback.
	 */
	public void updateDataForNewChexing() {
		String url = String
				.format("http://api.carsource.example/index.php?c=interface&a=getupcardata&fromtime=%s&endtime=%s", lasttime,nowtime);
		LogUtil.e("api", "" + url);
		
		Ion.with(getActivity())
		.load(url)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject jsonObject) {
				if (jsonObject != null) {
					int errcode = jsonObject.get("errcode")
							.getAsInt();
					jsonObject.get("errinfo")
							.getAsString();
					if (errcode <= 0) {
						JsonObject json = jsonObject.get(
								"datainfo").getAsJsonObject();
						new Thread(new DealNewData(json)).start();
					}
				}
			}
		});
	}
	
	/**
	 * Writes the brand, series and model rows of one answer into the local tables. Ids are padded
	 * with getAllString so the stored codes line up with the codes the picker builds.
	 */
	class DealNewData implements Runnable{
		private JsonObject json;
		public DealNewData(JsonObject json){
			this.json=json;
		}

		@Override
		public void run() {
			if(json!=null){
				// The sync time is kept only when every row was written, so a failed one comes again.
				boolean written=true;
				JsonArray array=json.get("brand").getAsJsonArray();
				JsonObject tmp;
				CarBrandEntity entity;
				for(int i=0;i<array.size();i++){
					tmp=array.get(i).getAsJsonObject();
					entity=new CarBrandEntity();
					entity.setId(getAllString(tmp.get("list_index").getAsString()));
					entity.setName(tmp.get("name").getAsString().trim());
					// When eindex is blank, the first letter is taken from the pinyin spelling of
					// the name. Otherwise eindex is used as given.
					if(TextUtils.isEmpty(tmp.get("eindex").getAsString().trim())){
						String l=PingYinUtil.converterToFirstSpell(tmp.get("name").getAsString().trim()).substring(0, 1);
						entity.setFirstLetter(l);
					}else{
						entity.setFirstLetter(tmp.get("eindex").getAsString());
					}
					try {
						U.daoCarBrand.createOrUpdate(entity);
					} catch (SQLException e1) {
						e1.printStackTrace();
						written=false;
					}
				}
				array=json.get("series").getAsJsonArray();
				CarTypeEntity entityType;
				for(int i=0;i<array.size();i++){
					tmp=array.get(i).getAsJsonObject();
					entityType=new CarTypeEntity();
					entityType.setFirstLetter(tmp.get("eindex").getAsString());
					entityType.setId(getAllString(tmp.get("list_index").getAsString()));
					entityType.setName(tmp.get("name").getAsString());
					entityType.setParentId(getAllString(tmp.get("pid").getAsString()));
					// A type's code joins its padded parent id and its own padded id: pid 7 and
					// list_index 12 give 007012.
					entityType.setCodeId(getAllString(tmp.get("pid").getAsString()).concat(getAllString(tmp.get("list_index").getAsString())));
					try {
						U.daoCarType.createOrUpdate(entityType);
					} catch (SQLException e1) {
						e1.printStackTrace();
						written=false;
					}
				}
				array=json.get("models").getAsJsonArray();
				CarStyleEntity entityCar;
				for(int i=0;i<array.size();i++){
					tmp=array.get(i).getAsJsonObject();
					entityCar=new CarStyleEntity();
					entityCar.setId(getAllString(tmp.get("list_index").getAsString()));
					entityCar.setName(tmp.get("name").getAsString());
					// A model's parent is ppid plus pid, and its code adds its own id. ppid 3, pid
					// 15 and list_index 2 give parent 003015 and code 003015002.
					entityCar.setParentId(getAllString(tmp.get("ppid").getAsString()).concat(getAllString(tmp.get("pid").getAsString())));
					entityCar.setCodeId(getAllString(tmp.get("ppid").getAsString()).concat(getAllString(tmp.get("pid").getAsString())).concat(getAllString(tmp.get("list_index").getAsString())));
					try {
						U.daoCarStyle.createOrUpdate(entityCar);
					} catch (SQLException e1) {
						e1.printStackTrace();
						written=false;
					}
				}
				if(written){
					new UtilSP(AppContext.getInstance()).putValue("key_db_car_lasttime", nowtime);
				}
				// Runs whether or not every write succeeded.
				AppContext.initDB();
			}
		}
	}
	
	/**
	 * 对于缺位的添0
	 */
	public static String getAllString(String src){
		// Left-pads ids to three digits: 5 becomes 005 and 42 becomes 042. Strings of three or
		// more characters come back unchanged, and null or empty input gives an empty string.
		if(TextUtils.isEmpty(src)){
			src="";
		}else{
			if(src.length()<3){
 				if(src.length()==2){
 					src="0".concat(src);
 				}else if(src.length()==1){
 					src="00".concat(src);
 				}else{
 					src=null;
 				}
 			}
		}
		return src;
	}
	
	/**
	 * Pulling down reloads page one, and reaching the bottom asks for the next page, both through
	 * loadData.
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
