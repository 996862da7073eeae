/*
 * Records spoken feedback while the screen is held down, lets the user replay it, and uploads it.
 * Pressing down on the root layout starts an MP3 recording to myvoice/voice.mp3 on external
 * storage, shows a volume dialog and starts a thread. Every 200 ms that thread samples the volume
 * and posts it to volumeHandler, which also stops recording at the time limit. Lifting the finger
 * stops recording and opens a submit dialog; submitting uploads the file on a background thread.
 * The send result comes back as an "yijianfankui" broadcast. Recording state lives in static
 * fields shared by the main thread and the worker thread.
 */
package com.soldedor.fm086;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.HttpURLConnectionPost;
import com.soldedor.fm086.utils.UploadUtil;
import com.soldedor.fm086.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class YijianfankuiLuYinActivity extends Activity implements
		UploadUtil.OnUploadProcessListener {

	/**
	 * Absolute path built in onCreate. It names the same file that the recorder writes and the
	 * player reads.
	 */
	private static String voicePath;

	/**
	 * Recording limit in seconds; a value of 0 disables the limit.
	 */
	private static int maxDuration = 60;

	private static int STATE_RECORDING = 1;
	private static int STATE_STOPPED = 2;
	/**
	 * Holds STATE_RECORDING or STATE_STOPPED, and is 0 before the first recording. It is static,
	 * so it outlives a single activity instance.
	 */
	private static int state; // 自定义转态

	/**
	 * Increased in 0.2 steps by the record thread and truncated to whole seconds when uploading.
	 */
	private static float recordSeconds;
	private static double amplitude;

	private com.czt.mp3recorder.MP3Recorder recorder;

	private Dialog talkDialog;
	private ImageView volumeImage;
	private Thread recordThread;

	private static MediaPlayer mediaPlayer;
	private static boolean playing;
	private LinearLayout rootLayout;
	private TextView titleView;
	private Button historyButton;

	/**
	 * A new thread is started for each recording. Its loop ends once state leaves STATE_RECORDING.
	 */
	private void startRecordThread() {
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	/**
	 * The dialog is full-screen with no title. volumeImage comes from this dialog, so volume
	 * updates rely on the dialog having been created.
	 */
	private void showTalkDialog() {
		talkDialog = new Dialog(this, R.style.DialogStyle);
		talkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		talkDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		talkDialog.setContentView(R.layout.talk_layout);
		volumeImage = (ImageView) talkDialog.findViewById(R.id.talk_log);
		talkDialog.show();
	}

	/**
	 * Releases the player and clears the static reference, so the next replay tap builds a new
	 * player.
	 */
	public static void stopPlayback() {
		System.out.println("tingzhi");
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Resets the counter, then each pass sleeps 200 ms and adds 0.2, reaching the 60-second limit
	 * after about 300 passes. At the limit the loop does not change state itself. It keeps posting
	 * RECODE_STOP until the handler switches state on the main thread.
	 */
	private Runnable recordRunnable = new Runnable() {
		@Override
		public void run() {
			recordSeconds = 0;
			while (state == STATE_RECORDING) {
				if (recordSeconds >= maxDuration && maxDuration != 0) {
					volumeHandler.sendEmptyMessage(RECODE_STOP);
				} else {
					try {
						Thread.sleep(200);
						recordSeconds += 0.2;
						// Checked again after the sleep, because a touch-up may have stopped the
						// recorder in the meantime; only then is the volume read and an image
						// update posted.
						if (state == YijianfankuiLuYinActivity.STATE_RECORDING) {
							amplitude = recorder.getVolume();
							volumeHandler.sendEmptyMessage(RECODE_STOP + 1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

		}
	};
	/**
	 * RECODE_STOP means the time limit was reached, and RECODE_STOP + 1 carries a volume update.
	 * Both are handled on the main thread.
	 */
	private static final int RECODE_STOP = 16;
	@SuppressLint("HandlerLeak")
	Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RECODE_STOP:// 超过最长录音时长，停止录音
				// The state guard makes repeated stop messages harmless. It repeats the same steps
				// as stopRecording.
				if (state == YijianfankuiLuYinActivity.STATE_RECORDING) {
					state = YijianfankuiLuYinActivity.STATE_STOPPED;
					if (talkDialog != null && talkDialog.isShowing()) {
						talkDialog.dismiss();
					}
					recorder.stop();
					amplitude = 0;
				}
				break;
			case RECODE_STOP + 1:
				updateVolumeImage();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Maps the last sampled amplitude to one of seven images. Anything below 200 shows yin1, 500
	 * shows yin3 and 1200 shows yin6; values of 2000 or more leave the image as it was.
	 */
	void updateVolumeImage() {
		if (amplitude < 200) {
			volumeImage.setImageResource(R.drawable.yin1);
		} else if (amplitude > 200 && amplitude < 400) {
			volumeImage.setImageResource(R.drawable.yin2);
		} else if (amplitude > 400 && amplitude < 600) {
			volumeImage.setImageResource(R.drawable.yin3);
		} else if (amplitude > 600 && amplitude < 800) {
			volumeImage.setImageResource(R.drawable.yin4);
		} else if (amplitude > 800 && amplitude < 1100) {
			volumeImage.setImageResource(R.drawable.yin5);
		} else if (amplitude > 1100 && amplitude < 1500) {
			volumeImage.setImageResource(R.drawable.yin6);
		} else if (amplitude > 1500 && amplitude < 2000) {
			volumeImage.setImageResource(R.drawable.yin7);
		}
	}

	/**
	 * "取消" just closes the dialog, and "提交" posts message 1, which leads to uploadVoice. Tapping
	 * the image toggles replay of the recorded file.
	 */
	public void showSubmitDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.yijianfankuitishi, null);
		final ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("提交",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						handler.sendEmptyMessage(1);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setView(v, 0, 0, 0, 0); // 设置边距为0
		dialog.show();

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				imageView.setBackgroundResource(R.drawable.chongting2);
				// When nothing is playing, a new player is prepared synchronously on the main
				// thread and started. Its completion listener clears the flag, releases the
				// player, restores the image and makes it clickable again.
				if (!playing) {
					mediaPlayer = new MediaPlayer();
					File mp3 = new File(Environment.getExternalStorageDirectory(),
							"myvoice/voice.mp3");

					try {

						mediaPlayer.setDataSource(mp3.getAbsolutePath());
						mediaPlayer.prepare();
						mediaPlayer.start();
						playing = true;
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (playing) {
											playing = false;
										}
										System.out.println(2);
										Log.d("done", "完成播放");
										stopPlayback();
										imageView
												.setBackgroundResource(R.drawable.chongting);
										imageView.setClickable(true);
									}
								});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();

					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Otherwise the current playback is stopped and the flag cleared.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					playing = false;
				}
				// The image is disabled after every tap and is enabled again only by the
				// completion listener.
				imageView.setClickable(false);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijianfankui);
		titleView = (TextView) findViewById(R.id.title);
		rootLayout = (LinearLayout) findViewById(R.id.yijianfankui);
		historyButton = (Button) findViewById(R.id.edit);
		historyButton.setVisibility(View.VISIBLE);
		historyButton.setText("历史");
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(YijianfankuiLuYinActivity.this,
						YijianfankuiHistoryActivity.class));
			}
		});
		titleView.setText("意见反馈");
		// Builds the same path that the recorder and player reach through
		// File(getExternalStorageDirectory(), "myvoice/voice.mp3").
		voicePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		voicePath += "/myvoice/voice.mp3";
		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		IntentFilter filter = new IntentFilter("yijianfankui");
		registerReceiver(resultReceiver, filter);
		// Returning true keeps the ACTION_UP for this gesture coming after ACTION_DOWN. Down
		// starts recording; up stops it and always opens the submit dialog.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecording();
					System.out.println("recodeTime+" + (int) recordSeconds);
					showSubmitDialog(YijianfankuiLuYinActivity.this);

				}
				return true;

			}
		});
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Does nothing while already recording. On first use it creates the directory and an empty
	 * file. The dialog is shown before the recorder starts, and if start throws, the stack trace
	 * is printed and the sampling thread still starts.
	 */
	public void startRecording() {
		System.out.println("开始录音");
		if (state != YijianfankuiLuYinActivity.STATE_RECORDING) {
			File mp3 = new File(Environment.getExternalStorageDirectory(),
					"myvoice/voice.mp3");
			// Only the directory is checked; once it exists, the file is left to the recorder.
			if (!mp3.getParentFile().exists()) {
				try {
					mp3.getParentFile().mkdirs();
					mp3.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			recorder = new com.czt.mp3recorder.MP3Recorder(mp3);
			state = YijianfankuiLuYinActivity.STATE_RECORDING;
			showTalkDialog();

			try {
				recorder.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
			startRecordThread();
		}

	}

	/**
	 * Does nothing if the time-limit stop in volumeHandler already moved state to STATE_STOPPED.
	 */
	public void stopRecording() {
		System.out.println("结束录音");
		if (state == YijianfankuiLuYinActivity.STATE_RECORDING) {
			state = YijianfankuiLuYinActivity.STATE_STOPPED;
			if (talkDialog != null && talkDialog.isShowing()) {
				talkDialog.dismiss();
			}
			recorder.stop();
			amplitude = 0;
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	/**
	 * The extra "YESorNO" equal to "YES" means the send succeeded. The history screen is then
	 * opened with "fankuisuccess" true, so it starts on the unreplied tab; any other value shows a
	 * failure toast.
	 */
	BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			boolean success = intent.getStringExtra("YESorNO")
					.equals("YES");
			if (success) {
				Toast.makeText(YijianfankuiLuYinActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(YijianfankuiLuYinActivity.this,
						YijianfankuiHistoryActivity.class).putExtra(
						"fankuisuccess", true));
			} else {
				Toast.makeText(YijianfankuiLuYinActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				uploadVoice();
				break;

			}
			super.handleMessage(msg);
		};
	};

	/**
	 * The post runs on a new thread with the file path and the duration. The duration is truncated
	 * to whole seconds and 0 is raised to 1, so 0.6 s sends "1" and 3.8 s sends "3".
	 */
	private void uploadVoice() {
		UploadUtil.getInstance().setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap();
		params.put("compid", "" + BaseApplication.userId);
		params.put("rcode", BaseApplication.userRcode);
		params.put("filename", "voice.mp3");
		params.put("srcVal", "ANDROID");
		params.put("uploadtime", Utils.getCurrentTime2());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println(voicePath);
					int recodeTime = (int) recordSeconds;
					if (recodeTime < 1) {
						recodeTime = recodeTime + 1;
					}
					HttpURLConnectionPost.PostUtils(voicePath, YijianfankuiLuYinActivity.this, recodeTime+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Upload callbacks are forwarded to the main-thread handler: code and result as message 2,
	 * progress as 5, and size as 4.
	 */
	@Override
	public void onUploadDone(int code, String result) {
		Message message = Message.obtain();
		message.what = 2;
		message.arg1 = code;
		message.obj = result;
		this.handler.sendMessage(message);
	}

	@Override
	public void onUploadProcess(int progress) {
		Message message = Message.obtain();
		message.what = 5;
		message.arg1 = progress;
		this.handler.sendMessage(message);
	}

	@Override
	public void initUpload(int size) {
		Message message = Message.obtain();
		message.what = 4;
		message.arg1 = size;
		this.handler.sendMessage(message);
	}
}
