/*
 * Lets the user type or pick a word, shows server suggestions while typing, and keeps a search
 * history in SharedPreferences. onCreate loads the saved history into the static historyList,
 * builds its adapter, finds the views and wires the listeners, in that order. Every search,
 * whether from the intent extra, a history or suggestion click, the keyboard action or a button,
 * goes through search(), which records the word, clears focus and posts it to the server. A match
 * opens WordDetailActivity, and any other status shows TranslateFragment2 in the fragment
 * container. Focus on the field decides whether the history panel and edit bar show, and also
 * gates the delayed suggestion requests.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.TranslateResult;
import com.soldedor.fm086.fragment.TranslateFragment2;
import com.soldedor.fm086.ui.TranslateHistoryAdapter;
import com.soldedor.fm086.ui.TranslateResultAdapter;
import com.soldedor.fm086.utils.IsEnglishUtil;
import com.soldedor.fm086.widgets.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;

public class SearchActivity extends Activity implements View.OnClickListener
{
    public ClearEditText searchEdit;
    private TranslateHistoryAdapter historyAdapter;
    private LinearLayout historyLayout;
    private LinearLayout translateLayout;
    private LinearLayout clearLayout;
    private String initialKeyword;
    /**
     * Static, so the edit bar can be reached from outside this activity; each initViews reassigns
     * it, and the focus listener shows or hides it.
     */
    public static LinearLayout editBarLayout;
    private ImageView backButton;
    private TextView translateButton;
    private ListView historyListView;
    private ListView suggestListView;
    private TextView historyTextView;
    private boolean itemPicked;
    /**
     * Set by whichever query ran last, from IsEnglishUtil; it is passed to the suggestion adapter,
     * and the suggestion click listener reads it to choose between the English and Chinese field
     * of the picked row.
     */
    private boolean isEnglish;
    /**
     * Static list shared with the static saveHistory, newest keyword first and without duplicates
     * as kept by addToHistory; onCreate fills it, so saveHistory depends on onCreate having run.
     */
    private static ArrayList<String> historyList;
    /**
     * Refilled in place by querySuggestions; its indexes match the rows of suggestListView, which
     * the click listener relies on.
     */
    private ArrayList<TranslateResult> translateResults = new ArrayList<TranslateResult>();
    private TranslateResultAdapter suggestAdapter;
    /**
     * Mirror of the field's focus state; the focus listener writes it, and the background thread
     * started for each text change reads it after its delay.
     */
    private boolean hasFocus;


    /**
     * Asks the input method to hide only when it reports being active; HIDE_NOT_ALWAYS leaves
     * alone a keyboard the user opened explicitly.
     */
    private void hideKeyboard() {
        InputMethodManager imm = ( InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Joins the list with commas and no trailing separator, so [apple, pear, fig] becomes
     * "apple,pear,fig", stored under key history; commit writes synchronously and returns whether
     * it succeeded, and loadHistory reverses the join by splitting on commas.
     */
    public static boolean saveHistory(Context mContext) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<historyList.size(); i++){
            sb.append(i == historyList.size()-1 ? historyList.get(i) : historyList.get(i)+",");
        }
        SharedPreferences prefs = mContext.getSharedPreferences("history",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("history", sb.toString());
        return editor.commit();
    }

    /**
     * Must run after setContentView and before setListeners, which uses every one of these fields;
     * making the field focusable in touch mode lets a tap give it focus, which drives the focus
     * listener.
     */
    private void initViews() {
        translateButton = (TextView)findViewById(R.id.fanyi);
        backButton = (ImageView)findViewById(R.id.back);
        searchEdit = (ClearEditText)findViewById(R.id.et_search);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        editBarLayout = (LinearLayout)findViewById(R.id.ll_translate_edit_bar);
        historyTextView = (TextView)findViewById(R.id.txthistory);
        translateLayout = (LinearLayout)findViewById(R.id.ll_translate);
        clearLayout = (LinearLayout)findViewById(R.id.ll_clear);
        historyListView = (ListView)findViewById(R.id.lv_history);
        suggestListView = (ListView)findViewById(R.id.lv_tishi);
        historyLayout = (LinearLayout)findViewById(R.id.ll_history);
    }

    /**
     * Sends the word with page size 5 and opens the best match; compid and rcode are added only
     * while BaseApplication.loggedIn is set, and querySuggestions posts to the same endpoint
     * asking for 15 rows instead.
     */
    private void queryTranslation(final String keyword) {
        isEnglish = IsEnglishUtil.isEnglish(keyword);
        RequestParams params = new RequestParams();
        params.addBodyParameter("keyword", keyword);
        params.addBodyParameter("pageindex", "1");
        params.addBodyParameter("pageSize", "5");
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("version", BaseApplication.appVersion);
        if (BaseApplication.loggedIn) {
            params.addBodyParameter("compid", "" + BaseApplication.userId);
            params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST,"https://www.wordbook.example/App/DTranslationTop",params,new RequestCallBack<String>(){

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Shows a short network error toast; nothing is retried.
                    Toast.makeText(SearchActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println(responseInfo.result);
                    // Only status success leads to a detail page; every other status falls through
                    // to the fragment branch below.
                    String status = JSON.parseObject(responseInfo.result).getString("status");
                    if (status.equals("success")) {
                        String data = JSON.parseObject(responseInfo.result).getString("data");
                        JSONArray dataArray = JSON.parseArray(data);
                        // The data field is parsed and re-serialized so fastjson can map each
                        // element to TranslateResult; an empty list leaves the screen unchanged.
                        List<TranslateResult> results = JSON.parseArray(dataArray.toJSONString(),TranslateResult.class);
                        // at least one match: open the detail page of the first one
                        if(results.size()>0){
                            Intent intent;
                            // Language is judged from the typed keyword, not from the result: an
                            // English keyword passes the first result's English text as name,
                            // otherwise its Chinese text is passed along with its audit detail.
                            if(IsEnglishUtil.isEnglish(keyword)) {
                                intent = new Intent(SearchActivity.this, WordDetailActivity.class)
                                    .putExtra("name", results.get(0).getEnglish())
                                    .putExtra("id", results.get(0).getId());
                            } else {
                                intent = new Intent(SearchActivity.this, WordDetailActivity.class)
                                    .putExtra("name", results.get(0).getChinese())
                                    .putExtra("id", results.get(0).getId())
                                    .putExtra("", results.get(0).getAuditDetail());
                            }
                            startActivity(intent);
                        }
                    } else{
                        // On a non-success status the history panel is hidden and the container
                        // shows TranslateFragment2 for the keyword; commitAllowingStateLoss lets
                        // the commit go through even if the activity state was saved while the
                        // request was pending.
                        historyLayout.setVisibility(View.GONE);
                        getFragmentManager().beginTransaction().replace(R.id.fragment_container,
                                new TranslateFragment2(keyword)).commitAllowingStateLoss();
                    }
                }
            });
    }

    /**
     * With nothing saved, splitting the default string gives one empty element, which the check on
     * entries[0] turns into an empty list; a saved "apple,pear" gives [apple, pear].
     */
    private ArrayList<String> loadHistory() {
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences prefs = this.getSharedPreferences("history",MODE_PRIVATE);
        String saved = prefs.getString("history", "");
        String[] entries = saved.split(",");
        if(!entries[0].equals("")){
            for(int i=0;i<entries.length; i++){
                list.add(entries[i]);
            }
        }
        return list;
    }

    /**
     * Fetches up to 15 matches for the list under the field; non-success statuses are ignored
     * without any message.
     */
    private void querySuggestions(final String keyword) {
        isEnglish = IsEnglishUtil.isEnglish(keyword);
        RequestParams params = new RequestParams();
        params.addBodyParameter("keyword", keyword);
        params.addBodyParameter("pageindex", "1");
        params.addBodyParameter("pageSize", "15");
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("version", BaseApplication.appVersion);
        if (BaseApplication.loggedIn) {
            params.addBodyParameter("compid", "" + BaseApplication.userId);
            params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST,"https://www.wordbook.example/App/DTranslationTop",params,new RequestCallBack<String>(){

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(SearchActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println(responseInfo.result);
                    String status = JSON.parseObject(responseInfo.result).getString("status");
                    if (status.equals("success")) {
                        String data = JSON.parseObject(responseInfo.result).getString("data");
                        JSONArray dataArray = JSON.parseArray(data);
                        // Clearing and refilling the same list keeps translateResults aligned with
                        // the rows that the click listener reads by position.
                        translateResults.clear();
                        translateResults.addAll(JSON.parseArray(dataArray.toJSONString(), TranslateResult.class));
                        // A new adapter is built on each response with the current isEnglish, so
                        // rows show the matching language.
                        suggestAdapter = new TranslateResultAdapter(SearchActivity.this, translateResults, isEnglish);
                        suggestListView.setAdapter(suggestAdapter);
                        suggestListView.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    /**
     * Order matters here: the initial keyword is set and searched before the text and focus
     * listeners exist, so that setText starts no suggestion request and the clearFocus inside
     * search does not run the focus listener.
     */
    private void setListeners() {
        searchEdit.setText(initialKeyword);
        if(initialKeyword != null && !initialKeyword.equals("")){
            search(initialKeyword);
        }

        // historyAdapter must already exist; onCreate creates it before calling this method.
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    itemPicked = true;
                    // Position indexes historyList directly because the adapter was built on that
                    // same list.
                    searchEdit.setText(historyList.get(position));
                    search(historyList.get(position));
                }
            });
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    itemPicked = true;
                    // isEnglish still holds the language of the query that filled the list, so the
                    // picked row is searched in that language.
                    if(isEnglish){
                        searchEdit.setText(translateResults.get(position).getEnglish());
                        search(translateResults.get(position).getEnglish());
                        System.out.println("@@@@@@@@@@@@@@@@eee+"+translateResults.get(position).getEnglish());
                    } else{
                        searchEdit.setText(translateResults.get(position).getChinese());
                        search(translateResults.get(position).getChinese());
                        System.out.println("@@@@@@@@@@@@@@@@+"+translateResults.get(position).getChinese());
                    }
                }
            });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){


                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Trimmed text is searched only if non-empty; returning false lets the editor
                    // also run its default action.
                    if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                        search(searchEdit.getText().toString().trim());
                    }
                    return false;
                }
            });
        // The field starts unfocused, so the history panel stays hidden until the user taps it.
        searchEdit.clearFocus();
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {  
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {  
                    // Stored so the delayed suggestion threads can see the current focus.
                    SearchActivity.this.hasFocus = hasFocus;
                    System.out.println("hasFoucs+"+hasFocus);
                    if (hasFocus)
                    {  
                            editBarLayout.setVisibility(View.VISIBLE);
                            // Refreshing the adapter picks up entries that searches added since
                            // the panel was last shown.
                            Animation anim = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.zoomin2);
                            historyAdapter.notifyDataSetChanged(); 
                            historyLayout.setAnimation(anim);
                    }  
                    else
                    {  
                        // Losing focus, which every search causes, hides the keyboard and the edit
                        // bar.
                        hideKeyboard();
                        editBarLayout.setVisibility(View.GONE);
                    }  
                    // The history panel is visible exactly while the field has focus.
                    historyLayout.setVisibility(hasFocus == true? View.VISIBLE : View.GONE);
                }
            });

        searchEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(final Editable text)
            {
                // wait a second, then fetch suggestions if the field still has focus
                new Thread(new Runnable(){

                        @Override
                        public void run()
                        {
                            try
                            {
                                // Each text change starts its own thread, so fast typing can send
                                // several requests; a word followed within the second by a search
                                // sends none, because search clears focus first.
                                Thread.sleep(1000);
                                System.out.println("@@@@@@@@@@@@@@@@+"+hasFocus);
                                System.out.println("@@@@@@@@@@@@@@@@+"+text);
                                if(hasFocus && !TextUtils.isEmpty(text)){
                                    // Apostrophes are stripped before sending, as the translate
                                    // buttons also do.
                                    querySuggestions(text.toString().replaceAll("'", ""));
                                }
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
                
        // All six clickable views route to onClick, which dispatches by view id.
        backButton.setOnClickListener(this);
        translateButton.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        historyTextView.setOnClickListener(this);
    }

    /**
     * Common entry for every search: it hides suggestions, moves the word to the top of history
     * and saves it, clears focus (hiding keyboard, edit bar and history panel once the focus
     * listener is attached), then sends the request.
     */
    public void search(String info){
        suggestListView.setVisibility(View.GONE);
        addToHistory(info);
        searchEdit.clearFocus();
        queryTranslation(info);
    }

    /**
     * Empties both the stored string and the in-memory list, refreshes the history adapter, and
     * returns the result of commit.
     */
    public boolean clearHistory(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("history",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("history", "");
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        return editor.commit();
    }

    /**
     * Removes an earlier copy before inserting at index 0, so there are no duplicates and the
     * newest comes first: with [pear, apple, fig], adding apple gives [apple, pear, fig]; every
     * call rewrites the whole preference string.
     */
    public void addToHistory(String keyword){
        if(historyList.contains(keyword)){
            historyList.remove(historyList.indexOf(keyword));
        }
        historyList.add(0,keyword);
        saveHistory(SearchActivity.this);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        // Both translate controls behave the same: trimmed text with apostrophes removed is
        // searched, or a toast asks for input when nothing is left, as with input made only of
        // apostrophes.
        switch(v.getId()){
            default:
                break;
            case R.id.back:
                finish();
                break;
            case R.id.ll_translate:
                if(!TextUtils.isEmpty(searchEdit.getText().toString().trim().replace("'", ""))){
                    search(searchEdit.getText().toString().trim().replace("'", ""));
                }else{
                    Toast.makeText(SearchActivity.this, "请输入要翻译的内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fanyi:
                if(!TextUtils.isEmpty(searchEdit.getText().toString().trim().replace("'", ""))){
                    search(searchEdit.getText().toString().trim().replace("'", ""));
                }else{
                    Toast.makeText(SearchActivity.this, "请输入要翻译的内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_history:
                 // Tapping the history panel background clears focus, and the focus listener then
                 // hides the panel.
                 searchEdit.clearFocus();
                break;
            case R.id.txthistory:
                // Clears stored and in-memory history, then hides the empty panel.
                clearHistory(SearchActivity.this);
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_clear:
                // Text is reset only when it is not already empty; the reset fires the text
                // watcher, whose delayed check skips empty text.
                if(searchEdit.getText().toString().equals("")){
                    
                }else{
                   searchEdit.setText(""); 
                }
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on entry, and the window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_search);
        // Optional keyword from the caller; setListeners searches it at once when it is non-empty.
        initialKeyword = getIntent().getStringExtra("searchInfo");
        //get historylist from sharedpreferences
        historyList = loadHistory();
        //set history adapter
        historyAdapter = new TranslateHistoryAdapter(this, historyList);
        //init ui views
        initViews();
        //set listeners
        setListeners();
    }

}
