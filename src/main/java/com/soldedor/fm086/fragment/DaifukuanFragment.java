/*
 * Lists the orders returned by OrderList for type "2" as Daifukuan beans and lets the user cancel
 * or pay for each one. The load cycle runs in order: onCreateView wires the list and adapter to
 * the shared items list, onResume clears it and requests page 1, and a successful reply appends
 * the parsed "data" array. Row actions split by button. Cancel asks for confirmation, posts
 * CloseOrder and removes the row on success. Pay passes the order's cost and id in a Bundle to
 * ZhifufangshiActivity through startActivityWithExtras. The image opens ImageShower, and the
 * consult button opens the call dialog.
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
import com.soldedor.fm086.ZhifufangshiActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Daifukuan;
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

public class DaifukuanFragment extends Fragment {

	private View rootView;

	private PullToRefreshListView listView;
	private DaifukuanAdapter adapter;
	/**
	 * Inflated again on every cancel tap, because a view already attached to one dialog cannot be
	 * given to another.
	 */
	private View orderDialogView;
	private LinearLayout emptyView;


	/**
	 * Shared by reference with the adapter. onResume clears it, loadOrders appends to it and a
	 * confirmed cancel removes from it.
	 */
	private ArrayList<Daifukuan> items = new ArrayList<Daifukuan>();
	/**
	 * Stays at 1, so only the first page is ever requested.
	 */
	private int pageIndex=1;
	
	/**
	 * Takes the number shown in textView1 of the phone layout. Confirming dials it directly
	 * through ACTION_CALL.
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
	 * Sends the same fields as the other order list except type "2". The back key can dismiss the
	 * progress dialog while the request keeps running.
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
		params.addBodyParameter("type", "2");
		params.addBodyParameter("pageIndex", pageIndex+"");//第一页
		params.addBodyParameter("pageSize", "");


		http.send(HttpRequest.HttpMethod.POST,
				"https://www.translation-service.example/App/OrderList", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error,
										  String msg) {
						// On failure, ends the refresh state, reports that the server could not be
						// reached and closes the progress dialog if it is still showing.
						listView.onRefreshComplete();
						Toast.makeText(getActivity(),
								"无法连接服务器，请重试。。。", Toast.LENGTH_SHORT).show();
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The empty view is attached only after a reply, so "nodata" appears only
						// when a request has finished and left no rows.
						listView.setEmptyView(emptyView);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println(responseInfo.result);
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						String status = JSON.parseObject(
								responseInfo.result).getString("status");

						String msg=JSON.parseObject(
								responseInfo.result).getString("Msg");
						// Only a "success" status reaches the data branch. Any other reply leaves
						// the list as onResume cleared it.
						if (status.equals("success")) {
							String data = JSON.parseObject(
									responseInfo.result).getString("data");
							// A missing "data" key gives null and is skipped. Otherwise the parsed
							// orders are appended to the list that onResume just emptied, so it
							// holds a single page.
							if (data!=null) {
								List<Daifukuan> orders=parseItems(data);
								items.addAll(orders);
								adapter.notifyDataSetChanged();
							}

						}
						// The empty view is reattached after every successful reply, whether or
						// not any rows were added.
						listView.setEmptyView(emptyView);
						listView.onRefreshComplete();
					}
				});
	}

	private void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.plist2);
		// Pull-to-refresh is off, so the list reloads only when onResume runs.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		emptyView = (LinearLayout) rootView.findViewById(R.id.nodata);
		// The adapter gets the same list object, so changes made by the fragment show once
		// notifyDataSetChanged is called.
		adapter = new DaifukuanAdapter(getActivity(), items);
		listView.setAdapter(adapter);
	}
	@Override
	public void onResume() {
		// Clearing first keeps the reload from repeating rows, for example after returning from
		// the pay screen.
		items.clear();
		loadOrders();
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_daifukuan, container, false);
		initViews();
		return rootView;
	}

	/**
	 * Null extras are allowed and simply start the activity with a bare intent.
	 */
	protected void startActivityWithExtras(Class<?> activityToStart, Bundle extras) {
		Intent intent = new Intent(getActivity(), activityToStart);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
	/**
	 * Turns the "data" text into a JSONArray, writes it out again and parses that into Daifukuan
	 * beans.
	 */
	public List<Daifukuan> parseItems(String str) {
		JSONArray jarray = JSON.parseArray(str);
		return JSON.parseArray(
				jarray.toJSONString(), Daifukuan.class);
	}

	/**
	 * Reads rows straight from the fragment's list. Its context is the activity, used for the call
	 * dialog and for inflating the cancel dialog.
	 */
	class DaifukuanAdapter extends BaseAdapter {
		private List<Daifukuan> items = new ArrayList<Daifukuan>();

		private Context context;

		public DaifukuanAdapter(Context context,
				List<Daifukuan> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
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
			// New rows inflate the layout and store a holder in their tag. Recycled rows reuse the
			// stored holder.
			DaifukuanViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_fanyi_daifukuan, parent, false);
				viewHolder = new DaifukuanViewHolder();
				viewHolder.consultImage = (ImageView) convertView
						.findViewById(R.id.img_lianxikefu);
				viewHolder.cancelImage= (ImageView) convertView.findViewById(R.id.img_quxiaodingdan);
				viewHolder.languageView = (TextView) convertView.findViewById(R.id.txt_language_neirong);
				viewHolder.pushTimeView = (TextView) convertView.findViewById(R.id.txt_time_push_neirong);
				viewHolder.workDayView = (TextView) convertView.findViewById(R.id.txt_time_finish_neirong);
				viewHolder.wordCountView = (TextView) convertView.findViewById(R.id.txt_zongzishu);
				viewHolder.payImage = (ImageView) convertView.findViewById(R.id.img_fukuan);
				viewHolder.fanyiImage = (ImageView) convertView.findViewById(R.id.img_fanyi);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.txt_jiage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DaifukuanViewHolder) convertView.getTag();
			}
			//语言
			if (items.get(position).getLanguage().equals("2")) {
				viewHolder.languageView.setText("英译汉");
			} else {
				viewHolder.languageView.setText("汉译英");
			}
			//推送时间
			if (TextUtils.isEmpty(items.get(position).getCreateDate())) {
				viewHolder.pushTimeView.setText("");
			}else {
				// Only the part before the first "T" is kept, so "yyyy-MM-ddTHH:mm:ss" becomes
				// "yyyy-MM-dd". Text without "T" is blanked so a recycled row drops its old value.
				if (items.get(position).getCreateDate().indexOf("T")!=-1) {
					viewHolder.pushTimeView.setText(items.get(position).getCreateDate()
							.substring(0, items.get(position).getCreateDate().indexOf("T")));
				}else {
					viewHolder.pushTimeView.setText("");
				}
			}
			//预计完成
			viewHolder.workDayView.setText(items.get(position).getWorkDay()+"个工作日");
			//总字数
			viewHolder.wordCountView.setText("（共"+items.get(position).getWordCount()+"字）");
			//价格
			viewHolder.priceView.setText("¥"+items.get(position).getCost());
			//图片
			final String imgUrl = items.get(position).getImgUrl();
			// The null-safe "".equals test runs first. An order without an image clears the view
			// so a recycled row stops showing another order's picture.
			if (!"".equals(imgUrl)&&imgUrl!=null) {
				com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide
						.with(getActivity()).load("http://www.translation-service.example/Editor/UploadFiles/TranslationOrder/"+imgUrl);
				requestBuilder.placeholder(R.drawable.loading);
				requestBuilder.into(viewHolder.fanyiImage);
			} else {
				Glide.clear(viewHolder.fanyiImage);
			}
			// Listeners are replaced on each bind so their captured position and imgUrl match the
			// order this row now shows.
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
					showCallDialog(context);

				}
			});
			// Confirming closes the order on the server. The row leaves the list only after the
			// server replies.
			viewHolder.cancelImage.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stored in the fragment field, so each tap replaces the view from the
					// previous tap.
					orderDialogView=LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
					new AlertDialog.Builder(getActivity()).setView(orderDialogView)

							.setPositiveButton("确定",new DialogInterface.OnClickListener () {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									HttpUtils http = new HttpUtils();
									RequestParams params = new RequestParams();
									params.addBodyParameter("compid", BaseApplication.userId + "");
									params.addBodyParameter("rcode", BaseApplication.userRcode);
									// Uses the id of the order at the position this row was bound
									// to.
									params.addBodyParameter("id", items.get(position).getId());//订单编号
									http.send(HttpRequest.HttpMethod.POST, "https://www.translation-service.example/App/CloseOrder", params, new RequestCallBack<String>(){

										// A failed request does nothing: the row stays in the list
										// and no message is shown.
										@Override
										public void onFailure(HttpException error,
															  String msg) {

										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											Toast.makeText(getActivity(), "订单已取消",Toast.LENGTH_SHORT).show();
											// Removes by the captured position, then redraws. For
											// example, cancelling position 1 of 3 rows leaves 2,
											// and the order that was at 2 moves to 1 and gets
											// fresh listeners on the next bind.
											items.remove(position);
											notifyDataSetChanged();
										}
									});
								}
							}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

								// Only closes the dialog, leaving the order untouched.
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();

				}
			});
			// Sends cost and id as strings under the keys "cost" and "id", which the payment
			// screen reads.
			viewHolder.payImage.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putString("cost", items.get(position).getCost());
					extras.putString("id", items.get(position).getId());
					startActivityWithExtras(ZhifufangshiActivity.class, extras);
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's subviews, including the cancel and pay buttons, so getView skips
		 * repeated lookups.
		 */
		class DaifukuanViewHolder {
			private ImageView consultImage;
			private ImageView cancelImage;
			private ImageView payImage;
			private ImageView fanyiImage;
			private TextView languageView;
			private TextView pushTimeView;
			private TextView workDayView;
			private TextView wordCountView;
			private TextView priceView;

		}
	}
	
}
