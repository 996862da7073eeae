/*
 * Shows the user's orders fetched with type 4 and opens a detail screen for the one picked.
 * onCreateView inflates the layout, and initList wires a PullToRefreshListView, with pulling
 * disabled, to an adapter that holds the same orders list the fragment fills. Each onResume
 * empties that list and calls loadOrders, which posts the user's credentials and page number,
 * parses the returned data array through parseOrders and appends the result. Buttons inside each
 * row open the detail screen, a full image viewer, or a call dialog.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.FanyixiangqingActivity;
import com.soldedor.fm086.ImageShower;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Yifanyi;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已翻译Fragment
 */

public class YifanyiFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Attached only after a request finishes, in either callback, so the no-data layout does not
	 * show while the first load is still running.
	 */
	private LinearLayout emptyView;// listview为空时候调用的布局
	private View rootView;
	private PullToRefreshListView listView;// 下拉刷新控件
	// 将获取的订单以对象的形式存入集合中
	private ArrayList<Yifanyi> orders = new ArrayList<Yifanyi>();
	private YifanyiAdapter adapter;
	/**
	 * Overwritten in getView with the id of whichever row was bound last; item clicks read their
	 * id from orders instead.
	 */
	private String orderId;

	/**
	 * Starts at 1 and no shown code changes it, so every load asks for the first page.
	 */
	private int pageIndex = 1;

	@Override
	public void onResume() {
		// onSuccess appends to orders, so clearing first stops rows being duplicated each time the
		// user comes back from the detail screen. adapter already exists here because
		// onCreateView, which calls initList, runs before onResume.
		orders.clear();
		adapter.notifyDataSetChanged();
		loadOrders();
		super.onResume();
	}

	/**
	 * 获取已翻译订单
	 */
	private void loadOrders() {
		// Cancelable, so the user may close it early; both callbacks dismiss it only if it is
		// still showing.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		HttpUtils request = new HttpUtils();
		RequestParams params = new RequestParams();
		// userId is turned into a string by appending an empty string; userRcode is sent
		// unchanged.
		params.addBodyParameter("compid", BaseApplication.userId + "");
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("type", "4");
		params.addBodyParameter("pageIndex", pageIndex + "");
		params.addBodyParameter("pageSize", "");
		request.send(HttpRequest.HttpMethod.POST,
				"https://www.dictapp.example/App/OrderList", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The callback can arrive after the fragment has been detached; without an
						// Activity the Toast and the list updates are skipped.
						if (getActivity() == null) return;
						listView.onRefreshComplete();
						Toast.makeText(getActivity(),
								"无法连接服务器，请重试。。。",
								Toast.LENGTH_SHORT).show();

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						listView.setEmptyView(emptyView);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Rows are added only when status is "success". Any other status just ends
						// the refresh with the list unchanged, and Msg is read but never shown.
						String status = JSON.parseObject(responseInfo.result).getString("status");
						String msg = JSON.parseObject(responseInfo.result).getString("Msg");

						if (status.equals("success")) {

							String data = JSON.parseObject(responseInfo.result).getString(
									"data");

							if (data != null)

							{
								List<Yifanyi> newOrders = parseOrders(data);
								orders.addAll(newOrders);
								adapter.notifyDataSetChanged();
							}
						}

						// Set on success as well, so the no-data layout appears when the server
						// returned no rows.
						listView.setEmptyView(emptyView);
						listView.onRefreshComplete();
					}

				});

	}

	/**
	 * 调用自定义拨号界面
	 * 
	 * @param context
	 */
	public static void showCallDialog(final Context context) {
		// The number comes from textView1 of the phone layout resource, not from any order, so
		// every row's contact button dials the same number. The negative button has a null
		// listener and only closes the dialog.
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.phone, null);
		TextView textView1 = (TextView) contentView.findViewById(R.id.textView1);
		final String phone = textView1.getText().toString();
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
		AlertDialog alertDialog = builder.create();
		// Zero spacing lets the custom layout fill the dialog edge to edge.
		alertDialog.setView(contentView, 0, 0, 0, 0);
		alertDialog.show();
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		// Needs rootView, so it must run after the inflate in onCreateView.
		listView = (PullToRefreshListView) rootView.findViewById(R.id.plist4);
		// 禁用下拉刷新
		listView.setMode(PullToRefreshBase.Mode.DISABLED);

		listView.setOnItemClickListener(this);

		// The adapter keeps a reference to orders itself, so later clear and addAll calls show up
		// once notifyDataSetChanged is called.
		adapter = new YifanyiAdapter(getActivity(), orders);
		listView.setAdapter(adapter);

		emptyView = (LinearLayout) rootView.findViewById(R.id.nodata);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =

		inflater.inflate(R.layout.fragment_yifanyi, container, false);
		initList();
		return rootView;

	}

	/**
	 * 获取到已翻译的订单后用于打开含有字符串参数的新页面
	 * 
	 * @param cls
	 * @param bundle
	 */
	protected void openActivity(Class<?> cls, Bundle bundle) {
		// A null bundle starts the activity with no extras.
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * jsonData must be a JSON array string. Each element is mapped to Yifanyi.
	 */
	public List<Yifanyi> parseOrders(String jsonData) {
		// Parses the text as an untyped array and writes it back out, then binds each element to a
		// Yifanyi; text that is not a JSON array makes fastjson throw here.
		String new_json = JSON.parseArray(jsonData)
				.toJSONString();
		return JSON.parseArray(new_json,
				Yifanyi.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();

		// id是我设定的接受者的对象名称
		// position等于orders的get函数用来实现对它的获取
		bundle.putString("id", orders.get(position - 1).getId());
		// Positions passed by this list count its header row, so the first order arrives as
		// position 1 and maps to orders.get(0).
		System.out.println("点击item" + orderId);
		// 传递进Fanyixiangqing页
		openActivity(FanyixiangqingActivity.class, bundle);

	}

	/**
	 * 继承自适配器
	 */
	class YifanyiAdapter extends BaseAdapter {

		/**
		 * Replaced in the constructor by the list passed in, which is the fragment's orders.
		 */
		private List<Yifanyi> items = new ArrayList<Yifanyi>();
		private Context context;

		public YifanyiAdapter(Context ctx, List<Yifanyi> orders) {
			this.items = orders;
			this.context = ctx;

		}

		@Override
		public int getCount() {
			// An adapter built with a null list reports zero rows instead of throwing.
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
		public View getView(final int i, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_fanyi_yifanyi, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.contactImage = (ImageView) convertView
						.findViewById(R.id.img_lianxikefu);
				viewHolder.viewImage = (ImageView) convertView
						.findViewById(R.id.img_chankanyiwen);
				viewHolder.languageText = (TextView) convertView
						.findViewById(R.id.txt_language_neirong);
				viewHolder.createTimeText = (TextView) convertView
						.findViewById(R.id.txt_time_push_neirong);
				viewHolder.finishTimeText = (TextView) convertView
						.findViewById(R.id.txt_time_finish_neirong);
				viewHolder.wordCountText = (TextView) convertView
						.findViewById(R.id.txt_zongzishu);
				viewHolder.fanyiImage = (ImageView) convertView
						.findViewById(R.id.img_fanyi);
				viewHolder.priceText = (TextView) convertView
						.findViewById(R.id.txt_jiage);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Dates are shown only up to the "T", so a value shaped like yyyy-MM-ddTHH:mm:ss
			// displays just yyyy-MM-dd. An empty value, or one with no "T", leaves the field
			// blank.
			if (TextUtils.isEmpty(items.get(i).getFinishDate())) {
				viewHolder.finishTimeText.setText("");
			} else if (items.get(i).getFinishDate().indexOf("T") != -1) {
				viewHolder.finishTimeText.setText(items.get(i).getFinishDate()
						.substring(0, items.get(i).getFinishDate().indexOf("T")));

			} else {
				viewHolder.finishTimeText.setText("");
			}
			if (TextUtils.isEmpty(items.get(i).getCreateDate())) {
				viewHolder.createTimeText.setText("");
			} else if (items.get(i).getCreateDate().indexOf("T") != -1) {
				viewHolder.createTimeText.setText(items.get(i).getCreateDate()
						.substring(0, items.get(i).getCreateDate().indexOf("T")));

			} else {
				viewHolder.createTimeText.setText("");

			}
			// A word count of 120, for example, is shown as "(共120字)".
			viewHolder.wordCountText.setText("(共" + items.get(i).getWordCount()
					+ "字)");
			viewHolder.priceText.setText("¥" + items.get(i).getCost());
			// getLanguage() must not return null.
			if (items.get(i).getLanguage().equals("2")) {
				viewHolder.languageText.setText("英译汉");
			} else {
				viewHolder.languageText.setText("汉译英");
			}

			final String imgUrl = items.get(i).getImgUrl();
			// The empty-string test comes first and is null-safe, so a null imgUrl also reaches
			// the else branch. Clearing there stops a recycled row from keeping the previous row's
			// image.
			if (!"".equals(imgUrl) && imgUrl != null) {
				com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide.with(
						getActivity()).load(
						"http://www.dictapp.example/Editor/UploadFiles/TranslationOrder/"
								+ imgUrl);
				requestBuilder.placeholder(R.drawable.loading);
				requestBuilder.into(viewHolder.fanyiImage);
			} else {
				com.bumptech.glide.Glide.clear(viewHolder.fanyiImage);
			}
			// imgUrl is captured per bind, so the viewer opens this row's image under the upload
			// folder path.
			viewHolder.fanyiImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),

					ImageShower.class);
					intent.putExtra("url",

					"http://www.dictapp.example/Editor/UploadFiles/TranslationOrder/"
							+ imgUrl);
					startActivity(intent);

				}
			});
			orderId = items.get(i).getId();

			System.out.println("订单初始" + orderId);
			// Uses the adapter's context, which is the Activity passed in initList.
			viewHolder.contactImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCallDialog(context);

				}
			});
			// i is final and captured, so each button opens the order for the row it was bound to,
			// not the last row bound.
			viewHolder.viewImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();

					// id是我设定的接受者的对象名称
					bundle.putString("id", items.get(i).getId());
					System.out.println("点击按钮" + items.get(i).getId());
					// 传递进Fanyixiangqing页
					openActivity(FanyixiangqingActivity.class, bundle);

				}
			});

			return convertView;
		}

		/**
		 * 订单信息展示界面，声明可用的变量
		 * 
		 */
		class ViewHolder {
			private ImageView contactImage;
			private ImageView fanyiImage;
			private ImageView viewImage;
			private TextView languageText;
			private TextView createTimeText;
			private TextView finishTimeText;
			private TextView wordCountText;
			private TextView priceText;
		}
	}

}
