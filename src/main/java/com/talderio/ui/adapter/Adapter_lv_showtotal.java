/*
 * Shows areas or car brands, one row each, with a letter header above the first row of each letter
 * group. getLetter derives a row's letter, from the pinyin of an area's name or from a brand's
 * stored firstLetter. getView, getPositionForSection and getSectionForPosition all go through it,
 * so the list must already be sorted by that letter for each header to appear only once. Sections
 * are char codes rather than indices into getSections, which returns null.
 */
package com.talderio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talderio.R;
import com.talderio.app.U;
import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.BaseEntity;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.utils.PingYinUtil;

import java.util.List;

/**
 * Areas (type 0) or car brands (type 1) under letter headers; the SideBar finds a letter's first
 * row through SectionIndexer. A first row without a letter ("全国", "不限") gets no header.
 */
public class Adapter_lv_showtotal extends BaseAdapter implements SectionIndexer {
	/**
	 * The caller's list, read in place; each entity's isChecked picks the grey background, and a
	 * change shows only after the list is redrawn.
	 */
	List<BaseEntity> list;
	Context context;
	/**
	 * With U.INTENT_FLAG_AREA every entity is cast to AreaEntity, and with any other value to
	 * CarBrandEntity, so a list of the other kind throws ClassCastException.
	 */
	int type;

	public Adapter_lv_showtotal(List<BaseEntity> list, Context context, int type) {
		this.list = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Viewholder holder;
		if (view == null) {
			holder = new Viewholder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_item_pined_showcartype, null);
			holder.tv_item_pinedshowcartype_title = (TextView) view.findViewById(R.id.tv_item_pinedshowcartype_title);
			holder.tv_item_pinendshowcartype_name = (TextView) view.findViewById(R.id.tv_item_pinendshowcartype_name);
			holder.layout_all = (LinearLayout) view.findViewById(R.id.layout_all);
			view.setTag(holder);
		} else {
			holder = (Viewholder) view.getTag();
		}
		BaseEntity bean = list.get(i);
		holder.tv_item_pinendshowcartype_name.setText(getName(bean));
		String letter = getLetter(i);
		// A header shows when the row has a letter that differs from the row above. Letters null,
		// A, A, B put headers on rows 1 and 3: row 1 because "A" does not equal row 0's null.
		if (letter != null && (i == 0 || !letter.equals(getLetter(i - 1)))) {
			holder.tv_item_pinedshowcartype_title.setText(letter);
			holder.tv_item_pinedshowcartype_title.setVisibility(View.VISIBLE);
		} else {
			holder.tv_item_pinedshowcartype_title.setVisibility(View.GONE);
		}
		holder.layout_all.setBackgroundColor(context.getResources().getColor(
				bean.isChecked ? R.color.color_bg_gray : R.color.color_white));
		return view;
	}

	private String getName(BaseEntity bean) {
		return type == U.INTENT_FLAG_AREA ? ((AreaEntity) bean).getName() : ((CarBrandEntity) bean).getName();
	}

	/** The row's upper-case index letter, or null for a row without one. */
	private String getLetter(int position) {
		BaseEntity bean = list.get(position);
		String source;
		if (type == U.INTENT_FLAG_AREA) {
			AreaEntity area = (AreaEntity) bean;
			// An area of id 0 gets no letter, and so no header, whatever its name; every other
			// area is indexed by the first letter of its name's pinyin.
			source = area.getId() == 0 ? null : PingYinUtil.getPingYin(area.getName());
		} else {
			source = ((CarBrandEntity) bean).getFirstLetter();
		}
		// A null or empty source gives null; otherwise the first char upper-cased, e.g. "beijing"
		// gives "B".
		return source == null || source.length() == 0 ? null : source.substring(0, 1).toUpperCase();
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/** The first row whose letter is the given char, or -1. */
	@Override
	public int getPositionForSection(int section) {
		// section arrives as a char code, as SideBar passes it; 'b' (98) becomes "B". Each call
		// scans the list from the top, so its cost grows with the list.
		String letter = String.valueOf((char) section).toUpperCase();
		for (int i = 0; i < list.size(); i++) {
			if (letter.equals(getLetter(i))) {
				return i;
			}
		}
		// Returning -1 tells the caller that no row has this letter.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String letter = getLetter(position);
		// The letter's char code is the section, e.g. "A" gives 65; a row without a letter gives
		// 0.
		return letter == null ? 0 : letter.charAt(0);
	}

	static class Viewholder {
		TextView tv_item_pinedshowcartype_title;
		TextView tv_item_pinendshowcartype_name;
		LinearLayout layout_all;
	}
}
