/*
 * Shows the detail screen for a word in the user's word book, built from two chained POST
 * requests. The screen lists the word, its translation, a source row with correction and collect
 * actions, and up to three numbered example sentences. onCreate reads the word and id from the
 * intent, and addWordItem adds the head row and starts loadTranslation. On success that adds
 * translation rows and calls loadDetails, which adds the source and example rows and only then
 * attaches a new ItemAdapter. The shared items list is the only model, and each row's type picks
 * its layout. English rows can be spoken through the speech synthesizer, the first row can be
 * shared, and tapping the collect block removes the word from the book.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.ExampleBeans;
import com.soldedor.fm086.beans.TranslateResult;
import com.soldedor.fm086.beans.WordDateilBeans;
import com.soldedor.fm086.fragment.TranslateFragment2;
import com.soldedor.fm086.utils.IsEnglishUtil;
import com.soldedor.fm086.utils.Timber;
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

import com.lidroid.xutils.HttpUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WordBookActivity extends Activity implements View.OnClickListener {
    private ImageView backView, backButton;
    private ListView detailList;
    private String searchInfo;    //搜索到的原始单词信息
    private TextView title;
    private ItemAdapter adapter;
    /**
     * wordName is the word being shown and queried; translation is filled from the first
     * translation result and passed to the correction screen together with wordName.
     */
    private String wordName,translation;
    /**
     * Comes from the "id" intent extra, default 0, and is sent as "id" to the details request, as
     * "dictID" to the collect request and in every share link; a type-5 row tap replaces it.
     */
    private int wordId;
    /**
     * Ordered row model read directly by ItemAdapter. Types are 1 for Chinese text, 2 for English
     * text, 3 for the source and action row, 4 for an example and 5 for a related entry. The call
     * chain fixes the order: head word, translation rows, source row, examples.
     */
    private List<WordDateilBeans> items = new ArrayList<>();
    /**
     * Only removeFromCollect sends through this instance; the other two requests each create their
     * own HttpUtils.
     */
    private HttpUtils requester=new HttpUtils();
    /**
     * Set from the details reply; any nonzero value makes the source row label read as already
     * added.
     */
    private int collectStatus=0;
    private static String TAG = WordBookActivity.class.getSimpleName();
    /**
     * Set in addWordItem. It decides whether wordName or translation is sent as "Chinese" or
     * "English" to the correction screen, and whether 1 or 0 is sent as the collect flag.
     */
    private boolean isEnglish;
    /**
     * Both are assigned in getView as type-1 and type-2 rows are bound, so they hold the text of
     * the last such row rendered when shareWord reads them.
     */
    private String chineseText;//分享的单词信息
    private String englishText;
    // 语音合成对象
    private SpeechSynthesizer synthesizer;
    // 默认发音人
    private String voiceName = "xiaoyan";
    private String[] voiceEntries;
    private String[] voiceValues;
    // 引擎类型
    private String engineType =  "cloud";
    /**
     * One Toast reused by showToast, so a new message replaces the current one instead of queueing
     * behind it.
     */
    private Toast toast;
    // 缓冲进度
    private int bufferProgress;
    // 播放进度
    private int speakProgress;
    /**
     * The "sds" preferences supply the speed, pitch, volume and stream values read by
     * configureSynthesizer.
     */
    private SharedPreferences preferences;

    /**
     * Must run before loadWord, because the request callbacks and list rows use detailList,
     * synthesizer, preferences and toast set here.
     */
    private void initViews() {
        backView = (ImageView) findViewById(R.id.back);
        detailList = (ListView) findViewById(R.id.lv_detail);
        // 初始化合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(this, initListener);
        voiceEntries = getResources().getStringArray(R.array.voicer_cloud_entries);
        voiceValues = getResources().getStringArray(R.array.voicer_cloud_values);
        preferences = getSharedPreferences("sds", MODE_PRIVATE);
        toast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
        title=(TextView) findViewById(R.id.title);
        backButton= (ImageView) findViewById(R.id.back_button);
        // backButton is the only view registered with this activity's onClick, which finishes the
        // screen.
        backButton.setOnClickListener(this);
        title.setText("单词本");
    }

    /**
     * Second request of the chain, called only after a successful translation, so its rows always
     * land after the translation rows. Only the first entry of the reply's data list is used.
     */
    private void loadDetails() {
        RequestParams params = new RequestParams();

        params.addBodyParameter("id", wordId+"");
        params.addBodyParameter("compid", BaseApplication.userId+"");
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("srcVal", "ANDROID");

        // Local HttpUtils shadows the field of the same name.
        HttpUtils requester = new HttpUtils();
        requester.send(HttpRequest.HttpMethod.POST, "https://www.wordsite.example/App/DDetails", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(WordBookActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Timber.d(""+response.result);
                ExampleBeans beans= JSON.parseObject(response.result, ExampleBeans.class);
                // The type-3 source row, carrying the publisher name, always comes before any
                // example row; the example headers in getView depend on this order.
                items.add(new WordDateilBeans(3, beans.getData().get(0).getPublisher()));
                // Empty examples are skipped, so the numbering stays contiguous. If example1 is
                // empty and example2 and example3 are "a" and "b", the rows read "1.a" and "2.b".
                // The third example uses index without incrementing it, since nothing follows.
                int index=1;

                if(beans.getData().get(0).getExample1().length()>0)
                    items.add(new WordDateilBeans(4, (index ++)+"."+beans.getData().get(0).getExample1()));
                if(beans.getData().get(0).getExample2().length()>0)
                    items.add(new WordDateilBeans(4, (index ++)+"."+beans.getData().get(0).getExample2()));
                if(beans.getData().get(0).getExample3().length()>0)
                    items.add(new WordDateilBeans(4, index+"."+beans.getData().get(0).getExample3()));
                // Stored before the adapter is created, so the first bind of the source row
                // already sees the collect state.
                collectStatus=beans.getData().get(0).getIsCollect();
                // The list has no adapter until this point, so if either request fails the screen
                // stays empty. A fresh adapter is built each time rather than notifying the old
                // one.
                adapter=new ItemAdapter();
                detailList.setAdapter(adapter);
            }
        });
    }

    /**
     * Copies the bundled logo.png asset to filePath in 1 KB chunks so the share dialog can point
     * at a local image file. read returns -1 at the end of the stream, which ends the loop; any
     * IOException goes to the caller.
     */
    private void copyLogoToFile(String filePath) throws IOException {
        OutputStream out = new FileOutputStream(filePath);
        // 从Assets中读取图片
        InputStream in = getAssets().open("logo.png");
        // 把图片写入到我们的文件系统中
        byte[] buffer = new byte[1024];
        int readBytes = 0;
        while ((readBytes = in.read(buffer)) > 0)
            out.write(buffer, 0, readBytes);
        out.flush();
        in.close();
        out.close();
    }

    /**
     * First request of the chain. It sends the word as keyword with page 1 and page size 100, and
     * adds the user id and rcode only when logged in.
     */
    private void loadTranslation(){
        RequestParams params = new RequestParams();

        params.addBodyParameter("keyword", wordName);
        params.addBodyParameter("pageindex", "1");
        params.addBodyParameter("pageSize", "100");
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("version", BaseApplication.appVersion);
        if(BaseApplication.loggedIn){
            params.addBodyParameter("compid", BaseApplication.userId+"");
            params.addBodyParameter("rcode", BaseApplication.userRcode+"");
        }

        HttpUtils requester=new HttpUtils();
        requester.send(HttpRequest.HttpMethod.POST, "https://www.wordsite.example/App/DTranslationTop", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Any status other than "success" adds no rows and never calls loadDetails.
                if(JSON.parseObject(responseInfo.result).getString("status").equals("success")){
                    // The "data" field is reparsed into TranslateResult objects; only the first
                    // result is read.
                    List<TranslateResult> results= JSON.parseArray(JSON.parseArray(JSON.parseObject(responseInfo.result).getString("data")).toJSONString(), TranslateResult.class);
                    // An English word gets one Chinese row. A Chinese word gets one English row
                    // per ';'-separated part, so "fire brick;refractory brick" becomes two type-2
                    // rows, each with its own speak button.
                    if(IsEnglishUtil.isEnglish(wordName)){
                        translation=results.get(0).getChinese();
                        items.add(new WordDateilBeans(1, results.get(0).getChinese()));
                    }else{
                        translation=results.get(0).getEnglish();
                        for(String en:results.get(0).getEnglish().split(";"))
                            items.add(new WordDateilBeans(2, en));
                    }

                    // Chaining the details request here keeps the source and example rows after
                    // the translation rows.
                    loadDetails();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(WordBookActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showToast(String str) {
        toast.setText(str);
        toast.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and lets the window resize if it does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_word_book_detail);
        searchInfo = getIntent().getStringExtra("searchInfo");
        wordName = getIntent().getStringExtra("name");
        // Defaults to 0 when the extra is missing.
        wordId= getIntent().getIntExtra("id", 0);
        initViews();
        loadWord();

    }
    private void loadWord() {
        addWordItem(wordName);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The synthesizer lives with the activity: speaking is stopped and the engine released
        // when the screen is destroyed.
        if( null != synthesizer ){
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
    }
    @Override
    protected void onPause() {
        // The page-end and pause analytics calls run before super.onPause, mirroring onResume,
        // which starts the page after the resume call.
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(WordBookActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        FlowerCollector.onResume(WordBookActivity.this);
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }
    /**
     * Renders items by type. Every getView call inflates a fresh layout instead of reusing
     * convertView, so each row's listeners are always bound to its current position.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type comes straight from the bean. getViewTypeCount returns 6, so the types
            // 1 to 5 used here stay below that count.
            return items.get(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View view = convertView;
            switch (getItemViewType(position)) {
                case 1:
                    view = LayoutInflater.from(WordBookActivity.this).inflate(R.layout.item_chinese, null);
                    TextView tvName = (TextView) view.findViewById(R.id.txtchinese);
                    final ImageButton btnShare= (ImageButton) view.findViewById(R.id.imgbtnshared);
                    // Only position 0, the head word row, shows a share button.
                    if(position==0) {
                        btnShare.setVisibility(View.VISIBLE);
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareWord();
                            }
                        });
                    }
                    tvName.setText(items.get(position).getName());
                    chineseText=items.get(position).getName();
                    break;
                case 2:

                    view = LayoutInflater.from(WordBookActivity.this).inflate(R.layout.item_english, null);

                    ImageButton btnShare1= (ImageButton) view.findViewById(R.id.imgbtnshared);
                    TextView tvEnglish=(TextView) view.findViewById(R.id.txtchinese);
                    ImageButton btnPlay = (ImageButton) view.findViewById(R.id.imgbtnyuyin);

                    // Each tap speaks this row's own text, so split translation parts are spoken
                    // one at a time.
                    btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // createSynthesizer is allowed to give null, in which case only a
                            // message is shown.
                            if( null == synthesizer ){
                                showToast( "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化" );
                                return;
                            }
                            // 移动数据分析，收集开始合成事件
                            FlowerCollector.onEvent(WordBookActivity.this, "tts_play");
                            // 设置参数
                            configureSynthesizer();
                            // 开始合成
                            int code = synthesizer.startSpeaking(items.get(position).getName(), synthListener);

                            // Return codes 0 and 21001 are both treated as started; any other code
                            // is shown to the user.
                            if (code != 0 && code != 21001) {
                                showToast("语音合成失败,错误码: " + code);
                            }
                        }
                    });
                    tvEnglish.setText(items.get(position).getName());
                    englishText=items.get(position).getName();
                    if(position==0){
                        btnShare1.setVisibility(View.VISIBLE);
                        btnShare1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareWord();
                            }
                        });
                    }
                    break;
                case 3:
                    view = LayoutInflater.from(WordBookActivity.this).inflate(R.layout.item_laiyuan, null);
                    TextView tvSource = (TextView) view.findViewById(R.id.laiyuan);
                    TextView tvSource0 = (TextView) view.findViewById(R.id.laiyuan0);
                    TextView tvSource2 = (TextView) view.findViewById(R.id.laiyuan2);
                    TextView txtadd = (TextView) view.findViewById(R.id.txtadd);
                    LinearLayout collectLayout = (LinearLayout) view.findViewById(R.id.tianjiadaodanciben);
                    LinearLayout jiucuo=(LinearLayout)view.findViewById(R.id.jiucuo);
                    // Grey is the default name colour. An empty publisher leaves the three texts
                    // as the layout defines them.
                    tvSource.setTextColor(Color.parseColor("#939393"));
                    // There are three wordings. The literal "refractories window" gets "来源于：" with
                    // no suffix, "匿名" gets "由…用户提供", and any other name gets "由…提供" with the name
                    // shown in blue.
                    if(!items.get(position).getName().equals(""))
                        {if (items.get(position).getName().equals("refractories window"))
                            {tvSource0.setText("来源于：");
                            tvSource2.setText("");
                            tvSource.setText(items.get(position).getName());}
                        else if (items.get(position).getName().equals("匿名"))
                        {tvSource0.setText("由");
                        tvSource2.setText("用户提供");
                        tvSource.setText(items.get(position).getName());
                        }
                            else
                        {tvSource0.setText("由");
                        tvSource2.setText("提供");
                        tvSource.setText(items.get(position).getName());
                        tvSource.setTextColor(Color.parseColor("#3774F3"));
                           }
                        }
                    // The correction screen needs a login. For an English word it receives
                    // translation as Chinese and wordName as English, and for a Chinese word the
                    // other way round.
                    jiucuo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(BaseApplication.loggedIn){
                                if(isEnglish)
                                    startActivity(new Intent(WordBookActivity.this, JiucuoActivity.class).putExtra("Chinese", translation).putExtra("English", wordName).putExtra("id", wordId).putExtra("isEnglish", isEnglish));
                                else
                                    startActivity(new Intent(WordBookActivity.this, JiucuoActivity.class).putExtra("Chinese", wordName).putExtra("English", translation).putExtra("id", wordId).putExtra("isEnglish", isEnglish));
                            }else{
                                startActivity(new Intent(WordBookActivity.this, LoginActivity.class));
                            }
                        }
                    });
                    // A nonzero status only changes the label to 已添加; the background colour is the
                    // same in both branches.
                    if(collectStatus!=0){
                        collectLayout.setBackgroundColor(Color.parseColor("#0185F1"));
                        txtadd.setText("已添加");
                    }else{
                        collectLayout.setBackgroundColor(Color.parseColor("#0185F1"));
                    }
                    // Passes 1 for an English word and 0 otherwise as the collect flag; without a
                    // login the user is sent to LoginActivity instead.
                    collectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(BaseApplication.loggedIn){
                                removeFromCollect(isEnglish ? 1 : 0, wordId, v);
                            }else{
                                startActivity(new Intent(WordBookActivity.this, LoginActivity.class));
                            }
                        }
                    });
                    break;
                case 4:
                    view = LayoutInflater.from(WordBookActivity.this).inflate(R.layout.item_liju, null);
                    TextView txtliju = (TextView) view.findViewById(R.id.tv_chinese);
                    LinearLayout linear=(LinearLayout)view.findViewById(R.id.linhead);
                    // Colours the text from index 1 up to the first carriage return. For
                    // "1.apple\r\n苹果" the return is at 7, so the span covers ".apple" and leaves
                    // the number and the second line in the default colour.
                    SpannableString spannableString=new SpannableString(items.get(position).getName());
                    int lineBreak= items.get(position).getName().indexOf("\r");
                    // With no carriage return, or one at index 0, the text is shown without a
                    // span.
                    if(lineBreak>0){
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#474747")),1,lineBreak, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    txtliju.setText(spannableString);
                    // A type-4 row always follows the type-3 source row, so position-1 is never
                    // negative. The section header is shown only on the first example of a run.
                    if(getItemViewType(position)==getItemViewType(position-1)){
                        linear.setVisibility(View.GONE);
                    }else{
                        linear.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    view = LayoutInflater.from(WordBookActivity.this).inflate(R.layout.item_xiangguantuijian, null);
                    TextView txtxiangguanyingyu = (TextView) view.findViewById(R.id.txtenglish);
                    TextView txtxiangguanzhongwen = (TextView) view.findViewById(R.id.txtchinese);
                    LinearLayout headLayout=(LinearLayout)view.findViewById(R.id.linhead);
                    txtxiangguanyingyu.setText(items.get(position).getEnglish());
                    txtxiangguanzhongwen.setText(items.get(position).getName());
                    // Tapping a related entry makes it the current word. It replaces wordName and
                    // wordId, clears items and restarts the chain from addWordItem.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wordName=items.get(position).getName();
                            wordId=items.get(position).getId();
                            items.clear();
                            addWordItem(wordName);
                        }
                    });
                    // The header, divider and block are shown only on the first related entry of a
                    // run.
                    if(getItemViewType(position)==getItemViewType(position-1)){
                        headLayout.setVisibility(View.GONE);
                        view.findViewById(R.id.xian).setVisibility(View.GONE);
                        view.findViewById(R.id.kuai).setVisibility(View.GONE);
                    }else{
                        view.findViewById(R.id.xian).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.kuai).setVisibility(View.VISIBLE);
                        headLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.back_button:
            case R.id.ll_clear:
                finish();
                break;
        }
    }
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
        }
    };
    /**
     * The "params" entry is cleared first so values from an earlier setup don't carry over.
     * engineType is always "cloud" in this class, so the local branch is not taken. The cloud
     * voice name is fixed here and does not come from voiceName.
     */
    private void configureSynthesizer() {
        // 清空参数
        synthesizer.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if(engineType.equals("cloud")) {
            synthesizer.setParameter("engine_type", "cloud");
            // 设置在线合成发音人
            synthesizer.setParameter("voice_name","vixyun");
            //设置合成语速
            synthesizer.setParameter("speed", preferences.getString("speed_preference", "50"));
            //设置合成音调
            synthesizer.setParameter("pitch", preferences.getString("pitch_preference", "50"));
            //设置合成音量
            synthesizer.setParameter("volume", preferences.getString("volume_preference", "50"));
        }else {
            synthesizer.setParameter("engine_type", "local");
            // 设置本地合成发音人为空
            synthesizer.setParameter("voice_name","");
        }

        //设置播放器音频流类型
        synthesizer.setParameter("stream_type", preferences.getString("stream_preference", "3"));
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter("request_audio_focus", "true");

        // 设置音频保存格式和路径
        synthesizer.setParameter("audio_format","wav");
        // Synthesized audio is also saved as WAV to msc/tts.wav under external storage.
        synthesizer.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()+"/msc/tts.wav");
    }
    /**
     * Reports playback start, pause, resume and completion through the shared toast, and records
     * the buffer and speak percentages into the progress fields.
     */
    private SynthesizerListener synthListener = new SynthesizerListener() {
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
            // 合成进度
            bufferProgress = percent;
        }


        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            speakProgress = percent;
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means playback finished normally. Of the errors, only code 20001 shows
            // a message; the rest end silently.
            if (error == null) {
                showToast("播放完成");
            } else if (error != null) {
                if (error.getErrorCode() == 20001) {
                    showToast("网络开小差");
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    /**
     * 分享单词
     */
    private void shareWord() {
        // The logo is copied first so setImagePath has a file. An IOException is only printed, and
        // sharing goes on anyway.
        try {
            copyLogoToFile("/sdcard/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ShareSDK.initSDK(this);

        // The title and site use chineseText, the text and comment use englishText, and all three
        // links carry the current wordId. Disabling SSO makes authorization go through the share
        // library's own page.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(chineseText);
        oks.setTitleUrl("http://www.wordsite.example/App/ShareWord?id="+wordId);
        oks.setText(englishText);
        oks.setImagePath("/sdcard/logo.png");
        oks.setUrl("http://www.wordsite.example/App/ShareWord?id="+wordId);
        oks.setComment(englishText);
        oks.setSite(chineseText);
        oks.setSiteUrl("http://www.wordsite.example/App/ShareWord?id="+wordId);

        // All three callbacks are empty, so the share result is never reported back to the user.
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
        oks.show(this);
    }
    /**
     * Shows a cancelable progress dialog and posts a removal request (op "remove") with the user
     * id, rcode, word id, the flag and today's date as yyyy-MM-dd in the device's default time
     * zone.
     */
    public void removeFromCollect(final int english, int id, final View v) {
        final ProgressDialog dialog = new ProgressDialog(WordBookActivity.this);
        dialog.setMessage("正在取消收藏");
        dialog.setCancelable(true);
        dialog.show();
        final String time=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        RequestParams params = new RequestParams();
        params.addBodyParameter("compid", BaseApplication.userId+"");
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("dictID", "" + id);
        params.addBodyParameter("addTime", time);
        params.addBodyParameter("isEnglish", english + "");
        params.addBodyParameter("op", "remove");

        requester.send(HttpRequest.HttpMethod.POST, "https://www.wordsite.example/App/WordBookCollect",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog may already be gone because it is cancelable, so it is
                        // dismissed only if still showing.
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // The server's Msg is always shown. The screen closes only when it equals
                        // "取消收藏"; any other message leaves it open.
                        String msg = JSON.parseObject(responseInfo.result).getString("Msg");
                        Toast.makeText(WordBookActivity.this, msg, Toast.LENGTH_SHORT).show();
                        if(msg.equals("取消收藏"))
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The failure text from the library is appended to the toast and logged
                        // together with the date that was sent.
                        Toast.makeText(WordBookActivity.this, "网络异常，请重试"+s, Toast.LENGTH_SHORT).show();
                        Log.i("fail",s+time
                        );
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                });
    }
    public void addWordItem(String name) {
        // Reads the wordName field; both callers pass that same field as name. The head row is
        // added here, before the translation rows, which makes it position 0, the only row with a
        // share button.
        isEnglish = IsEnglishUtil.isEnglish(wordName);
        if(IsEnglishUtil.isEnglish(wordName))
            items.add(new WordDateilBeans(2, wordName));
        else
            items.add(new WordDateilBeans(1, wordName));
        loadTranslation();
    }



}
