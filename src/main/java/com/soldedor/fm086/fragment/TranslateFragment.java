/*
 * Builds the translation home screen from an index request and turns any tapped word into a
 * translation lookup. loadIndexWords fetches a featured word, hot words and new words, writes the
 * featured pair into two text views and adds one tappable TextView per word to two FlowLayouts.
 * Every tap, like a tap on the featured word, passes the view's text to translate. translate posts
 * the keyword and, on a success status with results, opens WordDetailActivity for the first
 * result; any other status swaps this fragment for TranslateFragment2 in the same container. The
 * host activity is required to implement WordSelectListener.
 */
package com.soldedor.fm086.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.R;
import com.soldedor.fm086.WordDetailActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.TranslateResult;
import com.soldedor.fm086.utils.IsEnglishUtil;
import com.soldedor.fm086.widgets.FlowLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.HttpUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateFragment extends Fragment {

    private FlowLayout hotWordsFlow;
    private FlowLayout chineseWordsFlow;
    private TextView pushWordView;
    private TextView pushTranslateView;

    /**
     * Sends a GET with no parameters. Failures are ignored, and the target views must already
     * exist when it is called.
     */
    private void loadIndexWords() {
        HttpUtils requester = new HttpUtils();
        requester.send(HttpRequest.HttpMethod.GET,
                "https://www.wordbook.example/App/DIndex", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                System.out.println("@@@@@@@@@@@@@" + responseInfo.result);

                // org.json getters throw on a missing key or index, and all parsing sits inside
                // one try. If ShowWords is empty, getJSONObject(0) throws before any word is
                // added, leaving both flow layouts empty.
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    JSONArray chineseWordArray = dataJsonObject.getJSONArray("NewWords");
                    JSONArray englishWordArray = dataJsonObject.getJSONArray("HotWords");
                    JSONArray pushWordArray = dataJsonObject.getJSONArray("ShowWords");
                    JSONObject pushWordObj = pushWordArray.getJSONObject(0);
                    String pushWord = pushWordObj.getString("english");
                    String pushTranslate = pushWordObj.getString("chinese");
                    pushWordView.setText(pushWord);
                    pushTranslateView.setText(pushTranslate);
                    // HotWords entries supply their "hotword" field to hotWordsFlow; NewWords
                    // entries further down supply "chinese" to chineseWordsFlow.
                    for (int i = 0; i < englishWordArray.length(); i++) {
                        JSONObject object = englishWordArray.getJSONObject(i);
                        String hotWord = object.getString("hotword");
                        TextView tv = new TextView(getActivity());
                        tv.setText(hotWord);
                        tv.setBackgroundResource(R.drawable.shape_corners2);
                        tv.setTextSize(16);
                        tv.setTextColor(Color.parseColor("#B4B4AF"));
                        hotWordsFlow.addView(tv);

                        // The listener reads the text of the view that was tapped, so the same
                        // code serves every word.
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TextView wordView = (TextView) v;
                                String word = wordView.getText().toString();

                                translate(word);
                            }
                        });
                    }

                    for (int i = 0; i < chineseWordArray.length(); i++) {
                        JSONObject object2 = chineseWordArray.getJSONObject(i);
                        String chineseWord = object2.getString("chinese");
                        TextView tv2 = new TextView(getActivity());
                        tv2.setText(chineseWord);
                        tv2.setBackgroundResource(R.drawable.shape_corners2);
                        tv2.setTextSize(16);
                        tv2.setTextColor(Color.parseColor("#B4B4AF"));
                        chineseWordsFlow.addView(tv2);

                        tv2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TextView wordView = (TextView) v;
                                String word = wordView.getText().toString();
                                translate(word);
                            }
                        });


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * Asks for the first page with up to five results. compid and rcode are added only when the
     * user is logged in.
     */
    private void translate(String word) {
        IsEnglishUtil.isEnglish(word);

        RequestParams params = new RequestParams();
        params.addBodyParameter("keyword", word);
        params.addBodyParameter("pageindex", "1");
        params.addBodyParameter("pageSize", "5");
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("version", BaseApplication.appVersion);
        if (BaseApplication.loggedIn) {
            params.addBodyParameter("compid", "" + BaseApplication.userId);
            params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
        }
        final HttpUtils requester = new HttpUtils();
        // The keyword is copied to a final local so the callback can use it to choose the detail
        // fields and the fallback fragment.
        final String keyword = word;
        requester.send(HttpRequest.HttpMethod.POST, "https://www.wordbook.example/App/DTranslationTop", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Stops if the fragment has detached before the response arrives.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (getActivity() == null) return;
                System.out.println(responseInfo.result);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                // Only the "success" status opens the detail screen. An empty result list does
                // nothing.
                if (jsonObject.getString("status").equals("success")) {
                    com.alibaba.fastjson.JSONArray jsonArray = com.alibaba.fastjson.JSON.parseArray(jsonObject.getString("data"));
                    List<TranslateResult> resultList = com.alibaba.fastjson.JSON.parseArray(jsonArray.toJSONString(), TranslateResult.class);
                    if (resultList.size() > 0) {
                        // An English keyword passes the first result's English text as the name.
                        // Otherwise its Chinese text is passed, together with its audit detail.
                        if (IsEnglishUtil.isEnglish(keyword)) {
                            startActivity(new Intent(getActivity(), WordDetailActivity.class)
                                    .putExtra("name", resultList.get(0).getEnglish())
                                    .putExtra("id", resultList.get(0).getId()));
                        } else {
                            startActivity(new Intent(getActivity(), WordDetailActivity.class)
                                    .putExtra("name", resultList.get(0).getChinese())
                                    .putExtra("id", resultList.get(0).getId())
                                    .putExtra("", resultList.get(0).getAuditDetail()));
                        }

                    }
                } else {
                    // Any other status replaces this fragment with TranslateFragment2 for the
                    // keyword. commitAllowingStateLoss lets the commit go through even after the
                    // activity has saved its state.
                    getFragmentManager().beginTransaction().replace(R.id.fragment_container, new TranslateFragment2(keyword)).commitAllowingStateLoss();
                }
            }
        });

    }


    /**
     * Has no methods; only the host activity's implementation of it is checked.
     */
    public interface WordSelectListener {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement WordSelectListener.
        try {
            // The cast fails with ClassCastException when the host does not implement the
            // interface, and it is rethrown with the host's name, so attaching stops immediately.
            WordSelectListener listener = (WordSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_translate_main, container,
                false);

        hotWordsFlow = (FlowLayout) mainView.findViewById(R.id.hotsearch);

        chineseWordsFlow = (FlowLayout) mainView.findViewById(R.id.hotsearch2);

        // Both flow layouts get a spacing of 15 in each direction between the word views.
        hotWordsFlow.setHorizontalSpacing(15);
        hotWordsFlow.setVerticalSpacing(15);
        chineseWordsFlow.setHorizontalSpacing(15);
        chineseWordsFlow.setVerticalSpacing(15);

        pushWordView = (TextView) mainView.findViewById(R.id.tv_push_word);
        pushWordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView wordView = (TextView) v;
                String word = wordView.getText().toString();
                translate(word);
            }
        });
        pushTranslateView = (TextView) mainView.findViewById(R.id.tv_push_translate);

        // Called only after the views are found, because its callback writes into them.
        loadIndexWords();

        SharedPreferences sp = BaseApplication.instance.getSharedPreferences("nccdTJ",
                Context.MODE_PRIVATE);
        boolean isFirstIn = sp.getBoolean("nccdTJ", false);
        System.out.println("@@@@@@@@@@@@@@@@nccdTJ+" + !isFirstIn);

        return mainView;
    }


}
