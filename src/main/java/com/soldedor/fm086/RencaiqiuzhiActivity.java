/*
 * Shows one job-seeker entry in a WebView, with a favorite toggle and a share button. The entry is
 * chosen by the "id" intent extra. When logged in, it first requests the favorite state with the
 * user id and rcode, then loads the detail page with the same credentials; when logged out it
 * loads the bare detail page. Tapping favorite runs AddCollectTask, and if the server says the
 * entry is already collected, it chains CancelCollectTask, so one button both adds and removes.
 * The icon and label are the shared state that all three requests update.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.PostUtils;
import com.soldedor.fm086.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import com.lidroid.xutils.HttpUtils;

/**
 * 人才求职详情界面
 */
public class RencaiqiuzhiActivity extends Activity {
    private WebView webView;
    private ImageView collectIcon;
    private TextView collectText;
    /**
     * Set only by loadCollectStatus; 0 is shown as not collected, any other value as collected.
     */
    private int collectState;
    private LinearLayout collectLayout, shareLayout;
    /**
     * Taken from the "id", "JobName" and "name" extras. articleId is part of every URL and form
     * sent.
     */
    private String articleId, jobName, articleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rencaiqiuzhi);

        collectText = (TextView) findViewById(R.id.is);
        collectLayout = (LinearLayout) findViewById(R.id.shoucang);
        //设置共享
        shareLayout = (LinearLayout) findViewById(R.id.fenxiang);
        articleId = getIntent().getStringExtra("id");
        jobName = getIntent().getStringExtra("JobName");
        articleName = getIntent().getStringExtra("name");
        webView = (WebView) findViewById(R.id.webView1);

        // Enables JavaScript and zoom, and fits the page to the screen with a wide viewport,
        // overview mode and single-column layout.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);   //将图片调整至适合
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        collectIcon = (ImageView) findViewById(R.id.collect);
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users get a toast only, because the collect form needs the user id
                // and rcode.
                if(BaseApplication.loggedIn) {
                    new AddCollectTask().execute("");
                } else{
                    Toast.makeText(RencaiqiuzhiActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String articleUrl = "http://m.materials-app.example/Job/" + articleId;
                String articleTitle = articleName + "个人简历";
                // 111 matches the categoryVal the collect tasks send for this kind of entry.
                JishubiaozhunActivity.share(articleUrl, articleTitle, RencaiqiuzhiActivity.this, articleId, 111);
            }
        });
        String url=null;
        // url holds the state-query address first and is then reused for the detail page, which is
        // what the WebView loads.
        if(BaseApplication.loggedIn) {
            url = "https://www.materials-app.example/App/JobCollec?id=" + articleId + "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID&version=耐材词典";
            loadCollectStatus(url);
            url = "https://www.materials-app.example/App/JobDetail?id=" + articleId + "&compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&srcVal=ANDROID&version=耐材词典";
        }else{
            url="https://www.materials-app.example/App/JobDetail?id="+articleId;
        }
        webView.loadUrl(url);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RencaiqiuzhiActivity.this.finish();
            }
        });
    }

    /**
     * Shows a cancelable progress dialog and POSTs to a URL that already carries all parameters in
     * its query. The dialog is dismissed on both success and failure, and the favorite icon and
     * label are updated from data.isCollect.
     */
    private void loadCollectStatus(String url) {
        System.out.println(url);
        final ProgressDialog progressDialog = new ProgressDialog(RencaiqiuzhiActivity.this);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        HttpUtils httpRequester = new HttpUtils();
        new com.lidroid.xutils.http.RequestParams();
        httpRequester.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(RencaiqiuzhiActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String jsonStr = responseInfo.result;
                if (jsonStr != null) {
                    System.out.println(jsonStr);
                    String status = JSON.parseObject(responseInfo.result).getString("status");
                    // A reply whose status is not success leaves the icon and label unchanged.
                    if ("success".equals(status)) {
                        String data = JSON.parseObject(responseInfo.result).getString("data");
                        // fastjson's getIntValue gives 0 for a missing isCollect, so that case
                        // shows as not collected.
                        collectState = JSON.parseObject(data).getIntValue("isCollect");
                        if (collectState == 0) {
                            collectIcon.setBackgroundResource(R.drawable.shoucang);
                            collectText.setText("收藏");
                        } else {
                            collectIcon.setBackgroundResource(R.drawable.yishoucang);
                            collectText.setText("已收藏");
                        }
                    }
                }
            }
        });
    }


    //添加收藏
    class AddCollectTask extends AsyncTask<String, Void, String> {

        /**
         * Runs off the UI thread. It builds the form from the user credentials, category 111, the
         * entry's id, title and subtitle, and the current time, then posts it synchronously
         * through PostUtils.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("compid", BaseApplication.userId + "");
            datas.put("rcode", BaseApplication.userRcode);
            datas.put("srcVal", "ANDROID");
            datas.put("categoryVal", "111");
            datas.put("articleID", articleId);
            datas.put("articleTitle", articleName);
            datas.put("subtitle", jobName);
            datas.put("addTime", Utils.getCurrentTime2());
            System.out.println(jobName);
            String result = PostUtils.submitPostData("https://www.materials-app.example/App/MaterialCollect", datas, "utf-8");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                System.out.println(result);
                // The reply is matched as text, not parsed. If it contains "收藏成功", the entry is
                // marked collected. Otherwise, if it contains "已收藏", the second tap on a collected
                // entry starts the removal.
                int res = result.indexOf("收藏成功");
                if (res != -1) {
                    collectIcon.setBackgroundResource(R.drawable.yishoucang);
                    collectText.setText("已收藏");
                    Toast.makeText(RencaiqiuzhiActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    res = result.indexOf("已收藏");
                    if (res != -1) {
                        new CancelCollectTask().execute("");
                    }
                }
            }
            super.onPostExecute(result);
        }

    }

    //取消收藏
    class CancelCollectTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The same fields as the add request, plus op=remove.
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("compid", BaseApplication.userId + "");
            datas.put("rcode", BaseApplication.userRcode);
            datas.put("srcVal", "ANDROID");
            datas.put("categoryVal", "111");
            datas.put("articleID", articleId);
            datas.put("articleTitle", articleName);
            datas.put("subtitle", jobName);
            datas.put("op", "remove");
            datas.put("addTime", Utils.getCurrentTime2());
            String result = PostUtils.submitPostData("https://www.materials-app.example/App/MaterialCollect", datas, "utf-8");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                System.out.println(result);
                // Unlike the add reply, this one is parsed as JSON, and Msg must equal "取消收藏"
                // exactly; any other Msg leaves the UI showing collected.
                String Msg = JSON.parseObject(result).getString("Msg");

                if ("取消收藏".equals(Msg)) {
                    collectIcon.setBackgroundResource(R.drawable.shoucang);
                    collectText.setText("收藏");
                    Toast.makeText(RencaiqiuzhiActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }

    }
}
