/*
 * Shows the feedback conversation from the server and lets the user add to it, either by typing
 * text or by holding a button to record a voice message. Pressing the talk button starts an MP3
 * recording, a timer thread and a volume panel. Releasing it stops all three and, if the recording
 * was long enough, opens a replay-or-submit dialog. Submitting posts message 1 to the handler,
 * which uploads the file on a worker thread, while typed text goes out through an HTTP POST.
 * History is loaded on create, after a text send succeeds, and when the "yijianfankui" broadcast
 * reports YES. Recording state, volume, elapsed seconds and the replay player are static fields
 * shared by the timer thread, the main thread and the dialogs.
 */
package com.soldedor.fm086;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Yijianfankui;
import com.soldedor.fm086.utils.DisplayUtils;
import com.soldedor.fm086.utils.HttpURLConnectionPost;
import com.soldedor.fm086.utils.MMediaPlayer;
import com.soldedor.fm086.utils.UploadUtil;
import com.soldedor.fm086.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with UploadUtil as the upload listener, and each upload callback is turned into
 * a handler message.
 */
public class FeedBackActivity extends Activity implements UploadUtil.OnUploadProcessListener {

    /**
     * Full-screen recording panel created by showRecordDialog. The history loader, the text sender
     * and the timer's limit branch also dismiss it when it is showing.
     */
    private Dialog talkDialog;
    /**
     * 最大录音时长，60秒
     */
    private static int maxRecordSeconds =60;
    /**
     * 音量大小
     */
    private static double volumeLevel;
    /**
     * 录音机
     */
     private com.czt.mp3recorder.MP3Recorder recorder;
    
    /**
     * 标题
     */
    private TextView title;
    /**
     * 返回
     */
    private ImageView back;
    /**
     * 显示录音音量大小的图标
     */
    private ImageView volumeIcon;
    
    /**
     * 录音已存储的时间
     */
    private int recordedTime;
    /**
     * 录音状态
     */
    private static int recordState;
    /**
     * 录音状态：录音中
     */
    private static int STATE_RECORDING = 1;
    /*按住说话*/
    private TextView anShuoHua;
    /*发送*/
    private ImageView fasong;
    /*语音图标*/
    private ImageView yuyin;
    /*文字编辑框，发送*/
    private EditText wenzi;
    /**
     * 录音状态：停止录音
     */
    private static int STATE_STOPPED = 2;
    /**
     * 录音计时线程
     */
    private Thread recordThread;
    /**
     * Seconds counted by the timer thread in 0.2 steps from 0. The loop checks it against
     * maxRecordSeconds (60) to stop the recording, and uploadVoiceFile truncates it to whole
     * seconds.
     */
    private static float recordSeconds;
    
    /**
     * Absolute path of myvoice/voice.mp3 under external storage, built in onCreate. It names the
     * same file that startRecording writes and the replay dialog plays.
     */
    private static String voicePath;
    /**
     * True while the replay dialog's player is running. The replay click toggles on it, and the
     * completion listener resets it.
     */
    private static boolean isPlaying =false;
    /**
     * 播放录音
     */
    private static MediaPlayer audioPlayer;
    
    /**
     * Latest parsed history list. It is replaced on every successful load, not appended to.
     */
    private List<Yijianfankui> messages;
    /*医见反馈历史消息*/
    private ListView yijianlist;
    private HistoryAdapter adapter;
    /**
     * Player from MMediaPlayer.getInstace, handed to MMediaPlayer.PlayListAudio whenever a history
     * voice row is tapped.
     */
    private MMediaPlayer mp;
    
    /**
     * Runs on the main thread. Only what == 1 does anything, and that starts the voice upload once
     * the user presses submit in the replay dialog.
     */
    private Handler handler =new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case 1:  //上传语音
				uploadVoiceFile();
				break;

