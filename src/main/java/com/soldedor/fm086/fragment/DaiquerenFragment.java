/*
 * Shows the user's pending orders fetched by a POST to OrderList, and lets the user call support
 * or cancel an order from each row. onCreateView builds the list and an OrderAdapter over the
 * fragment's own orders list. Each onResume empties that list and reloads it. The adapter and
 * fragment share that one ArrayList instance, so rows change only by adding to or removing from it
 * and then calling notifyDataSetChanged. Cancelling posts the order id to CloseOrder, and the row
 * is dropped only when that request succeeds. Both requests identify the user with the userId and
 * userRcode held in BaseApplication.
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

import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.ImageShower;
import com.soldedor.fm086.R;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Daiqueren;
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

/**
 * 待确认订单
 */
public class DaiquerenFragment extends Fragment {

    /**
     * dialogView is reassigned to a freshly inflated confirmation layout every time a row's cancel
     * button is tapped.
     */
    private View rootView, dialogView;
    private PullToRefreshListView listView;
    private OrderAdapter listAdapter;
    private LinearLayout emptyView;
    /**
     * The same instance is handed to OrderAdapter and is never reassigned, so every add, clear or
     * remove here is what the adapter shows.
     */
    private ArrayList<Daiqueren> orders = new ArrayList<Daiqueren>();
    /**
     * Sent as the pageIndex parameter. It starts at 1 and nothing in this class changes it, so
     * every load asks for page 1.
     */
    private int pageIndex = 1;

