/*
 * Shows one filtered set of the current user's reply records in a list. onCreateView inflates the
 * layout, keeps the list and empty views, then calls loadReplies. loadReplies POSTs the user's id
 * and rcode with audit filter "0", parses the records and binds them through ReplyAdapter. The
 * replies field and the adapter hold the same list, so a tapped position picks the record that row
 * shows. A tap opens QiuzhuHuifuListActivity with that record's id, text, time and a language
 * flag. The empty view is attached after every response.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.QiuzhuHuifuListActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Woyihuifu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;

import com.lidroid.xutils.HttpUtils;

import java.util.List;

public class WoyihuifuFragment1 extends Fragment{
	private LinearLayout emptyView;
	private ListView listView;
	
	/**
	 * Null until a response with records is parsed. The click listener indexes it by the tapped
	 * position.
	 */
	private List<Woyihuifu> replies;
	
	/**
	 * Parses the text into an untyped JSON array, writes it back out, then parses that into typed
	 * Woyihuifu beans. Malformed input throws, and loadReplies catches it and shows its data-error
	 * toast.
	 */
	public static List<Woyihuifu> parseReplies(String response){
		JSONArray array=JSON.parseArray(response);
		String replyString= array.toJSONString();
		return JSON.parseArray(replyString, Woyihuifu.class);
	}
	
	private void loadReplies(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("compid", ""+BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("pageIndex", "1");
		// pageIndex 1 with pageSize 10000 fetches up to 10000 records as one page. No later page
		// is ever requested.
		params.addBodyParameter("pageSize", "10000");
		// The audit value is what sets this fragment apart: WoyihuifuFragment2 sends 2 and
		// WoyihuifuFragment3 sends 1.
		params.addBodyParameter("audit", "0");
		
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://api.service.example/App/ReplyRecords", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException e, String msg) {
				// The response can arrive after the fragment has left its activity. Returning
				// early avoids a Toast and list binding without a context.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				listView.setEmptyView(emptyView);
				
			}
			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> result) {
				if (getActivity() == null) return;
				System.out.println(result.result);
				try{
					JSONObject object=JSON.parseObject(result.result);
					String data=object.getString("data");
					int totalCount=object.getIntValue("totalCount");
					// A zero or missing totalCount leaves the list with no adapter and data
					// unparsed, so only the empty view set below shows.
					if(totalCount>0){
						replies=parseReplies(data);
						ReplyAdapter adapter=new ReplyAdapter(getActivity(), replies);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
							
								// isEN 0 sends isEnglish false and any other value sends true. The
								// remaining extras match in both branches, with type fixed at 1.
								if(replies.get(position).getIsEN()==0){
									startActivity(new Intent(getActivity(), QiuzhuHuifuListActivity.class)
									.putExtra("id", replies.get(position).getId())
									.putExtra("content", replies.get(position).getAuditDetail())
									.putExtra("time", replies.get(position).getAddtime())
									.putExtra("type", 1)
									.putExtra("isEnglish", false)
									);
								}else{
									startActivity(new Intent(getActivity(), QiuzhuHuifuListActivity.class)
									.putExtra("id", replies.get(position).getId())
									.putExtra("isEnglish", true)
									.putExtra("type", 1)
									.putExtra("content", replies.get(position).getAuditDetail())
									.putExtra("time", replies.get(position).getAddtime())
									);
								}
								
							}
						});
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				}
				// Reached after success and after a caught parse error. AdapterView shows this
				// view whenever its adapter is null or empty, so a filled list hides it.
				listView.setEmptyView(emptyView);
			}
		});
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout=inflater.inflate(R.layout.fragment_woyihuifu, container, false);
		emptyView=(LinearLayout) layout.findViewById(R.id.nodata);
		listView=(ListView) layout.findViewById(R.id.listView2);
		listView.setDividerHeight(0);
		loadReplies();
		
		return layout;
	}
	
/**
 * Binds each record to an item_woyihuifu row. It keeps its own reference to the list it is given,
 * which is the fragment's replies list.
 */
class ReplyAdapter extends BaseAdapter{
		
		private List<Woyihuifu> replies;
		private LayoutInflater inflater;
		public ReplyAdapter(Context context,List<Woyihuifu> replies){
			this.replies=replies;
			this.inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			return replies==null?0:replies.size();
			}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
			}

		@Override
		public long getItemId(int position) {
			return position;
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			// Reuses a recycled row when one is passed. Because of that reuse, content, jieshi and
			// state are always set again below.
			if(convertView==null){
				view=inflater.inflate(R.layout.item_woyihuifu, null);
			}else{
				view=convertView;
			}
			TextView content=(TextView) view.findViewById(R.id.content);
			TextView time=(TextView) view.findViewById(R.id.time);
			TextView jieshi=(TextView) view.findViewById(R.id.jieshi);
			TextView state=(TextView) view.findViewById(R.id.state);
			
			// isEN 0 puts the Chinese text on the main line and the English text in jieshi. Any
			// other value swaps them.
			if(replies.get(position).getIsEN()==0){
				content.setText(replies.get(position).getChinese());
				jieshi.setText(replies.get(position).getEnglish());
			}else{
				content.setText(replies.get(position).getEnglish());
				jieshi.setText(replies.get(position).getChinese());
			}
			// audit_val 1 gets a red badge reading "not reviewed". 0 gets a white badge with dark
			// text reading "approved". Any other value, such as 2, gets a white badge with red
			// text reading "not approved".
			if(replies.get(position).getAudit_val()==1){
				state.setBackgroundResource(R.drawable.shape_corners_red);
				state.setTextColor(Color.parseColor("#FF0000"));
				state.setText("未审核");
			}else{
				int audit_val=replies.get(position).getAudit_val();
				state.setBackgroundResource(R.drawable.shape_corners_white);
				if(audit_val==0){
					state.setTextColor(Color.parseColor("#393939"));
					state.setText("审核通过");
				}else{
					state.setTextColor(Color.parseColor("#FF0000"));
					state.setText("审核未通过");
				}
				
			}
			try{
				// Keeps only the text before the first T, so a value shaped like dayTtime shows
				// just the day part. A null addtime throws here and is ignored, so the rest of the
				// row still renders.
				time.setText(replies.get(position).getAddtime().split("T")[0]);
			}catch(Exception e){
				
			}
			return view;
		}
		
		
	}
}
