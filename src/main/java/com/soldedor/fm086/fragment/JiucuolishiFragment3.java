/*
 * Lists the current user's correction records that the server returns for audit value 1; rows have
 * no tap action. onCreateView finds the list and its empty-state layout and sends one POST
 * request. Its callback parses the data array into Jiucuolishi beans and binds them through the
 * inner adapter, which renders each record's texts, audit state and date. The empty view is
 * attached after both success and failure, so it shows only once the request has finished.
 */
package com.soldedor.fm086.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Jiucuolishi;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class JiucuolishiFragment3 extends Fragment {

	private LinearLayout emptyView;
	private ListView listView;
	/**
	 * Assigned in the success callback and handed to the adapter; no other shown code reads it.
	 */
	private List<Jiucuolishi> records;

	/**
	 * Round-trips the text through a generic JSONArray before the typed parse. A failure here is
	 * caught by onSuccess and reported with a Toast.
	 */
	public static List<Jiucuolishi> parseRecords(String jsonText) {
		String strdata = JSONArray.parseArray(jsonText).toJSONString();
		return JSONArray.parseArray(strdata, Jiucuolishi.class);
	}

	// 获取纠错记录数据
	private void requestRecords() {

		// 发送的数据
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode); 
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("pageIndex", "1");
		// One page of up to 10000 entries stands in for paging, so all matching records arrive in
		// a single reply.
		params.addBodyParameter("pageSize", "10000");
		// This value is the only request difference from JiucuolishiFragment2, which sends 2 for
		// the same endpoint.
		params.addBodyParameter("audit", "1");

		// 发送请求
		HttpUtils httpRequester = new HttpUtils();
		httpRequester.send(HttpRequest.HttpMethod.POST, "https://www.lexicon.example/App/ErrorRecoveryList", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Guards against a reply that lands after detachment, when getActivity() would
				// give a null context.
				if (getActivity() == null) return;
				System.out.println(response.result);
				JSONObject json;
				try {
					json = JSONObject.parseObject(response.result);
					String dataString = json.getString("data");
					int totalCount = json.getIntValue("totalCount");
					// When totalCount is 0 or absent, the data field is ignored and no adapter is
					// set, leaving the empty view to show.
					if (totalCount > 0) {
						records = parseRecords(dataString);
						listView.setAdapter(new CorrectionReviewAdapter(getActivity(), records));
						
						}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Covers malformed JSON and a data field that is not an array; the list keeps
					// whatever it showed before.
					Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				}
					// 设置listview显示的控件（在数据为空的时候）
				listView.setEmptyView(emptyView);
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				// 设置listview显示的控件（在数据为空的时候）
				listView.setEmptyView(emptyView);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jiucuolishi, container,false);
		listView = (ListView) view.findViewById(R.id.listView2);
		listView.setDividerHeight(0);// 设置item的间隙
		// 没有数据时显示的内容
		emptyView = (LinearLayout) view.findViewById(R.id.nodata);

		// 请求纠错审核
		requestRecords();
		return view;
	}

	// 设置Listview的Adapter
	class CorrectionReviewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		/**
		 * Holds the list passed from the callback by reference; getCount follows its current size.
		 */
		private List<Jiucuolishi> items;

		public CorrectionReviewAdapter(Context context, List<Jiucuolishi> items) {
			super();
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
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
				convertView = inflater.inflate(R.layout.item_jiucuolishi, null);
			}
			TextView tv_chinese  = (TextView) convertView.findViewById(R.id.tv_chinese);
			TextView tv_english = (TextView) convertView.findViewById(R.id.tv_english);
			TextView tv_addTime = (TextView) convertView.findViewById(R.id.tv_addTime);
			TextView tv_state = (TextView) convertView.findViewById(R.id.state);
			
			// isEN decides which language goes on top: 0 puts Chinese first, and any other value
			// puts English first.
			if(items.get(position).getIsEN()==0){
				tv_chinese.setText(items.get(position).getChinese());
				tv_english.setText(items.get(position).getEnglish()+"");
			}
			else{
				tv_chinese.setText(items.get(position).getEnglish());
				tv_english.setText(items.get(position).getChinese()+"");
			}
			// 1 maps to not audited on a red background, and 0 maps to passed. Any other number
			// maps to rejected on the white background.
			if(items.get(position).getAudit_val()==1){
				tv_state.setBackgroundResource(R.drawable.shape_corners_red);
				tv_state.setTextColor(Color.parseColor("#FF0000"));
				tv_state.setText("未审核");			
			}
			else{
				int state =items.get(position).getAudit_val();
				tv_state.setBackgroundResource(R.drawable.shape_corners_white);
				if(state==0){
					tv_state.setTextColor(Color.parseColor("#393939"));
					tv_state.setText("审核通过");			
				}
				else{
					tv_state.setTextColor(Color.parseColor("#FF0000"));
					tv_state.setText("审核未通过");			
				}
			}
			
			
			// Both branches set the text, so a reused row never shows a stale time.
			if(items.get(position).getAudittime()==null){
				tv_addTime.setText("");		
			}
			else{
				String audittime = items.get(position).getAudittime();
				// Shows only the date part before the first T: for example, yyyy-MM-ddTHH:mm:ss
				// becomes yyyy-MM-dd.
				tv_addTime.setText(audittime.split("T")[0]);
			}
			
			return convertView;
		}

	}

}
