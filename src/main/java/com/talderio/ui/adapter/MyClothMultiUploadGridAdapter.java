/*
 * Builds the cells of an image-picking grid, one per InfoImages entry. Each cell is a square whose
 * side is computed once in the constructor from the screen width. It shows a check mark chosen by
 * the item's isChoose flag, and it loads the item's thumbnail file when one exists, or else the
 * image file itself. getView recycles cells through a holder kept in the view tag, so every bind
 * sets the check mark, scale type, size and image again rather than relying on what a reused cell
 * showed before.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.entity.db.InfoImages;
import com.talderio.utils.LogUtil;
import com.talderio.utils.UtilPhone;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyClothMultiUploadGridAdapter extends BaseAdapter
{
	public final static String TAG = MyClothMultiUploadGridAdapter.class
			.getSimpleName();
	
	private Context context;
	/**
	 * The caller's own list object, stored by reference; count, items and check state are read
	 * from it on each call.
	 */
	private ArrayList<InfoImages> mData;
 
	private int mWidth;
	private int mHeight;
	
	public MyClothMultiUploadGridAdapter(Context context, ArrayList<InfoImages> data)
	{
		this.context = context;
		this.mData = data;
		// 每行四格，格间距 2dp
		mWidth = (UtilPhone.getScreenWidth(context) - UtilPhone
				.getPxFromDip(context, 2.0F) * 3) / 4;
		// Cells are square. Worked: a 1080 px screen at density 3 gives 2dp = 6 px, so (1080 - 6 *
		// 3) / 4 = 265 px, with integer division dropping any remainder.
		mHeight = mWidth;
	}
 
	@Override
	public int getCount()
	{
		return mData.size();
	}
 
	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}
 
	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so an id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final InfoImages info = mData.get(position);
		
		// ListView here is the private holder class at the bottom, not the Android widget.
		ListView holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_cloth_multi_upload_item_grid, null);
			holder = new ListView();
			holder.mFrm = (FrameLayout) convertView
					.findViewById(R.id.my_cloth_multi_upload_item_grid_frame);
			holder.img = (ImageView) convertView
					.findViewById(R.id.my_cloth_multi_upload_item_grid_img);
			holder.mask = (RelativeLayout) convertView
					.findViewById(R.id.my_cloth_multi_upload_item_grid_mask);
			holder.duigou = (ImageView) convertView.findViewById(R.id.duigou);			
			convertView.setTag(holder);
		} else
		{
			holder = (ListView) convertView.getTag();
		}
		
		//相册图片信息
		LogUtil.e("相册图片信息", String.valueOf(info.getThumbnails() == null));
		
		/**
		 * 对勾样式
		 */
		if (info.isChoose())
		{
			holder.duigou.setImageResource(R.drawable.ic_multiupload_duiyoured);
		} else
		{
			holder.duigou.setImageResource(R.drawable.ic_multiupload_duigouwhite);
		}
		holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Applied on every bind so that recycled cells also get the square size computed in the
		// constructor.
		holder.mFrm.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
		//加载图片
		if(info.getThumbnails() != null)
			ImageLoader.getInstance().displayImage("file://" + info.getThumbnails().getData(), holder.img,  AppContext.UILOptions);
		else
			ImageLoader.getInstance().displayImage("file://" + info.get_data(), holder.img,  AppContext.UILOptions);
			
		
		return convertView;
	}
 
	private static class ListView
	{
		ImageView img, duigou;
		RelativeLayout mask;
		FrameLayout mFrm;
	}
}
