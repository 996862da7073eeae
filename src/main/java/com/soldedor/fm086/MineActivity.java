/*
 * Builds the account screen: a header with avatar and name, a set of per-category counters, and
 * entries that open other screens, place a call, share the app or ask for an update. onCreate
 * inflates the layout, and bindViews wires every tappable view to the single onClick dispatcher.
 * onStart then either loads the counters from the server or blanks them, depending on
 * BaseApplication.loggedIn, and onResume refreshes the avatar and name. Each network callback
 * writes the shared status field before it touches the UI. Sharing and store rating both end in a
 * second request that grants points and reports the outcome in a dialog or a toast.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.base.StoragePaths;
import com.soldedor.fm086.beans.HistoryColumnBeans;
import com.soldedor.fm086.utils.UpdateUtil;
import com.soldedor.fm086.widgets.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Acts as its own click listener, so every registered view funnels into onClick and is routed
 * there by view id.
 */
public class MineActivity extends Activity implements View.OnClickListener {
    private RelativeLayout topPanel;
    private RelativeLayout productIntro;
    private RelativeLayout latestActivity;
    private RelativeLayout comment;
    private RelativeLayout versionLog;
    private RelativeLayout update;
    private RelativeLayout aboutUs;
    private RelativeLayout share;
    private RelativeLayout reviewCommittee;
    private RelativeLayout tel;
    private RelativeLayout feedback;
    private RelativeLayout report;
    private RoundImageView headImage;
    private TextView username;
    private TextView wordsBook;
    private TextView expandVocabulary;
    private TextView translateOrder;
    private TextView wordHelpRequest;
    private TextView wrongHistory;
    private TextView replyHelp;
    private TextView wordHelp;
    private TextView pointsLottery;
    private TextView profileText;
    private TextView wordsBookCount;
    private TextView expandVocabCount;
    private TextView translateOrderCount;
    private TextView wordHelpCount;
    private TextView replyHelpCount;
    private TextView wrongHistoryCount;
    /**
     * Holds the message text from the last rating-points reply; only EvaluateTask writes and reads
     * it.
     */
    private String integralMsg = "";
    /**
     * Shared by loadStatistics, shareIntegral and EvaluateTask: each callback overwrites it with
     * the latest reply's status before branching on it, so it only reflects the most recent
     * response.
     */
    private String status = "" ;
    /**
     * Posts the user id and rcode together with the comma-separated type codes. On a reply whose
     * status is success, it maps the parsed HistoryColumnBeans data onto the six counter views.
     * Network failures and non-success replies leave the counters as they were, and onStart calls
     * this only for a logged-in user.
     */
    private void loadStatistics(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
        params.addBodyParameter("typeArray", "W,TT,H,RR,R,E,C");
        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                "https://www.sample-dict.example/App/GetNum",
                params,
                new RequestCallBack<String>() {
                    public void onFailure(HttpException exception, String msg) {
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // A null body is skipped entirely; otherwise the body is parsed twice,
                        // once loosely to read status and once into the typed bean.
                        if (result != null) {
                            status = JSON.parseObject(result).getString("status");
                            if (status.equals("success")) {
                                HistoryColumnBeans item = JSON.parseObject(result,HistoryColumnBeans.class);
                                // Mapping: getW to the words book, getTT to translate orders, getH
                                // to help requests, getR to replies, getE to vocabulary expansion
                                // and getC to the wrong-history count. Each number gets a unit
                                // character appended, so a W value of 12 shows as 12 followed by
                                // that character.
                                wordsBookCount.setText(item.getData().getW()+"个");
                                translateOrderCount.setText(item.getData().getTT()+"个");
                                wordHelpCount.setText(item.getData().getH()+"个");
                                replyHelpCount.setText(item.getData().getR()+"个");
                                expandVocabCount.setText(item.getData().getE()+"个");
                                wrongHistoryCount.setText(item.getData().getC()+"个");
                            }
                        }
                    }
                }
        );
    }


    /**
     * Static, so any Context can raise it. The number dialed is whatever text textView1 in the
     * phone layout carries, read once when the dialog is built. The negative button only
     * dismisses; the positive one fires an ACTION_CALL intent with a tel: URI, which places the
     * call directly rather than opening the dialer.
     */
    public static void showCallDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.phone, null);
        final String telNumber = ((TextView) contentView.findViewById(R.id.textView1)).getText().toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + telNumber));
                //启动
                context.startActivity(phoneIntent);
            }
        });
        AlertDialog ad = builder.create();
        // The inflated layout becomes the dialog body with zero padding on all four sides.
        ad.setView(contentView, 0, 0, 0, 0);
        ad.show();
    }
    /**
     * Copies the bundled logo.png asset byte for byte to the given path, overwriting any existing
     * file. It reads in 1024-byte chunks until read returns -1, so a 2500-byte asset is written as
     * 1024, 1024 and 452 bytes. An IOException propagates to the caller.
     */
    private void saveLogoToFile(String filename) throws IOException {
        OutputStream outputStream = new FileOutputStream(filename);
        InputStream inputStream = this.getAssets().open("logo.png");
        byte buffer[] = new byte[1024];
        int count;
        while ((count = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, count);
        }
        outputStream.flush();
        inputStream.close();
        outputStream.close();
    }

    /**
     * Looks up every widget in activity_mine and registers this activity as the click listener on
     * each tappable one. It must run after setContentView, because findViewById finds nothing
     * before the layout is set. It must also run before onStart, which touches profileText and the
     * counter views.
     */
    private void bindViews() {
        productIntro = (RelativeLayout) findViewById(R.id.mine_chanpinjieshao);
        wordHelp = (TextView) findViewById(R.id.mine_shengcihuzhu);
        latestActivity = (RelativeLayout) findViewById(R.id.mine_zuixinhuodong);

        update = (RelativeLayout) findViewById(R.id.mine_update);
        versionLog = (RelativeLayout) findViewById(R.id.mine_banbenjilu);
        aboutUs = (RelativeLayout) findViewById(R.id.mine_aboutAs);
        share = (RelativeLayout) findViewById(R.id.mine_share);
        tel = (RelativeLayout) findViewById(R.id.mine_tel);

        username = (TextView) findViewById(R.id.mine_username);
        expandVocabulary = (TextView) findViewById(R.id.mine_kuochongciku);
        wordsBook = (TextView) findViewById(R.id.WordsBook);
        translateOrder = (TextView) findViewById(R.id.mine_fanyidingdan);
        wordHelpRequest = (TextView) findViewById(R.id.mine_shengciqiuzhu);
        feedback = (RelativeLayout) findViewById(R.id.mine_yijianfankui);
        comment = (RelativeLayout) findViewById(R.id.mine_comment);
        headImage = (RoundImageView) findViewById(R.id.headImage);

        topPanel = (RelativeLayout) findViewById(R.id.topInMine);
        wrongHistory = (TextView) findViewById(R.id.mine_jiucuolishi);
        replyHelp = (TextView) findViewById(R.id.mine_huifuqiuzhu);
        pointsLottery = (TextView) findViewById(R.id.mine_jifenchoujiang);
        profileText = (TextView) findViewById(R.id.txtziliao);
        // Set here so the profile shortcut works from the first frame; onStart and onRestart set
        // the same listener again, which simply replaces it.
        profileText.setOnClickListener(this);

        // Counter views are filled by loadStatistics or blanked by onStart and have no click
        // handlers of their own.
        wordsBookCount = (TextView) findViewById(R.id.WordsBooknum);
        translateOrderCount = (TextView) findViewById(R.id.mine_fanyidingdannum);
        wordHelpCount = (TextView) findViewById(R.id.mine_shengciqiuzhunum);
        replyHelpCount = (TextView) findViewById(R.id.mine_huifuqiuzhunum);
        expandVocabCount = (TextView) findViewById(R.id.mine_kuochongcikunum);
        wrongHistoryCount = (TextView) findViewById(R.id.mine_jiucuolishinum);

        reviewCommittee = (RelativeLayout) findViewById(R.id.mine_pingshenweiyuanhui);
        report = (RelativeLayout) findViewById(R.id.mine_jubao);

        pointsLottery.setOnClickListener(this);
        wrongHistory.setOnClickListener(this);
        replyHelp.setOnClickListener(this);
        topPanel.setOnClickListener(this);
        headImage.setOnClickListener(this);
        comment.setOnClickListener(this);
        feedback.setOnClickListener(this);
        translateOrder.setOnClickListener(this);
        wordsBook.setOnClickListener(this);
        latestActivity.setOnClickListener(this);
        productIntro.setOnClickListener(this);
        reviewCommittee.setOnClickListener(this);
        update.setOnClickListener(this);
        versionLog.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        share.setOnClickListener(this);
        tel.setOnClickListener(this);
        username.setOnClickListener(this);
        expandVocabulary.setOnClickListener(this);
        wordHelpRequest.setOnClickListener(this);
        wordHelp.setOnClickListener(this);
        report.setOnClickListener(this);
    }
    /**
     * Called once a share platform reports completion. It posts the user id and rcode so the
     * server can grant the share bonus, and shows the points dialog on a success status; failures
     * and other statuses produce nothing.
     */
    private void shareIntegral() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
        new HttpUtils().send(
                HttpRequest.HttpMethod.POST,
                "https://www.sample-dict.example/App/ShareAppIntegral",
                params,
                new RequestCallBack<String>() {
                    public void onFailure(HttpException exception, String msg) {
                    }
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String result = responseInfo.result;
                        if (result != null) {
                            status = JSON.parseObject(result).getString("status");
                            if (status.equals("success")) {
                                showIntegralDialog(MineActivity.this, null,null,"分享成功，积分","+20");
                            }
                        }
                    }
                }
        );
    }
    /**
     * Prepares the app logo as a local file and opens the one-key share panel with title, text,
     * links and image. Only onComplete does anything: it chains into shareIntegral, so points are
     * requested only after a platform confirms the share, not on error or cancel.
     */
    private void share() {
        // 把 assets 中的 logo 复制到 SD 卡，作为分享图片
        try {
            // The image path set below points to this same file, so the copy has to happen before
            // show. If it fails, the exception is printed and the panel still opens.
            saveLogoToFile("/sdcard/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The SDK is initialised with this context before OnekeyShare is configured and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("示例网·耐材词典");
        oks.setTitleUrl("http://www.sample-dict.example/App/ShareApp");
        oks.setText("耐材词典掌中握，专业翻译随身带！");
        oks.setImagePath("/sdcard/logo.png");

        oks.setUrl("http://www.sample-dict.example/App/ShareApp");
        oks.setComment("我在使用国际上第一款最为专业的耐火材料词汇辞典！快来一起使用吧~");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.sample-dict.example/App/ShareApp");

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {

            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shareIntegral();
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        // The callback set above fires later, after the user picks a platform and finishes with
        // it.
        oks.show(MineActivity.this);
    }

    /**
     * Runs on every onResume, so returning from login or profile editing updates the header. A
     * logged-in user sees BaseApplication.userName and an avatar loaded asynchronously from
     * userLogo, with the loading drawable meanwhile and nopic if loading fails. Otherwise the name
     * view shows a login prompt and the avatar is reset to the bundled head drawable.
     */
    private void refreshUserInfo() {
        BitmapUtils imageLoader = new BitmapUtils(this);
        BitmapDisplayConfig options = new BitmapDisplayConfig();
        options.setLoadingDrawable(getResources().getDrawable(R.drawable.loading));
        options.setLoadFailedDrawable(getResources().getDrawable(R.drawable.nopic));
        // Disk caching lets the same avatar URI be shown again without downloading it a second
        // time.
        imageLoader.configDiskCacheEnabled(true);
        System.out.println("@@@@@@@@@@@@@@@@BaseApplication.loggedIn+"+ BaseApplication.loggedIn);
        if (BaseApplication.loggedIn) {
            String uri = BaseApplication.userLogo;
            username.setText(BaseApplication.userName);
            System.out.println("@@@@@@@@@@@@@@@@+"+uri);
            imageLoader.display(headImage,uri, options);
        } else {
            username.setText("立即登录");
            headImage.setImageResource(R.drawable.head);
        }
    }
    /**
     * Shared target of the avatar, name, header panel and profile text: logged-in users go to
     * BasicInformationActivity, all others to LoginsActivity.
     */
    private void openProfile() {
        Intent intent = null;
        if (BaseApplication.loggedIn) {
            intent = new Intent(MineActivity.this, BasicInformationActivity.class);
        } else {
            intent = new Intent(MineActivity.this, LoginsActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Builds a dialog from the addjifen layout. Its message is rendered with Html.fromHtml so that
     * the points figure appears in red. The single confirm button has an empty handler, so
     * pressing it only closes the dialog. It is reached from the success path of shareIntegral.
     */
    public void showIntegralDialog(Context context,final Class<?> cls,String title,String content1,String content2) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.addjifen, null);
        TextView contentTextView = (TextView) contentView.findViewById(R.id.content);
        TextView gotoTextView = (TextView) contentView.findViewById(R.id.jifen);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        contentTextView.setText(Html.fromHtml("分享成功，积分<font color=\"#ff0000\">+20</font>"));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.setView(contentView, 0, 0, 0, 0);
        ad.show();
    }


    /**
     * Each case either builds nextIntent and breaks, so the single startActivity at the end
     * launches it, or handles the tap itself and returns. Entries that need an account check
     * BaseApplication.loggedIn and send a logged-out user to LoginActivity instead. Product intro,
     * review committee, version log, about and report open regardless of login state.
     */
    @Override
    public void onClick(View view) {
        Intent nextIntent = null;
        switch (view.getId()) {
            case R.id.mine_zuixinhuodong:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this,GoChoujiangActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);

                }
                break;
            case R.id.mine_chanpinjieshao:
                nextIntent = new Intent(MineActivity.this, ChanPinJieShaoActivity.class);
                break;
            case R.id.mine_pingshenweiyuanhui:
                nextIntent = new Intent(MineActivity.this, PingShenWeiYuanHuiActivity.class);
                break;
            // Update checking is handed to UpdateUtil with the download directory, target file
            // name and package URL; the case returns because no screen is opened here.
            case R.id.mine_update:
                new UpdateUtil(this, StoragePaths.downloadDir, "nccd.apk",
                        "https://www.sample-dict.example/App//upload/app/Dictionary.apk")
                    .checkForUpdateSilence("https://www.sample-dict.example/App/CheckForUpdates");
                return;
            case R.id.mine_banbenjilu:
                nextIntent = new Intent(MineActivity.this, BanbenJiluActivity.class);
                break;
            case R.id.mine_aboutAs:

                nextIntent = new Intent();
                nextIntent.setClass(this, AboutUsActivity.class);
                break;
            case R.id.mine_share:
                share();

                return;
            case R.id.mine_tel:
                showCallDialog(this);
                return;
            // Four header views share one case, so a tap on any of them reaches the profile or
            // login screen through openProfile.
            case R.id.headImage:
            case R.id.mine_username:
            case R.id.topInMine:
            case R.id.txtziliao:
                openProfile();
                return;
            case R.id.btn_login:
                nextIntent = new Intent();
                nextIntent.setClass(this,LoginActivity.class);
                break;
            case R.id.btn_regist:
                nextIntent = new Intent();
                nextIntent.setClass(this,RegistActivity.class);
                break;

            case R.id.mine_jifenchoujiang:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this,JiFenGuanLiActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_kuochongciku:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this,ExpandVocabularyHistoryActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_shengcihuzhu:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent(MineActivity.this, HuifuqiuzhuActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.WordsBook:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this, NewWordsBookActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_fanyidingdan:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this,FanyidingdanActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_shengciqiuzhu:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent(MineActivity.this, WordHelpListActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_huifuqiuzhu:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this,WoyihuifuActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_yijianfankui:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this,FeedBackActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_jiucuolishi:
                if (BaseApplication.loggedIn) {
                    nextIntent = new Intent();
                    nextIntent.setClass(this,JiucuolishiActivity.class);
                } else {
                    nextIntent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.mine_jubao:
                nextIntent = new Intent(MineActivity.this, JuBaoActivity.class);
                break;
            // Opens the app's store listing as a new task, then at once requests the rating bonus
            // in the background; the points request does not wait for a rating to be submitted.
            case R.id.mine_comment:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,uri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(marketIntent);
                // The user id and rcode travel as query parameters of a GET request that
                // EvaluateTask sends.
                new EvaluateTask().execute(new String[]{
                        "https://www.sample-dict.example/App/EvaluateIntegral?" +
                                "compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode});
                return;
            // Unmatched ids return here, so startActivity is never reached with a null intent.
            default:
                return;
        }
        startActivity(nextIntent);
    }

    /**
     * Only inflates and binds; data loading is left to onStart and onResume, so it repeats every
     * time the screen becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        bindViews();

    }


    /**
     * Runs before onStart when the activity returns from a stopped state and applies the same
     * visibility rule, which onStart then repeats.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (BaseApplication.loggedIn) {
            profileText.setVisibility(View.VISIBLE);
        } else {

            profileText.setVisibility(View.GONE);
            profileText.setOnClickListener(this);
        }
    }

    /**
     * Runs after onStart, so the header and the counters both reflect the current login state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();

    }


    /**
     * Logged-in users see the profile shortcut and trigger a fresh counter request. Logged-out
     * users have it hidden and all six counters cleared, so figures from an earlier account are
     * not left on screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (BaseApplication.loggedIn) {
            profileText.setVisibility(View.VISIBLE);
            loadStatistics();
        } else {
            profileText.setVisibility(View.GONE);
            profileText.setOnClickListener(this);

            wordsBookCount.setText("");
            translateOrderCount.setText("");
            wordHelpCount.setText("");
            replyHelpCount.setText("");
            expandVocabCount.setText("");
            wrongHistoryCount.setText("");
        }

    }



    /**
     * An inner task, so its callbacks can write the activity's status and integralMsg fields and
     * show toasts through MineActivity.this. doInBackground fetches the URL via
     * InformationActivity.fetchText off the main thread. onPostExecute runs on the main thread,
     * skips a null result, and toasts IntegralMsg for any status other than error.
     */
    class EvaluateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used; onClick always passes exactly one URL.
            String urlStr = params[0];
            return InformationActivity.fetchText(urlStr);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                status = JSON.parseObject(result).getString("status");
                integralMsg = JSON.parseObject(result).getString("IntegralMsg");
                if (!status.equals("error")) {
                    Toast.makeText(MineActivity.this,integralMsg, Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
