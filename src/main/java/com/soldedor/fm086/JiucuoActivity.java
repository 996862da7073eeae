/*
 * Lets a user submit a correction for one dictionary entry. onCreate fills the original and
 * editable Chinese and English text from the launching Intent, prefills the source field from
 * shared preferences, and asks the server for a count shown in numView. Tapping the submit image
 * checks that source, Chinese and English are all non-empty. It then calls submitFeedback, which
 * posts them with the entry id, the language flag and the anonymity choice. On a "success" status
 * the source is saved under CTLY so the next correction starts with it, and a dialog leads to the
 * correction-history screen.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.widgets.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JiucuoActivity extends Activity {
    private TextView titleView;
    private ImageView backButton;
    private ImageView jiucuoButton;
    private ClearEditText chineseInput, englishInput, sourceInput;
    private TextView chineseSourceView, englishSourceView, numView;
    private CheckBox anonymousBox;
    private Button editButton;
    /**
     * dictId and isEnglish are read once from the launching Intent. anonymous is set to 1 or 0
     * from the checkbox just before each submit.
     */
    private int dictId, anonymous;
    private boolean isEnglish;


    /**
     * These point to the preferences file "laiyuan". The editor is created once in onCreate and
     * reused by the success callback to remember the last source.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Builds a form-encoded POST from the trimmed field values and the session identity held in
     * BaseApplication, so it must run after onCreate has bound the inputs. The reply is handled
     * only in the callback, and nothing is retried.
     */
    private void submitFeedback() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", BaseApplication.userRcode);
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("source_dict", sourceInput.getText().toString().trim());
        params.addBodyParameter("chinese", chineseInput.getText().toString().trim());
        params.addBodyParameter("english", englishInput.getText().toString().trim());
        params.addBodyParameter("anonymous", anonymous + "");
        params.addBodyParameter("version", BaseApplication.appVersion);
        System.out.println("@@@@@@@@@@@@@@@@+"+sourceInput.getText().toString().trim());
        System.out.println("@@@@@@@@@@@@@@@@+"+chineseInput.getText().toString().trim());
        System.out.println("@@@@@@@@@@@@@@@@+"+englishInput.getText().toString().trim());

        // The language goes out as a string flag: isEnglish true gives isEN=1. dicId is 0 when the
        // Intent carried no id.
        params.addBodyParameter("isEN", isEnglish ? "1" : "0");
        params.addBodyParameter("dicId", "" + dictId);

        HttpUtils requester = new HttpUtils();
        requester.send(
                HttpRequest.HttpMethod.POST, "https://www.dictionary.example/App/ErrorRecovery", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A transport failure only shows a toast. The typed text stays in the
                        // fields, so the user can tap submit again.
                        Toast.makeText(JiucuoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        System.out.println("@@@@@@@@@@@@@@@@+"+response.result);
                        // The reply is parsed once for each field. Only the exact status "success"
                        // counts as accepted; any other status shows the server's Msg text as a
                        // toast.
                        String status = JSON.parseObject(response.result).getString("status");
                        String msg = JSON.parseObject(response.result).getString("Msg");
                        if (status.equals("success")) {
                            // The source is stored only after the server accepts it. onCreate
                            // reads it back as the first choice for prefilling the next time.
                            prefsEditor.putString("CTLY", sourceInput.getText().toString().trim());
                            prefsEditor.commit();
                            showSuccessDialog(JiucuoActivity.this,
                                    JiucuolishiActivity.class, "jiucuosuccess", "纠错已完成，审核通过后积分", "+50");
                        } else {
                            Toast.makeText(JiucuoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts GetNum for type C0 only and writes data.C0 into numView. For example, a reply of
     * {"data":{"C0":"3"}} shows 3. If the request fails, numView keeps its layout text, and a JSON
     * error is only logged.
     */
    private void loadErrorCount() {
        HttpUtils requester = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("compid", "" + BaseApplication.userId);
        params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
        params.addBodyParameter("srcVal", "ANDROID");
        params.addBodyParameter("typeArray", "C0");
        System.out.println(BaseApplication.userId);
        System.out.println(BaseApplication.userRcode);
        requester.send(
                HttpRequest.HttpMethod.POST, "https://www.dictionary.example/App/GetNum", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            System.out.println(response.result);
                            String data = new JSONObject(response.result).getString("data");
                            numView.setText(JSON.parseObject(data).getString("C0"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the points dialog built from the addjifen layout. It returns early when the activity
     * is finishing, because a dialog cannot be attached to a closing window. The positive button
     * opens activityClass with extraKey set to true, and JiucuolishiActivity reads jiucuosuccess
     * from that extra to open its unreviewed tab.
     */
    public void showSuccessDialog(Context context,
                                  Class activityClass, String extraKey, String msg, String jifen) {
        if (isFinishing()) return;
        View alertLayout = LayoutInflater.from(context).inflate(R.layout.addjifen, null);
        TextView textView = (TextView) alertLayout.findViewById(R.id.content);
        TextView jifenText = (TextView) alertLayout.findViewById(R.id.jifen);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        textView.setText(Html.fromHtml("纠错已完成，审核通过后积分<font color=\"#ff0000\">+50</font>"));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(JiucuoActivity.this, activityClass)
                        .putExtra(extraKey, true));
            }
        });

        final AlertDialog dialog = builder.create();
        // Zero spacing lets the custom layout fill the dialog without the default padding around a
        // custom view.
        dialog.setView(alertLayout, 0, 0, 0, 0);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiucuo);

        // The "id" extra defaults to 0 and "isEnglish" to false. The "Chinese" and "English"
        // extras fill both the read-only originals and the editable copies below.
        dictId = getIntent().getIntExtra("id", 0);
        isEnglish = getIntent().getBooleanExtra("isEnglish", false);

        editButton = (Button) findViewById(R.id.edit);
        // The history button is bound but hidden, so on this screen history is reached only
        // through the success dialog.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(JiucuoActivity.this, JiucuolishiActivity.class));
            }
        });

        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("纠错");
        jiucuoButton = (ImageView) findViewById(R.id.jiucuo);
        chineseInput = (ClearEditText) findViewById(R.id.et_chinese);
        englishInput = (ClearEditText) findViewById(R.id.et_english);
        sourceInput = (ClearEditText) findViewById(R.id.laiyuan);
        anonymousBox = (CheckBox) findViewById(R.id.niming);
        chineseSourceView = (TextView) findViewById(R.id.yuan_chinese);
        englishSourceView = (TextView) findViewById(R.id.yuan_english);
        numView = (TextView) findViewById(R.id.num);

        chineseSourceView.setText(getIntent().getStringExtra("Chinese"));
        englishSourceView.setText(getIntent().getStringExtra("English"));

        chineseInput.setText(getIntent().getStringExtra("Chinese"));
        englishInput.setText(getIntent().getStringExtra("English"));

        prefs = getSharedPreferences(
                "laiyuan", MODE_PRIVATE);

        prefsEditor = prefs.edit();

        // Prefill the source with the last one used, else with the application's default
        String lastSource = prefs.getString("CTLY", "");
        if (!TextUtils.isEmpty(lastSource)) {
            sourceInput.setText(lastSource);
        } else {
            // When nothing is saved, the application's default source is offered only to logged-in
            // users. Otherwise the field stays empty and must be typed.
            if (BaseApplication.loggedIn) {
                sourceInput.setText(BaseApplication.defaultSource);
            }
        }

        jiucuoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in the order source, Chinese, English, and only the first empty
                // field is reported. Whitespace-only text counts as empty because of trim.
                if (TextUtils.isEmpty(sourceInput.getText().toString().trim())) {
                    Toast.makeText(JiucuoActivity.this, "请输入词条来源！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(chineseInput.getText().toString().trim())) {
                    Toast.makeText(JiucuoActivity.this, "请输入中文解释！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(englishInput.getText().toString().trim())) {
                    Toast.makeText(JiucuoActivity.this, "请输入英文解释！", Toast.LENGTH_SHORT).show();
                } else {

                    anonymous = anonymousBox.isChecked() ? 1 : 0;
                    submitFeedback();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The count request is sent on every creation, independent of any submit.
        loadErrorCount();
    }
}
