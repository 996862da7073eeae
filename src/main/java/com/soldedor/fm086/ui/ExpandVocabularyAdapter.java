/*
 * Feeds a list view with vocabulary history rows. Each row shows two terms, the date part of the
 * track time, and a review-state label whose text, background and colour depend on the item's
 * onsymbol value. Views are recycled through a holder stored in the row's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.soldedor.fm086.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldedor.fm086.R;
import com.soldedor.fm086.beans.ExpandVocabularyHistoryBean;

import java.util.ArrayList;

public class ExpandVocabularyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExpandVocabularyHistoryBean> items;
	/**
	 * Kept as a field but only meaningful within a single getView call, which overwrites it each
	 * time before use.
	 */
	private ExpandVocabularyViewHolder viewHolder = null;

	public ExpandVocabularyAdapter(Context context, ArrayList<ExpandVocabularyHistoryBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view never asks for items.
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			viewHolder = new ExpandVocabularyViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expand_vocabulary_history, parent, false);
			viewHolder.chineseText = (TextView) convertView.findViewById(R.id.tv_chinese);
			viewHolder.englishText = (TextView) convertView.findViewById(R.id.tv_english);
			viewHolder.addTimeText = (TextView) convertView.findViewById(R.id.tv_addTime);
			viewHolder.stateText=(TextView) convertView.findViewById(R.id.state);
			// Storing the holder in the tag lets a recycled row skip the four view lookups.
			convertView.setTag(viewHolder); 
		} else {
			viewHolder = (ExpandVocabularyViewHolder) convertView.getTag(); 
		}
		
		viewHolder.chineseText.setText(items.get(position).getEnglish());
		viewHolder.englishText.setText(""+items.get(position).getChinese());
		// Keeps the text before the first space and turns slashes into dashes, e.g. "a/b/c d"
		// becomes "a-b-c". Text with no space is kept whole apart from the slash replacement.
		viewHolder.addTimeText.setText(items.get(position).getTrackTime().split(" ")[0].replaceAll("/", "-"));
		// "1" shows not reviewed, "0" shows passed, and any other string falls through to the
		// failed label. Every branch sets text, background and colour, because a recycled row
		// still carries the styling of the item it showed before.
		if(items.get(position).getOnsymbol().equals("1")){ //0代表审核通过1是未审核
			viewHolder.stateText.setText("未审核");
			viewHolder.stateText.setBackgroundResource(R.drawable.shape_corners_red);
			viewHolder.stateText.setTextColor(Color.parseColor("#FF0000"));
		}else if(items.get(position).getOnsymbol().equals("0")){
			viewHolder.stateText.setBackgroundResource(R.drawable.shape_corners_white);
			viewHolder.stateText.setTextColor(Color.parseColor("#393939"));
			viewHolder.stateText.setText("审核通过");
		}else{
			viewHolder.stateText.setBackgroundResource(R.drawable.shape_corners_white);
			viewHolder.stateText.setTextColor(Color.parseColor("#FF0000"));
			viewHolder.stateText.setText("审核未通过");
		}
		return convertView;
	}

	/**
	 * Caches a row's four text views so they are found once per inflated row.
	 */
	class ExpandVocabularyViewHolder {
		TextView chineseText;
		TextView englishText;
		TextView addTimeText;
		TextView stateText;
	} 

}
