/*
 * Shows a paged list of integral records for the signed-in user, filtered by the "type" extra the
 * activity is started with. onCreate binds views, wires the adapter and the pull-to-refresh
 * listener, then loads page 1. Each pull sets pageIndex and the refreshing flag before calling
 * loadIntegralList, whose callback either replaces or extends dataList. The adapter holds the same
 * list object as the activity, so notifyDataSetChanged is enough to show new rows. The list's pull
 * modes track whether the server may hold more pages.
 */
package com.soldedor.fm086;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.IntegralList;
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

public class JiFenGuanLiDetialActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private String type;
    private TextView titleView;
    private ImageView backButton;

    private IntegralAdapter adapter;

    /**
     * Shared with IntegralAdapter by reference. It is only ever cleared and appended to, never
     * replaced, so the adapter always sees the current rows.
     */
    private List<IntegralList.DataBean> dataList = new ArrayList<>();

    private IntegralList integralResult;

    /**
     * 1-based page number sent to the server. Pull-down resets it to 1, pull-up increments it, and
     * a failed request recomputes it from the rows shown.
     */
    private int pageIndex = 1;
    private int pageSize = 8;
    /**
     * True for a pull-down, so the next successful response replaces the rows instead of appending
     * to them.
     */
    private boolean refreshing;

    /**
     * Posts the current type, user credentials and paging values. The result arrives
     * asynchronously on the callbacks, so pageIndex and refreshing must be set before this is
     * called.
     */
    private void loadIntegralList() {
        HttpUtils requester = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", type);
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("pageIndex", "" + pageIndex);
        params.addBodyParameter("pageSize", "" + pageSize);
        requester.send(HttpRequest.HttpMethod.POST,
                "https://www.dictapp.example/App/IntegralList",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(JiFenGuanLiDetialActivity.this, "无法连接服务器，请重试...", Toast.LENGTH_LONG).show();
                        // back to the last page the list shows: 8 rows are page 1, 11 rows page 2
                        pageIndex = Math.max(1, (dataList.size() + pageSize - 1) / pageSize);
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        System.out.println("@@@@@@@@@@@@@@情求成功" + stringResponseInfo.result);
                        if (null != stringResponseInfo.result) {
                            integralResult = JSON.parseObject(stringResponseInfo.result, IntegralList.class);
                            // A response without data leaves both the rows and the pull mode
                            // unchanged.
                            if (integralResult.getData() != null) {
                                List<IntegralList.DataBean> page = integralResult.getData();
                                // The list is cleared only here, after data has arrived, so a
                                // failed refresh keeps the old rows visible.
                                if (refreshing) dataList.clear();
                                dataList.addAll(page);
                                adapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                // A short page means the last page was reached. With pageSize 8, a
                                // page of 5 rows turns off pull-up, while a full page of 8 keeps
                                // both directions so the next page can be requested.
                                if (page.size() < pageSize) {
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    listView.onRefreshComplete();
                                } else {
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                        } else {
                            Toast.makeText(JiFenGuanLiDetialActivity.this, "无法连接服务器，请重试...", Toast.LENGTH_LONG).show();

                        }
                        // This runs on every success path, so the pull indicator always stops,
                        // even when the response has no data.
                        listView.onRefreshComplete();
                    }
                }
        );
    }

    @Override
    protected void initViews() {
        titleView.setText("积分管理");
        adapter = new IntegralAdapter(dataList);
        listView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JiFenGuanLiDetialActivity.this.finish();
            }
        });
        // Both directions start enabled; onSuccess narrows this to pull-down only once a short
        // page arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 and marks the response so that it replaces the
                // rows.
                pageIndex = 1;
                refreshing = true;
                loadIntegralList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                pageIndex = pageIndex + 1;
                loadIntegralList();
            }
        });
    }

    protected void bindViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_jifen);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back_button);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_fen_guan_li_detial);
        // Requires the launching intent to carry extras with a "type" string, which is sent with
        // every request.
        type = getIntent().getExtras().getString("type");
        // Logs only whether the rcode is present, masking its value.
        System.out.println("@@@@@@@@@@@@@@BaseApplication.UserRcode" + (BaseApplication.userRcode == null ? "null" : "***"));
        System.out.println("@@@@@@@@@@@@@@BaseApplication.UserId" + BaseApplication.userId);
        // bindViews must run before initViews, which uses the views it finds. Both must run before
        // the first load, so the callback has an adapter and a list to update.
        bindViews();
        initViews();
        loadIntegralList();
    }

    class ViewHolder {
        private TextView tv_fenshu;
        private TextView tv_time;
    }

    /**
     * Renders each record as its score and its add time, reading the list it was given on every
     * call.
     */
    class IntegralAdapter extends BaseAdapter {

        private List<IntegralList.DataBean> dataList;

        public IntegralAdapter(List<IntegralList.DataBean> list) {
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses inflated rows through the ViewHolder tag, so findViewById runs only once per
            // row view.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(JiFenGuanLiDetialActivity.this).inflate(R.layout.adapter_ji_fen_guan_li, parent, false);
                holder = new ViewHolder();
                holder.tv_fenshu = (TextView) convertView.findViewById(R.id.tv_fenshu);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_fenshu.setText(dataList.get(position).getScored() + "");
            String time = "";
            if (dataList.get(position).getAddTime() != null) {
                // Expects the form date, then T, then time with a fraction, so
                // "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd HH:mm:ss". The value must contain
                // a T; a time part without a fraction is kept whole.
                String[] timeStr = dataList.get(position).getAddTime().split("T");
                String[] timeStr2 = timeStr[1].split("\\.");
                time = timeStr[0] + " " + timeStr2[0];
                holder.tv_time.setText(time);
            }
            return convertView;
        }
    }

}
