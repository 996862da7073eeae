/*
 * Lets a user answer a help request by supplying the missing half of a Chinese–English pair plus a
 * source, then posts it. onCreate reads the Huifuqiuzhu from the Intent and locks whichever field
 * holds the request's content, pre-fills the source from the saved "CTLY" preference or the
 * logged-in user name, and keeps Chinese out of the English field. The submit listener checks all
 * three fields and sets anonymous before calling submitReply. On success the source is saved back
 * to preferences, and showScoreDialog leads on to WoyihuifuActivity with the "huifusuccess" extra
 * set.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Huifuqiuzhu;
import com.soldedor.fm086.utils.IsChineseOrNot;
import com.soldedor.fm086.widgets.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class WoyaohuifuActivity extends Activity {
	private ImageView backButton;
	private ImageView submitButton;
	private ClearEditText chineseInput;
	private ClearEditText englishInput;
	private ClearEditText sourceInput;
	private CheckBox anonymousBox;
	private TextView titleView;
	/**
	 * Read once in onCreate and used again by submitReply and its callback to decide which field
	 * is fixed.
	 */
	private Huifuqiuzhu question;
	/**
	 * 1 when the box is checked at submit time, else 0; set just before submitReply, which sends
	 * it.
	 */
	private int anonymous;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_woyaohuifu);
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText("回复求助");
		question = (Huifuqiuzhu)getIntent().getSerializableExtra("Huifuqiuzhu");
		chineseInput = (ClearEditText)findViewById(R.id.et_chinese);
		englishInput = (ClearEditText)findViewById(R.id.et_english);
		sourceInput = (ClearEditText)findViewById(R.id.laiyuan);
		anonymousBox = (CheckBox)findViewById(R.id.niming);
		submitButton = (ImageView)findViewById(R.id.fuifu);
		backButton = (ImageView)findViewById(R.id.back_button);
		// isEN 0 means the content is Chinese, so the Chinese field is filled and disabled and the
		// user types English; any other value does the reverse.
		if (question.getIsEN() == 0) {
			chineseInput.setText(question.getContent());
			chineseInput.setClickable(false);
			chineseInput.setEnabled(false);
		} else {
			englishInput.setText(question.getContent());
			englishInput.setClickable(false);
			englishInput.setEnabled(false);
		}
		// The "laiyuan" preferences file keeps the last used source under "CTLY", written only
		// after a successful reply.
		prefs = getSharedPreferences("laiyuan", Activity.MODE_PRIVATE);
    	prefsEditor = prefs.edit();
    	// A saved source wins; the user name is used only when nothing is saved and the user is
    	// logged in; otherwise the field stays empty.
    	String laiyuan = prefs.getString("CTLY", "");
    	if(!android.text.TextUtils.isEmpty(laiyuan)){
    		sourceInput.setText(laiyuan);
    	}else if(BaseApplication.loggedIn){
    		sourceInput.setText(BaseApplication.userName);
    	}
		// Chinese input in the English field is rejected by restoring the last accepted text
		englishInput.addTextChangedListener(new TextWatcher() {
			// Starts empty, so Chinese typed into an empty field simply clears it.
			String lastAccepted = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				// Empty text is skipped, so clearing the field keeps the old lastAccepted, and a
				// later rejection restores that earlier non-empty text.
				if(!text.equals("")){
					if(IsChineseOrNot.isChinese(text)){
						// setText re-enters this watcher with lastAccepted, which was stored only
						// after passing the check, so it is accepted again and no loop follows;
						// the cursor is then put at the end.
						englishInput.setText(lastAccepted);
						englishInput.setSelection(lastAccepted.length());
					}else {
						System.out.println("2222");
						lastAccepted = text;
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
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run source, Chinese, English and stop at the first field empty after
				// trimming; the locked field is already filled from the request.
				if (TextUtils.isEmpty(sourceInput.getText().toString().trim())) {
					Toast.makeText(WoyaohuifuActivity.this, "请输入词条来源！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(chineseInput.getText().toString().trim())) {
					Toast.makeText(WoyaohuifuActivity.this, "请输入中文解释！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(englishInput.getText().toString().trim())) {
					Toast.makeText(WoyaohuifuActivity.this, "请输入英文解释！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if(anonymousBox.isChecked()){
					anonymous = 1;
				}else {
					anonymous = 0;
				}
				submitReply();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The field that came from the request is sent as question.getContent() unchanged, and the
	 * other one as the trimmed input; the source, version and anonymous flag are sent with the
	 * session fields.
	 */
	private void submitReply() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("seekhelpID", "" + question.getId());
		params.addBodyParameter("source_dict", sourceInput.getText().toString()
				.trim());
		params.addBodyParameter("version", BaseApplication.appVersion);
		// Uses the same isEN rule as onCreate, so the locked field's value always comes from the
		// request.
		if (question.getIsEN() == 0) {
			params.addBodyParameter("chinese", question.getContent());
			params.addBodyParameter("english", englishInput.getText()
					.toString().trim());
		} else {
			params.addBodyParameter("chinese", chineseInput.getText()
					.toString().trim());
			params.addBodyParameter("english", question.getContent());
		}
		params.addBodyParameter("anonymous", anonymous + "");
		HttpUtils requester = new HttpUtils();
		requester.send(HttpRequest.HttpMethod.POST,
				"https://www.glossary.example/App/Reply4Help", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String arg1) {
				Toast.makeText(WoyaohuifuActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				System.out.println(result.result);
				// A reply that fails to parse, or lacks a status, ends in the catch below and
				// shows the data-error toast.
				try {
					JSONObject jsonObject = JSON.parseObject(result.result);
					String status = jsonObject.getString("status");
					String msg = JSON.parseObject(result.result).getString("Msg");
					if (status.equals("success")) {
						// Resets the form: the request content is restored and locked, and the
						// field the user answered is emptied.
						if (question.getIsEN() == 0) {
							chineseInput.setText(question.getContent());
							chineseInput.setClickable(false);
							chineseInput.setEnabled(false);
							englishInput.setText("");
						} else {
							englishInput.setText(question.getContent());
							englishInput.setClickable(false);
							englishInput.setEnabled(false);
							chineseInput.setText("");
						}
						// commit() writes synchronously, so the source is stored before the dialog
						// can lead away.
						prefsEditor.putString("CTLY", sourceInput.getText().toString().trim());
						prefsEditor.commit();
						showScoreDialog(WoyaohuifuActivity.this, WoyihuifuActivity.class, "huifusuccess", "回复求助已完成，审核通过后积分",
								"+50");
					} else {
						Toast.makeText(WoyaohuifuActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WoyaohuifuActivity.this, "数据异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Inflates the addjifen layout, sets its content as HTML so the score part shows in red, and
	 * shows it in an AlertDialog. The positive button only starts targetClass with extraName set
	 * to true.
	 */
	public void showScoreDialog(Context context,
			final Class targetClass,final String extraName, String remind, String num) {
		View layout = LayoutInflater.from(context)
				.inflate(R.layout.addjifen, null);
		TextView content = (TextView) layout.findViewById(R.id.content);
		TextView addjifen = (TextView) layout.findViewById(R.id.jifen);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		content.setText(Html.fromHtml("回复求助已完成，审核通过后积分<font color=\"#ff0000\">+50</font>"));

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startActivity(new Intent(WoyaohuifuActivity.this,
								targetClass).putExtra(extraName, true));
					}
				});

		AlertDialog dialog = builder.create();
		// Zero spacing lets the inflated layout fill the dialog without the default padding.
		dialog.setView(layout, 0, 0, 0, 0);
		dialog.show();
	}
}
