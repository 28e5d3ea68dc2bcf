/*
 * Full-screen pager over a list of car images passed in the intent. Its title shows
 * "current/total" and follows swipes, and a button saves the image on screen. initVars runs before
 * findViews, because the title and the pager's first page use mData and mPosition read from the
 * extras. Saving rewrites the item's link to its "_ori" form, downloads it with AsyncHttpClient,
 * decodes the bytes and hands the bitmap to UtilImage.saveJpeg.
 */
package com.talderio.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.ui.adapter.IvsPagerAdapter;
import com.talderio.ui.widget.photoview.HackyViewPager;
import com.talderio.utils.UtilImage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CarImgShowActivity extends BaseActivity implements IActivity, OnClickListener{
	
	ImageView iv_common_actionbar_back;
	HackyViewPager pager_carimgshow;
	TextView tv_common_actionbar;
	List<Object> mData = new ArrayList<Object>();
	/**
	 * Zero-based index of the page on screen. It starts from the "id" extra, is updated on each
	 * page change, and picks the item to save.
	 */
	private int mPosition;
	IvsPagerAdapter madapter;
	Button btn_save_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carimgshow);
		
		// Must come before findViews, which reads mData and mPosition.
		initVars();
		findViews();
		setListeners();
	}

	@Override
	public void initVars() {	
		super.initVars();
		// Requires intent extras holding a "list"; the save action casts its items to
		// CarSourceDetialEntity.CarImage.
		mData = (List<Object>)getIntent().getExtras().getSerializable("list");
		mPosition = getIntent().getIntExtra("id", 0);
	}

	@Override
	public void findViews() {
		super.findViews();
		iv_common_actionbar_back = (ImageView) findViewById(R.id.iv_common_actionbar_back);
		iv_common_actionbar_back.setVisibility(View.VISIBLE);
		
		tv_common_actionbar = (TextView) findViewById(R.id.tv_common_actionbar);
		// The title counts from one: position 0 of a five-item list shows "1/5".
		tv_common_actionbar.setText((mPosition + 1) + "/" +mData.size());
		
		btn_save_img = (Button) findViewById(R.id.btn_save_img);
		btn_save_img.setVisibility(View.VISIBLE);
		
		pager_carimgshow = (HackyViewPager) findViewById(R.id.pager_carimgshow);
		madapter = new IvsPagerAdapter(mData, this);
		pager_carimgshow.setAdapter(madapter);
		// Opens the pager at the requested image instead of the first one.
		pager_carimgshow.setCurrentItem(mPosition);
        pager_carimgshow.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                mPosition = i;
                tv_common_actionbar.setText((mPosition + 1) + "/" +mData.size());
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
	}


	@Override
	public void setListeners() {
		super.setListeners();
		iv_common_actionbar_back.setOnClickListener(this);
		btn_save_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_actionbar_back:
			finish();
			break;
		case R.id.btn_save_img:
			// download the full-size image and save it as JPEG
			String urlPath = ((CarSourceDetialEntity.CarImage) mData.get(mPosition)).link.replace("_small", "_ori");
			AsyncHttpClient client = new AsyncHttpClient();
			// Only onSuccess is overridden, so a failed download saves nothing and shows nothing.
			client.get(urlPath, new AsyncHttpResponseHandler(){

				Bitmap bitmap;
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					BitmapFactory bitmapFactory = new BitmapFactory();
					// decodeByteArray returns null when the bytes are not an image it can decode,
					// and that value is still passed to saveJpeg.
					bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
					UtilImage.saveJpeg(bitmap);
					super.onSuccess(statusCode, headers, binaryData);
				}
					
			});
			break;
		default:
			break;
		}
	}
}
