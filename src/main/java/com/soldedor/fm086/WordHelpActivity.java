/*
 * Lets a user ask for the meaning of a word. The typed word is first checked against the server's
 * dictionary, and only if it is absent is it posted as a help request with the logged-in user's
 * name, phone, id and rcode. onCreate binds views, wires listeners, then fills the input from the
 * launching intent. onResume refreshes three counters from the server whenever the user is logged
 * in. Tapping the history button or any counter opens WordHelpListActivity, with extras that
 * choose its starting tab.
 */
package com.soldedor.fm086;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.base.BaseActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.widgets.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

import com.lidroid.xutils.HttpUtils;

public class WordHelpActivity extends BaseActivity implements OnClickListener {
	private ClearEditText wordInput;
	private Button confirmButton, cancelButton;
	private TextView titleView, countView1, countView2, countView3;
	private ImageView backButton;
	private String flag = "";
	private Button historyButton;
	private LinearLayout layout;

	@Override
	protected void setupViews() {
		// The history button is shown and wired only if the user is logged in when setupViews
		// runs; it runs once, from onCreate, so logging in later while this screen stays alive
		// does not change it.
		if (BaseApplication.loggedIn) {
			historyButton.setText("历史");
			historyButton.setVisibility(View.VISIBLE);
			historyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(
							new Intent(WordHelpActivity.this, WordHelpListActivity.class));
				}
			});
		}
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		titleView.setText("生词求助");
		backButton.setOnClickListener(this);
	}

	/**
	 * Must run before setupViews and onResume, which dereference these fields. Each counter opens
	 * the history list with istext true and its own text value of 1, 2 or 3; the list starts on
	 * the unreplied tab only for 3 and on the replied tab for 1 and 2.
	 */
	protected void bindViews() {
		layout = (LinearLayout) findViewById(R.id.linearlayout);
		countView1 = (TextView) findViewById(R.id.text1);
		countView2 = (TextView) findViewById(R.id.text2);
		countView3 = (TextView) findViewById(R.id.text3);
		historyButton = (Button) findViewById(R.id.edit);
		wordInput = (ClearEditText) findViewById(R.id.et_word);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageView) findViewById(R.id.back_button);
		countView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WordHelpActivity.this, WordHelpListActivity.class).putExtra("text", 1).putExtra("istext", true));

			}
		});
		countView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WordHelpActivity.this, WordHelpListActivity.class).putExtra("text", 2).putExtra("istext", true));

			}
		});
		countView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WordHelpActivity.this, WordHelpListActivity.class).putExtra("text", 3).putExtra("istext", true));

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.btn_cancel:
				wordInput.setText("");
				break;
			case R.id.btn_confirm:
				// TextUtils.isEmpty treats an empty field as missing, so a blank field only shows
				// a prompt; text made only of spaces is not empty and is sent on.
				if(!TextUtils.isEmpty(wordInput.getText())){
					// The submit runs only inside the existence callback, after a network round
					// trip. The word is read from the field again at that point, so edits made
					// while waiting are what gets submitted.
					checkWordExists(context, wordInput.getText().toString(),new WordExistsCallback(){
						@Override
						public void onResult(Boolean result) {
							if (result) {
								Toast.makeText(context,"词库中已有该词释义",Toast.LENGTH_SHORT).show();
							}else {
								submitWord(context, wordInput.getText().toString());
							}
						}
					});
				}
				else {
					Toast.makeText(this,"请输入需要求助的词",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Receives true when the server reports that the word already has a definition and false
	 * otherwise. It is never called on a network error or on a reply that cannot be parsed.
	 */
	public interface WordExistsCallback{
		void onResult(Boolean result);
	}

	/**
	 * Set to this in onCreate before any listener can fire; the asynchronous callbacks use it for
	 * toasts after the click handler has returned.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_help);
		context = this;
		// Views must be bound before setupViews uses them.
		bindViews();
		setupViews();
		Intent intent = getIntent();
		String word = "";
		try {
			word = intent.getStringExtra("word");
			flag = intent.getStringExtra("flag");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// getStringExtra yields null when the extra is absent, and isEmpty covers both null
			// and an empty string, so the field is filled only with a real word.
			if (!TextUtils.isEmpty(word))
				wordInput.setText(word);
		}

	}

	/**
	 * Posts the help request only for a logged-in user; otherwise it opens LoginActivity, and the
	 * word stays in the field for a later try.
	 */
	private void submitWord(final Context context, String word) {
		HttpUtils httpRequester = new HttpUtils();
		if (BaseApplication.loggedIn) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("content", word);
			params.addBodyParameter("linkman", BaseApplication.userName);
			params.addBodyParameter("phone", BaseApplication.userMobile);
			params.addBodyParameter("compid", "" + BaseApplication.userId);
			params.addBodyParameter("rcode", BaseApplication.userRcode);
			httpRequester.send(HttpMethod.POST, "https://www.wordhelp.example/App/WordsForHelp",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.result);
							// The body is parsed once for status and again for Msg; any status
							// other than success shows the server's Msg as a toast.
							final String status = JSON.parseObject(responseInfo.result)
									.getString("status");
							String msg = JSON.parseObject(responseInfo.result)
									.getString("Msg");

							// On success the toast quotes the trimmed field text; then the field
							// is cleared and the history list opens with success true, which makes
							// it start on the unreplied tab.
							if (status.equals("success")) {
								Toast.makeText(
										context,
										"您提交的“"
												+ wordInput.getText()
										.toString().trim()
												+ "”已添加到回复求助，我们会尽快找到该词解释！",
										Toast.LENGTH_SHORT).show();
								wordInput.setText("");
								startActivity(new Intent(WordHelpActivity.this,
										WordHelpListActivity.class).putExtra("success", true));
							}else{
                                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                            }
						}
					}
			);
		}else{
			startActivity(new Intent(this, LoginActivity.class));
		}

	}

	/**
	 * Static so it can be called without an instance. It asks the isExists endpoint about the
	 * keyword and maps the reply's status onto the callback: status error means the word is
	 * already known (true), and any other status means it is new (false).
	 */
	public static void checkWordExists(final Context context, String word, final WordExistsCallback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("keyword", word);
		new HttpUtils().send(HttpMethod.POST, "https://www.wordhelp.example/App/isExists",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							System.out.println(responseInfo.result);
							if (jsonObject.getString("status").equals("error")) {
								callback.onResult(true);
							}else{
								callback.onResult(false);
							}
						} catch (JSONException e) {
							// A malformed body is only logged, so the callback never fires and the
							// click shows no result.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
                        // A network failure shows a toast instead of calling back, so no submit
                        // follows.
                        Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Fetches three counts in one request by listing their keys in typeArray. The reply's data
	 * field is itself a JSON string, parsed again for each key, so H, RR and H0 fill counters 1, 2
	 * and 3 in that order.
	 */
	private void loadCounts() {
		HttpUtils httpRequester = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("compid", "" + BaseApplication.userId);
		params.addBodyParameter("rcode", "" + BaseApplication.userRcode);
		params.addBodyParameter("srcVal", "ANDROID");
		params.addBodyParameter("typeArray", "H,RR,H0");
		httpRequester.send(HttpMethod.POST, "https://www.wordhelp.example/App/GetNum", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println(responseInfo.result);
						final String data = JSON.parseObject(responseInfo.result).getString(
								"data");
						countView1.setText(JSON.parseObject(data).getString("H"));
						countView2.setText(JSON.parseObject(data).getString("RR"));
						countView3.setText(JSON.parseObject(data).getString("H0"));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the counts are fetched again after the user
		// comes back from the list screens; for a logged-out user the counter row is hidden and no
		// request is made.
		if (BaseApplication.loggedIn) {
			loadCounts();
			layout.setVisibility(View.VISIBLE);
		}else{
			layout.setVisibility(View.GONE);
		}
	}
}
