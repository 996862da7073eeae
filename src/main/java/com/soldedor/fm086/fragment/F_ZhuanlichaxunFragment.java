/*
 * Shows the user's saved patent-query favorites fetched from a server and lets them tick entries
 * to delete, or clear them all. onCreate builds the adapter over the articles list. Each onResume
 * starts LoadArticlesTask, which refills that list from JSON and rebuilds checkedStates.
 * Broadcasts from the host activity switch edit mode on and off. The delete and clear buttons
 * start DeleteSelectedTask and ClearAllTask. articles and checkedStates must stay index-aligned
 * and of equal length, because getView and the delete button both read them by position.
 */
package com.soldedor.fm086.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.FavoritesActivity;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.NewFavoritesActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.ZhuanlichaxunActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Ziliaoku;

import java.util.ArrayList;
import java.util.List;

/**
 * 专利查询收藏
 * 
 */
public class F_ZhuanlichaxunFragment extends Fragment {

	private ArticleListAdapter adapter;
	private ListView listView;
	private ImageView clearButton, deleteButton;
	private TextView emptyHintText;
	private LinearLayout emptyHintLayout;
	private CheckBox itemCheckBox;
	private RelativeLayout bottomLayout;
	private View rootView;
	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced; the adapter only redraws after notifyDataSetChanged.
	 */
	private List<Ziliaoku> articles = new ArrayList<Ziliaoku>();
	/**
	 * pageIndex stays 1, and the request also sends pageSize=20000, so a single request loads the
	 * whole list.
	 */
	private int pageIndex = 1;
	/**
	 * Holds one flag per entry of articles at the same index. LoadArticlesTask rebuilds it as all
	 * false after each load.
	 */
	private List<Boolean> checkedStates = new ArrayList<Boolean>();
	private List<Integer> checkedIds = new ArrayList<Integer>();
	/**
	 * Built as "id," for each checked row. For example, checked ids 5 and 9 give "5,9,", and the
	 * trailing comma is cut before the request is sent.
	 */
	private String selectedIds = "";
	/**
	 * Static, so its value is shared by every instance of this class; getView reads it to show or
	 * hide the row checkboxes.
	 */
	public static boolean editMode = false;

	/**
	 * The data text is parsed as a JSON array, serialized again, then bound to Ziliaoku objects by
	 * fastjson, so data must be JSON array text.
	 */
	public static List<Ziliaoku> parseArticles(String data) {
		return JSON.parseArray(JSON.parseArray(data).toJSONString(),
				Ziliaoku.class);
	}

