/*
 * Shows the orders returned by the OrderList endpoint for type "3", one row per parsed Daifanyi
 * bean. onCreateView builds the list and its adapter. Every onResume empties the shared items list
 * and requests page 1 again, so the list is rebuilt each time the screen returns rather than added
 * to. A reply with status "success" has its "data" array parsed with fastjson and appended to
 * items, which the adapter reads by reference, and notifyDataSetChanged redraws it. Each row can
 * open its image full screen in ImageShower or open a dialog that places a phone call.
 */
package com.soldedor.fm086.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.soldedor.fm086.ImageShower;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Daifanyi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class DaifanyiFragment extends Fragment {
	/**
	 * Set in onCreateView before initViews runs, because initViews finds every view inside it.
	 */
	private View rootView;

	private PullToRefreshListView listView;
	private DaifanyiAdapter adapter;
	private LinearLayout emptyView;


	/**
	 * The fragment owns this list and hands the same object to the adapter, so any change here
	 * only appears after notifyDataSetChanged. loadOrders appends to it and onResume clears it.
	 */
	private ArrayList<Daifanyi> items = new ArrayList<Daifanyi>();

	/**
	 * Nothing here changes it, so every request asks for page 1.
	 */
	private int pageIndex=1;
	/**
	 * Reads the number from textView1 of the phone layout when the dialog is built. Confirming
	 * starts ACTION_CALL with "tel:" plus that number, which dials directly instead of opening the
	 * dialer. It is static so the adapter can call it with its own context.
	 */
	public static void showCallDialog(final Context context) {
		final View phoneContactDialogView = LayoutInflater.from(context)
				.inflate(R.layout.phone, null);
		final TextView textView = (TextView) phoneContactDialogView
				.findViewById(R.id.textView1);
		final String phone = textView.getText().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				context.startActivity(intent);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setView(phoneContactDialogView, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * The cancelable progress dialog stays up until one of the callbacks dismisses it. Both
	 * callbacks also end the list's refresh state.
	 */
	private void loadOrders() {
		final ProgressDialog progressDialog=new ProgressDialog(this.getActivity());
		progressDialog.setMessage("加载中...");// 设置内容
		progressDialog.setCancelable(true);// 返回键功能：是否可以取消
		progressDialog.show();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("type", "3");
		params.addBodyParameter("pageIndex", pageIndex+"");//第一页
		params.addBodyParameter("pageSize", "");


		http.send(HttpRequest.HttpMethod.POST,
				"https://www.translation-service.example/App/OrderList", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
										  String msg) {
						// The reply can arrive after the fragment has been detached. getActivity()
						// is then null and the Toast would have no context, so the callback
						// returns before touching any view.
						if (getActivity() == null) return;
						listView.onRefreshComplete();
						Toast.makeText(getActivity(),
								"无法连接服务器，请重试。。。", Toast.LENGTH_SHORT).show();
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The empty view is attached only once a reply has arrived, so the
						// "nodata" layout never shows while the first request is still running.
						listView.setEmptyView(emptyView);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("aaa"+responseInfo.result);
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// Each field parses the raw body again. Any status other than "success"
						// leaves items as onResume cleared them, but the dialog and refresh state
						// are still ended.
						String status = JSON.parseObject(
								responseInfo.result).getString("status");

						String msg=JSON.parseObject(
								responseInfo.result).getString("Msg");
						if (status.equals("success")) {
							String data = JSON.parseObject(
									responseInfo.result).getString("data");
							// A reply without a "data" key gives null and is skipped, so a
							// successful empty reply leaves the list empty and the empty view
							// takes over.
							if (data!=null) {
								List<Daifanyi> orders=parseItems(data);

								items.addAll(orders);
								adapter.notifyDataSetChanged();
							}

						}
						listView.setEmptyView(emptyView);

						// Pull mode is disabled, but this still resets any refresh indicator left
						// showing.
						listView.onRefreshComplete();
					}
				});
	}

	private void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.plist3);
		// With pull gestures off, reloads happen only through onResume.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new DaifanyiAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		emptyView = (LinearLayout) rootView.findViewById(R.id.nodata);

	}

	@Override
	public void onResume() {
		// Clearing before loadOrders stops the appended reply from duplicating rows already shown.
		// Notifying at once keeps the adapter from reporting a count for rows that are gone.
		items.clear();
		adapter.notifyDataSetChanged();
		loadOrders();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_daifanyi, container, false);
		initViews();
		return rootView;
	}
	/**
	 * Parses the text into a JSONArray, writes it back to JSON and parses that into typed beans.
	 * For example, "[]" gives an empty list.
	 */
	public List<Daifanyi> parseItems(String str) {
		JSONArray jarray = JSON.parseArray(str);
		return JSON.parseArray(
				jarray.toJSONString(), Daifanyi.class);
	}


	/**
	 * Holds the fragment's list by reference rather than a copy, so rows follow whatever the
	 * fragment adds or clears.
	 */
	class DaifanyiAdapter extends BaseAdapter {
		private List<Daifanyi> items = new ArrayList<Daifanyi>();

		private Context context;

		public DaifanyiAdapter(Context context,
				List<Daifanyi> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list reports zero rows.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row carries its holder in its tag. Only a newly inflated row pays for the
			// findViewById lookups.
			DaifanyiViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_fanyi_daifanyi, parent, false);

				viewHolder = new DaifanyiViewHolder();
				viewHolder.consultImage = (ImageView) convertView
						.findViewById(R.id.img_lianxikefu);
				viewHolder.fanyiImage = (ImageView) convertView.findViewById(R.id.img_fanyi);
				viewHolder.languageView = (TextView) convertView.findViewById(R.id.txt_language_neirong);
				viewHolder.pushTimeView = (TextView) convertView.findViewById(R.id.txt_time_push_neirong);
				viewHolder.finishTimeView = (TextView) convertView.findViewById(R.id.txt_time_finish_neirong);
				viewHolder.wordCountView = (TextView) convertView.findViewById(R.id.txt_zongzishu);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.txt_jiage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DaifanyiViewHolder) convertView.getTag();
			}
			//预计翻译时间
			if (TextUtils.isEmpty(items.get(position).getCommitmentDate())) {
				viewHolder.finishTimeView.setText("");
			}else {
				// Keeps the text before the first "T", so "yyyy-MM-ddTHH:mm:ss" shows as
				// "yyyy-MM-dd". A value without "T" shows blank. Every branch sets the text, so a
				// recycled row never keeps an old date.
				if (items.get(position).getCommitmentDate().indexOf("T")!=-1) {
					viewHolder.finishTimeView.setText(items.get(position).getCommitmentDate()
							.substring(0, items.get(position).getCommitmentDate().indexOf("T")));
				}else {
					viewHolder.finishTimeView.setText("");
				}

			}
			//推送时间
			if (TextUtils.isEmpty(items.get(position).getCreateDate())) {
				viewHolder.pushTimeView.setText("");
			}else {
				// The creation date follows the same rule: only the part before "T" is shown,
				// otherwise blank.
				if (items.get(position).getCreateDate().indexOf("T")!=-1) {
					viewHolder.pushTimeView.setText(items.get(position).getCreateDate()
							.substring(0, items.get(position).getCreateDate().indexOf("T")));
				}else {
					viewHolder.pushTimeView.setText("");
				}
			}
			//总字数
			viewHolder.wordCountView.setText("(共"+items.get(position).getWordCount()+"字)");
			//价格
			viewHolder.priceView.setText("¥"+items.get(position).getCost());
			// Only language "2" gets the "英译汉" label, and every other value shows "汉译英".
			// getLanguage() must not be null here.
			if (items.get(position).getLanguage().equals("2")) {
				viewHolder.languageView.setText("英译汉");
			} else {
				viewHolder.languageView.setText("汉译英");
			}
			//图片
			final String imgUrl = items.get(position).getImgUrl();
			// The "".equals test comes first and is null-safe. Clearing with Glide removes an
			// image that a recycled row may still be showing from another order.
			if (!"".equals(imgUrl)&&imgUrl!=null) {
				com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide
						.with(getActivity()).load("http://www.translation-service.example/Editor/UploadFiles/TranslationOrder/"+imgUrl);
				requestBuilder.placeholder(R.drawable.loading);
				requestBuilder.into(viewHolder.fanyiImage);

			} else {
				Glide.clear(viewHolder.fanyiImage);
			}
			// Listeners are set again on every bind because a recycled row may now stand for a
			// different order. The closure captures this row's imgUrl.
			viewHolder.fanyiImage.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent orderImage=new Intent(getActivity(), ImageShower.class);
					orderImage.putExtra("url", "http://www.translation-service.example/Editor/UploadFiles/TranslationOrder/"+imgUrl);
					startActivity(orderImage);
				}
			});

			viewHolder.consultImage.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the context the adapter was built with, which is the hosting activity
					// passed in initViews.
					showCallDialog(context);

				}
			});
			return convertView;
		}

		/**
		 * Caches the row's subviews so getView does not look them up on every bind.
		 */
		class DaifanyiViewHolder {
			private ImageView consultImage;
			private ImageView fanyiImage;
			private TextView languageView;
			private TextView pushTimeView;
			private TextView finishTimeView;
			private TextView wordCountView;
			private TextView priceView;

		}
	}

}
