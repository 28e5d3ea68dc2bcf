/*
 * Builds one row per InfoBucket, an album folder. Each row shows the folder name with its image
 * count, the directory part of the bucket's path, and an image loaded from that path. Rows are
 * recycled through a holder kept in the view tag, and the list is read directly rather than
 * copied.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.entity.db.InfoBucket;
import com.talderio.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyClothMultiUploadListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Stored by reference, so getCount and getView see the caller's current contents.
	 */
	private ArrayList<InfoBucket> mData;
 
	public MyClothMultiUploadListAdapter(Context context, ArrayList<InfoBucket> data)
	{
		this.context = context;
		this.mData = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		InfoBucket bucket = mData.get(position);
		
		// Private holder class below, not the Android widget.
		ListView holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_cloth_multi_upload_item, null);
			holder = new ListView();
			holder.img = (ImageView) convertView
					.findViewById(R.id.my_cloth_multi_upload_item_img);
			
			holder.txtName = (TextView) convertView
					.findViewById(R.id.my_cloth_multi_upload_item_name);

			holder.txtCount = (TextView) convertView
					.findViewById(R.id.my_cloth_multi_upload_item_count);
			
			holder.txtPath = (TextView) convertView
					.findViewById(R.id.my_cloth_multi_upload_item_path);
				
			convertView.setTag(holder);
		} else
		{
			holder = (ListView) convertView.getTag();
		}
		
		//相册文件夹信息
		LogUtil.e("相册文件夹信息", bucket.toString());

		if(bucket != null){
			// For example, a bucket named "Camera" holding 12 images shows "Camera (12)".
			holder.txtName.setText(bucket.getName() + " (" + bucket.getImageCount() + ")");
			// Keeps everything before the last slash, so "/sdcard/DCIM/a.jpg" gives
			// "/sdcard/DCIM". A path with no slash gives lastIndexOf -1, which is clamped to 0 and
			// yields an empty string.
			holder.txtPath.setText(bucket.getPath().substring(0, Math.max(0, bucket.getPath().lastIndexOf("/"))));
			String path = bucket.getPath();
			// The row image is loaded from the same full path as a file URI, and nothing is loaded
			// when the path is empty.
			if (!TextUtils.isEmpty(path))
				ImageLoader.getInstance().displayImage("file://" + path, holder.img,  AppContext.UILOptions);
		}
		
		return convertView;
	}
 
	private static class ListView
	{
		ImageView img;
		TextView txtName, txtCount, txtPath;
	}
}
