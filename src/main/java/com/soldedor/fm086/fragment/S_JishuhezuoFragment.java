/*
 * Shows a paged list of cooperation entries fetched as JSON over HTTP GET, with pull-up paging and
 * a reload triggered by broadcast. onCreateView wires up the pull-to-refresh list, the adapter and
 * a receiver for InformationActivity.techCooperationAction, and loads page 1 only when
 * InformationActivity.fragmentChanged is set. loadList replaces the shared items list with page 1.
 * Each pull up advances pageIndex, and loadMoreList appends that page to the same list; the
 * adapter reads this list directly, so notifyDataSetChanged is enough to redraw it. A page with
 * fewer than 20 entries turns pulling off, and every URL carries compid and rcode only when
 * BaseApplication.loggedIn is true.
 */
package com.soldedor.fm086.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.JishuhezuoActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Jishuhezuo;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class S_JishuhezuoFragment extends Fragment {
    private PullToRefreshListView listView;
    private JishuAdapter adapter;
    private TextView tipText;
    private LinearLayout tipLayout;
    /**
     * Page number sent as pageIndex; a full load resets it to 1, and each pull up advances it by
     * one.
     */
    private int pageIndex = 1;
    /**
     * Number of entries in the most recently appended page; fewer than 20 means the server has no
     * further page.
     */
    private int newItemCount;
    /**
     * Size of items after a full load, compared against the page size of 20.
     */
    private int itemCount;
    /**
     * Shared with JishuAdapter by reference, so changing it and then calling notifyDataSetChanged
     * redraws the list.
     */
    private List<Jishuhezuo> items = new ArrayList<Jishuhezuo>();
    /**
     * Scratch list holding one appended page; it is cleared before each parse.
     */
    private List<Jishuhezuo> newItems = new ArrayList<Jishuhezuo>();


    //刷新控件
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        // Pull down loads nothing; every setMode call here uses PULL_FROM_END or DISABLED, so this
        // end is never offered.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            System.out.println("aaaa");

        }

        // Moves to the next page before building the URL, so with pageIndex at 1 this asks for
        // page 2; a failed request steps it back in loadMoreList.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            System.out.println("bbbb");
            pageIndex += 1;
            String url = "";
            if (BaseApplication.loggedIn) {
                // Logged-in requests add compid and rcode from BaseApplication; both branches pass
                // the shared keyword through encodeParam.
                url = "https://www.coop-portal.example/App/Cooperation?pageIndex=" + pageIndex + "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword);
            } else {
                url = "https://www.coop-portal.example/App/Cooperation?pageIndex=" + pageIndex + "&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword);
            }
            loadMoreList(url);

        }
    };
    /**
     * Reloads from page 1 with the current keyword whenever the techCooperationAction broadcast
     * arrives, replacing the entries shown.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageIndex = 1;
            String url = "";
            if (BaseApplication.loggedIn) {
                url = "https://www.coop-portal.example/App/Cooperation?pageIndex=" + pageIndex + "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword);
            } else {
                url = "https://www.coop-portal.example/App/Cooperation?pageIndex=" + pageIndex + "&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword);
            }
            loadList(url);
        }
    };


    //加载列表
    private void loadList(String url) {
        System.out.println(url);
        // Turns pulling up back on, since an earlier short page may have left the list DISABLED;
        // the callbacks switch it off again if this page is short too.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 实例化一个对话框
        final ProgressDialog progressDialog = new ProgressDialog(
                getActivity());
        progressDialog.setMessage("正在加载...");
        // The user can cancel the dialog, which is why the callbacks check isShowing before
        // dismissing it.
        progressDialog.setCancelable(true);
        progressDialog.show();

        HttpUtils httpRequester = new HttpUtils();
        httpRequester.send(HttpRequest.HttpMethod.GET, url,

                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Callbacks can arrive after the fragment has left its activity; returning
                        // early avoids building a Toast with no context.
                        if (getActivity() == null) return;
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (responseInfo.result != null) {
                            // totalCount alone picks the branch; the data array is read only when
                            // the count is positive.
                            int totalCount = JSON.parseObject(responseInfo.result).getIntValue("totalCount");

                            if (totalCount > 0) {
                                String data = JSON.parseObject(responseInfo.result).getString("data");
                                items.clear();
                                items.addAll(parseCoopList(data));
                                itemCount = items.size();
                                // The adapter is attached here, not in onCreateView, so the list
                                // first gets it on a non-empty result.
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                // A first page with fewer than 20 entries, for example 7, is the
                                // whole result, so pulling up is turned off.
                                if (itemCount < 20) {
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                tipLayout.setVisibility(View.GONE);
                            } else {
                                // An empty result clears the previous entries and shows the tip
                                // layout with the keyword that found nothing.
                                items.clear();
                                itemCount = items.size();
                                adapter.notifyDataSetChanged();
                                if (itemCount < 20) {
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText(InformationActivity.keyword);
                            }
                        } else {
                            // A null body shows the tip with the keyword but keeps the entries
                            // already listed.
                            tipLayout.setVisibility(View.VISIBLE);
                            tipText.setText(InformationActivity.keyword);
                        }
                    }
                });
    }

    //加载更多
    private void loadMoreList(String url) {
        System.out.println(url);
        // Keeps the end pull enabled while the request runs.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        HttpUtils httpRequester = new HttpUtils();
        httpRequester.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                        // 结束上拉加载状态，页码退回，以便再次上拉时重新请求这一页
                        listView.onRefreshComplete();
                        pageIndex--;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (responseInfo.result != null) {
                            int totalCount = JSON.parseObject(responseInfo.result).getIntValue("totalCount");

                            if (totalCount > 0) {
                                String data = JSON.parseObject(responseInfo.result).getString("data");
                                newItems.clear();

                                // The page is parsed into newItems first, so its own size, not the
                                // running total, decides whether more pages exist.
                                newItems.addAll(parseCoopList(data));

                                newItemCount = newItems.size();

                                // Appended to the list the adapter reads, so earlier pages stay
                                // visible.
                                items.addAll(newItems);

                                adapter.notifyDataSetChanged();

                                // Ends the pull-up spinner before the mode may be switched to
                                // DISABLED.
                                listView.onRefreshComplete();

                                // Example: pages of 20, 20 and then 12 entries leave 52 in items,
                                // and the third page turns pulling off.
                                if (newItemCount < 20) {
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                            } else {
                                // A totalCount of 0 on a later page appends nothing; newItemCount
                                // becomes 0, which is below 20, so pulling is disabled.
                                newItems.clear();

                                newItemCount = newItems.size();

                                items.addAll(newItems);

                                adapter.notifyDataSetChanged();

                                listView.onRefreshComplete();

                                if (newItemCount < 20) {
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                            }
                        }
                    }
                });
    }

    //刷新控件各种Label
    private void configureLabels() {
        // The first proxy sets the pull-down labels and the second sets the pull-up labels.
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 下拉刷新
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 上拉刷新
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

    }


    /**
     * 工具方法
     */
    public static List<Jishuhezuo> parseCoopList(String jsonString) {
        // Parses the data string as an array, writes it back to JSON text, and maps each element
        // to a Jishuhezuo by matching property names.
        return JSON.parseArray(JSON.parseArray(jsonString).toJSONString(),
                Jishuhezuo.class);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateView, so the receiver is released when
        // the fragment is destroyed.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_informationlist, container, false);
        tipText = (TextView) view.findViewById(R.id.tishiText);
        tipLayout = (LinearLayout) view.findViewById(R.id.tishiLayout);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Starts with only pull-up paging enabled.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        // The adapter wraps the fragment's own items list, not a copy.
        adapter = new JishuAdapter(items, getActivity());
        configureLabels();
        IntentFilter filter = new IntentFilter(InformationActivity.techCooperationAction);
        // Lets InformationActivity trigger a reload by broadcasting techCooperationAction.
        getActivity().registerReceiver(refreshReceiver, filter);
        pageIndex = 1;
        // Loads only when the flag is set and then clears it, so recreating the view without a
        // change sends no request and items keeps what was loaded before.
        if (InformationActivity.fragmentChanged) {
            String url = "";
            if (BaseApplication.loggedIn) {
                url = "https://www.coop-portal.example/App/Cooperation?pageIndex=" + pageIndex + "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword);
            } else {
                url = "https://www.coop-portal.example/App/Cooperation?pageIndex=" + pageIndex + "&pageSize=20&srcVal=ANDROID&keyword=" + S_ZhuanlichaxunFragment.encodeParam(InformationActivity.keyword);
            }
            loadList(url);
            InformationActivity.fragmentChanged = false;
        }
        //点击条目
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), JishuhezuoActivity.class);
                // position counts the list's header row, so position 1 maps to items index 0.
                intent.putExtra("id", items.get(position - 1).getCoopID());
                startActivity(intent);
            }

        });


        return view;
    }

    //适配器
    class JishuAdapter extends BaseAdapter {

        /**
         * The same list object as the fragment's items field.
         */
        private List<Jishuhezuo> items;
        private LayoutInflater inflater;

        public JishuAdapter(List<Jishuhezuo> items, Context context) {
            super();
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the ListView shows no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; entries get no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, but its TextViews are looked up again on
            // every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_informationlist_item2, null);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.title);
            TextView timeText = (TextView) convertView.findViewById(R.id.time);
            TextView biaoshi = (TextView) convertView.findViewById(R.id.biaoshi);
            titleText.setText(items.get(position).getTitle());
            // The type name is wrapped in square brackets, so a type named Patent shows as
            // [Patent].
            biaoshi.setText("[" + items.get(position).getTpName() + "]");
            timeText.setText(items.get(position).getAddTime());
            return convertView;
        }

    }
}