	public F_ZhuanlichaxunFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.databankfragment1, container,
				false);
		bottomLayout = (RelativeLayout) rootView
				.findViewById(R.id.bottomLayout);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		clearButton = (ImageView) rootView.findViewById(R.id.qingkong);
		deleteButton = (ImageView) rootView.findViewById(R.id.shanchu);
		emptyHintLayout = (LinearLayout) rootView.findViewById(R.id.tishizanwu);
		emptyHintText = (TextView) rootView.findViewById(R.id.tishiText);
		emptyHintText.setText("专利查询");

		// Both receivers are registered on the activity every time the view is created and are
		// unregistered in onDestroy.
		IntentFilter enterFilter = new IntentFilter(
				FavoritesActivity.patentQueryAction);
		getActivity().registerReceiver(enterEditReceiver, enterFilter);
		IntentFilter exitFilter = new IntentFilter(
				FavoritesActivity.cancelPatentQueryAction);
		getActivity().registerReceiver(exitEditReceiver, exitFilter);

		// Gives press feedback only: grey on down, transparent on up. Returning false in every
		// case lets the click listener still receive the click.
		clearButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					clearButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					clearButton.setBackgroundColor(Color.parseColor("#00000000"));
				} else {
					return false;
				}
				return false;
			}
		});
		deleteButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					deleteButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					deleteButton.setBackgroundColor(Color.parseColor("#00000000"));
				} else {
					return false;
				}
				return false;
			}
		});
		// Clearing needs confirmation first; only the positive button starts ClearAllTask, with
		// the same category 102 that the list request uses.
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage("确定要清空专利查询吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ClearAllTask().execute(new String[] { "https://www.dictionary.example/App/MaterialClear?compid="
								+ BaseApplication.userId + "&rcode="
								+ BaseApplication.userRcode + "&category=102" });
					}
				}).setNegativeButton("取消", null).create();
				builder.show();
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing on an empty list. Example: checkedStates [true, false, true] with
				// ids 5, 7, 9 gives selectedIds "5,9," and the request sends idList=5,9.
				if (articles.size() > 0) {
					selectedIds = "";
					for (int i = 0; i < checkedStates.size(); i++) {
						if (checkedStates.get(i) == true) {
							selectedIds = selectedIds + articles.get(i).getId()
									+ ",";
						}
					}
					// When no box is ticked, selectedIds stays empty and a toast asks for a
					// selection instead of sending a request.
					if (selectedIds != null && !selectedIds.equals("")) {
						new DeleteSelectedTask()
								.execute(new String[] { "https://www.dictionary.example/App/MaterialDele?compid="
										+ BaseApplication.userId + "&rcode="
										+ BaseApplication.userRcode + "&idList="
										+ selectedIds.substring(0, selectedIds.length() - 1)});
					} else {
						Toast.makeText(getActivity(), "请选中要删除的内容...", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
		return rootView;
	}

	/**
	 * The adapter is built here, before onCreateView, with getActivity() as its context and a
	 * reference to the articles list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 创建适配器
		adapter = new ArticleListAdapter(articles, getActivity());
		super.onCreate(savedInstanceState);
	}

	/**
	 * 
	 * 数据适配器，继承自BaseAdapter
	 */
	class ArticleListAdapter extends BaseAdapter {

		private List<Ziliaoku> articles;
		private LayoutInflater inflater;

		public ArticleListAdapter(List<Ziliaoku> articles, Context context) {
			this.articles = articles;
			this.inflater = LayoutInflater.from(context);

		}

		// 获取条目总数
		@Override
		public int getCount() {
			if (articles == null) {
				return 0;
			}
			return articles.size();
		}

		// 获取条目对象
		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		// 获取条目id
		@Override
		public long getItemId(int position) {
			// Item ids are list positions; the server-side ids live in the Ziliaoku objects.
			return position;
		}

		// 返回视图
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 可复用的视图
			View view = convertView;

			// Rows are recycled, so a view is only inflated when convertView is null. Every row
			// property is therefore set again below, including checked state and visibility.
			if (view == null) {
				view = inflater
						.inflate(R.layout.fragment_ziliaoku_item, null);
			}
			itemCheckBox = (CheckBox) view.findViewById(R.id.imageView1);
			// The tick comes from checkedStates rather than the view, since a recycled row may
			// still show another position's tick.
			itemCheckBox.setChecked(checkedStates.get(position));
			TextView textView = (TextView) view.findViewById(R.id.title);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 根据传入的参数设定条目控件的内容
			if (editMode == true) {
				itemCheckBox.setVisibility(View.VISIBLE);
			} else {
				itemCheckBox.setVisibility(View.GONE);
			}
			// A new listener is set on each bind so the captured position matches the row now
			// shown; it writes the tick back into checkedStates, which the delete button reads.
			itemCheckBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((CheckBox)v).isChecked()) {
						checkedStates.set(position, true);
					}else {
						checkedStates.set(position, false);
					}
				}
			});
			String articleTitle = articles.get(position).getArticleTitle();
			textView.setText(articles.get(position).getArticleTitle());
			return view;
		}
	}

	// 进入编辑状态的广播接收器
	BroadcastReceiver enterEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Edit mode starts only when there are items. Otherwise the host's edit button text is
			// reset and a toast says there is nothing to edit.
			if (articles.size() > 0) {
				editMode = true;
				FavoritesActivity.editButton.setText("取消");
				bottomLayout.setVisibility(View.VISIBLE);
				// Redrawing makes getView show the checkboxes now that editMode is true.
				adapter.notifyDataSetChanged();
			} else {
				editMode = false;
				FavoritesActivity.editButton.setText("编辑");
				Toast.makeText(getActivity(), "暂无收藏，无法编辑...", Toast.LENGTH_SHORT).show();
			}
		}
	};
	// 退出编辑状态的广播接收器
	BroadcastReceiver exitEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 恢复状态
			FavoritesActivity.editButton.setText("编辑");
			// Hides the bottom bar and redraws so the checkboxes become GONE; the flags in
			// checkedStates are left as they are.
			editMode = false;
			bottomLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onDestroy() {
		// Matches the two registrations made in onCreateView.
		getActivity().unregisterReceiver(enterEditReceiver);
		getActivity().unregisterReceiver(exitEditReceiver);
		super.onDestroy();
	}

	/**
	 * The list is fetched every time the fragment resumes, so it reflects server state after
	 * returning from another screen.
	 */
	@Override
	public void onResume() {
		// 开始异步载入收藏列表
		new LoadArticlesTask()
				.execute(new String[] { "https://www.dictionary.example/App/MaterialList?compid="
						+ BaseApplication.userId
						+ "&rcode="
						+ BaseApplication.userRcode
						+ "&category=102&pageSize=20000&pageIndex="
						+ pageIndex });
		super.onResume();
	}

	/**
	 * 载入数据表
	 */
	class LoadArticlesTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			// Runs off the main thread; a null result is treated in onPostExecute as an empty
			// list.
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The task can finish after the fragment has left its activity; with no activity, all
			// UI work is skipped.
			if (getActivity() == null) return;
			if (result != null) {
				int totalCount = JSON.parseObject(
						result).getIntValue("totalCount");
				String msg = JSON.parseObject(result)
						.getString("Msg");
				// Only a positive totalCount fills the list. The adapter and the click listener
				// are set again on every successful load.
				if (totalCount > 0) {
					String data = JSON.parseObject(result)
							.getString("data");
					articles.clear();
					articles.addAll(parseArticles(data));

					listView.setAdapter(adapter);
					listView.setDividerHeight(0);
					// 刷新
					adapter.notifyDataSetChanged();
					// Rebuilt after articles is filled, one false per article, so no tick survives
					// a reload and the indexes match the new list.
					checkedStates.clear();
					for (int i = 0; i < articles.size(); i++) {
						checkedStates.add(false);
					}
					// 设置条目单击事件
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Opening uses getArticleID, while deletion sends getId, so the two
							// calls read different fields of the same entry.
							Intent i = new Intent(getActivity(),
									ZhuanlichaxunActivity.class);
							i.putExtra("id", articles.get(position).getArticleID());
							i.putExtra("articleTitle", articles.get(position).getArticleTitle());
							startActivity(i);
							System.out.println(articles.get(position)
									.getArticleID());
						}
					});
					emptyHintLayout.setVisibility(View.GONE);
				} else {
					// When the server's Msg reports no data, clearPatentQueryAction is broadcast.
					// In every zero-count case the local list is emptied and the empty hint is
					// shown.
					if (msg.equals("暂无数据")) {
						Intent intent = new Intent(NewFavoritesActivity.clearPatentQueryAction);
						getActivity().sendBroadcast(intent);
					}
					articles.clear();
					adapter.notifyDataSetChanged();
					emptyHintLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A failed fetch is shown the same way as an empty list.
				articles.clear();
				adapter.notifyDataSetChanged();
				emptyHintLayout.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	class DeleteSelectedTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println(params[0]);
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() == null) return;
			if (result != null) {
				System.out.println(result);
				// Success is found by a substring search on the raw response. The reload then uses
				// the same request as onResume, which also resets checkedStates.
				if (result.indexOf("status\":\"success") != -1) {
					new LoadArticlesTask()
							.execute(new String[] { "https://www.dictionary.example/App/MaterialList?compid="
									+ BaseApplication.userId + "&rcode="
									+ BaseApplication.userRcode
									+ "&category=102&pageSize=20000&pageIndex="
									+ pageIndex });
				} else {
					// A response without the success marker shows a toast; a null response does
					// nothing.
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

	}

	// 清空专利查询收藏
	class ClearAllTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return InformationActivity.fetchText(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Local state is reset only when Msg equals the exact success text: edit mode off,
			// bottom bar hidden, both lists emptied and the empty hint shown. Any other message
			// leaves everything unchanged.
			if (result != null) {
				System.out.println(result);
				String msg = JSON.parseObject(result)
						.getString("Msg");
				if (msg.equals("删除成功")) {
					bottomLayout.setVisibility(View.GONE);
					FavoritesActivity.editButton.setText("编辑");
					editMode = false;
					articles.clear();
					checkedStates.clear();
					adapter.notifyDataSetChanged();
					emptyHintLayout.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}

	}
}