    /**
     * 显示打电话对话框
     */
    public static void showCallDialog(final Context context) {
        // The number dialed is whatever text the phone layout gives textView1 when inflated. The
        // same inflated view becomes the dialog body.
        View view = LayoutInflater.from(context).inflate(R.layout.phone, null);
        TextView phoneNumText = (TextView) view.findViewById(R.id.textView1);
        final String phoneNumber = phoneNumText.getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton("取消", null);
        // ACTION_CALL places the call directly rather than opening the dialer, which on Android
        // requires the CALL_PHONE permission.
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 直接拨打电话
                Intent intent = new Intent(
                        Intent.ACTION_CALL, Uri
                        .parse("tel:" + phoneNumber));
                context.startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        // Zero spacing lets the inflated layout fill the dialog to its edges.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 加载订单列表
     */
    private void loadOrders() {
        // The dialog is cancelable, so the user may dismiss it before the response arrives. Both
        // callbacks therefore check isShowing before dismissing.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        HttpUtils request = new HttpUtils();
        RequestParams params = new RequestParams();
        // Appending "" turns the numeric user id into the string form the body parameter needs.
        params.addBodyParameter(
                "compid", BaseApplication.userId + "");
        params.addBodyParameter(
                "rcode", BaseApplication.userRcode);
        // type is always "1" for this list, and pageSize is always sent as an empty string.
        params.addBodyParameter("type", "1");
        params.addBodyParameter(
                "pageIndex", pageIndex + "");
        params.addBodyParameter(
                "pageSize", "");
        request.send(
                HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/OrderList", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // status and Msg are read from the top-level JSON object. Only the exact
                        // status "success" leads to rows being added.
                        String status = JSONArray.parseObject(responseInfo.result).getString("status");
                        String resultMsg = JSONArray.parseObject(responseInfo.result).getString("Msg");
                        if (status.equals("success")) {
                            String data = JSONArray.parseObject(responseInfo.result).getString("data");
                            // If the call succeeded but carried no data field, the server's Msg is
                            // shown as a toast and the list is left as it was.
                            if (data != null) {
                                List<Daiqueren> dataArray = parseOrders(data);
                                // Rows are appended rather than replaced. That avoids duplicates
                                // only because onResume clears the list before each load.
                                orders.addAll(dataArray);
                                System.out.println("datas" + orders.size());
                                listAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // This runs for every status, so the list and its empty view are refreshed
                        // even when nothing was added.
                        listAdapter.notifyDataSetChanged();
                        // The empty view is attached only once a response has arrived, so "no
                        // data" is not shown while the first load is still running.
                        listView.setEmptyView(emptyView);
                        // This resets the pull-to-refresh widget's state, though pulling is
                        // disabled in initViews.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure the list keeps whatever it already held. Since
                        // onResume cleared it, that is normally an empty list, so the empty view
                        // shows.
                        listView.onRefreshComplete();
                        Toast.makeText(getActivity(), "无法连接服务器，请重试。。。", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        listView.setEmptyView(emptyView);
                    }
                });
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.plist1);
        // DISABLED turns off the pull gestures, so loading happens only from onResume.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView = (LinearLayout) rootView.findViewById(R.id.nodata);
        // This removes the separators on the inner ListView that the pull-to-refresh widget wraps.
        listView.getRefreshableView().setDivider(null);
        listAdapter = new OrderAdapter(getActivity(), orders);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        // Clearing before the load keeps appended pages from piling up. For example, returning
        // from ImageShower resumes the fragment, empties the list and refills it from page 1.
        orders.clear();
        loadOrders();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onResume, so listView and listAdapter already exist by the time
        // loadOrders and its callbacks use them.
        rootView = inflater.inflate(R.layout.fragment_daiqueren, container, false);
        initViews();
        return rootView;
    }

    /**
     * 解析订单列表
     *
     * @param array 待解析的json字符串
     */
    public List<Daiqueren> parseOrders(String array) {
        // The text must be a JSON array. It is parsed, turned back into JSON text, then bound
        // element by element to Daiqueren.
        return JSONArray.parseArray(JSONArray.parseArray(array).toJSONString(), Daiqueren.class);
    }

    /**
     * 订单列表适配器
     */
    class OrderAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced in the constructor by the fragment's orders list, so
         * both names refer to one list.
         */
        private List<Daiqueren> orders = new ArrayList<Daiqueren>();
        private Context context;

        public OrderAdapter(Context context, List<Daiqueren> orders) {
            this.orders = orders;
            this.context = context;
        }

        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change when an order above a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row view is inflated only when there is none to recycle. Its child lookups are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fanyi_daiqueren, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.contactButton = (ImageView) convertView.findViewById(R.id.img_lianxikefu);
                viewHolder.cancelButton = (ImageView) convertView.findViewById(R.id.img_quxiaodingdan);
                viewHolder.languageText = (TextView) convertView.findViewById(R.id.txt_language_neirong);
                viewHolder.pushTimeText = (TextView) convertView.findViewById(R.id.txt_time_push_neirong);
                viewHolder.hopeTimeText = (TextView) convertView.findViewById(R.id.txt_time_hopefinish_neirong);
                viewHolder.translateImage = (ImageView) convertView.findViewById(R.id.img_fanyi);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.txt_jiage);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A language code of "2" shows English-to-Chinese at 200 per thousand characters.
            // Every other code falls to Chinese-to-English at 260.
            if (orders.get(position).getLanguage().equals("2")) {
                viewHolder.languageText.setText("英译汉");
                viewHolder.priceText.setText("200/千字");
            } else {
                viewHolder.languageText.setText("汉译英");
                viewHolder.priceText.setText("260/千字");
            }
            // Only the date part before "T" is shown, so a value shaped like yyyy-MM-ddTHH:mm:ss
            // displays as yyyy-MM-dd. Values without a "T" show blank.
            if (!TextUtils.isEmpty(orders.get(position).getCreateDate()) && orders.get(position).getCreateDate().indexOf("T") != -1) {
                viewHolder.pushTimeText.setText(orders.get(position).getCreateDate().substring(0, orders.get(position).getCreateDate().indexOf("T")));
            } else {
                // Setting the text explicitly is needed because a recycled row would otherwise
                // keep the previous order's text.
                viewHolder.pushTimeText.setText("");
            }
            if (!TextUtils.isEmpty(orders.get(position).getHopeDate()) && orders.get(position).getHopeDate().indexOf("T") != -1) {
                viewHolder.hopeTimeText.setText(orders.get(position).getHopeDate().substring(0, orders.get(position).getHopeDate().indexOf("T")));
                // A date part equal to this fixed literal is blanked, so it shows the same as
                // having no date.
                if (orders.get(position).getHopeDate().substring(0, orders.get(position).getHopeDate().indexOf("T")).equals("1900-01-01")) {
                    viewHolder.hopeTimeText.setText("");
                }
            } else {
                viewHolder.hopeTimeText.setText("");
            }
            // This is final because the image click listener below captures it.
            final String picFanyi = orders.get(position).getImgUrl();
            // The image URL is the TranslationOrder upload path plus the file name, with a loading
            // drawable shown while it downloads.
            if (!"".equals(picFanyi) && null != picFanyi) {
                com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = com.bumptech.glide.Glide
                        .with(getActivity())
                        .load("http://www.wordbook.example/Editor/UploadFiles/TranslationOrder/" + picFanyi);
                requestBuilder.placeholder(R.drawable.loading);
                requestBuilder.into(viewHolder.translateImage);
            } else {
                // Clearing cancels any pending load on a recycled ImageView, so it does not go on
                // showing another order's picture.
                com.bumptech.glide.Glide.clear(viewHolder.translateImage);
            }
            // The listener is set on every bind and always builds the URL from this row's
            // picFanyi.
            viewHolder.translateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ImageShower.class);
                    intent.putExtra("url", "http://www.wordbook.example/Editor/UploadFiles/TranslationOrder/" + picFanyi);
                    System.out.println("@@@@@@@@@@picFanyi=" + picFanyi);
                    startActivity(intent);
                }
            });
            // This uses the Context given to the adapter, which initViews supplies as the
            // fragment's activity.
            viewHolder.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCallDialog(context);
                }
            });
            // Confirming posts this order's id with compid and rcode to CloseOrder. Choosing 取消
            // only closes the dialog.
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
                    new AlertDialog.Builder(getActivity())
                            .setView(dialogView)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //确定请求服务器,并且删除此条数据
                                    HttpUtils request = new HttpUtils();
                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter(
                                            "id", orders.get(position).getId());
                                    params.addBodyParameter(
                                            "compid", BaseApplication.userId + "");
                                    params.addBodyParameter(
                                            "rcode", BaseApplication.userRcode);
                                    System.out.println("DingdanId:" + orders.get(position).getId());
                                    request.send(
                                            HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/CloseOrder", params,
                                            new RequestCallBack<String>() {
                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
                                                    // position is the index captured when this row was
                                                    // bound. The entry is removed from the shared list
                                                    // and the rows are then redrawn.
                                                    orders.remove(position);
                                                    listAdapter.notifyDataSetChanged();
                                                }

                                                // A failed cancel request is ignored: the row stays
                                                // and no message is shown.
                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                }
                                            });
                                    // This runs right after the request is sent, before any
                                    // response, while the order is still in the list.
                                    notifyDataSetChanged();
                                }

                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so getView does not repeat findViewById on recycled rows.
         */
        class ViewHolder {
            private ImageView contactButton;
            private ImageView cancelButton;
            private ImageView translateImage;
            private TextView languageText, pushTimeText, hopeTimeText, priceText;
        }
    }
}
