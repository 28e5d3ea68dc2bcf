/*
 * Edits one existing car source taken from U.u_mySources at the "index" extra, then saves it back
 * to the server. The form is filled from the cached entry, and the record is fetched again so its
 * images can go into two lists, imgUrls and mDataImgs. Those lists grow together and shrink at the
 * same index. updateImgView lays them out over up to four ViewPager pages. Pickers and a date
 * wheel change the fields, and picker results also write ids into mSource. Saving checks the
 * fields, turns leftover text values into indexes, and sends all images in one multipart request.
 * The returned image ids go into mSource.photo before update() sends the record.
 */
package com.talderio.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * onCreate calls findViews, initVars and setListeners in that order. initVars writes into the
 * views found by findViews, and setListeners needs the delete icons and the add tile to exist.
 */
public class MySourceUpdateActivity extends BaseActivity implements OnClickListener {

	ImageView iv_common_actionbar_back;

	private RelativeLayout relayout_fragpublish_takephoto;

	private RelativeLayout layout_publish_chexing, layout_publish_guige, layout_publish_qixian,
			layout_publish_waiguanyanse, layout_publish_neishiyanse, layout_publish_time;

	private EditText edt_publish_jiage, edt_publish_miaoshu;
	private TextView tv_publish_chexing, tv_publish_guige, tv_publish_qixian, tv_publish_waiguanyanse,
			tv_publish_neishiyanse, tv_publish_time;
	private Button btn_publish_publish;

	/**
	 * Stays -1 unless the "index" extra is present. When it is set, update() uses it to write the
	 * re-fetched record back into U.u_mySources at the same position.
	 */
	private int index = -1;

	CarSourceDetialEntity mSource;

	/**
	 * Number of images shown, set on each updateImgView call. DialogListener checks it against
	 * MultiUploadActivity.MAX_SIZE before opening the camera, and passes it to the album screen.
	 */
	private int imgnumber;
	RadioGroup rdp_cardetial_point;
	RadioButton radio_img_layout_1, radio_img_layout_2, radio_img_layout_3, radio_img_layout_4;

	LinearLayout layout_cardetial_img_1, layout_cardetial_img_2, layout_cardetial_img_3, layout_cardetial_img_4;
	/**
	 * Eleven image slots spread over the four pages. Slots 2 and 3 are on the first page, 4–6 on
	 * the second, 7–9 on the third and 10–12 on the fourth, so slot N shows imgUrls index N−2.
	 */
	private ImageView img_cardetial_2, img_cardetial_3, img_cardetial_4, img_cardetial_5, img_cardetial_6,
			img_cardetial_7, img_cardetial_8, img_cardetial_9, img_cardetial_10, img_cardetial_11, img_cardetial_12;
	/**
	 * The tile on the first page that opens the upload dialog. It takes the place of a first image
	 * slot.
	 */
	private RelativeLayout img_cardetial_1;
	RelativeLayout layout_cardetial_imgall, layout_cardetial_showuser;

	ViewPager viewPager;
	MyAdapter pageradapter;
	/**
	 * The same list object is handed to MyAdapter. updateImgView clears and refills it to set
	 * which pages the pager shows.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Each img_delete_N sits on the same page as img_cardetial_N and removes image N−2 from both
	 * lists.
	 */
	private ImageView img_delete_2, img_delete_3, img_delete_4, img_delete_5, img_delete_6, img_delete_7, img_delete_8,
			img_delete_9, img_delete_10, img_delete_11, img_delete_12;

