/*
 * Lists the user's word-help reply records, fetched in one POST to ReplyRecordss, and opens
 * QiuzhuHuifuListActivity for a tapped record. onCreateView builds the list and adapter around the
 * shared items list, then calls loadData. loadData's callback replaces items from the response's
 * data array and notifies the adapter. The request sends compid and rcode from BaseApplication
 * with pageIndex 1 and pageSize 1000, so all records arrive as a single page.
 */
package com.soldedor.fm086.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.QiuzhuHuifuListActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Woyihuifu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 问词 回复
 * 
 */
public class WordHelpListFragment1 extends Fragment {

	private ListView listView;
	private MyReplyAdapter adapter;
	/**
	 * Shared with MyReplyAdapter and changed in place by loadData, so the adapter sees updates
	 * after a notify.
	 */
	private ArrayList<Woyihuifu> items = new ArrayList<Woyihuifu>();

	/**
	 * 获取数据
	 */
	private void loadData() {
		HttpUtils requester = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("pageIndex", "1");
		params.addBodyParameter("pageSize", "1000");
		params.addBodyParameter("isby", "1");
		requester.send(HttpRequest.HttpMethod.POST, "https://www.termdict.example/App/ReplyRecordss", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Attached on failure too, so the nodata view shows while items stays
						// empty.
						listView.setEmptyView(emptyView);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							System.out.println(response.result);
							JSONArray array = JSON.parseObject(response.result).getJSONArray("data");
							// A missing data array keeps the previous items rather than clearing
							// them.
							if (null != array) {
								items.clear();
								items.addAll(JSON.parseArray(array.toJSONString(), Woyihuifu.class));
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
						} finally {
							// Runs after a parse error as well as on success, so the list redraws
							// after every response.
							adapter.notifyDataSetChanged();
						}
						// The empty view is attached only after a response, so the nodata view
						// stays hidden during the request.
						listView.setEmptyView(emptyView);
					}
				});
	}

	/**
	 * The nodata view, found in onCreateView before loadData starts the request.
	 */
	View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_word_help_list, container, false);
		listView = (ListView) view.findViewById(R.id.lv_WordHelpList);
		adapter = new MyReplyAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		emptyView = view.findViewById(R.id.nodata);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position needs no offset because this plain ListView has no header row. The
				// record's newword is sent as content, with type 2 and isEnglish false.
				startActivity(new Intent(getActivity(), QiuzhuHuifuListActivity.class).putExtra("id", items.get(position).getId()).
						putExtra("chinese", items.get(position).getChinese()).
						putExtra("english", items.get(position).getEnglish()).
						putExtra("isEnglish", false).
						putExtra("content", items.get(position).getNewword()).
						putExtra("type", 2).
						putExtra("time", items.get(position).getAddtime()));
			}
		});
		loadData();
		return view;
	}

	class MyReplyAdapter extends BaseAdapter {

		private List<Woyihuifu> items;
		private LayoutInflater inflater;

		public MyReplyAdapter(Context context, List<Woyihuifu> items) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
				convertView = inflater.inflate(R.layout.item_wordshelp1, null);
			}
			TextView content = (TextView) convertView.findViewById(R.id.content);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView txtjie = (TextView) convertView.findViewById(R.id.jieshi);
			TextView txtstate = (TextView) convertView.findViewById(R.id.state);
			TextView txtnum = (TextView) convertView.findViewById(R.id.txtnum);
			// Shows the count in parentheses, so a count of 3 appears as (3).
			txtnum.setText("("+items.get(position).getCount()+")");
			content.setText(items.get(position).getNewword());
			// Red is set before the branch and kept for audit value 0, so all three states show
			// red text.
			txtstate.setTextColor(Color.parseColor("#FF0000"));
			// Audit value 1 shows not yet reviewed, 0 shows approved, and any other value shows
			// rejected.
			if (items.get(position).getAudit_val() == 1){
				txtstate.setTextColor(Color.parseColor("#FF0000"));
				txtstate.setText("未审核");
			}
			else if (items.get(position).getAudit_val() == 0){
				txtstate.setText("审核通过");
			}
			else{
				txtstate.setTextColor(Color.parseColor("#FF0000"));
				txtstate.setText("审核未通过");
			}
			
			try {
				// 只显示日期部分
				String[] cut = items.get(position).getAddtime().split("T");
				time.setText(cut[0]);
			} catch (Exception e) {
			}
			return convertView;
		}

	}

}
