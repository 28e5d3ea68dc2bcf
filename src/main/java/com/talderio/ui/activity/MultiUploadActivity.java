/*
 * Lets the user pick local images, first by choosing a bucket from a list and then by tapping
 * images in a grid of that bucket. Both views live in one layout and are swapped by visibility. A
 * bucket tap fills mGrdData and shows the grid, and the action-bar back icon clears the grid and
 * shows the list again. Chosen images gather in mDataChoose, which is kept when switching buckets.
 * The finish button returns that list to the caller with RESULT_OK, while preview opens
 * CarImgShowActivity with it.
 */
package com.talderio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talderio.R;
import com.talderio.entity.db.InfoBucket;
import com.talderio.entity.db.InfoImages;
import com.talderio.ui.adapter.MyClothMultiUploadGridAdapter;
import com.talderio.ui.adapter.MyClothMultiUploadListAdapter;
import com.talderio.utils.UtilImage;

import java.util.ArrayList;

public class MultiUploadActivity extends BaseActivity implements IActivity,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Upper bound on images in total; the caller's "id" extra is subtracted from it to get how
	 * many may still be chosen here.
	 */
	public static final int MAX_SIZE = 8;
	
	ImageView iv_common_actionbar_back;
	
	TextView tv_common_actionbar, tv_total_choose_number;

	Button btn_multiupload_preview, btn_multiupload_finish;

	Intent mIntent;
	// Data Array
	private ArrayList<InfoBucket> mLstBucketData = new ArrayList<InfoBucket>();
	/**
	 * Images of the bucket now shown in the grid; it is appended to on each bucket tap and emptied
	 * by the back icon, so it must be cleared before another bucket loads.
	 */
	private ArrayList<InfoImages> mGrdData = new ArrayList<InfoImages>();
	
	/**
	 * Selected images across every bucket visited; entries are added or removed only through grid
	 * taps.
	 */
	private ArrayList<InfoImages> mDataChoose = new ArrayList<InfoImages>();
	
	/**
	 * Overwritten in initVars before any grid tap can read it.
	 */
	private int mTotalImgnumber=9;
	/*
	 * ==================================================================
	 * Adapters
	 * ==================================================================
	 */
	private MyClothMultiUploadListAdapter mAdpLst;
	private MyClothMultiUploadGridAdapter mAdpGrd;
	/*
	 * ==================================================================
	 * Views
	 * ==================================================================
	 */
	private LinearLayout mLinLst;// 显示List
	private RelativeLayout mLinGrd;// 显示Grid
	private ListView mLst;
	private GridView mGrd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiupload);
		// initVars runs before findViews so the selection limit is set. findViews must come after
		// it because it builds both adapters and then loads the bucket list into mAdpLst.
		initVars();
		setListeners();
		findViews();

	}

	@Override
	public void initVars() {
		super.initVars();
		// For example an "id" extra of 3 leaves 8 - 3 = 5 selectable images, and a missing extra
		// gives 8. An extra of 8 or more gives a limit of zero or below, so every tap on an
		// unchosen image only shows the limit toast.
		mTotalImgnumber=MAX_SIZE-getIntent().getIntExtra("id", 0);
	}

	@Override
	public void setListeners() {
		super.setListeners();
	}

	@Override
	public void findViews() {
		super.findViews();
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		tv_common_actionbar.setText("照片");

		iv_common_actionbar_back = (ImageView) this
				.findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setOnClickListener(this);
		// Hidden while the bucket list shows; loadImageData makes it visible once the grid is
		// displayed.
		iv_common_actionbar_back.setVisibility(View.GONE);

		ImageView iv_common_actionbar_share = (ImageView) this.findViewById(R.id.iv_common_actionbar_share);
		ImageView iv_common_actionbar_fav = (ImageView) this.findViewById(R.id.iv_common_actionbar_fav);
		
		iv_common_actionbar_fav.setVisibility(View.GONE);
		
		// The share icon is reused with the finish drawable, but its click only closes the
		// activity without setting a result.
		iv_common_actionbar_share.setImageResource(R.drawable.ic_multiupload_finish);
		
		iv_common_actionbar_share.setOnClickListener(this);
		
		mLinLst = (LinearLayout) findViewById(R.id.my_cloth_multi_upload_main1);
		mLst = (ListView) findViewById(R.id.my_cloth_multi_upload_lst_main);
		mAdpLst = new MyClothMultiUploadListAdapter(this, mLstBucketData);
		mLst.setAdapter(mAdpLst);
		mLst.setOnItemClickListener(this);

		mLinGrd = (RelativeLayout) findViewById(R.id.my_cloth_multi_upload_main2);
		mGrd = (GridView) findViewById(R.id.my_cloth_multi_upload_grd_main);
		mAdpGrd = new MyClothMultiUploadGridAdapter(this, mGrdData);
		mGrd.setAdapter(mAdpGrd);
		mGrd.setOnItemClickListener(this);

		tv_total_choose_number = (TextView) this.findViewById(R.id.tv_total_choose_number);
		
		btn_multiupload_preview = (Button) this
				.findViewById(R.id.btn_multiupload_preview);
		btn_multiupload_finish = (Button) this
				.findViewById(R.id.btn_multiupload_finish);
		
		tv_total_choose_number.setVisibility(View.GONE);
		
		btn_multiupload_preview.setOnClickListener(this);
		btn_multiupload_finish.setOnClickListener(this);
		
		
		loadBucketData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns from the grid to the bucket list; mDataChoose is left as it is, so earlier
		// choices still count toward the limit.
		case R.id.iv_common_actionbar_back:// 左上返回

			mLinGrd.setVisibility(View.GONE);
			mLinLst.setVisibility(View.VISIBLE);
			tv_common_actionbar.setText("照片");
			mGrdData.clear();
			mAdpGrd.notifyDataSetChanged();
			iv_common_actionbar_back.setVisibility(View.GONE);
			break;
		case R.id.btn_multiupload_preview:// 底部：预览

			// Preview does nothing when no image is chosen.
			if (mDataChoose.size() > 0) {
				mIntent = new Intent();
				mIntent.setClass(this, CarImgShowActivity.class);
				mIntent.putExtra("list", mDataChoose);
				mIntent.putExtra("id", 0);
				startActivity(mIntent);
			}
			break;
		case R.id.btn_multiupload_finish:// 底部：完成
			mIntent = new Intent();
			mIntent.putExtra("list", mDataChoose);
			// The caller receives the selected list even when it is empty.
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case R.id.iv_common_actionbar_share:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Appends rather than replaces, so it relies on being called once, from findViews.
	 */
	public void loadBucketData() {
		mLstBucketData
				.addAll(UtilImage
						.loadAllBucketList(this));
		mAdpLst.notifyDataSetChanged();
	}

	public void loadImageData(String bucketId) {
		mGrdData.addAll(UtilImage
				.loadAllImagesList(this, bucketId));
		mAdpGrd.notifyDataSetChanged();
		mLinGrd.setVisibility(View.VISIBLE);
		mLinLst.setVisibility(View.GONE);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
	}


	
	/**
	 * Puts the selection count into the preview button label, so three chosen images add "(3)" to
	 * the text; the count view stays hidden in both branches.
	 */
	public void updateRedCorner(){
		
		if(mDataChoose!=null&&mDataChoose.size()>0){
			btn_multiupload_preview.setText("预览("+String.valueOf(mDataChoose.size())+")");
			tv_total_choose_number.setVisibility(View.GONE);
		}else{
			btn_multiupload_preview.setText("预览");
			tv_total_choose_number.setVisibility(View.GONE);
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.my_cloth_multi_upload_lst_main:
			// The bucket's id selects which images loadImageData fetches, and its name becomes the
			// action-bar title.
			loadImageData(mLstBucketData.get(position).getBucketId());
			tv_common_actionbar.setText(mLstBucketData.get(position).getName().toString());
			break;
		case R.id.my_cloth_multi_upload_grd_main:
			InfoImages info = mGrdData.get(position);
			// A chosen image can always be unchosen. A new choice is accepted only while fewer
			// than mTotalImgnumber are chosen, and a refused tap returns before the grid or label
			// is touched.
			if (info.isChoose()) {
				info.setChoose(false);
				// ArrayList.remove(Object) drops the first element equal to info.
				mDataChoose.remove(info);
			} else {
				if (mDataChoose.size() < mTotalImgnumber) {
					info.setChoose(true);
					mDataChoose.add(info);
				} else {
					Toast.makeText(getApplicationContext(), "最多选择"+mTotalImgnumber+"张图片",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Removing and reinserting the same object at position leaves the list order unchanged
			// before the adapter is told to redraw.
			mGrdData.remove(position);
			mGrdData.add(position, info);
			mAdpGrd.notifyDataSetChanged();
			updateRedCorner();
			break;
		default:
			break;
		}
	}

	
	
	
}
