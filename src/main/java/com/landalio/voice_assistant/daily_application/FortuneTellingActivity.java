/*
 * An Activity for drawing a fortune lot: shaking the device or pressing the top right button calls
 * shaking(), which starts the lot animation and a looping sound and schedules a timer that, after
 * two seconds, posts message 19 so the screen switches to the resolve step. The resolve button
 * sends an XML request with the session id and the "type" extra; onResult parses the reply and
 * posts message 1 or 2 to mHandler, and message 1 runs initData to show the result image. The
 * state field records which of four layouts is showing, and the back button walks back to
 * READY_STATE before it closes the activity.
 */
package com.landalio.voice_assistant.daily_application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.handler.CommentHandler;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.utils.AsyncImageLoader;
import com.landalio.voice_assistant.utils.BitmapUtil;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MusicService;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.AsyncLoadImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 神仙灵签界面
 */
public class FortuneTellingActivity extends Activity implements
		DataTransferListener, ActivityInterface, View.OnClickListener,
		SensorEventListener {

	/** The m app. */
	private MyApp mApp;

	/** 返回数据 */
	private CommentHandler.CommenData commenData;

	/** The state. */
	private int state = READY_STATE;

	/** 初始状态 */
	private static final int READY_STATE = 0;

	/** 解析界面 */
	private static final int RESOVLE_STATE = 1;

	/** 结果界面 */
	private static final int RESULT_STATE = 2;

	/** 摇晃状态 */
	private static final int SHAKING_STATE = 3;

	/** 主标题 */
	private TextView topTitleText;

	/** 签背景，带动画 */
	private ImageView ballotImageView;

	/** 摇签界面布局 */
	private RelativeLayout ballotRelativeLayout;

	/** 摇签划出布局 */
	private LinearLayout ballotLinearLayout;

	/** 结果界面布局 */
	private RelativeLayout resultRelativeLayout;

	/** 解签界面布局 */
	private LinearLayout resovleLinearLayout;

	/** The ballot_animation drawable. */
	private AnimationDrawable ballot_animationDrawable;

	/** The m bitmap. */
	private Bitmap mBitmap;

	/** 屏幕宽 */
	private int screenWidth;

	/** 屏幕高度 */
	private int screenHeight;

	/** The is shake. */
	private boolean isShake;

	/** The m type string. */
	private String mTypeString;

	/** The asyncload image view. */
	private AsyncLoadImageView asyncloadImageView;

	/** The async image loader. */
	private AsyncImageLoader asyncImageLoader;

	/** The mp. */
	private MediaPlayer mp;

	/** The top right button. */
	Button topRightButton;

	/** 传感器管理 */
	private SensorManager sensorManager;

	/** 传感器 */
	private Sensor sensor;

	/** 摇签等待计时 */
	MyTimerTask mTimerTask;

	/** 最后更新时间 */
	private long lastUpdateTime;

	/** X. */
	private float lastX;

	/** Y. */
	private float lastY;

	/** Z. */
	private float lastZ;

	/** 阈值 */
	private static final int SPEED_SHRESHOLD = 400;

	/** 两次更新的间隔 */
	private static final int UPTATE_INTERVAL_TIME = 70;

	/** The Constant BALLOT_WAIT_TIME. */
	private final int BALLOT_WAIT_TIME = 2000;

	/** 主标题 */
	private String titleName;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initData and setState use the views it looks up. At
		// creation commenData is still null, so initData returns at once and no setState call is
		// made; the first layout shown is the one set in the layout resource.
		super.onCreate(savedInstanceState);
		initView();
		initData();
		start();

	}

	/**
	 * 注册加速度传感器监听
	 */
	public void start() {
		// The manager and sensor are fetched once and cached, so later calls from onResume only
		// register again. Without an accelerometer nothing is registered, and only the top right
		// button can start a shake.
		if (sensorManager == null) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		}
		if (sensorManager != null) {
			if (sensor == null) {
				sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Sets the state.
	 * 
	 * @param newState
	 *            the new state
	 */
	private void setState(int newState) {
		// The state is stored before the views change, so back presses and shaking() check the new
		// value.
		state = newState;

		// READY and SHAKING show the same shake layout. Both stop the animation at its first
		// frame, pause the sound and cancel the pending timer.
		switch (newState) {
		case READY_STATE:
		case SHAKING_STATE:
			resultRelativeLayout.setVisibility(View.GONE);
			resovleLinearLayout.setVisibility(View.GONE);
			ballotRelativeLayout.setVisibility(View.VISIBLE);
			ballotLinearLayout.setVisibility(View.VISIBLE);// 摇签界面
			topTitleText.setText(titleName);
			initReadyData();
			break;
		// The outer shake layout stays visible; only its inner part is swapped from the shaking
		// lot to the resolve button.
		case RESOVLE_STATE:
			resultRelativeLayout.setVisibility(View.GONE);
			ballotRelativeLayout.setVisibility(View.VISIBLE);
			resovleLinearLayout.setVisibility(View.VISIBLE);
			ballotLinearLayout.setVisibility(View.GONE);// 摇签界面
			ballotLinearLayout.setVisibility(View.GONE);// 摇签界面
			topTitleText.setText(R.string.fortune_resolve_button_text);
			break;
		// Only the two outer layouts are switched here; the inner layouts keep whatever visibility
		// they had.
		case RESULT_STATE:
			resultRelativeLayout.setVisibility(View.VISIBLE);
			ballotRelativeLayout.setVisibility(View.GONE);
			topTitleText.setText(R.string.fortune_resolve_button_text);
			break;

		default:
			break;
		}
	}

	/**
	 * Inits the ready data.
	 */
	private void initReadyData() {
		// The task is set to null so that the next shaking() can schedule a new one.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = null;
		// run() may already have posted message 19 before the cancel; removing it stops the screen
		// from jumping to the resolve step after the user has gone back.
		mHandler.removeMessages(19);
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
		// 画面显示动画初始帧
		ballot_animationDrawable.stop();
		ballot_animationDrawable.selectDrawable(0);
	}

	/**
	 * 提交数据.
	 */
	public void commitData() {
		/** 网络未连接 */
		if (!MyActivity.hasInternet(this)) {
			// With no connection only the dialog appears, and no request or progress popup is
			// started.
			new ScaleDialog(this).show();
		} else {
			MyApp app = (MyApp) getApplication();

			// Both values are HTML-encoded so characters such as & or < cannot break the XML; for
			// example a type of "a&b" is sent as "a&amp;b". String.valueOf turns a null type into
			// the text "null".
			StringBuffer sBuffer = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<fortune_telling>\n<sessionid>");
			sBuffer.append(TextUtils.htmlEncode(String.valueOf(app
					.getmSessionId(this))));
			sBuffer.append("</sessionid>\n");

			sBuffer.append("<type>");
			sBuffer.append(TextUtils.htmlEncode(String.valueOf(mTypeString)));
			sBuffer.append("</type>\n");
			sBuffer.append("</fortune_telling>");

			/** 发送数据 */
			DataTransfer.sendDataAsync(sBuffer.toString(),
					"http://203.0.113.10/travelservice/index.php/data_interface/exchange",
					this);

			/** 显示正在等待返回数据的界面 */
			PopWindowUtiles.startPro(this, R.id.fortune_mainLayout);
		}

	}

	/**
	 * 初始化服务器返回数据
	 * 
	 * @param result
	 *            接口返回字符串
	 */
	@Override
	public void onResult(String result) {

		// The progress popup started in commitData is closed before any result is checked.
		PopWindowUtiles.stopPro(0);
		if (TextUtils.isEmpty(result)
				|| "NET_UNCONNECTED".equals(result)) {
			mHandler.sendEmptyMessage(2);
			return;
		}

		/**
		 * 解析xml
		 */
		DefaultHandler defaultHandler = new CommentHandler();
		// A null handler from the parser is treated the same as an empty reply: message 2 and a
		// toast.
		defaultHandler = XmlParseUtil.parseXml(result, defaultHandler);

		if (defaultHandler != null) {
			CommentHandler commenHandler = (CommentHandler) defaultHandler;
			commenData = commenHandler.getcommenData();
			// commenData is stored before the message is posted, because initData reads it when
			// message 1 is handled.
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fortune_first_resolveballotButton:
			commitData();
			break;
		case R.id.topBackButton:
		case R.id.topBackImageButton:

			// From any other state this returns to the shake screen, which also stops the
			// animation, sound and timer; only from READY_STATE does back close the activity.
			if (state == READY_STATE) {
				finish();
			} else {
				setState(READY_STATE);
			}

			break;
		case R.id.topRightButton:
			// 再求一签
			shaking();
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_fortune_telling);

		Bundle extras = getIntent().getExtras();
		topTitleText = (TextView) findViewById(R.id.topTitleName);
		// The "name" extra is kept so that setState can restore the title when it returns to the
		// shake screen.
		titleName = extras.getString("name");
		topTitleText.setText(titleName);

		mTypeString = extras.getString("type");
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
		topRightButton = TopContentUtils.setTopRightButtonOnClickListener(this,
				this, 0, R.string.fortune_again_button_text);

		asyncloadImageView = (AsyncLoadImageView) findViewById(R.id.fortune_resultAsyncLoadImageView);

		ballotRelativeLayout = (RelativeLayout) findViewById(R.id.fortune_firstRelativeLayout);
		ballotLinearLayout = (LinearLayout) findViewById(R.id.fortune_first_ballot_linearlayout);
		ballotImageView = (ImageView) findViewById(R.id.fortune_first_ballot_image);
		// The animation list is set as the background, so getBackground returns the
		// AnimationDrawable that setState and shaking() start, stop and reset.
		ballotImageView.setBackgroundResource(R.anim.fortune_ballot_animation);
		ballot_animationDrawable = (AnimationDrawable) ballotImageView
				.getBackground();

		resultRelativeLayout = (RelativeLayout) findViewById(R.id.fortune_resultRelativeLayout);
		resovleLinearLayout = (LinearLayout) findViewById(R.id.fortune_first_resolveballot_linearlayout);

		Button resolveButton = (Button) findViewById(R.id.fortune_first_resolveballotButton);
		resolveButton.setOnClickListener(this);
		mApp = ((MyApp) getApplication());
		mApp.addAppInstance(this);

		/** 获得屏幕宽高 */

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The screen size is used only to size the result image at three quarters of each
		// dimension.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 摇签等待中退出时取消计时，计时消息不再用到已释放的播放器
		initReadyData();
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			// 最后再释放内存
			System.gc();
		}

		// The activity stops listening only after its timer, sound and bitmap have been released.
		sensorManager.unregisterListener(this);
	}

	/**
	 * 离开界面时停止监听摇晃，回到界面时重新注册
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// onPause unregisters and onResume calls start again, so shakes are sensed only while the
		// activity is in the foreground.
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		start();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// This runs once from onCreate with no data and again for each message 1 after a reply.
		if (commenData == null) {
			return;
		}

		String url = null;
		if (!TextUtils.isEmpty(commenData.content)) {
			url = commenData.content;
		}
		// A reply without a content path shows the failure toast and leaves the current screen
		// unchanged.
		if (TextUtils.isEmpty(url)) {
			mHandler.sendEmptyMessage(2);
			return;
		}
		// The result layout is shown before the image arrives, so it may be empty until the loader
		// calls back.
		setState(RESULT_STATE);
		// 加载url对应的图片
		String tUrl = "http://203.0.113.10/travelservice/uploads" + url;
		System.out.println("tUrl==" + tUrl);
		// A non-null return is shown at once; otherwise the callback sets the image when it
		// arrives. Both paths pass three quarters of the screen size, so on a 1080x1920 screen the
		// limits are 810 and 1440, and both keep mBitmap so onDestroy can recycle it.
		Bitmap bitmap = asyncImageLoader.loadImage(
				"http://203.0.113.10/travelservice/uploads" + url,
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						if (imageBitmap != null) {
							imageBitmap = BitmapUtil.resizeBitmap(imageBitmap,
									screenWidth * 3 / 4, screenHeight * 3 / 4);
							asyncloadImageView.setImageBitmap(imageBitmap);
							mBitmap = imageBitmap;
						}

					}
				});

		if (bitmap != null) {
			bitmap = BitmapUtil.resizeBitmap(bitmap, screenWidth * 3 / 4,
					screenHeight * 3 / 4);
			mBitmap = bitmap;
			asyncloadImageView.setImageBitmap(mBitmap);
		}
	}

	/**
	 * 属性改变回调
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		long currentUpdateTime = System.currentTimeMillis();

		/** 两次更新的时间间隔 */
		long timeInterval = currentUpdateTime - lastUpdateTime;

		// Readings closer than 70 ms to the last accepted one are dropped, and lastUpdateTime
		// moves only for accepted readings.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		// 获得x,y,z的坐标

		float x = event.values[SensorManager.DATA_X];
		float y = event.values[SensorManager.DATA_Y];
		float z = event.values[SensorManager.DATA_Z];

		// 获得x,y,z的变化值

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The speed is the length of the change vector divided by the elapsed milliseconds, times
		// 10000. A change of length 3 over 75 ms gives 3 / 75 * 10000 = 400, which reaches the
		// threshold. lastUpdateTime starts at 0, so the first interval is huge and the first
		// reading cannot trigger.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD) {
			// 摇一摇

			shaking();
		}

	}

	/**
	 * 摇一摇
	 */
	private void shaking() {
		// Shakes sensed while already shaking are ignored, so the sound and timer are not started
		// twice. setState runs initReadyData first, which resets the animation to frame 0 before
		// it starts again.
		if (state != SHAKING_STATE) {
			setState(SHAKING_STATE);
			// 动画开始
			ballot_animationDrawable.start();
			if (mp == null) {
				// The player is created on the first shake and reused afterwards; onDestroy
				// releases it.
				mp = MusicService.playSoundMagic(this, R.raw.shake, null, true);
			} else {
				if (!mp.isPlaying()) {
					mp.start();
				}
			}
			if (mTimerTask == null) {
				mTimerTask = new MyTimerTask();
				Timer timer = new Timer();
				// The task cancels itself on its first run, so despite the period it fires only
				// once, two seconds after the shake.
				timer.schedule(mTimerTask, BALLOT_WAIT_TIME, BALLOT_WAIT_TIME);
			}
		}
	}

	/**
	 * 精确度改变回调
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * The Class MyTimerTask.
	 */
	class MyTimerTask extends TimerTask {

		/**
		 * Instantiates a new my timer task.
		 */
		public MyTimerTask() {

		}

		/**
		 * Run.
		 */
		@Override
		public void run() {

			// run() executes on the Timer thread, so it only posts message 19, and mHandler makes
			// the view changes.
			cancel();
			mHandler.sendEmptyMessage(19);

		}
	}

	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Every message closes the progress popup, including message 19 from the timer.
			PopWindowUtiles.stopPro(0);

			switch (msg.what) {
			/** 数据获取正常 */
			case 1:
				initData();
				break;
			case 2:
				Toast.makeText(FortuneTellingActivity.this,
						R.string.access_data_failed_str, Toast.LENGTH_LONG)
						.show();
				break;
			/** 摇签自动解签 */
			case 19:
				// The resolve state leaves the animation on its current frame and pauses the sound
				// started in shaking().
				setState(RESOVLE_STATE);
				ballot_animationDrawable.stop();
				mp.pause();
				break;
			}
		}

	};

}
