/*
 * Lists word-help questions fetched in one POST to WordsForHelpList, shown through a
 * WordHelpAdapter built over the shared items list. onCreateView attaches the adapter and then
 * calls loadData. loadData's callback replaces items with the response's data array parsed as
 * WordHelpListItem, then notifies the adapter. The request sends compid and rcode from
 * BaseApplication with pageIndex 1, pageSize 10000 and isPerfect 0, so everything arrives as a
 * single page.
 */
package com.soldedor.fm086.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.WordHelpListItem;
import com.soldedor.fm086.ui.WordHelpAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 
 * 问词 提问
 *
 */
public class WordHelpListFragment2 extends Fragment {
	
	private ListView listView;
	private WordHelpAdapter adapter;
	/**
	 * Passed by reference to WordHelpAdapter; loadData changes it in place and then notifies.
	 */
	private ArrayList<WordHelpListItem> items = new ArrayList<WordHelpListItem>();

	/**
	 * 获取数据
	 */
	private void loadData() {
		HttpUtils requester = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("pageIndex", "1");
		params.addBodyParameter("pageSize", "10000");
		params.addBodyParameter("isPerfect", "0");
		requester.send(HttpRequest.HttpMethod.POST, "https://www.termdict.example/App/WordsForHelpList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Attached on failure too, so the nodata view shows when nothing loaded.
				listView.setEmptyView(emptyView);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					System.out.println(response.result);
					JSONArray array = JSON.parseObject(response.result).getJSONArray("data");
					// Without a data array the previous items stay in place.
					if (null != array) {
						items.clear();
						items.addAll(JSON.parseArray(array.toJSONString(), WordHelpListItem.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				} finally {
					// Runs after a parse error as well, so the list redraws after every successful
					// response.
					adapter.notifyDataSetChanged();
				}
				// The empty view is attached only after a response, so the nodata view stays
				// hidden while the request runs.
				listView.setEmptyView(emptyView);
			}
		});
	}

	/**
	 * Found in onCreateView before loadData starts the request.
	 */
	View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_word_help_list, container, false);
		listView = (ListView) view.findViewById(R.id.lv_WordHelpList);
		adapter = new WordHelpAdapter(getActivity(), items, 0);
		listView.setAdapter(adapter);
		emptyView = view.findViewById(R.id.nodata);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		loadData();
		return view;
	}

}
