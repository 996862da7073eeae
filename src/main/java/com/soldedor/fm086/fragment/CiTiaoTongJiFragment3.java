/*
 * Lists the user's entries returned for audit value 1 for display only, since the click listener
 * set in onSuccess does nothing. The flow matches the other entry lists: onCreateView inflates the
 * shared layout and calls loadEntries. Its asynchronous reply is parsed into items and bound
 * through ResultAdapter, after which the nodata view is attached as the empty view.
 */
package com.soldedor.fm086.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.CiTiaoTongJi;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class CiTiaoTongJiFragment3 extends Fragment{
	private ListView listView;
	private List<CiTiaoTongJi> items;
	private LinearLayout emptyView;
	/**
	 * JSON.parseArray builds a JSONArray first, so s must be JSON array text; otherwise the
	 * exception reaches the catch in onSuccess.
	 */
	public static List<CiTiaoTongJi> parseItems(String s){
		JSONArray ja = JSON.parseArray(s);
		return JSON.parseArray(ja.toJSONString(), CiTiaoTongJi.class);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_citiaotongji, container, false);
		listView = (ListView) v.findViewById(R.id.listView2);
		listView.setDividerHeight(0);
		emptyView = (LinearLayout) v.findViewById(R.id.nodata);
		loadEntries();
		return v;
	}

	/**
	 * All rows come back in one page of up to 10000, and audit 1 is what sets this list apart from
	 * the others that post to the same endpoint.
	 */
	private void loadEntries() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId+"");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("pageIndex", "1");
		params.addBodyParameter("pageSize", "10000");
		params.addBodyParameter("audit", "1");
		new HttpUtils()
		.send(HttpRequest.HttpMethod.POST, "https://www.service.example/App/Count", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Guards against a reply that arrives once the fragment no longer has an activity,
				// when a toast would have no context.
				if (getActivity() == null) return;
				Toast.makeText(CiTiaoTongJiFragment3.this.getActivity(), "加载失败...", Toast.LENGTH_SHORT).show();	
				listView.setEmptyView(emptyView);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) return;
				System.out.println(responseInfo.result);
				try {
					JSONObject json = JSON.parseObject(responseInfo.result);
					String data = json.getString("data");
					int totalCount = json.getIntValue("totalCount");
					// Only a positive totalCount installs the adapter; 0 or an absent field leaves
					// the list empty.
					if(totalCount > 0){
						items = parseItems(data);
						listView.setAdapter(new ResultAdapter(CiTiaoTongJiFragment3.this.getActivity(), items));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// No action on item click.
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CiTiaoTongJiFragment3.this.getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				}
				// Attaching the empty view last means it applies to every outcome of the try
				// block, including those that leave no adapter.
				listView.setEmptyView(emptyView);
			}
		});
		
	}
	
	class ResultAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<CiTiaoTongJi> items;

		public ResultAdapter(Context context, List<CiTiaoTongJi> items) {
			super();
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Guards against a null list so the ListView sees zero rows.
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
				// Passing null as the parent inflates a standalone row; the ListView adds it
				// itself after getView returns.
				convertView = inflater.inflate(R.layout.item_citiaotongji, null);
			}
			TextView tv_chinese = (TextView) convertView.findViewById(R.id.tv_chinese);
			TextView tv_english = (TextView) convertView.findViewById(R.id.tv_english);
			TextView tv_addTime = (TextView) convertView.findViewById(R.id.tv_addTime);
			TextView tp = (TextView) convertView.findViewById(R.id.tp);
			tv_chinese.setText(items.get(position).getChinese());
			tv_english.setText(items.get(position).getEnglish());
			tp.setText(items.get(position).getTp());
			// A yyyy-MM-ddTHH:mm:ss value shows as yyyy-MM-dd; a time with no T is shown
			// unchanged, and a null time is shown blank.
			tv_addTime.setText(items.get(position).getAddTime()==null?"":items.get(position).getAddTime().split("T")[0]);
			return convertView;
		}		
	}
}
