/*
 * Shows the replies to one feedback entry. onCreate reads the static feedbackId, shows a progress
 * dialog and sends a GET for that entry's replies. When the response's "status" is "success", its
 * "data" array is parsed into Huifu objects and bound to the list through HuifuAdapter. A failed
 * request only shows a toast.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.beans.Huifu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class YijianfankuiDetalActivity extends Activity {
	/**
	 * Static and read in onCreate to build the request, so the launching code must set it before
	 * starting this activity.
	 */
	public static int feedbackId;
	private ListView listView;

	private List<Huifu> list;


	/**
	 * The dialog is cancelable, and both callbacks dismiss it only if it is still showing. A
	 * status other than "success" leaves the list without an adapter and shows no message.
	 */
	private void loadReplies(String url) {
		System.out.println(url);
		final ProgressDialog progressDialog = new ProgressDialog(YijianfankuiDetalActivity.this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.GET,url,  new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(YijianfankuiDetalActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (responseInfo.result != null) {
					String status = JSON.parseObject(responseInfo.result).getString("status");
					if (status.equals("success")) {
						String data = JSON.parseObject(responseInfo.result).getString(
								"data");
			              // Kept in the field as well as handed to the adapter, because the
			              // adapter's getCount reads this field's size.
			              list= parseReplies(data);
			              listView.setAdapter(new HuifuAdapter(list, YijianfankuiDetalActivity.this));

					}
				}

			}
		});
	}
	class HuifuAdapter extends BaseAdapter {
		private List<Huifu> items;
		private LayoutInflater inflater;

		public HuifuAdapter(List<Huifu> items,
				Context context) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			
			// Returns 0 when the adapter was built with a null list.
			return items == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int index, View view, ViewGroup parent) {
			View view1 = view;

			// A recycled row is reused when one is given; otherwise a new one is inflated. The
			// child views are looked up again on every call.
			if (view == null) {
				view1 = inflater.inflate(R.layout.activity_huifu_item, null);
			}
			// The reply time is trimmed and split on spaces, and only the first token is shown: "X
			// Y" displays "X", and text with no space is shown whole.
			String[] replyTime=items.get(index).getReplytime().toString().trim().split(" ");
			// 内容
					TextView content = (TextView) view1
							.findViewById(R.id.content);
					TextView time = (TextView) view1.findViewById(R.id.time);
					TextView mob=(TextView) view1.findViewById(R.id.mob);
					content.setText("回复内容："+items.get(index).getReplycontent());
					time.setText("回复时间："+replyTime[0]);
					mob.setText("客服电话："+items.get(index).getLinkphone());
                 System.out.println();
			return view1;
		}

	}
	
	/**
	 * fastjson parses the text as a JSON array, writes it back out and binds it to Huifu objects.
	 * Text that is not an array makes parseArray throw.
	 */
	public static List<Huifu> parseReplies(String json) {
		String array = JSON.parseArray(json).toJSONString();
		return JSON.parseArray(array, Huifu.class);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijianfankuidetal);
		listView = (ListView) findViewById(R.id.listView1);
		System.out.println(feedbackId);
		// pageSize is set high so that all replies come back in a single request.
		loadReplies("http://www.dictionary.example/App/ReplyList?FeedBackID="+feedbackId+"&pageSize=20000");
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
