/*
 * Lets a user propose a Chinese–English word pair for the dictionary and post it to the server.
 * onCreate builds the views and pre-fills one input from the "word" extra, picking the English or
 * Chinese field with IsEnglishUtil. onResume, when BaseApplication.loggedIn is set, fetches the
 * user's approved count (E0) and shows the history row. The confirm button checks both fields,
 * records the anonymous choice in isanonym and calls submitData. The submit callback either clears
 * the form and saves the source in SharedPreferences, or offers a link to an existing entry. The
 * two showDialog overloads build these result dialogs and start the follow-up activity.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.IsChineseOrNot;
import com.soldedor.fm086.utils.IsEnglishUtil;
import com.soldedor.fm086.widgets.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class ExpandVocabularyActivity extends Activity implements View.OnClickListener {

	private ClearEditText et_chinese,et_english,laiyuan;
	private Button cancel,confirm,edit;
	private ImageView back_button;
	private Context context = this;
	/**
	 * Preferences file "laiyuan"; its key "CTLY" holds the source from the last successful submit,
	 * which initView reads back.
	 */
	SharedPreferences sp ;
	SharedPreferences.Editor editor ;
	private HttpUtils helper = new HttpUtils();
	private TextView title,vocabularyNum;
	private CheckBox niming;
	/**
	 * 1 when the anonymous box was checked at the last confirm, else 0; onClick sets it right
	 * before submitData reads it.
	 */
	private int isanonym;
	private String Type="";
	private LinearLayout linearlayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_vocabulary);
		initView();

		String word = "";
		// The finally block runs even if reading the extras throws, so the prefill always uses
		// whatever word holds at that point; text that IsEnglishUtil does not class as English
		// goes to the Chinese field.
		try {
			word = getIntent().getStringExtra("word");
			Type = getIntent().getStringExtra("flag");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(IsEnglishUtil.isEnglish(word)){
				et_english.setText(word);
			}else{
				et_chinese.setText(word);

			}
		}


	}

	@Override
	protected void onResume() {

		super.onResume();
		// Loading on every resume refreshes the count after returning from login or from the
		// history screen; when logged out the history row is hidden and no request is sent.
		if(BaseApplication.loggedIn){
			loadData();
			linearlayout.setVisibility(View.VISIBLE);
		}else{
			linearlayout.setVisibility(View.GONE);
		}




	}

	/**
	 * Posts the trimmed fields, the source, the anonymous flag, the app version and the user's
	 * compid and rcode as form fields; it is only reached when logged in, because the user values
	 * come from BaseApplication.
	 */
	private void submitData() {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("english",et_english.getText().toString().trim());
		params.addBodyParameter("chinese",et_chinese.getText().toString().trim());
		params.addBodyParameter( "srcVal", "ANDROID" );
		params.addBodyParameter("source_dict",laiyuan.getText().toString().trim());
		params.addBodyParameter("anonymous",""+ isanonym);
		params.addBodyParameter( "version", BaseApplication.appVersion );
		final ProgressDialog dialog = new ProgressDialog( ExpandVocabularyActivity.this );
		dialog.setMessage( "处理中..." );
		// The user can cancel the dialog with back while the request continues, so both callbacks
		// check isShowing before dismissing.
		dialog.setCancelable( true );
		dialog.show();
		params.addBodyParameter( "compid", BaseApplication.userId+"" );
		params.addBodyParameter( "rcode", BaseApplication.userRcode);
		helper.send( HttpRequest.HttpMethod.POST, "https://www.vocab.example/App/DSave", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if ( dialog.isShowing() ) dialog.dismiss();
				Toast.makeText( context, "操作失败，请确定网络可用", Toast.LENGTH_SHORT ).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if ( dialog.isShowing() ) dialog.dismiss();
				try {
					System.out.println( responseInfo.result );
					// Any JSON error here, such as a missing "status", "data" or "Msg" key, is
					// caught below and only printed, and the form stays unchanged.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status =  jsonObject.getString("status");
					String data =  jsonObject.getString("data");
					if(status.equals("success")){
						et_chinese.setText("");
						et_english.setText("");
						// Saving the source after success makes initView prefill it next time,
						// ahead of BaseApplication.defaultSource.
						editor.putString("CTLY", laiyuan.getText().toString().trim());
						editor.commit();
						// The "success" key becomes a boolean extra that
						// ExpandVocabularyHistoryActivity reads to open its third tab.
						showDialog(context,ExpandVocabularyHistoryActivity.class,"success","扩充单词已完成，审核通过后积分","");
					}else{
						// A duplicate is recognised by this substring in Msg; "data" is then
						// expected to hold a JSON object with dictId, which goes to
						// TranslateDetailActivity as the int "id" extra.
						if(jsonObject.getString("Msg").indexOf("词库中已有该词")!=-1){
							int id = com.alibaba.fastjson.JSON.parseObject(data).getIntValue("dictId");

							showDialog(ExpandVocabularyActivity.this, TranslateDetailActivity.class, id, "词库中已有该词！", "");

						}else{
							Toast.makeText( context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT ).show();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		linearlayout.setOnClickListener(this);
		laiyuan = (ClearEditText) findViewById(R.id.laiyuan);
		// Source prefill order: the saved CTLY value if non-empty, else defaultSource only when
		// logged in, else blank.
		sp =getSharedPreferences("laiyuan", 0);
		editor = sp.edit();
		String lastSource = sp.getString("CTLY", "");
		if(!TextUtils.isEmpty(lastSource)){
			laiyuan.setText(lastSource);
		}else{
			if(BaseApplication.loggedIn){
				laiyuan.setText(BaseApplication.defaultSource);
			}
		}
		niming = (CheckBox) findViewById(R.id.niming);
		title = (TextView) findViewById(R.id.title);
		title.setText("扩充词库");
		back_button = (ImageView) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		edit = (Button) findViewById(R.id.edit);
		if(BaseApplication.loggedIn){
			edit.setVisibility(View.VISIBLE);
			edit.setOnClickListener(this);
			edit.setText("");
		}
		vocabularyNum = (TextView) findViewById(R.id.vocabularyNum);
		confirm = (Button) findViewById(R.id.btn_confirm);
		cancel = (Button) findViewById(R.id.btn_cancel);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		et_chinese = (ClearEditText) findViewById(R.id.et_chinese);
		et_english = (ClearEditText) findViewById(R.id.et_english);
		// 英文输入框不接受中文，输入中文时恢复为上一次的内容
		et_english.addTextChangedListener(new TextWatcher() {

			// Last text the English box accepted; empty text is never stored, so after the box is
			// cleared this still holds the previous non-empty value.
			private String value = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				String text=s.toString();
				if(!text.equals("")){
					if(IsChineseOrNot.isChinese(text)){
						System.out.println("1111");
						// Calling setText inside onTextChanged re-enters this listener with the
						// restored text, and setSelection puts the cursor at its end. Example:
						// value "app", then a typed Chinese character that isChinese flags resets
						// the box to "app" with the cursor at 3.
						et_english.setText(value);
						et_english.setSelection(value.length());
					}else{
						System.out.println("2222");
						value=text;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Posts typeArray "E0" and shows the "E0" entry of the response's "data" object in
	 * vocabularyNum; a failed request does nothing and leaves the previous text.
	 */
	private void loadData() {
		HttpUtils helper = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter( "compid", "" + BaseApplication.userId);
		params.addBodyParameter( "rcode", "" + BaseApplication.userRcode);
		params.addBodyParameter( "srcVal", "ANDROID");
		params.addBodyParameter( "typeArray", "E0");

		helper.send( HttpRequest.HttpMethod.POST, "https://www.vocab.example/App/GetNum", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					String data = com.alibaba.fastjson.JSON.parseObject( responseInfo.result ).getString( "data" );
					String pass = com.alibaba.fastjson.JSON.parseObject( data ).getString("E0" );
					vocabularyNum.setText(pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_confirm:
				// isanonym must be set before submitData runs, because it reads the field while
				// building the request.
				if(niming.isChecked()){
					isanonym =1;
				}else{
					isanonym =0;
				}
				et_english.clearFocus();
				et_chinese.clearFocus();
				// Both fields must be non-empty; when logged out, nothing is sent and the login
				// screen opens, so the user has to confirm again after returning.
				if(TextUtils.isEmpty(et_chinese.getText()) || TextUtils.isEmpty(et_english.getText())){

					Toast.makeText( ExpandVocabularyActivity.this, "请同时填写中英文解释", Toast.LENGTH_SHORT ).show();
					return;
				}else{
					if(BaseApplication.loggedIn){
						submitData();
					}else{
						startActivity(new Intent(context,LoginActivity.class));
					}
				}
				break;
			case R.id.btn_cancel:
				// Cancel clears only the word fields; the source field and the checkbox keep their
				// values.
				et_chinese.setText("");
				et_english.setText("");
				break;
			case R.id.edit:
				intent = new Intent(context,ExpandVocabularyHistoryActivity.class);
				startActivity(intent);
				break;
			// Tapping the count row opens the same history screen as the edit button.
			case R.id.linearlayout:
				intent = new Intent(context,ExpandVocabularyHistoryActivity.class);
				startActivity(intent);
				break;
			default:

				break;
		}

	}

	public void showDialog(Context c,final Class redirectClass,final String key,String message1,String message2){

		// Skips the dialog when the activity is already finishing, since the network callback can
		// arrive after the user has left.
		if (isFinishing()) return;
		View view = LayoutInflater.from(c).inflate(R.layout.addjifen, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView jifen = (TextView) view.findViewById(R.id.jifen);
		AlertDialog.Builder builder = new  AlertDialog.Builder(c);
		// The body is always this fixed HTML text with "+50" in red, whatever message is passed.
		content.setText(Html.fromHtml("扩充单词已完成，审核通过后积分<font color=\"#ff0000\">+50</font>"));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(ExpandVocabularyActivity.this,redirectClass).putExtra(key, true));
			}
		});

		final  AlertDialog dialog = builder.create();
		//在这里增加了一个对话框view的返回  就可以对里面的组件进行操作。其中四个0表示边距
		dialog.setView(view,0,0,0,0);
		dialog.show();

	}

	public void showDialog(Context c,final Class redirectClass,final int key,String message1,String message2){

		if (isFinishing()) return;
		View view = LayoutInflater.from(c).inflate(R.layout.addjifen, null);
		TextView content = (TextView) view.findViewById(R.id.content);
		TextView jifen = (TextView) view.findViewById(R.id.jifen);
		AlertDialog.Builder builder = new  AlertDialog.Builder(c);
		content.setText(message1);
		jifen.setText(message2);
		// The "确定" button has no listener, so it only closes the dialog; "查看" opens redirectClass
		// with the dictionary id under the "id" key.
		builder.setNegativeButton("确定", null);
		builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startActivity(new Intent(ExpandVocabularyActivity.this,redirectClass).putExtra("id", key));


			}
		});

		final  AlertDialog dialog = builder.create();
		//在这里增加了一个对话框view的返回  就可以对里面的组件进行操作。其中四个0表示边距
		dialog.setView(view,0,0,0,0);
		dialog.show();


	}
}
