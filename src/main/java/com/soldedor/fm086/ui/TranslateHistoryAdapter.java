/*
 * Shows a list of history strings, one per row, in a text view inside a recycled or newly inflated
 * row layout. A null list is shown as empty.
 */
package com.soldedor.fm086.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldedor.fm086.R;

import java.util.ArrayList;

public class TranslateHistoryAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> items;
	
	public TranslateHistoryAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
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
		// Reuses the row when one is offered. No holder is cached, so the text view is looked up
		// again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_translate_history, parent, false);
		}

		TextView textView = (TextView)convertView.findViewById(R.id.text1);
		textView.setText(items.get(position));

		return convertView;
	}
	
}
