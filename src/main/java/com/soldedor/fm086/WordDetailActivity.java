/*
 * Shows the detail page for one dictionary entry passed in by intent: the headword, its
 * translations, a source row, up to three example sentences and a short list of related entries.
 * All of these are held as typed rows in one list that an inner adapter renders. Loading is a
 * chain of three POST requests started by search: the translation lookup appends meaning rows and
 * calls the detail lookup; that appends source and example rows and the collect flag and calls the
 * related lookup; the related lookup appends related rows and only then attaches a fresh adapter.
 * Rows also trigger actions: copy on long press, cloud speech for English rows, sharing from the
 * first row, error correction, and adding the entry to the word book. Tapping a related row clears
 * the list and reruns the chain for that entry, while the speech synthesizer lives from initViews
 * until onDestroy.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.ExampleBeans;
import com.soldedor.fm086.beans.TranslateResult;
import com.soldedor.fm086.beans.WordDateilBeans;
import com.soldedor.fm086.utils.IsEnglishUtil;
import com.soldedor.fm086.utils.Timber;
import com.soldedor.fm086.widgets.ClearEditText;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WordDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it holds the bar found by the most recently created instance of this activity.
     */
    public static LinearLayout ll_translate_edit_bar;
    /**
     * Holds the last copy dialog shown, so the tap handler inside that dialog can dismiss it.
     */
    AlertDialog copyDialog;
    private ImageView imgbtn_back;
    private TextView tv_fanyi;
    public ClearEditText et_search;
    private ListView lv_detail;
    private String searchInfo;
    /**
     * Row model for the adapter; each entry's type (1 to 5) picks its layout in getView. Rows are
     * only ever appended, so the list must be cleared before a different entry is loaded.
     */
    private List<WordDateilBeans> list = new ArrayList<>();
    private WordAdapter adapter;
    /**
     * Collect flag read from the detail response, where zero means the entry is not yet in the
     * word book; collectWord sets it to 1 after a successful add, and the next redraw then greys
     * the add button.
     */
    private int shoucang = 0;

    // 语音合成对象
    private SpeechSynthesizer mTts;

    // 发音人
    private String voicerLocal = "xiaoyan";

    // 引擎类型
    private String mEngineType = "cloud";

    /**
     * Single toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing behind it.
     */
    private Toast mToast;

    // 缓冲进度
    private int mPercentForBuffering = 0;

    // 播放进度
    private int mPercentForPlaying = 0;

    // 发音人
    private String[] mCloudVoicersEntries;
    private String[] mCloudVoicersValue;


    private static String TAG = WordDetailActivity.class.getSimpleName();
    /**
     * Both meaning and translation take the first translation result in fanyi1; meaning becomes
     * the share text and comment, and translation is passed to the correction screen.
     */
    private String meaning;
    private String shareTitle;
    /**
     * Entry id from the intent (0 when the extra is absent) or from a tapped related row; it is
     * sent with the detail and collect requests and appended to the share links.
     */
    private int wordId;
    /**
     * Set in fanyi2 from the current word; it decides under which extra names the correction
     * screen receives the word and its translation.
     */
    private boolean isEnglish;
    private String translation;

    /**
     * Must run before bindListeners, because search writes to et_search and setParam later reads
     * mSharedPreferences, both assigned here. If createSynthesizer yields null, the speech button
     * shows a toast instead of speaking.
     */
    private void initViews(){
        tv_fanyi = (TextView) findViewById(R.id.fanyi);
        imgbtn_back = (ImageView) findViewById(R.id.back);
        lv_detail = (ListView) findViewById(R.id.lv_detail);
        et_search = (ClearEditText) findViewById(R.id.et_search);
        et_search.setFocusable(true);
        et_search.setFocusableInTouchMode(true);
        ll_translate_edit_bar = (LinearLayout) findViewById(R.id.ll_translate_edit_bar);
        //初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer( WordDetailActivity.this, mTtsInitListener);
        // 云端发音人名称列表
        mCloudVoicersEntries = getResources().getStringArray(R.array.voicer_cloud_entries);
        mCloudVoicersValue = getResources().getStringArray(R.array.voicer_cloud_values);
        // Speech rate, pitch, volume and stream type are read from this preference file in
        // setParam, each with a default when its key is missing.
        mSharedPreferences = getSharedPreferences("sds", MODE_PRIVATE);
        mToast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
    }

    /**
     * 长按复制
     *
     * @param context
     * @param text
     */
    private void showCopyDialog(final Context context, final String text) {
        // Inflated without a parent, so the dialog's setView below supplies its layout; the inner
        // text view is the only tap target that copies.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.copy, null);
        // 弹出的对话框
        TextView textView = (TextView) contentView.findViewById(R.id.textView);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 复制内容到剪贴板
                copyToClipboard(text, context);
                // copyDialog is assigned before show, so it is already set by the time the text
                // can be tapped.
                if (copyDialog != null && copyDialog.isShowing()) {
                    copyDialog.dismiss();
                }
            }

        });
        copyDialog = builder.create();
        // Zero spacing on all four sides lets the custom view fill the whole dialog.
        copyDialog.setView(contentView, 0, 0, 0, 0);
        copyDialog.setCanceledOnTouchOutside(true);
        copyDialog.show();
    }


    /**
     * 复制内容到剪贴板
     *
     * @param text
     * @param context
     */
    private void copyToClipboard(String text, Context context) {
        // Uses the older android.text clipboard API, which stores plain text only.
        ClipboardManager clip = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is dropped before copying; text must not be null.
        clip.setText(text.trim());
    }


    /**
     * Second step of the load chain: fetches details for wordId on behalf of the current user,
     * appends the source and example rows, records the collect flag, then starts the related
     * lookup. The response's data array must hold at least one element with non-null example
     * strings, since each is read directly. A failure is ignored, so the chain stops there and, on
     * a first load, no adapter is attached.
     */
    private void fanyi(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", wordId +"");
        params.addBodyParameter("compid", BaseApplication.userId+"");
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("srcVal", "ANDROID");
        HttpUtils requester = new HttpUtils();
        requester.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/DDetails", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Timber.d(""+responseInfo.result);
                ExampleBeans beans = JSON.parseObject(responseInfo.result, ExampleBeans.class);
                // The source row is added even for an empty publisher; getView then leaves that
                // row's labels as the layout defines them.
                list.add(new WordDateilBeans(3,beans.getData().get(0).getPublisher()));
                // 例句序号只计非空的例句
                int index = 1;
                // Worked case: examples "", "b" and "c" produce rows "1.b" and "2.c", because
                // index only advances past an example that was added.
                if (beans.getData().get(0).getExample1().length() >0){
                    list.add(new WordDateilBeans(4,"1."+beans.getData().get(0).getExample1()));
                    index = 2;
                }
                if (beans.getData().get(0).getExample2().length() > 0){
                    list.add(new WordDateilBeans(4,index+"."+beans.getData().get(0).getExample2()));
                    index++;
                }
                if (beans.getData().get(0).getExample3().length() > 0){
                    list.add(new WordDateilBeans(4,index+"."+beans.getData().get(0).getExample3()));
                }
                shoucang = beans.getData().get(0).getIsCollect();
                // On a first load adapter stays null until fanyi2 succeeds; after a related-row
                // tap the existing adapter is refreshed here.
                if (adapter != null) adapter.notifyDataSetChanged();
                // fanyi2 does not read its argument; it queries the field word.
                fanyi2("");

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Copies the bundled logo.png asset to path in 1 KB chunks, so the share dialog can attach it
     * from a file path.
     */
    private void copyLogoToFile(String path) throws IOException {
        OutputStream os = new FileOutputStream(path);
        InputStream is = getAssets().open("logo.png");
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
        os.flush();
        is.close();
        os.close();
    }

    /**
     * First step of the load chain: looks up word with a page size of 100 and sends the user id
     * and code only when logged in. Only the first result is used. For an English word its Chinese
     * text becomes one type 1 row; otherwise its English text is split on ';' into one type 2 row
     * per sense, so "apple;apple tree" gives two rows. The chain continues to fanyi only when the
     * status is success and there is at least one result.
     */
    private void fanyi1() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("keyword", word);
        params.addBodyParameter("pageindex", "1");
        params.addBodyParameter("pageSize", "100");
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("version", BaseApplication.appVersion);
        if (BaseApplication.loggedIn) {
            params.addBodyParameter("compid", BaseApplication.userId + "");
            params.addBodyParameter("rcode", BaseApplication.userRcode + "");
        }
        HttpUtils requester = new HttpUtils();
        requester.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/DTranslationTop", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body must contain a status field, because equals is called on it; the body
                // is parsed once here and again below for data.
                String status = JSON.parseObject(responseInfo.result).getString("status");
                if (status.equals("success")) {
                    JSONArray dataArray = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("data"));
                    List<TranslateResult> dataBeans = JSON.parseArray(dataArray.toJSONString(), TranslateResult.class);
                    // An empty result ends the chain here, leaving only the headword row and, on a
                    // first load, no adapter.
                    if (dataBeans.isEmpty()) return;
                    if (IsEnglishUtil.isEnglish(word)){
                        meaning = dataBeans.get(0).getChinese();
                        translation = dataBeans.get(0).getChinese();
                        list.add(new WordDateilBeans(1,dataBeans.get(0).getChinese()));
                    }else {
                        meaning = dataBeans.get(0).getEnglish();
                        translation = dataBeans.get(0).getEnglish();
                        // Split pieces are not trimmed, so spaces around each ';' stay in the
                        // rows.
                        String[] meanings = dataBeans.get(0).getEnglish().split(";");
                        for (String s : meanings) {
                            list.add(new WordDateilBeans(2, s));
                        }
                    }
                    if (adapter != null) adapter.notifyDataSetChanged();

                    fanyi();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Renders each row by its type, inflating a fresh layout on every call; convertView is never
     * reused, so listeners always bind to the current position.
     */
    class WordAdapter extends BaseAdapter{
    @Override
    public int getViewTypeCount() {
        // Bean types 1 to 5 are returned directly as view types, and each must stay below this
        // count.
        return 6;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                convertView = LayoutInflater.from(WordDetailActivity.this).inflate(R.layout.item_chinese,
                        null);
                final TextView textView = (TextView) convertView
                        .findViewById(R.id.txtchinese);
                ImageButton imageButton = (ImageButton) convertView
                        .findViewById(R.id.imgbtnshared);
                // The share button appears only at position 0, which search always fills with the
                // headword row.
                if (position == 0){
                    imageButton.setVisibility(View.VISIBLE);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShare();
                        }
                    });
                }
                textView.setText(list.get(position).getName());
                // 设置长按事件监听
                textView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Copies the text as it is shown at the moment of the press.
                        showCopyDialog(WordDetailActivity.this, textView.getText().toString());
                        return true;
                    }
                });
                break;
            case 2:
                convertView = LayoutInflater.from(WordDetailActivity.this).inflate(R.layout.item_english,
                        null);
                ImageButton shareButton = (ImageButton) convertView
                        .findViewById(R.id.imgbtnshared);
                final TextView wordText = (TextView) convertView
                        .findViewById(R.id.txtchinese);
                ImageButton yuyin = (ImageButton) convertView
                        .findViewById(R.id.imgbtnyuyin);
                // 设置长按事件监听
                wordText.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showCopyDialog(WordDetailActivity.this, wordText.getText().toString());
                        return true;
                    }
                });
                // 设置点击事件监听
                yuyin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if( null == mTts ){
                            showToast( "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化" );
                            return;
                        }
                        // 移动数据分析，收集开始合成事件
                        FlowerCollector.onEvent(WordDetailActivity.this, "tts_play");
                        // 设置参数
                        setParam();
                        // Speaks this row's text with the parameters just applied; any return code
                        // other than 0 or 21001 is reported in a toast that includes the code.
                        int code = mTts.startSpeaking(list.get(position).getName(), mTtsListener);
                        if (code != 0 && code != 21001) {
                            showToast("语音合成失败,错误码: " + code);
                        }
                    }
                });

                wordText.setText(list.get(position).getName());
                if (position == 0){
                    shareButton.setVisibility(View.VISIBLE);
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShare();
                        }
                    });
                }
                break;
            case 3:
                convertView = LayoutInflater.from(WordDetailActivity.this).inflate(R.layout.item_laiyuan,
                        null);
                TextView publisherText = (TextView) convertView.findViewById(R.id.laiyuan);
                final TextView suffixText = (TextView) convertView.findViewById(R.id.laiyuan2);
                TextView prefixText = (TextView) convertView.findViewById(R.id.laiyuan0);
                TextView txtadd = (TextView) convertView
                        .findViewById(R.id.txtadd);
                LinearLayout tianjiadaodanciben = (LinearLayout) convertView
                        .findViewById(R.id.tianjiadaodanciben);
                LinearLayout jiucuo = (LinearLayout) convertView
                        .findViewById(R.id.jiucuo);
                publisherText.setTextColor(Color.parseColor("#939393"));
                // The publisher text picks the wording. Empty keeps the layout defaults, and
                // "refractories window" reads as a source. "匿名" reads as supplied by a user. Any
                // other name reads as supplied by that name and is drawn in blue instead of the
                // grey set above.
                if (list.get(position).getName().equals("")){

                }else if (list.get(position).getName().equals("refractories window")){
                    prefixText.setText("来源于：");
                    suffixText.setText("");
                    publisherText.setText(list.get(position).getName());
                }else if(list.get(position).getName().equals("匿名")){
                    prefixText.setText("由");
                    suffixText.setText("用户提供");
                    publisherText.setText(list.get(position).getName());
                }else {
                    prefixText.setText("由");
                    suffixText.setText("提供");
                    publisherText.setText(list.get(position).getName());
                    publisherText.setTextColor(Color.parseColor("#3774F3"));
                }
                // Correction requires login. The word and its translation are passed as Chinese
                // and English according to isEnglish, so an English word goes under "English" and
                // its translation under "Chinese".
                jiucuo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        if (BaseApplication.loggedIn){
                            if (isEnglish){
                                intent = new Intent(WordDetailActivity.this,JiucuoActivity.class).putExtra("Chinese",translation).
                                        putExtra("English",word).
                                        putExtra("id", wordId).
                                        putExtra("isEnglish",isEnglish);
                            }else {
                                intent = new Intent(WordDetailActivity.this,JiucuoActivity.class).putExtra("Chinese",word).
                                        putExtra("English",translation).
                                        putExtra("id", wordId).putExtra("isEnglish",isEnglish);
                            }

                        }else {
                            intent = new Intent(WordDetailActivity.this,LoginActivity.class);
                        }
                        startActivity(intent);
                    }
                });
                // Reflects shoucang at draw time, so the refresh in collectWord after a successful
                // add switches the button to grey with the added label.
                if (shoucang != 0){
                    tianjiadaodanciben.setBackgroundColor(Color.parseColor("#ACACAC"));
                    txtadd.setText("已添加");
                }else {
                    tianjiadaodanciben.setBackgroundColor(Color.parseColor("#0185F1"));
                }
                tianjiadaodanciben.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseApplication.loggedIn){
                            if (shoucang != 0){
                                Toast.makeText(WordDetailActivity.this, "您已收藏过该词", Toast.LENGTH_SHORT).show();
                            }else {
                                // Sends 1 for an English word and 0 otherwise, checked against
                                // word rather than the isEnglish field.
                                collectWord(IsEnglishUtil.isEnglish(word) ? 1 : 0, wordId, v);
                            }
                        }else {
                            startActivity(new Intent(WordDetailActivity.this,LoginActivity.class));
                        }


                    }
                });
                break;
            case 4:
                convertView = LayoutInflater.from(WordDetailActivity.this).inflate(R.layout.item_liju,
                        null);
                final TextView txt = (TextView) convertView
                        .findViewById(R.id.tv_chinese);
                LinearLayout linhead = (LinearLayout) convertView.findViewById(R.id.linhead);
                SpannableString spannableString = new SpannableString(list.get(position).getName());
                // Index of the first carriage return; text from index 1 up to it is drawn dark
                // grey. For "1.sun" followed by a carriage return and more text, lineBreak is 5,
                // so ".sun" is coloured while the leading digit and everything after the break
                // keep the default colour.
                int lineBreak = list.get(position).getName().indexOf("\r");

                if (lineBreak > 0)
                    spannableString.setSpan(new ForegroundColorSpan(
                                    Color.parseColor("#474747")), 1, lineBreak,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                txt.setText(spannableString);
                // Only the first of consecutive example rows shows the header. position - 1 is
                // never negative here, because row 0 is always the headword row.
                if (getItemViewType(position) == getItemViewType(position - 1)){
                    linhead.setVisibility(View.GONE);
                }else {
                    linhead.setVisibility(View.VISIBLE);
                }
                break;

            case 5:
                convertView = LayoutInflater.from(WordDetailActivity.this).inflate(R.layout.item_xiangguantuijian,
                        null);
                TextView txtenglish = (TextView) convertView
                        .findViewById(R.id.txtenglish);
                TextView txtchinese = (TextView) convertView
                        .findViewById(R.id.txtchinese);
                LinearLayout linhead5 = (LinearLayout) convertView.findViewById(R.id.linhead);
                txtenglish.setText(list.get(position).getEnglish());
                txtchinese.setText(list.get(position).getName());
                // Switches the page to the tapped entry: its name becomes word and its id becomes
                // wordId. The list is emptied before search appends the new rows, since search
                // never clears it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        word = list.get(position).getName();
                        wordId = list.get(position).getId();
                        list.clear();
                        search(word);
                        // Redraws the now short list at once; fanyi2 later attaches a new adapter
                        // holding the full set of rows.
                        adapter.notifyDataSetChanged();
                    }
                });
                // As with examples, the header, line and block views appear only on the first of
                // consecutive related rows.
                if (getItemViewType(position) == getItemViewType(position - 1)){
                    linhead5.setVisibility(View.GONE);
                    convertView.findViewById(R.id.xian).setVisibility(View.GONE);
                    convertView.findViewById(R.id.kuai).setVisibility(View.GONE);
                }else {
                    convertView.findViewById(R.id.xian).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.kuai).setVisibility(View.VISIBLE);
                    linhead5.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }
}
    /**
     * Current entry text, set from the intent and by related-row taps; search and all three
     * requests query this field.
     */
    private String word;

    /**
     * Last step of the load chain: repeats the translation lookup with a page size of 5 and adds
     * related rows for the results after the first, which fanyi1 already showed. The loop breaks
     * after adding i = 5, so at most five rows are added; five results give four rows, from
     * indices 1 to 4. Attaching a new adapter here is what first makes the whole list visible.
     * Unlike the other steps, a failure here shows a network toast.
     */
    private void fanyi2(String name) {
        isEnglish = IsEnglishUtil.isEnglish(word);
        RequestParams params = new RequestParams();
        params.addBodyParameter("keyword", word
        );
        params.addBodyParameter("pageindex", "1");
        params.addBodyParameter("pageSize", "5");
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("version", BaseApplication.appVersion);
        if (BaseApplication.loggedIn) {
            params.addBodyParameter("compid", BaseApplication.userId + "");
            params.addBodyParameter("rcode", BaseApplication.userRcode + "");
        }
        HttpUtils requester = new HttpUtils();
        requester.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/DTranslationTop", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                String status = JSON.parseObject(responseInfo.result).getString("status");
                if (status.equals("success")) {
                    JSONArray dataArray = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("data"));
                    List<TranslateResult> dataBeans = JSON.parseArray(dataArray.toJSONString(), TranslateResult.class);
                    // 跳过第一条，最多取五条相关推荐
                    for (int i = 1; i < dataBeans.size(); i++) {
                        list.add(new WordDateilBeans(dataBeans.get(i).getChinese(), dataBeans.get(i).getEnglish(), dataBeans.get(i).getId()));
                        if (i > 4) {
                            break;
                        }
                    }
                    adapter = new WordAdapter();
                    lv_detail.setAdapter(adapter);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(WordDetailActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the box with the entry and starts loading it. After that, any touch on the search box
     * closes this page, and returning false leaves the touch unconsumed.
     */
    private void bindListeners() {
        et_search.setText(word);
        search(word);
        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        imgbtn_back.setOnClickListener(this);
        tv_fanyi.setOnClickListener(this);
    }

    /**
     * The soft keyboard stays hidden on entry, and the window resizes if it does show. The entry
     * arrives as the name and id extras, with id defaulting to 0; views must exist before
     * bindListeners starts the load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_word_detail);
        searchInfo = getIntent ().getStringExtra ("searchInfo");
        word = getIntent().getStringExtra("name");
        wordId = getIntent().getIntExtra("id", 0);
        initViews();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // back, fanyi and ll_clear all just close the page, and bindListeners registers only back
        // and fanyi. ll_translate reruns search, which still queries word rather than the box
        // text.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.fanyi:
                finish();
                break;
            case R.id.ll_translate:
                // 翻译
                if (!TextUtils.isEmpty(et_search.getText())) {
                    // Quote characters are removed and whitespace trimmed before the call.
                    search(et_search.getText().toString().trim().replace("'",""));
                } else {
                    Toast.makeText(this, "请输入要翻译的内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_clear:
                finish();
                break;
            case R.id.ll_history:
                et_search.clearFocus();
                break;

        }
    }


    /**
     * Speech is stopped before the synthesizer is destroyed, and both happen only when it was
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
    }

    /**
     * Adds entry id to the word book with today's date as yyyy-MM-dd and the isEnglish flag, or
     * opens login when not signed in. When the response carries a Msg field, the message is shown
     * and shoucang becomes 1, so the redraw greys the add button. A body without Msg is only
     * printed and changes nothing.
     */
    public void collectWord(int isEnglish, int id, final View view) {
        HttpUtils requester = new HttpUtils();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String time = df.format(new Date(System.currentTimeMillis()));
        if (BaseApplication.loggedIn) {

            RequestParams params = new RequestParams();
            params.addBodyParameter("compid", BaseApplication.userId + "");
            params.addBodyParameter("rcode", BaseApplication.userRcode);
            params.addBodyParameter("srcVal", "ANDROID");
            params.addBodyParameter("dictID", id + "");
            params.addBodyParameter("addTime", time);
            params.addBodyParameter("isEnglish", isEnglish + "");
            params.addBodyParameter("op", "add");
            requester.send(HttpRequest.HttpMethod.POST,
                    "https://www.wordbook.example/App/WordBookCollect", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Toast.makeText(WordDetailActivity.this, "网络异常，请重试" + arg1,Toast.LENGTH_SHORT)
                                    .show();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            try {
                                System.out.println(arg0.result);
                                JSONObject jsonObject = new JSONObject(arg0.result);
                                String msg = jsonObject.getString("Msg");

                                Toast.makeText(WordDetailActivity.this, msg,Toast.LENGTH_SHORT)
                                        .show();
                                shoucang = 1;
                                adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } else {
            Intent intent = new Intent(WordDetailActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Appends the headword row (type 2 for English, 1 otherwise), sets the share title and starts
     * the chain with fanyi1. The list is not cleared here, so callers switching entries must clear
     * it first.
     */
    public void search(String keyword){
        // 取消输入框的焦点
        et_search.clearFocus();
        // 查询的是当前词条 word，参数不参与查询
        et_search.setText(word);
        shareTitle = word;
        if (IsEnglishUtil.isEnglish(word)){
            list.add(new WordDateilBeans(2, word));
        }else{
            list.add(new WordDateilBeans(1, word));
        }
        fanyi1();
    }

    /**
     * Shows s through the shared toast, replacing any message still on screen.
     */
    private void showToast(String s){
        mToast.setText(s);
        mToast.show();
    }

    // 合成回调监听。
    private SynthesizerListener mTtsListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            showToast("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            showToast("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            showToast("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {

            // Buffer and play progress are stored as the percentages the synthesizer reports.
            mPercentForBuffering = percent;
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            mPercentForPlaying = percent;
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Success shows a completion toast. Among errors only code 20001 gets a toast; other
            // errors end silently.
            if (error == null) {
                showToast("播放完成");
            } else if (error != null) {
                if (error.getErrorCode() == 20001){
                    showToast("网络开小差");
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        // The init result code is not checked here; the speech button only tests whether mTts is
        // null.
        @Override
        public void onInit(int code) {
        }
    };
    /**
     * Preference file "sds", opened in initViews.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 参数设置
     */
    private void setParam(){
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if(mEngineType.equals("cloud")) {
            // Speed, pitch and volume come from preferences as strings, each defaulting to "50".
            // The voice is fixed rather than taken from the voicer arrays.
            mTts.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            mTts.setParameter("voice_name","vixyun");
            //设置合成语速
            mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
            //设置合成音调
            mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
            //设置合成音量
            mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
        }else {
            mTts.setParameter("engine_type", "local");
            // 本地合成发音人为空
            mTts.setParameter("voice_name","");

        }
        //设置播放器音频流类型
        mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
        // 请求音频焦点
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存格式和路径
        mTts.setParameter("audio_format","wav");
        // Synthesized audio is saved as WAV to msc/tts.wav under external storage.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()+"/msc/tts.wav");
    }


    /**
     * Analytics page tracking is keyed by TAG. onResume starts the session before the page and
     * onPause ends the page before the session, so the calls nest.
     */
    @Override
    protected void onResume() {
        // 移动数据统计分析
        FlowerCollector.onResume(WordDetailActivity.this);
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 移动数据统计分析
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(WordDetailActivity.this);
        super.onPause();
    }

    //分享
    private void showShare() {

        try {
            // The logo is copied to this fixed path first so that setImagePath below can point at
            // it; if the copy fails, the error is printed and sharing goes on.
            copyLogoToFile("/sdcard/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Title, links and text come from shareTitle, wordId and meaning, which search and fanyi1
        // set for the current entry.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(shareTitle);
        // titleUrl跳转链接
        oks.setTitleUrl("http://www.wordbook.example/App/ShareWord?id="+wordId);
        // text是分享文本
        oks.setText(meaning);
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/logo.png");
        // url
        oks.setUrl("http://www.wordbook.example/App/ShareWord?id="+wordId);
        // comment是对这条分享的评论
        oks.setComment(meaning);
        // site是分享此内容的网站名称
        oks.setSite(shareTitle);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.wordbook.example/App/ShareWord?id="+wordId);

        // Share results are not handled; all three callbacks are empty.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // 启动分享GUI
        oks.show(this);
    }

}
