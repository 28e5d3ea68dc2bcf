/*
 * Shows the user's profile from the shared AppContext.config record and lets the user replace the
 * avatar or open the address and intro editors. initVars fills every field once, turning the
 * stored province and city ids into names through the area table. Afterwards, the receiver
 * refreshes only the address and intro text, when an editor broadcasts a reload. An avatar change
 * goes through an upload dialog whose buttons start either the camera or a picker activity.
 * onActivityResult then takes the chosen image, scales it and posts it as a multipart file; on
 * success it stores the returned thumbnail URL in the config and broadcasts a head-change notice.
 */
package com.talderio.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.app.U;
import com.talderio.db.OrmliteDbHelper;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.ConfigEntity;
import com.talderio.entity.db.InfoImages;
import com.talderio.utils.NetU;
import com.talderio.utils.ToastUtil;
import com.talderio.utils.UIHelper;
import com.talderio.utils.UtilImage;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Image picked by the most recent camera or gallery result; the upload reads its scaled path.
	 */
	private InfoImages images;
	/**
	 * Copy of the list returned by the gallery picker; only its last entry is used.
	 */
	private ArrayList<InfoImages> mDataImgs;
	private ImageView iv_common_actionbar_back;
	private ImageView iv_myinfo_head;
	private RelativeLayout iv_myinfo_head_goto_layout;
	private TextView tv_myinfo_name;
	private TextView tv_myinfo_area;
	private TextView tv_myinfo_phone;
	private TextView tv_myinfo_address;
	private TextView tv_myinfo_intro;
	private LinearLayout layout_myinfo_address;
	private LinearLayout layout_myinfo_intro;
	private TextView tv_common_actionbar;
	private Dao<ConfigEntity, Integer> daoConfig;
	private Dao<AreaEntity, Integer> daoArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// Listens for the reload action that the address and intro editors send after a successful
		// save; onDestroy unregisters this same receiver object.
		U.registerReceiver(this, receiver, "com.fblife.myinfo");
		// Order matters: initVars writes into the views that findViews looks up, and setListeners
		// attaches to them, so running either first would hit null fields.
		findViews();
		initVars();
		setListeners();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Re-reads address and intro from the in-memory config, which the editors update before they
	 * broadcast; name, phone, area and avatar are not refreshed here, and the type extra must be
	 * exactly reload.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fblife.myinfo") && intent.getStringExtra("type").equals("reload")) {
				tv_myinfo_address.setText(TextUtils.isEmpty(AppContext.config.getAddress()) ? ""
						: AppContext.config.getAddress());
				tv_myinfo_intro.setText(TextUtils.isEmpty(AppContext.config.getIntro()) ? ""
						: AppContext.config.getIntro());
			}

		}

	};

	@Override
	public void findViews() {
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("个人资料");
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(ImageView.VISIBLE);
		iv_myinfo_head = (ImageView) findViewById(R.id.iv_myinfo_head);
		tv_myinfo_name = (TextView) findViewById(R.id.tv_myinfo_name);
		tv_myinfo_area = (TextView) findViewById(R.id.tv_myinfo_area);
		tv_myinfo_phone = (TextView) findViewById(R.id.tv_myinfo_phone);
		layout_myinfo_address = (LinearLayout) findViewById(R.id.layout_myinfo_address);
		layout_myinfo_intro = (LinearLayout) findViewById(R.id.layout_myinfo_intro);
		tv_myinfo_address = (TextView) findViewById(R.id.tv_myinfo_address);
		tv_myinfo_intro = (TextView) findViewById(R.id.tv_myinfo_intro);
		iv_myinfo_head_goto_layout = (RelativeLayout) findViewById(R.id.iv_myinfo_head_goto_layout);
	}

	@Override
	public void initVars() {
		try {
			// Area names are found by example: queryForMatchingArgs matches rows against the
			// fields set on a probe entity.
			daoConfig = OrmliteDbHelper.getDao(AppContext.getInstance(), ConfigEntity.class);
			daoArea = OrmliteDbHelper.getDao(AppContext.getInstance(), AreaEntity.class);
			String name = AppContext.config.getName();
			String phone = AppContext.config.getPhone();
			
			String province = null;
			String city = null;
			{
				String cityId = AppContext.config.getCity();
				if (!TextUtils.isEmpty(cityId)) {
					AreaEntity cItem = new AreaEntity();
					cItem.setId(Integer.parseInt(cityId));
					cItem.setIsProvince(0);
					ArrayList<AreaEntity> areas = new ArrayList<AreaEntity>();
					areas = (ArrayList<AreaEntity>) daoArea.queryForMatchingArgs(cItem);
					// The city name is used only when exactly one row matches; zero or several
					// matches leave city null, so the area line shows the province alone.
					if (!areas.isEmpty()) {
						if (areas.size() == 1) {
							city = areas.get(0).getName();
						}
					}
				}

			}
			{
				String provinceId = AppContext.config.getProvince();
				if (!TextUtils.isEmpty(provinceId)) {
					AreaEntity pItem = new AreaEntity();
					// Provinces are probed by provinceId together with the province flag, and the
					// first matching row supplies the name; any exception is printed and leaves
					// province null without stopping the rest of initVars.
					pItem.setProvinceId(Integer.parseInt(provinceId));
					pItem.setIsProvince(1);
					try {
						ArrayList<AreaEntity> areas = new ArrayList<AreaEntity>();
						areas = (ArrayList<AreaEntity>) daoArea.queryForMatchingArgs(pItem);
						if (!areas.isEmpty()) {
							if (areas.size() > 0) {
								province = areas.get(0).getName();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			String address = AppContext.config.getAddress();
			String intro = AppContext.config.getIntro();
			// Province and city are joined with no separator: for province "A" and city "B" the
			// text is "AB", and a missing part adds an empty string.
			tv_myinfo_area.setText((TextUtils.isEmpty(province) ? "" : province)
					+ (TextUtils.isEmpty(city) ? "" : city));
			tv_myinfo_name.setText(TextUtils.isEmpty(name) ? "" : name);
			tv_myinfo_phone.setText(TextUtils.isEmpty(phone) ? "" : phone);
			tv_myinfo_address.setText(TextUtils.isEmpty(address) ? "" : address);
			tv_myinfo_intro.setText(TextUtils.isEmpty(intro) ? "" : intro);

			ImageLoader.getInstance().displayImage(AppContext.config.getHeadimage(), iv_myinfo_head,
					AppContext.UILOptions_avaster);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setListeners() {
		iv_common_actionbar_back.setOnClickListener(this);
		iv_myinfo_head.setOnClickListener(this);
		iv_myinfo_head_goto_layout.setOnClickListener(this);
		layout_myinfo_address.setOnClickListener(this);
		layout_myinfo_intro.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		// The avatar image and its row open the same upload dialog and share DialogListener.
		case R.id.iv_myinfo_head_goto_layout:
			UIHelper.showUploadDialog(this, DialogListener);
			break;

		case R.id.iv_myinfo_head:
			UIHelper.showUploadDialog(this, DialogListener);
			break;

		case R.id.layout_myinfo_address:
			Intent intentAddress = new Intent();
			intentAddress.setClass(AppContext.getInstance(), MyInfoAddressActivity.class);
			startActivity(intentAddress);
			break;
		case R.id.layout_myinfo_intro:
			Intent intentIntro = new Intent();
			intentIntro.setClass(AppContext.getInstance(), MyInfoIntroActivity.class);
			startActivity(intentIntro);
			break;

		default:
			break;
		}
	}

	/**
	 * Each dialog button carries its dialog as the tag, and that dialog is cancelled first. The
	 * camera branch keeps the path from UtilImage.callCamera in mUploadPicPath, so
	 * onActivityResult can find the file later. The album branch asks MultiUploadActivity, with
	 * extra id 7, for a result under request code 11.
	 */
	View.OnClickListener DialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof Dialog) {
				((Dialog) obj).cancel();
			}
			switch (v.getId()) {
			case R.id.dialog_upload_take:
				mUploadPicPath = UtilImage.callCamera(MyInfoActivity.this);
				break;
			case R.id.dialog_upload_abulmb:
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, MultiUploadActivity.class);
				intent.putExtra("id", 7);
				startActivityForResult(intent, 11);

				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK leaves images untouched and uploads nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == UtilImage.REQUEST_CAMERA) {
				// The camera has written to mUploadPicPath; that file is rotated in place before
				// it is wrapped as the image to upload.
				UtilImage.rotateAndReplaceOldImageFile(mUploadPicPath);
				images = new InfoImages();
				images.set_data(mUploadPicPath);
			} else if (requestCode == 11/* REQUEST_CODE_GALLERY */) {
				// The picker returns a serializable list and only its last entry is uploaded; for
				// example, three picks upload the third. images is cleared first, so an empty list
				// cannot reuse an earlier camera image.
				List<InfoImages> temp = (List<InfoImages>) data.getSerializableExtra("list");
				mDataImgs = new ArrayList<InfoImages>();
				mDataImgs.addAll(temp);
				images = null;
				if (mDataImgs.size() > 0) {
					images = mDataImgs.get(mDataImgs.size() - 1);
				}
			}
			// A gallery result without pictures leaves no image, so nothing is uploaded again.
			if (images != null) {
				String path = images.get_data();
				if (!TextUtils.isEmpty(path)) {
					// The 450-scaled copy is what gets sent; the original path only feeds the
					// scaling.
					String picscale = UtilImage.get450File(path);
					images.setScalepath(picscale);
				}
				U.showHud(this, "修改头像");
				// The upload URL carries the config's auth key, and the file goes in the multipart
				// field headimg.
				String urlHead = NetU.getUrlHead(AppContext.config.getAuthkey());
				Ion.with(AppContext.getInstance()).load(urlHead)
						.setMultipartFile("headimg", new File(images.getScalepath()))
						.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A null result means the request or the JSON parse failed, and e is not
						// inspected. A positive errcode is a failure, shown with the server's
						// errinfo when that is non-empty; zero or a negative value counts as
						// success.
						if (result != null) {
							int errcode = result.get("errcode").getAsInt();
							if (errcode > 0) {
								String errinfo = result.get("errinfo").getAsString();
								if (!TextUtils.isEmpty(errinfo)) {
									ToastUtil.showShort(errinfo);
								} else {
									ToastUtil.showShort("修改头像失败");
								}
							} else {
								ToastUtil.showShort("修改头像成功");
								// The new thumbnail URL comes from the first element of datainfo.
								// If it is empty, the success toast still shows, but the old
								// avatar stays and no broadcast is sent.
								String thu = result.get("datainfo").getAsJsonArray().get(0).getAsJsonObject()
										.get("thu").getAsString();
								if (!TextUtils.isEmpty(thu)) {
									AppContext.config.setHeadimage(thu);
									ImageLoader.getInstance().displayImage(AppContext.config.getHeadimage(),
											iv_myinfo_head, AppContext.UILOptions_avaster);
									// Tells screens listening for the person action that the head
									// image changed.
									Intent intent = new Intent();
									intent.setAction("com.fblife.person");
									intent.putExtra("action_type", "head");
									sendBroadcast(intent);
								}
							}
						} else {
							ToastUtil.showShort("修改头像失败");
						}
						// The progress HUD opened before the request is dismissed after both
						// success and failure.
						U.disHud();

					}
				});

			}
		}
	}
}
