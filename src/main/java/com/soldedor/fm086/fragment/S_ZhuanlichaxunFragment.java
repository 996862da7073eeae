/*
 * Shows a paged list of patents for the keyword held in InformationActivity, fetched as JSON over
 * HTTP GET in pages of 20. A fresh load resets to page 1 and replaces the shared items list. It
 * runs when the view is created after a fragment switch, or when the search broadcast arrives.
 * Each pull-up advances pageIndex and appends the next page to that same list. Both paths build
 * the same query, add compid and rcode only when the user is logged in, and turn off pull-up once
 * a page returns fewer than 20 entries. The adapter reads the very list the fragment mutates, so
 * every change is followed by notifyDataSetChanged.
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
import com.soldedor.fm086.R;
import com.soldedor.fm086.ZhuanlichaxunActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Zhuanlichaxun;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 专利查询
 */
@SuppressLint("InflateParams")
public class S_ZhuanlichaxunFragment extends Fragment {

    private int moreItemCount; //返回上拉加载的项目数
    private int pageItemCount; //第一页返回的项目数
    private PullToRefreshListView listView;
    private ZhuanlichaxunAdapter listAdapter;
    private TextView tipText;
    private LinearLayout tipLayout;
    /**
     * Page currently loaded; every fresh load sets it back to 1, and pull-up advances it one step
     * per request.
     */
    private int pageIndex = 1;  //列表页数
    /**
     * This same instance is handed to the adapter, so it is only ever cleared and refilled in
     * place, never reassigned.
     */
    private List<Zhuanlichaxun> items = new ArrayList<>();  //列表所展示的项目集合
    /**
     * Reusable buffer for one pull-up page before its entries are appended to items.
     */
    private List<Zhuanlichaxun> pageItems = new ArrayList<>(); //每页的集合