			default:
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    
//判断 当前是文字发送窗口还是语音发送窗口的显示  true 显示文字窗口
    private boolean isTextMode =true;
    /**
     * Handles broadcasts with action "yijianfankui". A YES in the YESorNO extra shows a success
     * toast and reloads the whole history; any other value only shows a failure toast.
     */
    BroadcastReceiver fankui =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("YESorNO").equals("YES")){
				Toast.makeText(FeedBackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				loadHistory("https://www.appserver.example/App/FeedbackHistory15?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&pageSize=20000&domain=耐材词典");
			}else{
				Toast.makeText(FeedBackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views found below must come after setContentView, because findViewById searches the
		// inflated layout.
		setContentView(R.layout.activity_feed_back);
		title =(TextView)findViewById(R.id.title);
		back =(ImageView)findViewById(R.id.back_button);
		yuyin =(ImageView)findViewById(R.id.yuyin);
		wenzi =(EditText)findViewById(R.id.wenzi);
		anShuoHua =(TextView)findViewById(R.id.anzhushuohua);
		fasong =(ImageView)findViewById(R.id.fasong);
		title.setText("意见反馈");
		mp =MMediaPlayer.getInstace();
		yijianlist =(ListView)findViewById(R.id.yijianlist);
		// The path is built once here. The static field keeps it for uploadVoiceFile, which reads
		// it from a background thread.
		voicePath =Environment.getExternalStorageDirectory().getAbsolutePath();
		voicePath +="/myvoice/voice.mp3";
		IntentFilter fki =new IntentFilter("yijianfankui");
		// Registered here and unregistered in onDestroy, so the receiver is live only while this
		// activity exists.
		registerReceiver(fankui, fki);
		//按住说话，发送语音
		anShuoHua.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN starts recording and UP stops it. Returning true claims the gesture, so the
				// UP event is delivered to this listener too.
				if(event.getAction() ==MotionEvent.ACTION_DOWN){ //按下
					startRecording();
				}else if(event.getAction() ==MotionEvent.ACTION_UP){//抬起
					stopRecording();
					// recordedTime holds whole seconds truncated from recordSeconds and is
					// refreshed every timer tick, so the replay dialog opens only once it has
					// reached 2. It is reset to 0 only after a recording is accepted.
					if(recordedTime >1){ //大于1秒发送
						System.out.println("recodeTime+" + recordedTime);
						Log.e("resultoo<<", "<<result" + recordedTime);
						showPlaybackTipDialog(FeedBackActivity.this);
						recordedTime =0;
					}else{
						Toast.makeText(FeedBackActivity.this, "说话时间太短！", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});
		//点击语音 转换到文字发送
		yuyin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isTextMode starts true. Each tap swaps between the text field plus send button
				// and the hold-to-talk button, and changes the icon to match.
				if(isTextMode){
					yuyin.setBackgroundResource(R.drawable.jianpan);
					isTextMode =false;
					wenzi.setVisibility(View.GONE);
					fasong.setVisibility(View.GONE);
					anShuoHua.setVisibility(View.VISIBLE);
				}else{
					yuyin.setBackgroundResource(R.drawable.yijianfankui_yuyin);
					isTextMode =true;
					wenzi.setVisibility(View.VISIBLE);
					fasong.setVisibility(View.VISIBLE);
					anShuoHua.setVisibility(View.GONE);
				}
			}
		});
		fasong.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendTextFeedback();
			}
		});
		
		// Initial history load. Its response arrives asynchronously and fills the list through
		// HistoryAdapter.
		loadHistory("https://www.appserver.example/App/FeedbackHistory15?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&pageSize=20000&domain=耐材词典");
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
	}
    /**
     * 加载医见反馈历史记录
     */
    private void loadHistory(String url){
    	System.out.println(url);
    	HttpUtils request = new HttpUtils();
		// The request is sent as a POST with every parameter in the URL, and the callbacks run on
		// the main thread, so they can touch views directly.
		request.send(HttpMethod.POST, url,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (talkDialog != null && talkDialog.isShowing()) 
					talkDialog.dismiss();
				Toast.makeText(FeedBackActivity.this, "加载失败", Toast.LENGTH_SHORT)
						.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("@@@@@@@@@@@@@@@@+" + responseInfo.result);
				if (talkDialog != null && talkDialog.isShowing()) 
					talkDialog.dismiss();
				int totalCount = 0;
				if (responseInfo.result != null) {
					JSONObject o = JSON.parseObject(responseInfo.result);
					// totalCount is read only to scroll to the last row later. When the result is
					// null the method returns before any parsing.
					totalCount = o.getIntValue("totalCount");
				} else {
					return;
				}

				JSONObject object = JSON.parseObject(responseInfo.result);
				String status = object.getString("status");
				if (status.equals("success")) {
					// The data field is expected to hold a JSON array of feedback entries.
					// parseFeedbackList binds it to Yijianfankui objects.
					String data = JSON.parseObject(responseInfo.result).getString("data");				
					messages = parseFeedbackList(data);
					adapter = new HistoryAdapter(messages, FeedBackActivity.this);
					yijianlist.setDividerHeight(0);
					yijianlist.setAdapter(adapter);
					// Scrolls to index totalCount - 1, so the newest entry shows when the server's
					// count matches the list length.
					yijianlist.setSelection(totalCount - 1);
				}
			}
		});
    }
    /**
     * Shows three row kinds from one list. Declaring three view types makes the ListView recycle a
     * row only into a row of the same kind, so a recycled convertView already has the right
     * layout.
     */
    class HistoryAdapter extends BaseAdapter{
    	private List<Yijianfankui> list;// 每条对话记录的内容
		private LayoutInflater inflater;
		public HistoryAdapter(List<Yijianfankui> flist, Context context) {
			this.list = flist;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
		public int getViewTypeCount() {
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			// Speaker "self" with message type "audio" gives type 0 (own voice), other "self"
			// entries give type 1 (own text), and every other speaker gives type 2 (reply).
			if (list.get(position).getSpeaker().equals("self")) { //自己发送的消息
				if (list.get(position).getMessageType().equals("audio")) //语音 
					return 0;
				return 1;

			} else
				return 2;

		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type =getItemViewType(position);
			// Inflation happens only for a fresh row. The binding below runs for recycled rows
			// too, so it must set every field it uses.
			if(convertView ==null){
				int layoutType;
				if(type ==2){
					layoutType =R.layout.yijianfankui_history_huifu_item; //回复
				}else{
					layoutType =type ==1 ?R.layout.yijianfankui_history_wenzi_item : R.layout.yijianfankui_history_yuyin_item;
				}
				convertView =inflater.inflate(layoutType, null);
			}
			if(type ==2){
				TextView result =(TextView)convertView.findViewById(R.id.content);
				// Reply and text rows both take their displayed text from getAudioPath.
				result.setText(list.get(position).getAudioPath());
			}else if(type ==1){
				TextView result =(TextView)convertView.findViewById(R.id.content);
				TextView textTime =(TextView)convertView.findViewById(R.id.time);
				result.setText(list.get(position).getAudioPath());
				textTime.setText(list.get(position).getFeedBackTime());
			}else{ //语音类型
				final TextView textTime;
			    final ImageView background;
				textTime=(TextView) convertView.findViewById(R.id.time); //时间
				final ImageView yuyin =(ImageView) convertView.findViewById(R.id.yuyin); //语音图标
				background =(ImageView) convertView.findViewById(R.id.yu_bg); //语音背景图片
				textTime.setText(list.get(position).getFeedBackTime());
				android.view.ViewGroup.LayoutParams ly =background.getLayoutParams();
				// The voice bar's width grows with the entry's duration in seconds, up to half the
				// screen width.
				ly.width =computeBarWidth(list.get(position).getDuration());
				 //播放
				background.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Playback is delegated to MMediaPlayer with the row's icon, position, the
						// shared player and the adapter. The captured position is final, so each
						// listener plays its own row.
						MMediaPlayer.PlayListAudio(yuyin, position, mp, list.get(position).getAudioPath(), FeedBackActivity.this, adapter);
						
					}
				});
			}
			return convertView;
		}
    	
    }
    /**
     * 解析JSON
     */
    public static List<Yijianfankui> parseFeedbackList(String arg) {
        // Parses to a generic array first, then serializes it again and binds each element to
        // Yijianfankui by field name.
        JSONArray array = JSON.parseArray(arg);
        return JSON.parseArray(array.toJSONString(), Yijianfankui.class);
    }
    
    /**
     * 通过语音秒数设置语音条宽度
     * @param seconds
     * @return
     */
   private int computeBarWidth(int seconds){
	   // Example on a 1080 px screen at 3x density: middleLineWidth 540, min 180, offset 30,
	   // maxWidth 510.
	   int screenWidth =DisplayUtils.getScreenWidthPixels(this);
 	   int middleLineWidth =screenWidth/2; //获取中心线距左侧屏幕边缘距离
 	   int min =DisplayUtils.dp2px(this, 60); //最小宽度 60 dp
 	   int offset =DisplayUtils.dp2px(this, 10); //避免和中心线重合，语音窗口从屏幕左侧边缘开始到中心线距离时的偏移量
 	   int maxWidth =middleLineWidth -offset; //窗口接触到中心线时时的窗口宽度
 	   // Integer division comes before the multiply. In the example, (540 - 180 - 30) / 60 = 5 px
 	   // per second, so a 30 s entry gives 180 + 150 = 330 px and a 0 s entry gets the 180 px
 	   // minimum.
 	   int bar =min +(middleLineWidth -min -offset)/maxRecordSeconds * seconds; //此刻窗口宽度
 	   // Caps the bar so its right edge stays offset pixels left of the screen's centre line.
 	   if(bar >maxWidth){ //当窗口到达中心线
 		   bar =maxWidth;
 	   }
 	   return bar;
   }
  
   /**
    * 上传语音文件
    */
   private void uploadVoiceFile(){
		// Registers this activity for upload callbacks. The upload itself goes through
		// HttpURLConnectionPost below.
		UploadUtil.getInstance().setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("compid", BaseApplication.userId +"");
		params.put("rcode", BaseApplication.userRcode);
		params.put("filename", "voice.mp3");
		params.put("srcVal", "ANDROID");
		params.put("uploadtime", Utils.getCurrentTime2());
		// The network call runs on a new thread because this method is entered from the
		// main-thread handler.
		new Thread((new Runnable(){
			public void run(){
				try {
					System.out.println(voicePath);
					int duration =(int) recordSeconds;
					// Raises a sub-second count so the sent duration is at least 1. For example,
					// 0.6 s truncates to 0 and is sent as 1.
					if(duration <1)
						duration +=1;
					HttpURLConnectionPost.PostUtils(voicePath, FeedBackActivity.this, duration +"");
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
		})).start();
   }
   /**
    * Picks one of seven icons by the recorder's volume. A value of exactly 200, 400, 600, 800,
    * 1100 or 1500, or one of 2000 and above, matches no branch, so the previous icon stays.
    */
   void updateVolumeIcon(){
   		 if(volumeLevel <200){
		 	volumeIcon.setImageResource(R.drawable.yin1);
		 }
		 else if(volumeLevel >200 && volumeLevel <400 ){
		 	volumeIcon.setImageResource(R.drawable.yin2);
		 }
		 else if(volumeLevel >400 && volumeLevel <600){
		 	volumeIcon.setImageResource(R.drawable.yin3);
		 }
		 else if(volumeLevel >600 && volumeLevel <800){
		 	volumeIcon.setImageResource(R.drawable.yin4);
		 }
		 else if(volumeLevel >800 && volumeLevel <1100){
		 	volumeIcon.setImageResource(R.drawable.yin5);
		 }
		 else if(volumeLevel >1100 && volumeLevel <1500){
		 	volumeIcon.setImageResource(R.drawable.yin6);
		 }
		 else if(volumeLevel >1500 && volumeLevel <2000){
		 	volumeIcon.setImageResource(R.drawable.yin7);
		 }
   }
	/**
	 * 显示（语音）回放界面
	 */
	public void showPlaybackTipDialog(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		// The dialog view holds a single replay image. The dialog's own buttons decide whether the
		// recording is dropped or submitted.
		View playbackTipView = li.inflate(R.layout.yijianfankuitishi, null);
		final ImageView chongting =(ImageView)playbackTipView.findViewById(R.id.imageView1);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {   
                // Submit goes through the handler instead of uploading directly, so the upload
                // starts from the main thread's message loop.
                handler.sendEmptyMessage(1);
            } 
        }); 
        AlertDialog playbackTipDialog = builder.create();
		playbackTipDialog.setView(playbackTipView, 0, 0, 0,0);
		playbackTipDialog.show();
	
		chongting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 chongting.setBackgroundResource(R.drawable.chongting2);
				// The first tap builds a new static player for the recorded file and starts it. A
				// tap during playback stops it and clears isPlaying.
				if(!isPlaying){ //播放
					audioPlayer = new MediaPlayer();
					File f =new File(Environment.getExternalStorageDirectory(),"myvoice/voice.mp3");
					try {
						audioPlayer.setDataSource(f.getAbsolutePath());
						audioPlayer.prepare();
						audioPlayer.start();
					    isPlaying = true;
					    // When playback ends, the static player is released and nulled, and the
					    // replay image gets back its idle background and clickability.
					    audioPlayer.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer arg0) {
							 if (isPlaying) {
								 isPlaying = false;
							      }
							 System.out.println(2);
							 Log.d("done","完成播放");  
							 	FeedBackActivity.stopPlayback();  
								 chongting.setBackgroundResource(R.drawable.chongting);
								 chongting.setClickable(true);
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
				}else{
					if(audioPlayer.isPlaying()){
						audioPlayer.stop();
					}
					isPlaying =false;
				}
				// Runs after every tap, so the image stays unclickable until the completion
				// listener turns it back on.
				chongting.setClickable(false);
				 
			}
		});
	}
	private void sendTextFeedback(){
		HttpUtils request =new HttpUtils();
		String reqUrl ="https://www.appserver.example/App/UploadText";
		RequestParams param =new RequestParams();
		param.addBodyParameter("compid",BaseApplication.userId +""); //用户ID
		param.addBodyParameter("rcode",BaseApplication.userRcode +""); //用户验证码
		// The message text is trimmed before sending, and the other fields identify the user and
		// the app domain.
		param.addBodyParameter("message", wenzi.getText().toString().trim());
		param.addBodyParameter("srcVal", " ANDROID");
		param.addBodyParameter("mobile",BaseApplication.userMobile); //用户登录手机号；
		param.addBodyParameter("domain","耐材词典");
		System.out.println("@@@@@@@@@@@@@@@@+"+BaseApplication.userId);
		System.out.println("@@@@@@@@@@@@@@@@+" + BaseApplication.userRcode);
		request.send(HttpMethod.POST, reqUrl,param,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (talkDialog != null && talkDialog.isShowing())
					talkDialog.dismiss();
				Toast.makeText(FeedBackActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("@@@@@@@@@@@@@@@@+"+responseInfo.result);
				if(talkDialog != null && talkDialog.isShowing())
					talkDialog.dismiss();
				if(responseInfo.result !=null){
				JSONObject object =JSON.parseObject(responseInfo.result);
				String status =object.getString("status");
				// The input is cleared and history reloaded only on status "success". Other
				// statuses leave the typed text in place with no toast.
				if(status.equals("success")){
					wenzi.setText("");
					loadHistory("https://www.appserver.example/App/FeedbackHistory15?compid=" + BaseApplication.userId + "&rcode=" + BaseApplication.userRcode + "&pageSize=20000&domain=耐材词典");
					Toast.makeText(FeedBackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				}
				}
			}
		});
	}
    
	/**
	 * Static because audioPlayer is static. Calling it when no player exists does nothing.
	 */
	public static void stopPlayback(){
		System.out.println("tingzhi");
		if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
		
	}
	 private Runnable recordTimer =new Runnable(){
		 // This Handler is created while the activity instance is constructed, on the main thread,
		 // so the timer thread's messages run there and may touch views.
		 Handler countHandler =new Handler(){
		 	public void handleMessage(Message msg){
		 		 switch(msg.what){
		          case 17:
		            
		            // Tick message 17 copies the elapsed seconds, truncated, into recordedTime and
		            // refreshes the volume icon.
		            recordedTime =(int)recordSeconds;
		            Log.e("result<<","<<result" + recordedTime);
		            updateVolumeIcon();
		         break;
		          case 16:
		         // Limit message 16 acts only while recording. It stops the recorder and closes
		         // the panel exactly as stopRecording does.
		         if(recordState==STATE_RECORDING){
		         // 超过最大录音时长
		         recordState=STATE_STOPPED;
		         if (talkDialog != null && talkDialog.isShowing()) 
		         talkDialog.dismiss();

		         // 停止录音，保存文件
		         recorder.stop();
		         volumeLevel =0;
		       }

		      }
		 	}
		 };
		 public void run(){
		      // Each new timer run starts counting from zero. The loop exits at its next check
		      // once recordState leaves STATE_RECORDING.
		      recordSeconds=0;
		      while(recordState==STATE_RECORDING){
		          // A maxRecordSeconds of 0 would turn off the limit. At 60, the branch triggers
		          // once the count reaches 60 seconds.
		          if(recordSeconds >= maxRecordSeconds && maxRecordSeconds!=0)
		      {      
		          // 提示用户已经超过最大录音时长，由主线程停止录音
		          countHandler.sendEmptyMessage(16);
		      }
		      else{
		          try{
		             Thread.sleep(200);
		             recordSeconds+=0.2;
		             // Checks the state again after the sleep so the recorder is not polled for
		             // volume once recording has stopped during the wait.
		             if(recordState == STATE_RECORDING){
		                volumeLevel =recorder.getVolume();
		            countHandler.sendEmptyMessage(17);
		               }
		          }catch(InterruptedException e){
		               e.printStackTrace();
		          }
		      }
		      }
		 }
		};
		/**
		    * 显示录音面板
		    */
		   private void showRecordDialog() {
		      // The panel is rebuilt on every recording, and volumeIcon is rebound to the new view
		      // each time.
		      talkDialog = new Dialog(this, R.style.DialogStyle);
		      talkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		      talkDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		      talkDialog.setContentView(R.layout.talk_layout);
		      volumeIcon = (ImageView)talkDialog.findViewById(R.id.talk_log);
		      talkDialog.show();
		   }
		 private void startRecordTimer(){
		      recordThread=new Thread(recordTimer);
		      recordThread.start();
		   }
		 /**
		    * 开始录音
		    */
		   public void startRecording() {
			   System.out.println("开始录音");
		      // Ignores a second press while already recording, so only one recorder and one timer
		      // thread exist at a time.
		      if(recordState!=STATE_RECORDING){
		    	  File f =new File(Environment.getExternalStorageDirectory(),"myvoice/voice.mp3");
		    	  // The directory and empty file are created only when the parent directory is
		    	  // missing. An existing voice.mp3 is reused and overwritten by the new recording.
		    	  if(!f.getParentFile().exists()){
		    		  try {
		    			
						f.getParentFile().mkdirs();
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	  }
		         recorder = new com.czt.mp3recorder.MP3Recorder(f);
		         
		         // The state must be set before the timer thread starts, because its loop runs
		         // only while the state is STATE_RECORDING and would otherwise exit at once.
		         recordState = STATE_RECORDING;
		         // 显示对话框
		         showRecordDialog();
		      try {
				recorder.start();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		         // 启动计时线程
		      startRecordTimer();
		      }
		   }
		   /**
		    * 停止录音
		    */
		   public void stopRecording() {
			   System.out.println("结束录音");
		      // Does nothing unless recording, so an UP after the 60 s limit has already stopped
		      // the recorder does not stop it twice.
		      if (recordState == STATE_RECORDING) {
		         // Setting STATE_STOPPED also ends the timer thread's loop at its next check.
		         recordState = STATE_STOPPED;
		         if (talkDialog != null && talkDialog.isShowing()) {
		            talkDialog.dismiss();
		         }

		         // 停止录音，保存文件
		         recorder.stop();
		         volumeLevel =0;
		      }
		   }

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Carries the response code and message on the main-thread handler as what 2.
		Message msg =Message.obtain();
		msg.what=2;
		msg.arg1=responseCode;
		msg.obj =message;
		this.handler.sendMessage(msg);
		
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Sends the uploaded byte count to the handler as what 5 in arg1.
		Message msg =Message.obtain();
		msg.what =5;
		msg.arg1 =uploadSize;
		this.handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg =Message.obtain();
		// Sends the total file size to the handler as what 4 in arg1.
		msg.what =4;
		msg.arg1 =fileSize;
		this.handler.sendMessage(msg);
		
	}
	
	@Override
	protected void onDestroy() {
		 // Matches the registerReceiver call in onCreate.
		 unregisterReceiver(fankui);
		 // The replay player is static and would outlive this activity, so it is released here
		 // when still held.
		 if (audioPlayer != null) {
	            audioPlayer.release();
	            audioPlayer = null;
	     }
		super.onDestroy();
	}
		
}
