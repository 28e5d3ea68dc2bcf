/*
 * Lists selectable entries of one kind (area, car type or car style) in a single-text row layout,
 * marking checked entries with a gray background. The constructor's type flag is compared against
 * U's intent flags. That comparison decides which entity class each element is cast to and which
 * name is shown. Any other flag falls back to the tempname field of BaseEntity.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.BaseEntity;
import com.talderio.entity.db.CarStyleEntity;
import com.talderio.entity.db.CarTypeEntity;

import java.util.List;

public class Adapter_lv_showdetial extends BaseAdapter
{

	/**
	 * Elements must be of the class implied by type, otherwise the cast in getView throws
	 * ClassCastException.
	 */
	List<BaseEntity> list;
	Context context;
	int type; // 用这个type来标记，显示的是城市，车型还是车的样式。
	
	public Adapter_lv_showdetial(List<BaseEntity> list, Context context, int type)
	{
		this.list = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount()
	{
		// list must be non-null; there is no null check here.
		return list.size();
	}

	@Override
	public Object getItem(int i)
	{
		// Returns the entity itself, so callers can cast it the same way getView does.
		return list.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		Viewholder viewholder;
		if (view == null)
		{
			viewholder = new Viewholder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_item_showcartype, null);
			viewholder.tv_item_showcartype_name = (TextView) view.findViewById(R.id.tv_item_showcartype_name);
			viewholder.layout_all = (LinearLayout) view.findViewById(R.id.layout_all);
			view.setTag(viewholder);
		} else
		{
			viewholder = (Viewholder) view.getTag();
		}

		// Example: with type equal to U.INTENT_FLAG_CHEXING, element i is cast to CarTypeEntity
		// and its getName() is shown.
		Object temp = list.get(i);
		
		if(type == U.INTENT_FLAG_AREA){	
			AreaEntity bean = (AreaEntity) temp;
			viewholder.tv_item_showcartype_name.setText(bean.getName());
			if (bean.isChecked)
			{
				// Every branch sets a colour for both states, because a recycled row would
				// otherwise keep the previous entry's highlight.
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_bg_gray));
			} 
			else
			{
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			}
		}else if(type == U.INTENT_FLAG_CHEXING){			
			CarTypeEntity bean = (CarTypeEntity) temp;
			viewholder.tv_item_showcartype_name.setText(bean.getName());
			if (bean.isChecked)
			{
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_bg_gray));
			} 
			else
			{
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			}
			
		}else if(type == U.INTENT_FLAG_CHEXING_2RD){
			CarStyleEntity bean = (CarStyleEntity) temp;
			viewholder.tv_item_showcartype_name.setText(bean.getName());
			if (bean.isChecked)
			{
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_bg_gray));
			} 
			else
			{
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			}
		}else{
			// Fallback for any other type flag; it reads the tempname field rather than a getter.
			BaseEntity bean = (BaseEntity) temp;
			viewholder.tv_item_showcartype_name.setText(bean.tempname);
			if (bean.isChecked)
			{
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_bg_gray));
			} 
			else
			{
				viewholder.layout_all.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			}
		}
		return view;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class Viewholder
	{
		TextView tv_item_showcartype_name;
		LinearLayout layout_all;
	}

}
