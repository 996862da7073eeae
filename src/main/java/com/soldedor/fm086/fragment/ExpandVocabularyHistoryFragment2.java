/*
 * Lists the user's expanded-dictionary records from ExpandedDictionaryLog with audit "2". It
 * fetches every record on page 1 in one request, and tapping an entry opens
 * TranslateDetailActivity2. onCreateView binds an adapter to the histories list and starts
 * loading. The callback replaces that list's contents and refreshes the adapter, and the empty
 * view is attached only once a response arrives.
 */
package com.soldedor.fm086.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TranslateDetailActivity2;
import com.soldedor.fm086.ui.ExpandVocabularyAdapter;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.ExpandVocabularyHistoryBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import com.lidroid.xutils.HttpUtils;

public class ExpandVocabularyHistoryFragment2 extends Fragment {

    LinearLayout emptyView;
    private ListView listView;
    private ExpandVocabularyAdapter adapter;
    /**
     * The adapter shows this same instance, so clearing and refilling it is enough to change the
     * rows.
     */
    private ArrayList<ExpandVocabularyHistoryBean> histories = new ArrayList<ExpandVocabularyHistoryBean>();

    private void loadHistory() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("compid", BaseApplication.userId + "");
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        // audit "2" is what separates this request from the sibling fragments, which send "0" and
        // "1".
        params.addBodyParameter("audit", 2 + "");
        params.addBodyParameter("pageIndex", 1 + "");
        // A page size of 10000 on page 1 makes one request return up to 10000 records, so this
        // list is never paged.
        params.addBodyParameter("pageSize", 10000 + "");

        HttpUtils request = new HttpUtils();
        request.send(HttpRequest.HttpMethod.POST,
                "https://www.wordbook.example/App/ExpandedDictionaryLog",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // getActivity() is null once the fragment is detached. The early return
                        // keeps a late response from showing a toast or touching views.
                        if (getActivity() == null) return;
                        System.out.println(responseInfo.result);
                        try {
                            // A response without a data array leaves the current rows untouched.
                            JSONArray array = JSONArray.parseObject(responseInfo.result).getJSONArray("data");
                            if (array != null) {
                                // Clearing before adding replaces the rows, so a second load does
                                // not duplicate them.
                                histories.clear();
                                histories.addAll(JSONArray.parseArray(array.toJSONString(), ExpandVocabularyHistoryBean.class));
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                        } finally {
                            adapter.notifyDataSetChanged();
                        }
                        listView.setEmptyView(emptyView);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        listView.setEmptyView(emptyView);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kuochongciku_history, container, false);
        emptyView = (LinearLayout) rootView.findViewById(R.id.nodata);
        listView = (ListView) rootView.findViewById(R.id.lv_word_history);
        adapter = new ExpandVocabularyAdapter(getActivity(), histories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), TranslateDetailActivity2.class);
                // position indexes directly into histories. The kuochongciku flag is an extra that
                // the sibling fragment's item click does not send.
                intent.putExtra("id", histories.get(position).getId());
                intent.putExtra("isEnglish", true);
                intent.putExtra("kuochongciku", true);
                startActivity(intent);
            }
        });
        // The load starts after the adapter is attached, so the callback always has an adapter to
        // notify.
        loadHistory();
        return rootView;
    }
}
