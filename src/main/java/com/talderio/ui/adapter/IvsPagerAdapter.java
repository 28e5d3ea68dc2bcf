/*
 * Pages through car images in zoomable PhotoViews, inflating each page fresh and adding it to the
 * pager's container. An element is either a remote car image or a local InfoImages entry, and each
 * yields an image URI. Universal Image Loader fetches that URI while a progress bar on the page
 * shows the load. Pages are removed from the container when the pager destroys them, and no
 * adapter state is saved.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.talderio.R;
import com.talderio.app.AppContext;
import com.talderio.entity.db.CarSourceDetialEntity;
import com.talderio.entity.db.InfoImages;
import com.talderio.utils.UtilImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

import java.util.List;

/**
 * CarInfo图片查看适配器
 *
 */
	@SuppressWarnings("deprecation")
	public class IvsPagerAdapter extends PagerAdapter
	{

		List<Object> mImgList;
		LayoutInflater mInflater;
		int mScreenWidth, mScreenHeight;

		public IvsPagerAdapter(List<Object> mImgList,Context ctx)
		{
			this.mImgList = mImgList;
			this.mInflater = 
					LayoutInflater.from(ctx);
		}

		@Override
		public int getCount()
		{
			return mImgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
		
		@Override
		public Parcelable saveState()
		{
			// Returning null means no adapter state is saved for the pager to restore.
			return null;
		}

		@Override
		public View instantiateItem(ViewGroup containar, int position)
		{
			View view = 
					mInflater.inflate(R.layout.item_pageradapter_carimgshow, containar, false);
			
			PhotoView photoView = (PhotoView) 
					view.findViewById(R.id.item_pageradapter_carimgshow_photoview);
			final Object temp = mImgList.get(position);
			final ProgressBar bar = 
					(ProgressBar) view.findViewById(R.id.loaddingbar);
			
			// 新加载图片
			String imgurl=null;
			// A remote link is rewritten from its "_small" form to "_ori", e.g. "a_small.jpg"
			// becomes "a_ori.jpg"; String.replace changes every occurrence in the link.
			if(temp instanceof CarSourceDetialEntity.CarImage){
				imgurl=((CarSourceDetialEntity.CarImage) temp).link.replace("_small", "_ori");
			}else if (temp instanceof InfoImages){
				// A local image's data path is turned into a URI the loader can fetch.
				imgurl=UtilImage.changeFileToUrl(((InfoImages) temp).get_data());
			}
			// Any other element type leaves imgurl null, and that null is still passed to the
			// loader.
			ImageLoader.getInstance().displayImage(
					imgurl, photoView,
					AppContext.UILOptions, 
					new ImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View imageView)
						{
							bar.setVisibility(View.VISIBLE);

						}
						
						@Override
						public void onLoadingFailed(String imageUri, View imageView, FailReason failReason)
						{
							// Failure, completion and cancellation all hide the bar, so it does
							// not stay visible after a load ends.
							bar.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage)
						{
							bar.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View imageView)
						{
							bar.setVisibility(View.GONE);
						}
					});
			// The page is attached here because instantiateItem must add its view to the container
			// itself.
			containar.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return view;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// object is the view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
	}
