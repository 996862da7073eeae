/*
 * Loads the user's feedback entries requested with isReply=1 and shows each one as a voice-message
 * row whose bar grows with the entry's duration. onCreateView builds the query URL from the stored
 * user id and rcode and hands it to loadHistory. On a success status, loadHistory parses the data
 * array, creates a fresh adapter and sets an item click listener that opens the detail activity
 * for replied entries. Tapping a row's bar plays its audio through the single MMediaPlayer
 * instance kept in player.
 */
package com.soldedor.fm086.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.R;
import com.soldedor.fm086.YijianfankuiDetalActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Yijianfankui;
import com.soldedor.fm086.utils.DisplayUtils;
import com.soldedor.fm086.utils.MMediaPlayer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import com.lidroid.xutils.HttpUtils;

import java.util.List;

/**
 * 历史回复
 */
public class YijianfankuiHistoryFragment1 extends Fragment {
	private ListView listView;
	private List<Yijianfankui> feedbacks;
	private FeedbackAdapter adapter;
	private MMediaPlayer player;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yijianfankuihistory, container, false);
		// The same player instance is passed to every PlayListAudio call from this fragment's
		// rows.
		player = MMediaPlayer.getInstace();
		listView = (ListView) view.findViewById(R.id.yijianlist);
		// All parameters travel in the query string even though the request is a POST; pageSize
		// 20000 asks for up to that many entries in one page.
		String url = "https://www.dictapp.example/App/FeedbackHistory?" + "compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&pageSize=20000&isReply=" + 1;
		loadHistory(url);
		return view;
	}

	private void loadHistory(String url) {
		System.out.println(url);
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.setCancelable(true); // ****设置可取消****
		progressDialog.show();
		HttpUtils request = new HttpUtils();
		// No RequestParams object is sent; everything is already in the URL.
		request.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				System.out.println(responseInfo.result);
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				// A null body is skipped, leaving the list without an adapter.
				if (responseInfo.result != null) {
					String status = JSON.parseObject(responseInfo.result).getString("status");

					if (status.equals("success")) {

						String data = JSON.parseObject(responseInfo.result).getString("data");

						// The adapter and click listener exist only after a successful load, so
						// until then the list shows nothing.
						feedbacks = parseFeedbacks(data);
						adapter = new FeedbackAdapter(feedbacks, getActivity());
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								System.out.println(feedbacks.get(position).getFeedBackID());
								// Only entries with isReply 1 open the detail screen. The id is
								// handed over through a static field on the activity, so it must
								// be set before startActivity.
								if (feedbacks.get(position).getIsReply() == 1) {
									Intent intent = new Intent(getActivity(), YijianfankuiDetalActivity.class);
									YijianfankuiDetalActivity.feedbackId = feedbacks.get(position).getFeedBackID();
									startActivity(intent);
								}
							}
						});
					}
				}

			}

		});
	}

	/**
	 * Grows the bar by a whole-pixel step per unit of duration from a 60dp minimum, capped at half
	 * the screen width minus 10dp. With a 1080px screen at 3x density: min 180, padding 30, step
	 * (540-180-30)/60 = 5 after integer division. Duration 20 gives 280; duration 70 gives 530,
	 * above the 510 cap, so 510.
	 */
	private int calcBarWidth(int duration) {
		int width = DisplayUtils.getScreenWidthPixels(getActivity());
		int min = DisplayUtils.dp2px(getActivity(), 60);
		int padding = DisplayUtils.dp2px(getActivity(), 10);
		return min + (width / 2 - min - padding) / 60 * duration > (width / 2 - padding) ? width / 2 - padding : min + (width / 2 - min - padding) / 60 * duration;

	}

	/**
	 * Static and stateless: round-trips the array text, then binds each element to a Yijianfankui.
	 */
	public static List<Yijianfankui> parseFeedbacks(String jsonData) {
		String new_json = JSON.parseArray(jsonData).toJSONString();

		return JSON.parseArray(new_json, Yijianfankui.class);

	}

	class FeedbackAdapter extends BaseAdapter {
		private List<Yijianfankui> feedbacks;
		private LayoutInflater inflater;

		public FeedbackAdapter(List<Yijianfankui> feedbacks, Context context) {
			this.feedbacks = feedbacks;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// An adapter built with a null list reports zero rows.
			return feedbacks == null ? 0 : feedbacks.size();
		}

		@Override
		public Object getItem(int position) {
			return feedbacks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, but the child views are looked up again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.yijianfankui_history_yuyin_item, null);
			}
			TextView time = (TextView) convertView.findViewById(R.id.time);
			final ImageView audioButton = (ImageView) convertView.findViewById(R.id.yuyin);
			ImageView bgImageView = (ImageView) convertView.findViewById(R.id.yu_bg);
			time.setText(feedbacks.get(position).getFeedBackTime());
			// Changes the existing layout params in place; the new width takes effect on the next
			// layout pass.
			bgImageView.getLayoutParams().width = calcBarWidth(feedbacks.get(position).getDuration());
			bgImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Passes the row's button, position, audio path and the adapter, so the player
					// can update the row it is playing.
					MMediaPlayer.PlayListAudio(audioButton, position, player, feedbacks.get(position).getAudioPath(), getActivity(), adapter);
				}
			});
			return convertView;
		}

	}
}
