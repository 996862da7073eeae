/*
 * Lists word help requests in one of two row layouts chosen by the mode fixed at construction.
 * Mode 0 shows the content and add time. Any other mode uses a second layout that also shows the
 * reply text. Rows are recycled when offered, and the text views are looked up on each call.
 */
package com.soldedor.fm086.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldedor.fm086.R;
import com.soldedor.fm086.beans.WordHelpListItem;

import java.util.ArrayList;

public class WordHelpAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<WordHelpListItem> items;
	/**
	 * Set once in the constructor and never changed, which is what makes reusing recycled rows in
	 * getView safe.
	 */
	private int mode;
	
 	public WordHelpAdapter(Context context, ArrayList<WordHelpListItem> items,int mode) {
		this.context = context;
		this.items = items;
		this.mode=mode;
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
		
		// mode 0 shows the word only; other modes also show the reply
		if(mode==0){

			// A recycled row can be reused directly because a fixed mode means every row came from
			// the same layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_word_help_list, parent, false);
			}

			TextView wordText = (TextView) convertView.findViewById(R.id.word);
			TextView addTimeText = (TextView) convertView.findViewById(R.id.tv_addTime);

			wordText.setText(items.get(position).getContent());
			addTimeText.setText(items.get(position).getAddTime());


		}else{
			// Non-zero modes inflate a layout that must contain the huifu_word view as well as
			// word and tv_addTime.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_word_help_list1, parent, false);
			}

			TextView huifuwordText = (TextView) convertView.findViewById(R.id.huifu_word);

			TextView wordText = (TextView) convertView.findViewById(R.id.word);
			TextView addTimeText = (TextView) convertView.findViewById(R.id.tv_addTime);

			wordText.setText(items.get(position).getContent());
			addTimeText.setText(items.get(position).getAddTime());
			// Concatenation converts the reply to text, so a null reply is displayed as the word
			// "null".
			huifuwordText.setText(""+items.get(position).getPerfectContent());

		}
		return convertView;
	}
	
}
