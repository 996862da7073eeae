/*
 * Lists the logged-in user's error-correction submissions. loadRecords POSTs compid, rcode and a
 * single page of up to 10000 rows to ErrorRecoveryList, parses the data field into Jiucuolishi
 * records and binds RecordAdapter. Each row shows the term pair and its audit state. Tapping a row
 * opens TranslateDetailActivity with the record's newdict id and an isEnglish flag taken from
 * isEN. The empty view is attached after every response, so a missing or empty adapter shows the
 * no-data layout.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TranslateDetailActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Jiucuolishi;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import com.lidroid.xutils.HttpUtils;

import java.util.List;

public class JiucuolishiFragment1 extends Fragment {

	private ListView listView;
	/**
	 * Set only when a response has totalCount above 0; the click listener indexes into it.
	 */
	private List<Jiucuolishi> records ;
	private LinearLayout emptyView;

	/**
	 * Parses the text as an untyped JSON array, serializes it again, then parses that into typed
	 * Jiucuolishi beans.
	 */
	public static List<Jiucuolishi> parseRecords(String json) {
		String jsonStr = JSON.parseArray(json).toJSONString();
		return JSON.parseArray(jsonStr,
				Jiucuolishi.class);
	}

	private void loadRecords() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", (BaseApplication.userId + ""));
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		// Page 1 with a size of 10000 fetches everything in one request, so this list has no
		// paging.
		params.addBodyParameter("pageIndex", "1");
		params.addBodyParameter("pageSize", "10000");
		params.addBodyParameter("audit", "0");
		
		HttpUtils hr = new HttpUtils();
		
		hr.send(HttpMethod.POST, "https://www.termbase.example/App/ErrorRecoveryList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				// No adapter has been set on failure, and a ListView with no adapter shows its
				// empty view.
				listView.setEmptyView(emptyView);				

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if (getActivity() == null) return;
				System.out.println(info.result);
				// Non-JSON text or a wrong shape lands in the catch block, which shows a toast and
				// then still falls through to the empty view.
				try {
					JSONObject object = JSON.parseObject(info.result);
					String data = object.getString("data");
					if (object.getIntValue("totalCount") > 0) {
						records = parseRecords(data);
						listView.setAdapter(new RecordAdapter(getActivity(), records));

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// isEN 0 sends isEnglish false and any other value sends true; the
								// two intents differ only in that extra.
								if(records.get(position).getIsEN() == 0){
									startActivity(new Intent(getActivity(), TranslateDetailActivity.class)
											.putExtra("tit","我的纠错")
											.putExtra("id",records.get(position).getNewdictId())
											.putExtra("isEnglish",false)
									);
								}else{
									startActivity(new Intent(getActivity(), TranslateDetailActivity.class)
											.putExtra("tit","我的纠错")
											.putExtra("id",records.get(position).getNewdictId())
											.putExtra("isEnglish",true)
									);
								}
							}
						});
						
					} 

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				}
				// Runs whether or not the rows were parsed, so an empty or failed result ends on
				// the no-data layout.
				listView.setEmptyView(emptyView);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jiucuolishi, container, false);
		listView = (ListView) view.findViewById(R.id.listView2);
		listView.setDividerHeight(0);
		emptyView = (LinearLayout) view.findViewById(R.id.nodata);
		loadRecords();
		return view;
	}


	class RecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Jiucuolishi> items;

		public RecordAdapter(Context context, List<Jiucuolishi> items) {
			super();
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
			View v = null;
			if (convertView == null) {
				v = inflater.inflate(R.layout.item_jiucuolishi, null);
			} else {
				v = convertView;
			}
			TextView tv_chinese = (TextView) v
					.findViewById(R.id.tv_chinese);
			TextView tv_english = (TextView) v.findViewById(R.id.tv_english);
			TextView tv_addTime = (TextView) v.findViewById(R.id.tv_addTime);
			TextView state = (TextView) v.findViewById(R.id.state);

			// isEN 0 puts the Chinese text in the first view and the English in the second; any
			// other value swaps them.
			if (items.get(position).getIsEN()==0){
				tv_chinese.setText(items.get(position).getChinese());
				tv_english.setText(items.get(position).getEnglish()+"");
			}else{
				tv_chinese.setText(items.get(position).getEnglish());
				tv_english.setText(items.get(position).getChinese()+"");
			}
			// audit_val 1 gives a red label on a red-cornered shape, 0 gives a dark gray label on
			// white, and any other value gives a red label on white with the third status text.
			if(items.get(position).getAudit_val() == 1){
				state.setBackgroundResource(R.drawable.shape_corners_red);
				state.setTextColor(Color.parseColor("#FF0000"));
				state.setText("未审核");
			}else{
				if(items.get(position).getAudit_val()== 0){
					state.setBackgroundResource(R.drawable.shape_corners_white);
					state.setTextColor(Color.parseColor("#393939"));
					state.setText("审核通过");
				}else{
					state.setBackgroundResource(R.drawable.shape_corners_white);
					state.setTextColor(Color.parseColor("#FF0000"));
					state.setText("审核未通过");
				}
			}
			if(items.get(position).getAudittime()==null){
				tv_addTime.setText("");
			}else{
				// Keeps only the text before the first "T", so a value such as
				// "yyyy-MM-ddTHH:mm:ss" shows just the date part.
				tv_addTime.setText(items.get(position).getAudittime().split("T")[0]);
			}
			return v;
		}

	}
}