    //广播接收器，收到搜索广播后按当前关键字重新加载列表
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //新的搜索从第一页开始
            pageIndex = 1;
            // Logged-in users get compid and rcode added to the query; otherwise only page, size,
            // source and keyword are sent.
            if (BaseApplication.loggedIn) {
                loadPatents("https://www.fm086.com/App/PatentList?pageIndex=" + pageIndex +
                        "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode +
                        "&srcVal=ANDROID&keyword=" + encodeParam(InformationActivity.keyword));
            } else {
                loadPatents("https://www.fm086.com/App/PatentList?pageIndex="
                        + pageIndex + "&pageSize=20&srcVal=ANDROID&keyword=" + encodeParam(InformationActivity.keyword));
            }

        }
    };

    //添加上下拉刷新的监听器
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            System.out.println("aaaa");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            System.out.println("bbbb");
            // The page number is advanced before the request; the failure path in loadMorePages
            // steps it back, so a failed pull for page 3 leaves pageIndex at 2 and the next pull
            // asks for page 3 again.
            ++pageIndex;
            if (BaseApplication.loggedIn) {
                loadMorePages("https://www.fm086.com/App/PatentList?pageIndex=" + pageIndex +
                        "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode +
                        "&srcVal=ANDROID&keyword=" + encodeParam(InformationActivity.keyword));
            } else {
                loadMorePages("https://www.fm086.com/App/PatentList?pageIndex="
                        + pageIndex + "&pageSize=20&srcVal=ANDROID&keyword=" + encodeParam(InformationActivity.keyword));
            }
        }
    };

    /**
     * 对URL查询参数值进行编码
     */
    static String encodeParam(String value) {
        // A null keyword stays null, and string concatenation in the callers then writes the text
        // null into the query.
        if (value == null) {
            return null;
        }
        try {
            // Form-encodes the value so spaces and reserved characters cannot split the query
            // string, e.g. a b&c becomes a+b%26c.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset were rejected, the value is sent as given, unencoded.
            return value;
        }
    }

    /**
     * 加载专利
     *
     */
    private void loadPatents(String url) {
        System.out.println(url);
        // Re-enables pull-up in case an earlier short page had switched the list to DISABLED.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //开启加载对话框
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载...");
        // The user may dismiss the dialog, but the request keeps running and its callbacks still
        // update the list.
        progressDialog.setCancelable(true);
        progressDialog.show();

        HttpUtils httpRequester = new HttpUtils();
        httpRequester.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        // Once the fragment is detached getActivity returns null, so the callback
                        // stops before building a Toast.
                        if (getActivity() == null) return;
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        //若开启了Loading对话框就关闭掉
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null body leaves the current items untouched and only shows the tip;
                        // otherwise totalCount decides between filling the list and showing the
                        // empty-result tip.
                        if (response.result != null) {
                            //先判断所返回数据的条数是否大于0,大于0再进行下一步操作，否则直接展示提示信息
                            if (JSON.parseObject(response.result).getIntValue("totalCount")>0) {
                                //解析Json数据
                                String data = JSON.parseObject(response.result).getString("data");
                                //clear  items
                                items.clear();
                                // Clearing and refilling keeps the instance the adapter holds, so
                                // notifyDataSetChanged picks up the new rows.
                                items.addAll(parseItems(data));
                                //获取这一页的项目数
                                pageItemCount = items.size();
                                //设置适配器
                                listView.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();
                                // A full page has exactly 20 entries, so fewer means the last
                                // page: 13 results disable pull-up at once, while 20 leave it on
                                // for page 2.
                                if (pageItemCount < 20) {
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                tipLayout.setVisibility(View.GONE);
                            } else {
                                //没有数据时清空列表
                                items.clear();
                                //获取这一页的项目数
                                pageItemCount = items.size();

                                listAdapter.notifyDataSetChanged();
                                if (pageItemCount < 20) {
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                // With no results the tip area shows the searched keyword in place
                                // of the list.
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText(InformationActivity.keyword); //给出提示语
                            }
                        } else {
                            tipLayout.setVisibility(View.VISIBLE);
                            tipText.setText(InformationActivity.keyword); //给出提示语
                        }
                    }
                });
    }


    //上拉加载更多列表
    private void loadMorePages(String url) {
        System.out.println(url);
        // No progress dialog here, because the pull-up footer already shows the refreshing state
        // until onRefreshComplete is called.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);


        HttpUtils httpRequester = new HttpUtils();
        httpRequester.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                        // 结束上拉加载状态，页码退回，以便再次上拉时重新请求这一页
                        listView.onRefreshComplete();
                        // Undoes the increment made in onPullUpToRefresh so the same page is
                        // requested on the next pull.
                        pageIndex--;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        if (response.result != null) {
                            //解析Json数据
                            if (JSON.parseObject(response.result).getIntValue("totalCount")>0) {
                                //解析Json数据,Object
                                String data = JSON.parseObject(response.result).getString("data");
                                //clear  items
                                pageItems.clear();
                                // The new page is parsed into the buffer first, then appended
                                // after the rows already shown.
                                pageItems.addAll(parseItems(data));
                                //得到返回给的页的项目数
                                moreItemCount = pageItems.size();
                                items.addAll(pageItems);
                                //刷新列表
                                listAdapter.notifyDataSetChanged();
                                listView.onRefreshComplete();

                                // A page of 20 keeps pull-up enabled; if page 3 returns 7 entries
                                // pull-up is disabled, so page 4 is never requested.
                                if (moreItemCount < 20)
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);

                            } else {
                                //没有更多数据
                                pageItems.clear();
                                //得到返回给的页的项目数
                                moreItemCount = pageItems.size();
                                //加入到集合的中
                                items.addAll(pageItems);
                                //刷新列表
                                listAdapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                // An empty page gives moreItemCount 0, so this branch always
                                // disables pull-up.
                                if (moreItemCount < 20)
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);

                            }
                        }
                    }
                });
    }

    /**
     * 为ListView设置加载状态的文本。
     */
    private void setLoadingLabels() {
        // The two flags choose which loading layouts the proxy covers: the header only here, the
        // footer only below.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,
                false);// 得到头部的加载的布局
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);// 得到底部的加载的布局
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    /**
     * 将Json串解析成专利实体
     **/
    public static List<Zhuanlichaxun> parseItems(String itemStr) {

        // The data string is parsed as a JSON array, written back to text and then bound to one
        // Zhuanlichaxun per array element.
        return JSON.parseArray(JSON.parseArray(itemStr).toJSONString(),Zhuanlichaxun.class);
    }

    /**
     * Removes the receiver registered in onCreateView so later search broadcasts no longer reach
     * this fragment.
     */
    @Override
    public void onDestroy() {
        //解除注册的广播
        getActivity().unregisterReceiver(reloadReceiver);
        super.onDestroy();

    }

    /**
     * 主要View的初始化和加载工作
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_informationlist, container, false);
        tipText = (TextView) rootView.findViewById(R.id.tishiText);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.tishiLayout);
        //添加ListView上下加载监听
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // Pull-down is never enabled; a fresh load only comes from view creation or the search
        // broadcast.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 刚开始只允许上拉加载
        listView.setOnRefreshListener(refreshListener);
        // The adapter is given the items list itself, which every later load mutates in place.
        listAdapter = new ZhuanlichaxunAdapter(items, getActivity());
        //设置加载提示文字
        setLoadingLabels();
        //注册广播接收器
        IntentFilter intentFilter = new IntentFilter(InformationActivity.patentQueryAction);
        // From here on each search broadcast triggers a page-1 reload through reloadReceiver.
        getActivity().registerReceiver(reloadReceiver, intentFilter);
        //重头数据加载
        pageIndex = 1;
        // The first load only runs when InformationActivity flagged a fragment switch; clearing
        // the flag means recreating the view without a new switch does not request page 1 again.
        if (InformationActivity.fragmentChanged) {
            if (BaseApplication.loggedIn) {
                loadPatents("https://www.fm086.com/App/PatentList?pageIndex=" + pageIndex +
                        "&pageSize=20&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode +
                        "&srcVal=ANDROID&keyword=" + encodeParam(InformationActivity.keyword));
            } else {
                loadPatents("https://www.fm086.com/App/PatentList?pageIndex="
                        + pageIndex + "&pageSize=20&srcVal=ANDROID&keyword=" + encodeParam(InformationActivity.keyword));
            }
            InformationActivity.fragmentChanged = false;
        }

        //添加item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ZhuanlichaxunActivity.class);
                // The code treats list position 0 as the pull-to-refresh header rather than an
                // item, so position 1 maps to items index 0.
                intent.putExtra("id", items.get(position-1).getPatentID());
                intent.putExtra("articleTitle", items.get(position-1).getInventname());
                startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * ListView的Adapter
     */
    class ZhuanlichaxunAdapter extends BaseAdapter {
        //列表项
        private List<Zhuanlichaxun> items;
        //Layout工具对象，用来解析Layout定义文件
        private LayoutInflater inflater;

        /**
         * Keeps the caller's list reference, so whatever the fragment clears or appends is what
         * the rows show.
         */
        public ZhuanlichaxunAdapter(List<Zhuanlichaxun> items,Context context) {
            this.items=items;
            //加载layout解析器
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they shift when rows are inserted or removed.
            return position;
        }

        /**
         * 数据渲染函数
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //检查缓存对象是否为空
            if (convertView==null) {
                // A recycled row offered by the ListView is reused; only a missing one is
                // inflated.
                convertView = inflater.inflate(R.layout.fragment_informationlist_item,null);
            }
            //发明名称
            TextView title = (TextView) convertView.findViewById(R.id.title);
            //时间控件
            TextView type = (TextView) convertView.findViewById(R.id.time);

            //设置值
            title.setText(items.get(position).getInventname());
            // Only the invention name is written into the row before it is returned.
            return convertView;
        }
    }
}
