/*
 * Collects a car-source listing from a form, lets the user attach photos (the paged strip can show
 * up to nine), and submits the listing to a server. Each selection row opens another activity with
 * startActivityForResult. onActivityResult then writes the returned id into the shared
 * CarSourceDetialEntity and shows the returned name in the matching TextView. Photos from the
 * camera or an album screen accumulate in mDataImgs, and updateImgView redraws the pager from that
 * list after every change. On publish the form is validated and any photos are scaled and uploaded
 * in one multipart request; its callback stores the returned image ids and only then calls
 * publish() to send the listing, and confirming success resets the form.
 */
package com.talderio.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.InfoImages;
import com.talderio.entity.db.UploadImgEntity;
import com.talderio.ui.activity.CarDetialActivity;
import com.talderio.ui.activity.MultiUploadActivity;
import com.talderio.ui.activity.ShowDetialActivity;
import com.talderio.ui.activity.ShowTotalActivity;
import com.talderio.ui.widget.MyViewPager;
import com.talderio.ui.widget.wheel.NewDialog;
import com.talderio.ui.widget.wheel.NumericWheelAdapter;
import com.talderio.ui.widget.wheel.WheelView;
import com.talderio.utils.LogUtil;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilImage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentPublish extends BaseFragment implements OnClickListener {

	private View mRootview;
	private Intent mIntent;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives while the fragment
	 * exists.
	 */
	private BroadcastReceiver fReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String action_type = intent.getStringExtra("action_type");

			if (action.equals("com.fblife.publish")) {
				if (action_type.equals("checked")) {

				}
			}
		}
	};

	/**
	 * img_cardetial_1 is the add-photo tile on page one and is a RelativeLayout, unlike the other
	 * slots; clicking it opens the same upload dialog as relayout_fragpublish_takephoto.
	 */
	RelativeLayout img_cardetial_1, layout_cardetial_showuser,
			layout_cardetial_imgall;

	/**
	 * Slot img_cardetial_k shows index k minus 2 of mDataImgs, and img_delete_k removes that same
	 * index. Slots 2 and 3 sit on page one, 4 to 6 on page two, 7 to 9 on page three and 10 to 12
	 * on page four.
	 */
	ImageView img_cardetial_2, img_cardetial_3, img_cardetial_4,
			img_cardetial_5, img_cardetial_6, img_cardetial_7, img_cardetial_8,
			img_cardetial_9, img_cardetial_10, img_cardetial_11,
			img_cardetial_12, img_delete_2, img_delete_3, img_delete_4,
			img_delete_5, img_delete_6, img_delete_7, img_delete_8,
			img_delete_9, img_delete_10, img_delete_11, img_delete_12;

	/**
	 * Page indicator: onPageSelected checks the radio matching the current page, and updateImgView
	 * hides the radios past the last page.
	 */
	RadioGroup rdp_cardetial_point;
	MyViewPager viewPager;

	LinearLayout layout_cardetial_img_1, layout_cardetial_img_2,
			layout_cardetial_img_3, layout_cardetial_img_4;

	RadioButton radio_img_layout_1, radio_img_layout_2, radio_img_layout_3,
			radio_img_layout_4;

	/**
	 * Holds the same list object as the fragment's views field, so refilling that list changes
	 * what the pager shows.
	 */
	MyAdapter pageradapter;

	private RelativeLayout relayout_fragpublish_takephoto,// 上传照片
			layout_publish_chexing,// 车型
			layout_publish_guige,// 车源
			layout_publish_qixian,// 库存
			layout_publish_waiguanyanse,// 外观
			layout_publish_neishiyanse,// 内饰
			layout_publish_time;// 时间

	private EditText edt_publish_jiage, edt_publish_miaoshu;

	/**
	 * These TextViews are filled only by onActivityResult, and tv_publish_time by the date dialog.
	 * The publish button checks them for emptiness, while the ids actually sent come from
	 * mentityPublish.
	 */
	private TextView tv_publish_chexing, // 车型
			tv_publish_guige, // 车源
			tv_publish_qixian, // 库存
			tv_publish_waiguanyanse, // 外观
			tv_publish_neishiyanse, // 内饰
			tv_publish_time;// 时间

	private Button btn_publish_publish;

	/**
	 * Registration happens before super.onCreate and is paired with unregistering in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		U.registerReceiver(getActivity(), fReceiver, "com.fblife.publish");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Order matters: findViews must bind every view and build the pager before setListeners
	 * attaches handlers to those views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootview = inflater.inflate(R.layout.fragment_publish, container,
				false);

		findViews(mRootview);
		initVars();
		setListeners();
		return mRootview;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Binds the form, builds the four pager pages and the indicator, then draws the photo strip
	 * from mDataImgs.
	 */
	@Override
	public void findViews(View view) {

		TextView tv_common_actionbar = (TextView) mRootview
				.findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar
				.setText(getString(R.string.text_common_actionbar_publish));// 标题

		relayout_fragpublish_takephoto = (RelativeLayout) mRootview
				.findViewById(R.id.relayout_fragpublish_takephoto);
		layout_publish_chexing = (RelativeLayout) mRootview
				.findViewById(R.id.layout_publish_chexing);
		layout_publish_guige = (RelativeLayout) mRootview
				.findViewById(R.id.layout_publish_guige);
		layout_publish_qixian = (RelativeLayout) mRootview
				.findViewById(R.id.layout_publish_qixian);
		layout_publish_waiguanyanse = (RelativeLayout) mRootview
				.findViewById(R.id.layout_publish_waiguanyanse);
		layout_publish_neishiyanse = (RelativeLayout) mRootview
				.findViewById(R.id.layout_publish_neishiyanse);
		layout_publish_time = (RelativeLayout) mRootview
				.findViewById(R.id.layout_publish_time);

		edt_publish_jiage = (EditText) mRootview
				.findViewById(R.id.edt_publish_jiage);
		edt_publish_miaoshu = (EditText) mRootview
				.findViewById(R.id.edt_publish_miaoshu);
		tv_publish_chexing = (TextView) mRootview
				.findViewById(R.id.tv_publish_chexing);
		tv_publish_guige = (TextView) mRootview
				.findViewById(R.id.tv_publish_guige);
		tv_publish_qixian = (TextView) mRootview
				.findViewById(R.id.tv_publish_qixian);
		tv_publish_waiguanyanse = (TextView) mRootview
				.findViewById(R.id.tv_publish_waiguanyanse);
		tv_publish_neishiyanse = (TextView) mRootview
				.findViewById(R.id.tv_publish_neishiyanse);
		tv_publish_time = (TextView) mRootview
				.findViewById(R.id.tv_publish_time);

		btn_publish_publish = (Button) mRootview
				.findViewById(R.id.btn_publish_publish);

		// 图片相关
		layout_cardetial_imgall = (RelativeLayout) mRootview
				.findViewById(R.id.layout_cardetial_imgall);

		viewPager = (MyViewPager) mRootview.findViewById(R.id.viewPager);

		// The pages are inflated with no parent because the pager adapter adds and removes them
		// itself. Page one uses its own layout with the add tile and two slots, while pages two to
		// four share one layout with three slots.
		layout_cardetial_img_1 = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.item_pageradapter_publish,
						null);
		layout_cardetial_img_2 = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(
						R.layout.item_pageradapter_cardetial, null);
		layout_cardetial_img_3 = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(
						R.layout.item_pageradapter_cardetial, null);
		layout_cardetial_img_4 = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(
						R.layout.item_pageradapter_cardetial, null);

		img_cardetial_1 = (RelativeLayout) layout_cardetial_img_1
				.findViewById(R.id.relayout_item_pageradapter_publish_special);

		img_cardetial_2 = (ImageView) layout_cardetial_img_1
				.findViewById(R.id.img_cardetial_2);
		img_cardetial_3 = (ImageView) layout_cardetial_img_1
				.findViewById(R.id.img_cardetial_3);

		// Pages two to four reuse the same ids, so each lookup is made on its own page layout
		// rather than on the root, to reach the right copy.
		img_cardetial_4 = (ImageView) layout_cardetial_img_2
				.findViewById(R.id.img_cardetial_1);
		img_cardetial_5 = (ImageView) layout_cardetial_img_2
				.findViewById(R.id.img_cardetial_2);
		img_cardetial_6 = (ImageView) layout_cardetial_img_2
				.findViewById(R.id.img_cardetial_3);

		img_cardetial_7 = (ImageView) layout_cardetial_img_3
				.findViewById(R.id.img_cardetial_1);
		img_cardetial_8 = (ImageView) layout_cardetial_img_3
				.findViewById(R.id.img_cardetial_2);
		img_cardetial_9 = (ImageView) layout_cardetial_img_3
				.findViewById(R.id.img_cardetial_3);

		img_cardetial_10 = (ImageView) layout_cardetial_img_4
				.findViewById(R.id.img_cardetial_1);
		img_cardetial_11 = (ImageView) layout_cardetial_img_4
				.findViewById(R.id.img_cardetial_2);
		img_cardetial_12 = (ImageView) layout_cardetial_img_4
				.findViewById(R.id.img_cardetial_3);

		rdp_cardetial_point = (RadioGroup) mRootview
				.findViewById(R.id.rdp_cardetial_point);
		radio_img_layout_1 = (RadioButton) mRootview
				.findViewById(R.id.radio_img_layout_1);
		radio_img_layout_2 = (RadioButton) mRootview
				.findViewById(R.id.radio_img_layout_2);
		radio_img_layout_3 = (RadioButton) mRootview
				.findViewById(R.id.radio_img_layout_3);
		radio_img_layout_4 = (RadioButton) mRootview
				.findViewById(R.id.radio_img_layout_4);

		img_delete_2 = (ImageView) layout_cardetial_img_1
				.findViewById(R.id.img_delete_2);
		img_delete_3 = (ImageView) layout_cardetial_img_1
				.findViewById(R.id.img_delete_3);

		img_delete_4 = (ImageView) layout_cardetial_img_2
				.findViewById(R.id.img_delete_1);
		img_delete_5 = (ImageView) layout_cardetial_img_2
				.findViewById(R.id.img_delete_2);
		img_delete_6 = (ImageView) layout_cardetial_img_2
				.findViewById(R.id.img_delete_3);

		img_delete_7 = (ImageView) layout_cardetial_img_3
				.findViewById(R.id.img_delete_1);
		img_delete_8 = (ImageView) layout_cardetial_img_3
				.findViewById(R.id.img_delete_2);
		img_delete_9 = (ImageView) layout_cardetial_img_3
				.findViewById(R.id.img_delete_3);

		img_delete_10 = (ImageView) layout_cardetial_img_4
				.findViewById(R.id.img_delete_1);
		img_delete_11 = (ImageView) layout_cardetial_img_4
				.findViewById(R.id.img_delete_2);
		img_delete_12 = (ImageView) layout_cardetial_img_4
				.findViewById(R.id.img_delete_3);

		// views is still empty here; updateImgView fills it at the end of this method.
		pageradapter = new MyAdapter(views);
		viewPager.setAdapter(pageradapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				// Only pages 0 to 3 can exist, so each page the pager can select has a case.
				switch (pos) {
				case 0:
					rdp_cardetial_point.check(R.id.radio_img_layout_1);
					break;
				case 1:
					rdp_cardetial_point.check(R.id.radio_img_layout_2);
					break;
				case 2:
					rdp_cardetial_point.check(R.id.radio_img_layout_3);
					break;
				case 3:
					rdp_cardetial_point.check(R.id.radio_img_layout_4);
					break;
				}
			}
		});

		// mDataImgs starts empty, so this first call hides the strip and shows the take-photo
		// tile.
		updateImgView();
	}

	/**
	 * Rebuilds the photo strip from mDataImgs. It first makes every slot, delete button and radio
	 * visible, because the same views are reused on each call and a slot hidden last time would
	 * otherwise stay hidden. The size then picks a case that loads image i into slot i+2, hides
	 * the unused slots on the last page, and appends the pages in use to views. Page one holds the
	 * add tile plus two images and later pages hold three each, so 1 to 2 images need one page, 3
	 * to 5 two, 6 to 8 three and 9 four.
	 */
	public void updateImgView() {
		layout_cardetial_imgall.setVisibility(View.VISIBLE);
		relayout_fragpublish_takephoto.setVisibility(View.GONE);

		rdp_cardetial_point.setVisibility(View.VISIBLE);

		img_cardetial_1.setVisibility(View.VISIBLE);

		img_cardetial_2.setVisibility(View.VISIBLE);
		img_cardetial_3.setVisibility(View.VISIBLE);
		img_cardetial_4.setVisibility(View.VISIBLE);
		img_cardetial_5.setVisibility(View.VISIBLE);
		img_cardetial_6.setVisibility(View.VISIBLE);

		img_cardetial_7.setVisibility(View.VISIBLE);
		img_cardetial_8.setVisibility(View.VISIBLE);
		img_cardetial_9.setVisibility(View.VISIBLE);

		img_cardetial_10.setVisibility(View.VISIBLE);
		img_cardetial_11.setVisibility(View.VISIBLE);
		img_cardetial_12.setVisibility(View.VISIBLE);

		// 显示全部radio
		radio_img_layout_1.setVisibility(View.VISIBLE);
		radio_img_layout_2.setVisibility(View.VISIBLE);
		radio_img_layout_3.setVisibility(View.VISIBLE);
		radio_img_layout_4.setVisibility(View.VISIBLE);

		// 删除按钮
		img_delete_2.setVisibility(View.VISIBLE);
		img_delete_3.setVisibility(View.VISIBLE);
		img_delete_4.setVisibility(View.VISIBLE);
		img_delete_5.setVisibility(View.VISIBLE);
		img_delete_6.setVisibility(View.VISIBLE);
		img_delete_7.setVisibility(View.VISIBLE);
		img_delete_8.setVisibility(View.VISIBLE);
		img_delete_9.setVisibility(View.VISIBLE);
		img_delete_10.setVisibility(View.VISIBLE);
		img_delete_11.setVisibility(View.VISIBLE);
		img_delete_12.setVisibility(View.VISIBLE);

		// views is the list the adapter reads, so clearing and refilling it here is what changes
		// the page count.
		views.clear();

		// imgnumber caches the size for DialogListener, which uses it to limit camera shots and to
		// tell the album screen how many photos are present.
		imgnumber = mDataImgs.size();
		LogUtil.e("-----", "img size " + imgnumber);
		switch (imgnumber) {
		// With no photos the pager area is hidden and the take-photo tile shown instead; views
		// stays empty, so the adapter has no pages.
		case 0:
			rdp_cardetial_point.setVisibility(View.GONE);
			layout_cardetial_imgall.setVisibility(View.GONE);

			relayout_fragpublish_takephoto.setVisibility(View.VISIBLE);
			break;
		// One image goes to slot 2; slot 3 and its delete button are hidden, and only page one is
		// added.
		case 1:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);

			img_cardetial_3.setVisibility(View.GONE);

			img_delete_3.setVisibility(View.GONE);

			views.add(layout_cardetial_img_1);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);

			views.add(layout_cardetial_img_1);
			break;
		// From three images the strip spills onto page two: image 2 goes to slot 4, and slots 5
		// and 6 are hidden with their delete buttons.
		case 3:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(2).get_data()),
					img_cardetial_4, AppContext.UILOptions);
			img_cardetial_5.setVisibility(View.GONE);
			img_cardetial_6.setVisibility(View.GONE);

			img_delete_5.setVisibility(View.GONE);
			img_delete_6.setVisibility(View.GONE);

			views.add(layout_cardetial_img_1);
			views.add(layout_cardetial_img_2);
			break;
		case 4:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(2).get_data()),
					img_cardetial_4, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(3).get_data()),
					img_cardetial_5, AppContext.UILOptions);
			img_cardetial_6.setVisibility(View.GONE);

			img_delete_6.setVisibility(View.GONE);

			views.add(layout_cardetial_img_1);
			views.add(layout_cardetial_img_2);
			break;
		case 5:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(2).get_data()),
					img_cardetial_4, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(3).get_data()),
					img_cardetial_5, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(4).get_data()),
					img_cardetial_6, AppContext.UILOptions);

			views.add(layout_cardetial_img_1);
			views.add(layout_cardetial_img_2);

			break;
		// Six images need page three for image 5 in slot 7, leaving slots 8 and 9 hidden.
		case 6:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(2).get_data()),
					img_cardetial_4, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(3).get_data()),
					img_cardetial_5, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(4).get_data()),
					img_cardetial_6, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(5).get_data()),
					img_cardetial_7, AppContext.UILOptions);
			img_cardetial_8.setVisibility(View.GONE);
			img_cardetial_9.setVisibility(View.GONE);

			img_delete_8.setVisibility(View.GONE);
			img_delete_9.setVisibility(View.GONE);

			views.add(layout_cardetial_img_1);
			views.add(layout_cardetial_img_2);
			views.add(layout_cardetial_img_3);
			break;
		case 7:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(2).get_data()),
					img_cardetial_4, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(3).get_data()),
					img_cardetial_5, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(4).get_data()),
					img_cardetial_6, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(5).get_data()),
					img_cardetial_7, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(6).get_data()),
					img_cardetial_8, AppContext.UILOptions);
			img_cardetial_9.setVisibility(View.GONE);

			img_delete_9.setVisibility(View.GONE);

			views.add(layout_cardetial_img_1);
			views.add(layout_cardetial_img_2);
			views.add(layout_cardetial_img_3);
			break;
		case 8:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(2).get_data()),
					img_cardetial_4, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(3).get_data()),
					img_cardetial_5, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(4).get_data()),
					img_cardetial_6, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(5).get_data()),
					img_cardetial_7, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(6).get_data()),
					img_cardetial_8, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(7).get_data()),
					img_cardetial_9, AppContext.UILOptions);

			views.add(layout_cardetial_img_1);
			views.add(layout_cardetial_img_2);
			views.add(layout_cardetial_img_3);
			break;
		// Nine images fill pages one to three and put image 8 in slot 10 on page four, hiding
		// slots 11 and 12.
		case 9:
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(0).get_data()),
					img_cardetial_2, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(1).get_data()),
					img_cardetial_3, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(2).get_data()),
					img_cardetial_4, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(3).get_data()),
					img_cardetial_5, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(4).get_data()),
					img_cardetial_6, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(5).get_data()),
					img_cardetial_7, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(6).get_data()),
					img_cardetial_8, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(7).get_data()),
					img_cardetial_9, AppContext.UILOptions);
			ImageLoader.getInstance().displayImage(
					UtilImage.changeFileToUrl(mDataImgs.get(8).get_data()),
					img_cardetial_10, AppContext.UILOptions);
			img_cardetial_11.setVisibility(View.GONE);
			img_cardetial_12.setVisibility(View.GONE);

			img_delete_11.setVisibility(View.GONE);
			img_delete_12.setVisibility(View.GONE);

			views.add(layout_cardetial_img_1);
			views.add(layout_cardetial_img_2);
			views.add(layout_cardetial_img_3);
			views.add(layout_cardetial_img_4);

			break;
		// Sizes above nine match no case, so views stays empty and no page is added.
		default:
			break;
		}
		// Must follow the changes to views. Together with getItemPosition returning POSITION_NONE,
		// it makes the pager drop and rebuild every page.
		pageradapter.notifyDataSetChanged();

		// Hides the indicator radios past the last page, using the same thresholds as the page
		// counts above; for example, 7 images give three pages, so only radio 4 is hidden. At nine
		// images all four stay visible, and at zero the whole group is already gone.
		if (imgnumber <= 2) {
			radio_img_layout_2.setVisibility(View.GONE);
			radio_img_layout_3.setVisibility(View.GONE);
			radio_img_layout_4.setVisibility(View.GONE);
		} else if (imgnumber > 2 && imgnumber <= 5) {
			radio_img_layout_3.setVisibility(View.GONE);
			radio_img_layout_4.setVisibility(View.GONE);

		} else if (imgnumber > 5 && imgnumber <= 8) {
			radio_img_layout_4.setVisibility(View.GONE);
		}

	}

	/**
	 * Shared by reference with pageradapter; only updateImgView changes its contents.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Size of mDataImgs at the last updateImgView call, not a live count.
	 */
	int imgnumber = 0;

	/**
	 * Pager adapter over a list of ready-made page views. It keeps the list reference it was
	 * given, so edits to the fragment's views list show up after notifyDataSetChanged.
	 */
	class MyAdapter extends PagerAdapter {
		List<View> views;

		public MyAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Returning POSITION_NONE for every page tells the pager that no existing page keeps its
		 * place, so notifyDataSetChanged destroys and re-instantiates all of them. Without this,
		 * pages removed from views could stay on screen.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Pages are their own keys: instantiateItem returns the view itself, so an identity
		 * comparison suffices.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Adds the stored page view to the pager, tags it with its position, and returns the view
		 * itself as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View tempView = views.get(position);
			tempView.setTag(position);
			container.addView(views.get(position));
			return views.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void initVars() {

	}

	/**
	 * Makes the fragment the click handler for the form rows, the add tile and the publish button,
	 * and gives each delete button a handler that removes its slot's index.
	 */
	@Override
	public void setListeners() {

		img_cardetial_1.setOnClickListener(this);
		relayout_fragpublish_takephoto.setOnClickListener(this);
		layout_publish_chexing.setOnClickListener(this);
		layout_publish_guige.setOnClickListener(this);
		layout_publish_qixian.setOnClickListener(this);
		layout_publish_waiguanyanse.setOnClickListener(this);
		layout_publish_neishiyanse.setOnClickListener(this);
		btn_publish_publish.setOnClickListener(this);
		layout_publish_time.setOnClickListener(this);

		// img_delete_k removes index k minus 2, matching the slot mapping in updateImgView, and
		// the redraw then shifts later images one slot left. Example: with four images, tapping
		// img_delete_3 removes index 1, and the remaining three are drawn as case 3.
		img_delete_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(0);
				updateImgView();
			}
		});

		img_delete_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(1);
				updateImgView();
			}
		});

		img_delete_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(2);
				updateImgView();
			}
		});
		img_delete_5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(3);
				updateImgView();
			}
		});

		img_delete_6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(4);
				updateImgView();
			}
		});
		img_delete_7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(5);
				updateImgView();
			}
		});

		img_delete_8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(6);
				updateImgView();
			}
		});
		img_delete_9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(7);
				updateImgView();
			}
		});
		img_delete_10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(8);
				updateImgView();
			}
		});
		img_delete_11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(9);
				updateImgView();
			}
		});
		img_delete_12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDataImgs.remove(10);
				updateImgView();
			}
		});
	}

	/**
	 * Undoes the receiver registration made in onCreate.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(fReceiver);
		super.onDestroy();
	}

	/**
	 * Routes clicks by view id. Each selection row starts an activity with its U flag as both the
	 * "id" extra and the request code, so onActivityResult can tell which row a reply belongs to.
	 * The publish button validates, fills mentityPublish, then either publishes at once or uploads
	 * photos first.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_publish_time:
			MyDialogTime();
			break;
		case R.id.layout_publish_chexing:
			mIntent = new Intent();
			mIntent.setClass(getActivity(), ShowTotalActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_CHEXING);
			startActivityForResult(mIntent, U.INTENT_FLAG_CHEXING);
			break;
		// These four rows share ShowDetialActivity and differ only in the flag they pass.
		case R.id.layout_publish_guige:
			mIntent = new Intent();
			mIntent.setClass(getActivity(), ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_GUIGE);
			startActivityForResult(mIntent, U.INTENT_FLAG_GUIGE);
			break;
		case R.id.layout_publish_qixian:
			mIntent = new Intent();
			mIntent.setClass(getActivity(), ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_QIXIAN);
			startActivityForResult(mIntent, U.INTENT_FLAG_QIXIAN);
			break;
		case R.id.layout_publish_waiguanyanse:
			mIntent = new Intent();
			mIntent.setClass(getActivity(), ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_WAIYANSE);
			startActivityForResult(mIntent, U.INTENT_FLAG_WAIYANSE);
			break;
		case R.id.layout_publish_neishiyanse:
			mIntent = new Intent();
			mIntent.setClass(getActivity(), ShowDetialActivity.class);
			mIntent.putExtra("id", U.INTENT_FLAG_NEIYANSE);
			startActivityForResult(mIntent, U.INTENT_FLAG_NEIYANSE);
			break;
		case R.id.btn_publish_publish:

			// These texts are read only to check that a choice was made; the ids that go out were
			// stored in mentityPublish by onActivityResult.
			String car = tv_publish_chexing.getText().toString();
			String spot_future = tv_publish_guige.getText().toString();
			String qixian = tv_publish_qixian.getText().toString();
			String color_out = tv_publish_waiguanyanse.getText().toString();
			String color_in = tv_publish_neishiyanse.getText().toString();
			String jiage = edt_publish_jiage.getText().toString();
			String cardiscrib = edt_publish_miaoshu.getText().toString();
			String time = tv_publish_time.getText().toString();

			// Checks run in form order and break at the first empty field, so one tap shows at
			// most one toast and sends nothing. Description and time are not required.
			if (TextUtils.isEmpty(car)) {
				ToastUtil.showShort("请选择车型");
				break;
			}
			if (TextUtils.isEmpty(spot_future)) {
				ToastUtil.showShort("请选择版本");
				break;
			}
			if (TextUtils.isEmpty(qixian)) {
				ToastUtil.showShort("请选择库存");
				break;
			}
			if (TextUtils.isEmpty(color_out)) {
				ToastUtil.showShort("请选择外观颜色");
				break;
			}
			if (TextUtils.isEmpty(color_in)) {
				ToastUtil.showShort("请选择内饰颜色");
				break;
			}
			if (TextUtils.isEmpty(jiage)) {
				ToastUtil.showShort("请填写价格");
				break;
			}
			// Price and description are copied from the edit boxes at this moment. mentityPublish
			// must be complete before the upload starts, because the upload callback publishes
			// this same object later.
			mentityPublish.price = jiage;

			mentityPublish.cardiscrib = cardiscrib;

			mentityPublish.build_time = time;
			// An empty time is replaced with a single space, not left empty, before it goes into
			// the request.
			if (TextUtils.isEmpty(mentityPublish.build_time)) {
				mentityPublish.build_time = " ";
			}
			LogUtil.e("-----", "build time " + mentityPublish.build_time);

			// Without photos, photo is set to an empty string and the listing is sent directly.
			// Otherwise uploadIMG runs, and its callback sets photo and then calls publish.
			if (mDataImgs == null || mDataImgs.size() == 0) {
				mentityPublish.photo = "";
				publish();

			} else {
				uploadIMG();
			}

			break;

		case R.id.relayout_fragpublish_takephoto:
			UIHelper.showUploadDialog(getActivity(), DialogListener);
			break;
		// The add tile on pager page one has this id, so it opens the same upload dialog as the
		// empty-state tile.
		case R.id.relayout_item_pageradapter_publish_special:
			UIHelper.showUploadDialog(getActivity(), DialogListener);
			break;
		}
	}

	/**
	 * Clears every form field and replaces the entity and the photo list with new empty ones. The
	 * redraw then hides the strip and shows the take-photo tile again. Called after the success
	 * dialog is confirmed.
	 */
	public void reset() {
		tv_publish_chexing.setText("");
		tv_publish_guige.setText("");
		tv_publish_qixian.setText("");
		tv_publish_waiguanyanse.setText("");
		tv_publish_neishiyanse.setText("");
		edt_publish_jiage.setText("");
		edt_publish_miaoshu.setText("");
		tv_publish_time.setText("");
		mentityPublish = new CarSourceDetialEntity();
		mDataImgs = new ArrayList<InfoImages>();
		updateImgView();
	}

	/**
	 * Scales each photo, then sends all of them in one multipart request together with the auth
	 * key; the reply goes to callback.
	 */
	public void uploadIMG() {
		U.showHud(getActivity(), "图片上传中");

		// The scaled copy's path is stored on each InfoImages, and the request below sends
		// getScalepath(), not the original file.
		for (InfoImages img : mDataImgs) {
			String path = img.get_data();
			if (!TextUtils.isEmpty(path)) {
				// 得到缩放后的文件路径
				String picscale = UtilImage.get450File(path);
				img.setScalepath(picscale);
			}
		}

		// One case per count from one to nine. Each case names its files photo[0] to photo[n-1] in
		// list order, the same order the slots and delete buttons use.
		switch (mDataImgs.size()) {
		case 1:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);

			break;
		case 2:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);

			break;
		case 3:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);
			break;
		case 4:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);
			break;
		case 5:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartFile("photo[4]", new File(mDataImgs.get(4).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);
			break;
		case 6:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartFile("photo[4]", new File(mDataImgs.get(4).getScalepath()))
					.setMultipartFile("photo[5]", new File(mDataImgs.get(5).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);
			break;
		case 7:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartFile("photo[4]", new File(mDataImgs.get(4).getScalepath()))
					.setMultipartFile("photo[5]", new File(mDataImgs.get(5).getScalepath()))
					.setMultipartFile("photo[6]", new File(mDataImgs.get(6).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);
			break;
		case 8:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartFile("photo[4]", new File(mDataImgs.get(4).getScalepath()))
					.setMultipartFile("photo[5]", new File(mDataImgs.get(5).getScalepath()))
					.setMultipartFile("photo[6]", new File(mDataImgs.get(6).getScalepath()))
					.setMultipartFile("photo[7]", new File(mDataImgs.get(7).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);
			break;
		case 9:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartFile("photo[4]", new File(mDataImgs.get(4).getScalepath()))
					.setMultipartFile("photo[5]", new File(mDataImgs.get(5).getScalepath()))
					.setMultipartFile("photo[6]", new File(mDataImgs.get(6).getScalepath()))
					.setMultipartFile("photo[7]", new File(mDataImgs.get(7).getScalepath()))
					.setMultipartFile("photo[8]", new File(mDataImgs.get(8).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey())
					.asJsonObject()
					.setCallback(callback);
			break;
		}
	}

	/**
	 * Endpoint for the image upload; its JSON reply is read by callback.
	 */
	String url_uploadimg = "https://upload.example/index.php?c=interface&a=addpic";

	/**
	 * Handles the upload reply and, on success, continues the publish flow started by the publish
	 * button.
	 */
	FutureCallback<JsonObject> callback = new FutureCallback<JsonObject>() {
		@Override
		public void onCompleted(Exception e, JsonObject jsonObject) {
			// The hud is dismissed first on every outcome. A null result, meaning a network or
			// parse failure, is told as a failed connection.
			U.disHud();
			if (jsonObject != null) {
				LogUtil.e("apiresult ", jsonObject.toString());

				int errcode = jsonObject.get("errcode").getAsInt();
				String errmsg = jsonObject.get("errinfo").getAsString();
				// An errcode of zero or below counts as success. Each datainfo entry is parsed to
				// UploadImgEntity, the imageids are joined into mentityPublish.photo, and publish
				// sends the listing. A positive errcode shows errinfo and stops there.
				if (errcode <= 0) {
					List<UploadImgEntity> list = new ArrayList<UploadImgEntity>();
					JsonArray json = jsonObject.get("datainfo").getAsJsonArray();
					Gson gson = new Gson();
					String photourl = "";
					// Each id is followed by a comma, and the last comma is cut off afterwards:
					// ids 12 and 34 give "12,34," and then "12,34".
					for (int i = 0; i < json.size(); i++) {
						UploadImgEntity bean = gson.fromJson(json.get(i), UploadImgEntity.class);
						photourl = photourl + bean.imageid;
						photourl = photourl + ",";
						list.add(bean);
					}
					photourl = photourl.substring(0, photourl.length() - 1);
					mentityPublish.photo = photourl;
					// list serves only this size log.
					LogUtil.e("size ", list.size() + "");

					publish();

				} else {
					Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Year range of the date wheel: index 0 is 1900 and index 300 is 2200, so index plus MINDATA
	 * gives the year.
	 */
	private final int MINDATA = 1900;
	private final int MAXDATA = 2200;

	/**
	 * Listing being built. onActivityResult, onClick and the upload callback each fill part of it
	 * before publish reads it, and reset replaces it.
	 */
	CarSourceDetialEntity mentityPublish = new CarSourceDetialEntity();

	/**
	 * Photos picked so far, in display order. A photo's index in this list decides its slot, its
	 * delete button and its photo[n] upload field.
	 */
	List<InfoImages> mDataImgs = new ArrayList<InfoImages>();

	/**
	 * Sends the listing in one request whose URL carries all fields. On success it shows a dialog
	 * whose confirmation resets the form and opens the new listing.
	 */
	public void publish() {

		U.showHud(getActivity(), "正在发布");

		// The whole listing, including the comma-joined photo ids, is encoded into the request url
		// by NetU.
		String url = NetU.getUrlAddSource(AppContext.config.getAuthkey(), mentityPublish);
		LogUtil.e("api", url);

		Ion.with(getActivity()).load(url)
				.asJsonObject()

				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject json) {
						U.disHud();
						if (json != null) {
							int errcode = json.get("errcode").getAsInt();
							// Here an errcode above zero is failure, the same threshold the upload
							// callback uses. errinfo is shown when present, otherwise a generic
							// message.
							if (errcode > 0) {
								String errinfo = json.get("errinfo")
										.getAsString();
								if (!TextUtils.isEmpty(errinfo)) {
									ToastUtil.showShort(errinfo);
								} else {
									ToastUtil.showShort("发布失败");
								}
							} else {

								// On success datainfo holds the new listing's id, which the dialog
								// handler passes on as a string extra.
								final int id = json.get("datainfo").getAsInt();
								LogUtil.e("fabuchenggong", id + "");
								UIHelper.showMsgDialog(getActivity(), "发布成功",
										new OnClickListener() {

											@Override
											public void onClick(View view) {
												// The handler acts only when the clicked view's tag
												// holds the Dialog. It then dismisses it, resets the
												// form and opens CarDetialActivity for the new id
												// with type TYPE_CARSOURCE.
												if (view.getTag() != null
														&& view.getTag() instanceof Dialog) {
													Dialog temp = (Dialog) view
															.getTag();
													temp.dismiss();
													reset();
													Intent mintent = new Intent();
													mintent.setClass(getActivity(),
															CarDetialActivity.class);
													mintent.putExtra("id", id
															+ "");
													mintent.putExtra("type", U.TYPE_CARSOURCE);
													startActivity(mintent);
												}
											}
										});
							}
						} else {
							// A null reply, from a network or parse failure, is reported as a
							// failed publish.
							ToastUtil.showShort("发布失败");
						}

					}
				});

	}

	/**
	 * Only RESULT_OK results are used, so a cancelled picker leaves the form and photos as they
	 * were. Camera and album results append to mDataImgs and redraw; any other request code is
	 * read as a selection reply carrying name, id and type.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("onActivityResult", "---" + requestCode + "--" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == UtilImage.REQUEST_CAMERA) {
				// mUploadPicPath is the path saved when DialogListener started the camera; the
				// file is rotated and replaced in place before it is added.
				UtilImage.rotateAndReplaceOldImageFile(mUploadPicPath);
				InfoImages images = new InfoImages();
				images.set_data(mUploadPicPath);
				mDataImgs.add(images);
				updateImgView();

			} else if (requestCode == 11) {
				// Request code 11 is the album request started by DialogListener. Its "list" extra
				// is appended after the existing photos rather than replacing them.
				List<InfoImages> temp = (List<InfoImages>) data
						.getSerializableExtra("list");
				LogUtil.e("xiangce size ", temp.size() + "_____");
				mDataImgs.addAll(temp);
				updateImgView();
			} else {
				String text = data.getStringExtra("name");
				String id = data.getStringExtra("id");
				int type = data.getIntExtra("type", 0);
				LogUtil.e("----", id + "---" + text + "---" + type);
				// Each case shows the name in its row and stores the id in the entity. The CHEXING
				// case also keeps type and name in car_custom and carname_custom, and the two
				// colour cases keep the name in color_out_z and color_in_z. Codes matching no case
				// leave the form unchanged.
				switch (requestCode) {
				case U.INTENT_FLAG_CHEXING:
					tv_publish_chexing.setText(text);
					mentityPublish.car = id;
					mentityPublish.car_custom = type;
					mentityPublish.carname_custom = text;
					break;
				case U.INTENT_FLAG_GUIGE:
					tv_publish_guige.setText(text);
					mentityPublish.carfrom = id;
					break;
				case U.INTENT_FLAG_QIXIAN:
					tv_publish_qixian.setText(text);
					mentityPublish.spot_future = id;
					break;
				case U.INTENT_FLAG_WAIYANSE:
					tv_publish_waiguanyanse.setText(text);
					mentityPublish.color_out = id;
					mentityPublish.color_out_z = text;
					break;
				case U.INTENT_FLAG_NEIYANSE:
					tv_publish_neishiyanse.setText(text);
					mentityPublish.color_in = id;
					mentityPublish.color_in_z = text;
					break;
				}
			}
		}
	}

	/**
	 * Builds the year-month dialog from dialog_datetime and hands it to time_roll to wire up
	 * before it is shown.
	 */
	public void MyDialogTime() {
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_datetime, null);
		Dialog mAlertDialog = new NewDialog(getActivity(),
				R.style.Theme_dialog, view);
		time_roll(getActivity(), view, mAlertDialog);
		mAlertDialog.show();
	}

	/**
	 * Sets the year and month wheels to the current year and month, and wires the three buttons to
	 * write, keep or clear tv_publish_time.
	 */
	public void time_roll(Context context, View view, Dialog alertDialog) {
		final Dialog malertDialog = alertDialog;

		final WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(MINDATA, MAXDATA));

		final WheelView month = (WheelView) view.findViewById(R.id.month);
		// Months are shown as 01 to 12 and wrap around when scrolled past either end.
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setCyclic(true);

		Calendar c = Calendar.getInstance();
		int year_value = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which matches the wheel index directly: January is index 0
		// and shows 01.
		int month_value = c.get(Calendar.MONTH);
		int day_value = c.get(Calendar.DAY_OF_MONTH);

		// The year index is the offset from MINDATA.
		year.setCurrentItem(year_value - MINDATA);
		month.setCurrentItem(month_value);

		Button btn_ok = (Button) view.findViewById(R.id.button_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.button_cancel);
		Button btn_notsure = (Button) view.findViewById(R.id.button_notsure);

		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Converts back: the year is index plus MINDATA and the month is index plus one,
				// padded to two digits. Month index 2 gives month 3 and the suffix ".03"; month
				// index 10 gives ".11" with no padding.
				int year_ok = year.getCurrentItem() + MINDATA;
				int month_ok = month.getCurrentItem() + 1;

				String text = year_ok
						+ "."
						+ (month_ok > 9 ? month_ok : ("0" + month_ok));

				tv_publish_time.setText(text);

				malertDialog.dismiss();
			}
		});

		// Cancel keeps the previous time text.
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				malertDialog.dismiss();
			}
		});

		// This button clears the time, so publish later sends a single space as build_time.
		btn_notsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				malertDialog.dismiss();
				tv_publish_time.setText("");
			}
		});
	}

	// 图片选择的监听
	OnClickListener DialogListener = new OnClickListener() {

		// Handler for the upload dialog's buttons. The dialog is carried in the clicked view's tag
		// and is cancelled before the chosen action runs.
		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if (o != null && o instanceof Dialog) {
				((Dialog) o).cancel();
			}

			switch (v.getId()) {
			case R.id.dialog_upload_take:
				// Camera shots are limited by comparing imgnumber with
				// MultiUploadActivity.MAX_SIZE. callCamera returns the target file path, which is
				// kept for onActivityResult.
				if (imgnumber < MultiUploadActivity.MAX_SIZE) {
					mUploadPicPath = UtilImage.callCamera(FragmentPublish.this);

				} else {
					Toast.makeText(getActivity(), "最多只能上传8张图片",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.dialog_upload_abulmb:
				mIntent = new Intent();
				mIntent.setClass(getActivity(), MultiUploadActivity.class);
				// The album screen gets the current photo count as its id extra, and its result
				// comes back with request code 11.
				mIntent.putExtra("id", imgnumber);
				startActivityForResult(mIntent, 11);
				break;
			}
		}
	};
}