	/**
	 * Endpoint that uploadIMG posts the scaled images to, as multipart photo[i] fields plus the
	 * authkey.
	 */
	String url_uploadimg = "https://carapp.example/index.php?c=interface&a=addpic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout is shared with the publish screen, so findViews changes the title and button
		// text afterwards.
		setContentView(R.layout.fragment_publish);
		findViews();
		initVars();
		setListeners();
	}

	@Override
	public void findViews() {
		((TextView) findViewById(R.id.tv_common_actionbar)).setText("修改车源");
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);

		relayout_fragpublish_takephoto = (RelativeLayout) findViewById(R.id.relayout_fragpublish_takephoto);

		layout_publish_chexing = (RelativeLayout) findViewById(R.id.layout_publish_chexing);
		layout_publish_guige = (RelativeLayout) findViewById(R.id.layout_publish_guige);
		layout_publish_qixian = (RelativeLayout) findViewById(R.id.layout_publish_qixian);
		layout_publish_waiguanyanse = (RelativeLayout) findViewById(R.id.layout_publish_waiguanyanse);
		layout_publish_neishiyanse = (RelativeLayout) findViewById(R.id.layout_publish_neishiyanse);
		layout_publish_time = (RelativeLayout) findViewById(R.id.layout_publish_time);

		edt_publish_jiage = (EditText) findViewById(R.id.edt_publish_jiage);
		edt_publish_miaoshu = (EditText) findViewById(R.id.edt_publish_miaoshu);

		tv_publish_chexing = (TextView) findViewById(R.id.tv_publish_chexing);
		tv_publish_guige = (TextView) findViewById(R.id.tv_publish_guige);
		tv_publish_qixian = (TextView) findViewById(R.id.tv_publish_qixian);
		tv_publish_waiguanyanse = (TextView) findViewById(R.id.tv_publish_waiguanyanse);
		tv_publish_neishiyanse = (TextView) findViewById(R.id.tv_publish_neishiyanse);
		tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
		btn_publish_publish = (Button) findViewById(R.id.btn_publish_publish);
		btn_publish_publish.setText("修改");

		layout_cardetial_imgall = (RelativeLayout) findViewById(R.id.layout_cardetial_imgall);
		// The pager in the layout is a MyViewPager and is held through the plain ViewPager type.
		viewPager = (MyViewPager) findViewById(R.id.viewPager);
		// The four pages are inflated with no parent. They reach the screen only when
		// MyAdapter.instantiateItem adds them to the pager. The first page uses its own layout,
		// which holds the add tile and two image slots; the others share a three-slot layout.
		layout_cardetial_img_1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_pageradapter_publish,
				null);
		layout_cardetial_img_2 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_pageradapter_cardetial, null);
		layout_cardetial_img_3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_pageradapter_cardetial, null);
		layout_cardetial_img_4 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_pageradapter_cardetial, null);

		img_cardetial_1 = (RelativeLayout) (layout_cardetial_img_1
				.findViewById(R.id.relayout_item_pageradapter_publish_special));
		img_cardetial_2 = (ImageView) layout_cardetial_img_1.findViewById(R.id.img_cardetial_2);
		img_cardetial_3 = (ImageView) layout_cardetial_img_1.findViewById(R.id.img_cardetial_3);
		// Pages 2–4 reuse the same ids (img_cardetial_1..3, img_delete_1..3), so each lookup must
		// be made on its own page layout and not on the activity.
		img_cardetial_4 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_cardetial_1);
		img_cardetial_5 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_cardetial_2);
		img_cardetial_6 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_cardetial_3);
		img_cardetial_7 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_cardetial_1);
		img_cardetial_8 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_cardetial_2);
		img_cardetial_9 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_cardetial_3);
		img_cardetial_10 = (ImageView) layout_cardetial_img_4.findViewById(R.id.img_cardetial_1);
		img_cardetial_11 = (ImageView) layout_cardetial_img_4.findViewById(R.id.img_cardetial_2);
		img_cardetial_12 = (ImageView) layout_cardetial_img_4.findViewById(R.id.img_cardetial_3);

		rdp_cardetial_point = (RadioGroup) findViewById(R.id.rdp_cardetial_point);
		radio_img_layout_1 = (RadioButton) findViewById(R.id.radio_img_layout_1);
		radio_img_layout_2 = (RadioButton) findViewById(R.id.radio_img_layout_2);
		radio_img_layout_3 = (RadioButton) findViewById(R.id.radio_img_layout_3);
		radio_img_layout_4 = (RadioButton) findViewById(R.id.radio_img_layout_4);
		img_delete_2 = (ImageView) layout_cardetial_img_1.findViewById(R.id.img_delete_2);
		img_delete_3 = (ImageView) layout_cardetial_img_1.findViewById(R.id.img_delete_3);
		img_delete_4 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_delete_1);
		img_delete_5 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_delete_2);
		img_delete_6 = (ImageView) layout_cardetial_img_2.findViewById(R.id.img_delete_3);
		img_delete_7 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_delete_1);
		img_delete_8 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_delete_2);
		img_delete_9 = (ImageView) layout_cardetial_img_3.findViewById(R.id.img_delete_3);
		img_delete_10 = (ImageView) layout_cardetial_img_4.findViewById(R.id.img_delete_1);
		img_delete_11 = (ImageView) layout_cardetial_img_4.findViewById(R.id.img_delete_2);
		img_delete_12 = (ImageView) layout_cardetial_img_4.findViewById(R.id.img_delete_3);

		// Until updateImgView fills views, the adapter reports zero pages.
		pageradapter = new MyAdapter(views);
		viewPager.setAdapter(pageradapter);
		// Keeps the dot RadioGroup in step with swiping. Pages 0–3 check dots 1–4, and any other
		// position leaves the dots unchanged.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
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

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		super.findViews();
	}

	@Override
	public void initVars() {
		// Without the extra, index stays -1 and mSource keeps whatever value it already has.
		index = getIntent().getIntExtra("index", -1);
		if (index >= 0) {
			mSource = U.u_mySources.get(index);

			// The URL is built from the stored authkey, the source id and the user id. The request
			// runs asynchronously, so the text fields below are filled from the cached entry
			// before any reply arrives.
			String url = NetU.getUrlSingleSource(AppContext.config.getAuthkey(), mSource.id, AppContext.config.getUid());

			Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

				@Override
				public void onCompleted(Exception e, JsonObject json) {
					if (json != null) {

						// An errcode of zero or below counts as success. On any other code, or a
						// null reply, the image area stays as it was.
						int errcode = json.get("errcode").getAsInt();
						if (errcode <= 0) {
							// datainfo is parsed as a list of entities. Only the first one is
							// used, and it replaces mSource, so later edits and the save work on
							// the fresh object rather than on the cached list entry.
							ArrayList<CarSourceDetialEntity> entities = (ArrayList<CarSourceDetialEntity>) new Gson()
									.fromJson(json.get("datainfo"), new TypeToken<ArrayList<CarSourceDetialEntity>>() {
									}.getType());

							if (entities != null && entities.size() > 0) {
								mSource = entities.get(0);

								if (mSource.image != null && mSource.image.size() > 0) {
									for (int i = 0; i < mSource.image.size(); i++) {
										// Images whose imgid is "0", or whose link ends in
										// "thumb__small.jpg", are skipped. Both lists gain the
										// same entries in the same order.
										if (!mSource.image.get(i).imgid.equals("0")
												&& !mSource.image.get(i).link.endsWith("thumb__small.jpg")) {
											imgUrls.add(mSource.image.get(i).link);

											// The local file is the one ImageLoader's disc cache
											// maps this link to. uploadIMG later scales that file
											// and uploads it again with the other images.
											String path = ImageLoader.getInstance().getDiscCache()
													.get(mSource.image.get(i).link).getPath();

											InfoImages info = new InfoImages();
											info.set_data(path);
											mDataImgs.add(info);
										}
									}
									// Only images are refreshed from the fetched record. The text
									// fields keep the values taken from the cached entry.
									updateImgView();
								}

							}

						}
					}

				}
			});

		}

		// Car fields are shown as stored in mSource. The guige and qixian texts here are what the
		// save step may later turn into indexes.
		tv_publish_chexing.setText(mSource.car_name);
		tv_publish_time.setText(mSource.build_time);
		edt_publish_jiage.setText(mSource.price);
		edt_publish_miaoshu.setText(mSource.cardiscrib);
		tv_publish_guige.setText(mSource.carfrom);
		tv_publish_qixian.setText(mSource.spot_future);
		tv_publish_waiguanyanse.setText(mSource.color_out);
		tv_publish_neishiyanse.setText(mSource.color_in);

		super.initVars();
	}

	/**
	 * Returns the position of the first exact match of text in array, or 0 when nothing matches.
	 * For array {"a","b"}, "b" gives 1, while "c" gives 0, the same as "a".
	 */
	public int getIndexFromString(String text, String[] array) {
		int result = 0;
		for (int i = 0; i < array.length; i++) {
			if (text.equals(array[i])) {
				result = i;
				break;
			}
		}
		return result;
	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		btn_publish_publish.setOnClickListener(this);
		relayout_fragpublish_takephoto.setOnClickListener(this);
		layout_publish_chexing.setOnClickListener(this);
		layout_publish_guige.setOnClickListener(this);
		layout_publish_qixian.setOnClickListener(this);
		layout_publish_waiguanyanse.setOnClickListener(this);
		layout_publish_neishiyanse.setOnClickListener(this);
		layout_publish_time.setOnClickListener(this);
		// The add tile on the first page opens the upload dialog through onClick.
		img_cardetial_1.setOnClickListener(this);
		// Deleting slot 2 removes index 0. Removal from mDataImgs is guarded by its size, so a
		// shorter local list is left alone. The redraw then shifts every later image one slot
		// left.
		img_delete_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(0);
				if (mDataImgs.size() >= 1) {
					mDataImgs.remove(0);
				}
				updateImgView();
			}
		});

		// Slot 3 maps to index 1. The same pattern runs through slot 12 at index 10, each time
		// with a size guard of index + 1.
		img_delete_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(1);
				if (mDataImgs.size() >= 2) {
					mDataImgs.remove(1);
				}
				updateImgView();
			}
		});

		img_delete_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(2);
				if (mDataImgs.size() >= 3) {
					mDataImgs.remove(2);
				}
				updateImgView();
			}
		});

		img_delete_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(3);
				if (mDataImgs.size() >= 4) {
					mDataImgs.remove(3);
				}
				updateImgView();
			}
		});

		img_delete_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(4);
				if (mDataImgs.size() >= 5) {
					mDataImgs.remove(4);
				}
				updateImgView();
			}
		});

		img_delete_7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(5);
				if (mDataImgs.size() >= 6) {
					mDataImgs.remove(5);
				}
				updateImgView();
			}
		});

		img_delete_8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(6);
				if (mDataImgs.size() >= 7) {
					mDataImgs.remove(6);
				}
				updateImgView();
			}
		});

		img_delete_9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(7);
				if (mDataImgs.size() >= 8) {
					mDataImgs.remove(7);
				}
				updateImgView();
			}
		});

		img_delete_10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(8);
				if (mDataImgs.size() >= 9) {
					mDataImgs.remove(8);
				}
				updateImgView();
			}
		});

		img_delete_11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imgUrls.remove(9);
				if (mDataImgs.size() >= 10) {
					mDataImgs.remove(9);
				}
				updateImgView();
			}
		});

		img_delete_12.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last slot, number 12, removes index 10, which is the eleventh image.
				imgUrls.remove(10);
				if (mDataImgs.size() >= 11) {
					mDataImgs.remove(10);
				}
				updateImgView();
			}
		});

		super.setListeners();
	}

	/**
	 * Every slot, delete icon and dot is made visible first, and only then are the unused ones
	 * hidden for the current count. Without this reset, a slot hidden by an earlier call would
	 * stay hidden after images were added.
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
		radio_img_layout_1.setVisibility(View.VISIBLE);
		radio_img_layout_2.setVisibility(View.VISIBLE);
		radio_img_layout_3.setVisibility(View.VISIBLE);
		radio_img_layout_4.setVisibility(View.VISIBLE);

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

		// The pager's pages are rebuilt from scratch on each call. MyAdapter returns
		// POSITION_NONE, so notifyDataSetChanged drops old pages and asks for these again.
		views.clear();

		if (imgUrls.size() > 0) {

			imgnumber = imgUrls.size();

			LogUtil.e("-----", "img size " + imgnumber);

			switch (imgnumber) {
			case 0:
				rdp_cardetial_point.setVisibility(View.GONE);
				layout_cardetial_imgall.setVisibility(View.GONE);
				relayout_fragpublish_takephoto.setVisibility(View.VISIBLE);

				break;
			// One image fills slot 2. Slot 3 and its delete icon are hidden, leaving one page made
			// of the add tile and the image.
			case 1:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);

				img_cardetial_3.setVisibility(View.GONE);

				img_delete_3.setVisibility(View.GONE);

				views.add(layout_cardetial_img_1);

				break;
			// Two images fill both slots of the first page, so one page is enough and nothing is
			// hidden.
			case 2:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);

				views.add(layout_cardetial_img_1);
				break;
			// Three images need a second page. The third image goes to its first slot
			// (img_cardetial_4), and the other two slots and their delete icons are hidden.
			case 3:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(2), img_cardetial_4,AppContext.UILOptions);

				img_cardetial_5.setVisibility(View.GONE);
				img_cardetial_6.setVisibility(View.GONE);
				img_delete_5.setVisibility(View.GONE);
				img_delete_6.setVisibility(View.GONE);

				views.add(layout_cardetial_img_1);
				views.add(layout_cardetial_img_2);
				break;
			case 4:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(2), img_cardetial_4,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(3), img_cardetial_5,AppContext.UILOptions);

				img_cardetial_6.setVisibility(View.GONE);
				img_delete_6.setVisibility(View.GONE);

				views.add(layout_cardetial_img_1);
				views.add(layout_cardetial_img_2);
				break;
			// Five images fill slots 2–6 exactly, so both pages are fully used with nothing
			// hidden. Six images would start a third page.
			case 5:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(2), img_cardetial_4,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(3), img_cardetial_5,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(4), img_cardetial_6,AppContext.UILOptions);

				views.add(layout_cardetial_img_1);
				views.add(layout_cardetial_img_2);
				break;
			// Six images open a third page with only its first slot in use. In general the page
			// count is 1 for up to 2 images, 2 for 3–5, 3 for 6–8 and 4 for 9.
			case 6:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(2), img_cardetial_4,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(3), img_cardetial_5,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(4), img_cardetial_6,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(5), img_cardetial_7,AppContext.UILOptions);

				img_cardetial_8.setVisibility(View.GONE);
				img_cardetial_9.setVisibility(View.GONE);
				img_delete_8.setVisibility(View.GONE);
				img_delete_9.setVisibility(View.GONE);

				views.add(layout_cardetial_img_1);
				views.add(layout_cardetial_img_2);
				views.add(layout_cardetial_img_3);
				break;
			case 7:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(2), img_cardetial_4,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(3), img_cardetial_5,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(4), img_cardetial_6,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(5), img_cardetial_7,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(6), img_cardetial_8,AppContext.UILOptions);

				img_cardetial_9.setVisibility(View.GONE);
				img_delete_9.setVisibility(View.GONE);

				views.add(layout_cardetial_img_1);
				views.add(layout_cardetial_img_2);
				views.add(layout_cardetial_img_3);
				break;
			case 8:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(2), img_cardetial_4,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(3), img_cardetial_5,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(4), img_cardetial_6,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(5), img_cardetial_7,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(6), img_cardetial_8,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(7), img_cardetial_9,AppContext.UILOptions);

				views.add(layout_cardetial_img_1);
				views.add(layout_cardetial_img_2);
				views.add(layout_cardetial_img_3);
				break;
			// Nine images fill the first three pages and the first slot of the fourth. Slots 11
			// and 12 are hidden.
			case 9:

				ImageLoader.getInstance().displayImage(imgUrls.get(0), img_cardetial_2,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(1), img_cardetial_3,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(2), img_cardetial_4,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(3), img_cardetial_5,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(4), img_cardetial_6,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(5), img_cardetial_7,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(6), img_cardetial_8,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(7), img_cardetial_9,AppContext.UILOptions);
				ImageLoader.getInstance().displayImage(imgUrls.get(8), img_cardetial_10,AppContext.UILOptions);

				img_cardetial_11.setVisibility(View.GONE);
				img_cardetial_12.setVisibility(View.GONE);
				img_delete_11.setVisibility(View.GONE);
				img_delete_12.setVisibility(View.GONE);

				views.add(layout_cardetial_img_1);
				views.add(layout_cardetial_img_2);
				views.add(layout_cardetial_img_3);
				views.add(layout_cardetial_img_4);
				break;
			default:

				break;
			}
			// The adapter must be told after views is rebuilt, or the pager keeps showing the old
			// page set.
			pageradapter.notifyDataSetChanged();

			// Page dots by image count: up to 2 shows one dot, 3 to 5 shows two, 6 to 8 show
			// three, and higher counts show all four.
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
		} else {
			// With no images, the gallery and dots are hidden and the take-photo tile is shown
			// instead.
			imgnumber = 0;
			layout_cardetial_imgall.setVisibility(View.GONE);
			relayout_fragpublish_takephoto.setVisibility(View.VISIBLE);
			rdp_cardetial_point.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks registered in setListeners by view id. The add tile is matched by
		// its layout id relayout_item_pageradapter_publish_special.
		switch (v.getId()) {
		case R.id.layout_publish_time:// 上牌时间

			MyDialogTime();
			break;
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		// Each picker is started with its flag both as the "id" extra and as the request code.
		// onActivityResult uses that code to decide which field the returned name and id belong
		// to.
		case R.id.layout_publish_chexing: {// 车型
			Intent intent = new Intent();
			intent.setClass(MySourceUpdateActivity.this, ShowTotalActivity.class);
			intent.putExtra("id", U.INTENT_FLAG_CHEXING);
			startActivityForResult(intent, U.INTENT_FLAG_CHEXING);
			break;
		}
		case R.id.layout_publish_guige: {// 规格
			Intent intent = new Intent();
			intent.setClass(MySourceUpdateActivity.this, ShowDetialActivity.class);
			intent.putExtra("id", U.INTENT_FLAG_GUIGE);
			startActivityForResult(intent, U.INTENT_FLAG_GUIGE);
			break;
		}
		case R.id.layout_publish_qixian: {// 起现
			Intent intent = new Intent();
			intent.setClass(MySourceUpdateActivity.this, ShowDetialActivity.class);
			intent.putExtra("id", U.INTENT_FLAG_QIXIAN);
			startActivityForResult(intent, U.INTENT_FLAG_QIXIAN);
			break;
		}
		case R.id.layout_publish_waiguanyanse: {// 外观颜色
			Intent intent = new Intent();
			intent.setClass(MySourceUpdateActivity.this, ShowDetialActivity.class);
			intent.putExtra("id", U.INTENT_FLAG_WAIYANSE);
			startActivityForResult(intent, U.INTENT_FLAG_WAIYANSE);
			break;
		}
		case R.id.layout_publish_neishiyanse: {// 内饰颜色
			Intent intent = new Intent();
			intent.setClass(MySourceUpdateActivity.this, ShowDetialActivity.class);
			intent.putExtra("id", U.INTENT_FLAG_NEIYANSE);
			startActivityForResult(intent, U.INTENT_FLAG_NEIYANSE);
			break;
		}
		case R.id.btn_publish_publish:/* 发布事件 */

			// Validation reads the displayed texts, not mSource. The first empty selection shows a
			// toast and leaves the switch. Price, description and time are not checked.
			String car = tv_publish_chexing.getText().toString();
			String carfrom = tv_publish_guige.getText().toString();
			String spto_future = tv_publish_qixian.getText().toString();
			String color_out = tv_publish_waiguanyanse.getText().toString();
			String color_in = tv_publish_neishiyanse.getText().toString();

			String jiage = edt_publish_jiage.getText().toString();
			String cardiscrib = edt_publish_miaoshu.getText().toString();

			String time = tv_publish_time.getText().toString();

			if (TextUtils.isEmpty(car)) {
				ToastUtil.showShort("请选择车型");
				break;
			}
			if (TextUtils.isEmpty(carfrom)) {
				ToastUtil.showShort("请选择版本");
				break;
			}
			if (TextUtils.isEmpty(spto_future)) {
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

			// A picker result sets carfrom to an id. Otherwise it still holds the loaded value
			// shown in the field. A value ending in "规" is replaced by its position in U.GUIGE, or
			// by "0" when it is not found there.
			if (mSource.carfrom.endsWith("规")) {
				String carfrom_Id = getIndexFromString(mSource.carfrom, U.GUIGE) + "";
				mSource.carfrom = carfrom_Id;
			}

			// Values of a single character are kept as they are. Longer ones are looked up in
			// U.QIXIAN and replaced by their position. For example "1" stays "1", and an unmatched
			// longer text becomes "0".
			if (mSource.spot_future.length() > 1) {
				String spot_future_Id = getIndexFromString(mSource.spot_future, U.QIXIAN) + "";
				mSource.spot_future = spot_future_Id;
			}

			mSource.build_time = time;
			mSource.cardiscrib = cardiscrib;
			// An empty time, for example after the "not sure" button, is sent as a single space.
			if (TextUtils.isEmpty(mSource.build_time)) {
				mSource.build_time = " ";
			}
			mSource.price = jiage;

			// Saving continues asynchronously: uploadIMG sets mSource.photo and then calls
			// update(), either directly or from callback.
			uploadIMG();

			break;
		// The take-photo tile, shown when there are no images, and the add tile on the first page
		// open the same dialog, handled by DialogListener.
		case R.id.relayout_fragpublish_takephoto:
			UIHelper.showUploadDialog(MySourceUpdateActivity.this, DialogListener);

			break;
		case R.id.relayout_item_pageradapter_publish_special:
			UIHelper.showUploadDialog(MySourceUpdateActivity.this, DialogListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the edited source. When the server accepts it, it re-fetches the record, replaces the
	 * entry at index in U.u_mySources and refreshes the list screen's adapter so the list shows
	 * the change; otherwise it shows the server's errinfo.
	 */
	public void update() {
		// This HUD is dismissed on an errcode above zero, and otherwise after the first reply. It
		// does not wait for the re-fetch.
		U.showHud(MySourceUpdateActivity.this, "正在修改");

		// The request URL is built from the whole mSource, so every field set during the save step
		// goes into it.
		String url = NetU.getUrlUpdateSource(AppContext.config.getAuthkey(), mSource);

		Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject json) {
				// mSource is null once this screen is destroyed; the save ends there.
				if (json != null && mSource != null) {
					// Any errcode above zero is a failure, and the server's errinfo is shown as a
					// toast.
					if (json.get("errcode").getAsInt() > 0) {
						ToastUtil.showShort(json.get("errinfo").getAsString());
						U.disHud();
						return;
					}
					ToastUtil.showShort("修改成功");

					// The saved record is fetched again, so the list screen shows the server's
					// version rather than the local edits.
					String url = NetU.getUrlSingleSource(AppContext.config.getAuthkey(), mSource.id,
							AppContext.config.getUid());
					Ion.with(MySourceUpdateActivity.this).load(url).asJsonObject()
							.setCallback(new FutureCallback<JsonObject>() {
								@Override
								public void onCompleted(Exception e, JsonObject json) {
									if (json != null) {
										int errcode = json.get("errcode").getAsInt();
										if (errcode <= 0) {
											ArrayList<CarSourceDetialEntity> entities = (ArrayList<CarSourceDetialEntity>) new Gson()
													.fromJson(json.get("datainfo"),
															new TypeToken<ArrayList<CarSourceDetialEntity>>() {
															}.getType());

											if (entities != null && entities.size() > 0) {
												mSource = entities.get(0);
												// index is the position read in initVars.
												// MySourceActivity.mAdapter is a static field read
												// here to refresh the list.
												U.u_mySources.set(index, mSource);
												MySourceActivity.mAdapter.notifyDataSetChanged();
											}

										}
									}
								}
							});

				}

				U.disHud();
			}
		});

	}

	/**
	 * Local image entries that run alongside imgUrls. get_data holds the file path, and uploadIMG
	 * fills the scaled path that is actually sent.
	 */
	private ArrayList<InfoImages> mDataImgs = new ArrayList<InfoImages>();

	/** 图片url的列表，templist */
	ArrayList<String> imgUrls = new ArrayList<String>();

	/**
	 * First scales every image with a non-empty path and stores the result as its scale path. It
	 * then sends all of them in one request, named photo[0] to photo[n−1], where n is the size of
	 * mDataImgs. With no images, photo is set to "0" and update() runs at once.
	 */
	public void uploadIMG() {

		for (InfoImages img : mDataImgs) {
			String path = img.get_data();
			if (!TextUtils.isEmpty(path)) {
				// 图片缩放
				String picscale = UtilImage.get450File(path);
				img.setScalepath(picscale);

			}
		}

		switch (mDataImgs.size()) {
		case 0:

			mSource.photo = "0";
			update();
			break;
		case 1:

			// Uses the application context from AppContext.getInstance(). The reply goes to
			// callback, which sets mSource.photo and calls update().
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
					.setCallback(callback);
			break;
		case 2:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
					.setCallback(callback);
			break;
		case 3:

			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
					.setCallback(callback);
			break;
		case 4:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
					.setCallback(callback);
			break;
		case 5:
			Ion.with(AppContext.getInstance()).load(url_uploadimg)
					.setMultipartFile("photo[0]", new File(mDataImgs.get(0).getScalepath()))
					.setMultipartFile("photo[1]", new File(mDataImgs.get(1).getScalepath()))
					.setMultipartFile("photo[2]", new File(mDataImgs.get(2).getScalepath()))
					.setMultipartFile("photo[3]", new File(mDataImgs.get(3).getScalepath()))
					.setMultipartFile("photo[4]", new File(mDataImgs.get(4).getScalepath()))
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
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
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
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
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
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
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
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
					.setMultipartParameter("authkey", AppContext.config.getAuthkey()).asJsonObject()
					.setCallback(callback);
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the image upload reply. On success it joins the imageid of each datainfo element
	 * with commas and stores the result in mSource.photo before calling update(). For example,
	 * replies with ids 12 and 15 give "12,15".
	 */
	FutureCallback<JsonObject> callback = new FutureCallback<JsonObject>() {
		@Override
		public void onCompleted(Exception e, JsonObject jsonObject) {
			// mSource is null once this screen is destroyed; the save ends there.
			if (jsonObject != null && mSource != null) {
				LogUtil.e("apiresult ", jsonObject.toString());
				int errcode = jsonObject.get("errcode").getAsInt();
				// errinfo is read before errcode is checked, so the reply must carry it in both
				// cases.
				String errmsg = jsonObject.get("errinfo").getAsString();
				if (errcode > 0) {
					Toast.makeText(MySourceUpdateActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				} else {

					JsonArray json = jsonObject.get("datainfo").getAsJsonArray();

					Gson gson = new Gson();

					UploadImgEntity bean;

					String ids = "";
					for (int i = 0; i < json.size(); i++) {

						bean = gson.fromJson(json.get(i), UploadImgEntity.class);

						ids += bean.imageid;
						ids += ",";
					}

					// The loop always leaves a trailing comma, which is cut here. An empty
					// datainfo leaves photo as an empty string.
					if (ids.endsWith(",")) {
						ids = ids.substring(0, ids.length() - 1);
					}
					mSource.photo = ids;

					update();
				}

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, leaves the form unchanged.
		if (resultCode == RESULT_OK) {

			if (requestCode == UtilImage.REQUEST_CAMERA) { // 发送照片
				// mUploadPicPath was set when DialogListener started the camera. The photo file is
				// rotated and replaced in place before its path is stored.
				UtilImage.rotateAndReplaceOldImageFile(mUploadPicPath);

				InfoImages images = new InfoImages();
				images.set_data(mUploadPicPath);
				mDataImgs.add(images);

				// The local path is turned into a URL so that ImageLoader can show it in the same
				// way as server images.
				String url = UtilImage.changeFileToUrl(images.get_data());
				imgUrls.add(url);
				updateImgView();

			} else if (requestCode == 11) {
				// 图片列表

				List<InfoImages> temp = (List<InfoImages>) data.getSerializableExtra("list");
				// Request code 11 is the album screen started from DialogListener. It returns the
				// chosen images as a serializable "list" extra.
				LogUtil.e("xiangce size ", temp.size() + "_____");

				mDataImgs.addAll(temp);

				if (temp != null && temp.size() > 0) {
					for (InfoImages infoImages : temp) {
						imgUrls.add(UtilImage.changeFileToUrl(infoImages.get_data()));
					}
				}
				updateImgView();
			} else {

				// 获取结果：ID和名称。
				String text = data.getStringExtra("name");
				// Picker screens return a display name and an id. The name goes into the field,
				// and the id goes onto mSource. Once carfrom holds an id, the "规" check in onClick
				// no longer matches it.
				String id = data.getStringExtra("id");
				LogUtil.e("----", "---" + text);

				switch (requestCode) {

				case U.INTENT_FLAG_CHEXING:

					tv_publish_chexing.setText(text);
					mSource.car = id;
					break;
				case U.INTENT_FLAG_GUIGE:

					tv_publish_guige.setText(text);
					mSource.carfrom = id;
					break;
				case U.INTENT_FLAG_QIXIAN:

					tv_publish_qixian.setText(text);
					mSource.spot_future = id;
					break;
				case U.INTENT_FLAG_WAIYANSE:

					tv_publish_waiguanyanse.setText(text);
					mSource.color_out = id;
					break;
				case U.INTENT_FLAG_NEIYANSE:

					tv_publish_neishiyanse.setText(text);
					mSource.color_in = id;
					break;

				default:
					break;

				}
			}
		}
	}

	/**
	 * Inflates the year/month wheel layout into a NewDialog, wires it through time_roll, and shows
	 * it.
	 */
	public void MyDialogTime() { // 自定义Dialog
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_datetime, null);
		final Dialog alertDialog = new NewDialog(this, R.style.Theme_dialog, view);
		time_roll(this, view, alertDialog);
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Clearing mSource is what the pending upload and update callbacks check, so they stop
		// instead of writing into a finished screen.
		if (mSource != null) {
			mSource = null;
		}
		super.onDestroy();
	}

	/**
	 * The year wheel covers MINDATA to MAXDATA, and item i stands for year MINDATA + i. Both
	 * wheels start on the current year and month. Calendar.MONTH counts from 0, so March (2)
	 * selects item 2, which shows "03".
	 */
	public void time_roll(Context context, View view, final Dialog malertDialog) {
		final WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(MINDATA, MAXDATA));
		final WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setCyclic(true);
		Calendar c = Calendar.getInstance();
		int year_value = c.get(Calendar.YEAR);
		int month_value = c.get(Calendar.MONTH);
		int date_value = c.get(Calendar.DATE);
		year.setCurrentItem(year_value - MINDATA);
		month.setCurrentItem(month_value);

		Button btn_ok = (Button) view.findViewById(R.id.button_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.button_cancel);
		Button btn_notsure = (Button) view.findViewById(R.id.button_notsure);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns the selected wheel items back into a year and a 1-based month, then writes
				// "year.MM". For example, item 8 gives month 9, shown as "09", and item 9 gives
				// "10".
				int year_ok = year.getCurrentItem() + MINDATA;
				int month_ok = month.getCurrentItem() + 1;
				tv_publish_time.setText(year_ok + "." + (month_ok > 9 ? month_ok : ("0" + month_ok)));
				malertDialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				malertDialog.dismiss();
			}
		});

		// "Not sure" clears the time. The save step then sends it as a single space.
		btn_notsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				malertDialog.dismiss();
				tv_publish_time.setText("");
			}
		});
		Button btn_notsure1 = (Button) view.findViewById(R.id.button_notsure);
		btn_notsure1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				malertDialog.dismiss();
				tv_publish_time.setText("");
			}
		});

	}

	/**
	 * Pages are the views in the shared list, added to and removed from the pager container as
	 * they are. Nothing is inflated here.
	 */
	class MyAdapter extends PagerAdapter {
		// 界面列表
		List<View> views;

		public MyAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * 返回POSITION_NONE，使notifyDataSetChanged时重新加载全部页面
		 */
		@Override
		public int getItemPosition(Object object) {
			// Every page reports itself as gone on notifyDataSetChanged. The pager then destroys
			// and re-creates all pages, which picks up the list that updateImgView rebuilt.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity is the match
			// test.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View tempView = views.get(position);
			// The tag records the page's position in the list when it was added.
			tempView.setTag(position);
			container.addView(tempView);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Year range of the date wheel in time_roll. Item positions are offsets from MINDATA.
	 */
	private final int MINDATA = 1900;
	private final int MAXDATA = 2200;

	/**
	 * Handles the buttons of the upload dialog. If the clicked view's tag holds a Dialog, that
	 * dialog is cancelled before acting.
	 */
	View.OnClickListener DialogListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Object o = v.getTag();
			if (o != null) {
				if (o instanceof Dialog) {
					((Dialog) o).cancel();
				}
			}

			Intent intent;
			switch (v.getId()) {

			case R.id.dialog_upload_take:// 直接拍照
				// At most 8 photos, as on the publish screen and in the album.
				if (imgnumber < MultiUploadActivity.MAX_SIZE) {
					// The camera's file path is kept in mUploadPicPath. onActivityResult reads it
					// when REQUEST_CAMERA returns.
					mUploadPicPath = UtilImage.callCamera(MySourceUpdateActivity.this);
				} else {
					Toast.makeText(MySourceUpdateActivity.this, "最多只能上传8张图片", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.dialog_upload_abulmb:// 相册多选

				intent = new Intent();
				intent.setClass(MySourceUpdateActivity.this, MultiUploadActivity.class);
				// The current count is passed as "id", and the reply comes back to
				// onActivityResult under request code 11.
				intent.putExtra("id", imgnumber);
				startActivityForResult(intent, 11);

				break;
			default:
				break;
			}
		}
	};

}
