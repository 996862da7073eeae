/*
 * Lists translation results, putting each result's Chinese and English text in two text views of a
 * row. The reversed flag, fixed at construction, swaps which language goes into which view.
 */
package com.soldedor.fm086.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldedor.fm086.R;
import com.soldedor.fm086.beans.TranslateResult;

import java.util.ArrayList;

public class TranslateResultAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<TranslateResult> items;
	/**
	 * When false, txtenglish gets the English text and text1 the Chinese. When true, txtenglish
	 * gets the Chinese and text1 the English.
	 */
	private boolean reversed;
	
	public TranslateResultAdapter(Context context, ArrayList<TranslateResult> items, boolean reversed) {
		this.context = context;
		this.items = items;
		this.reversed = reversed;
	}

	@Override
	public int getCount() {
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
		// Every row uses the same layout, so any recycled view can be reused as is.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_translate_history2, parent, false);
		}

		TextView resultText = (TextView)convertView.findViewById(R.id.text1);
		TextView resultText1 = (TextView)convertView.findViewById(R.id.txtenglish);
		// Both views are set on every call, so a recycled row never keeps the text of its previous
		// item.
		if (!reversed) {
			resultText1.setText(items.get(position).getEnglish());
			resultText.setText(items.get(position).getChinese());
		}else {
			resultText1.setText(items.get(position).getChinese());
			resultText.setText(items.get(position).getEnglish());
		}
		

		return convertView;
	}
	
}
