/*
 * Background service that acts on the action of the intent it gets. It either posts a blog entry
 * with text, optional location and optional picture to a given URL, or deletes saved files under
 * the app's storage folder. When started, onStart handles the intent on a new thread and then
 * stops the service. When bound, onBind keeps the intent, and bindDataToService later handles it
 * on a new thread. The posting outcome goes to the Handler and message code set by
 * setHandlerAndMsg, so that call must come before the work starts for the outcome to be delivered.
 */
package com.landalio.voice_assistant.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.landalio.voice_assistant.utils.BlogConfig;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.FilePathConstant;
import com.landalio.voice_assistant.utils.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {
	
	/**
	 * Returned from onBind so a client in the same process can call getService, then
	 * setHandlerAndMsg or bindDataToService directly.
	 */
	public class LocalBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	/**
	 * Action strings compared in start to choose which work to run.
	 */
	public static final String MYSERVICE_SAVE_LANDALIO_DATA_ACTION = "Landalio.blog.android.service.MyService.action.savaLandalioData";
	public static final String MYSERVICE_SEND_LANDALIO_BLOG_ACTION = "Landalio.blog.android.service.MyService.action.sendLandalioBlog";
	public static final String MYSERVICE_CLEAR_DATA_ACTION = "Landalio.blog.android.service.MyService.action.clearData";

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Intent from the most recent bind; bindDataToService processes it.
	 */
	private Intent mIntent;
	private Handler handler;
	private int msgCode;

	@Override
	public IBinder onBind(Intent intent) {
		mIntent = intent;
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The handler receives msgCode when a post succeeds and 2222 when the server reports failure
	 * or the reply is not valid JSON.
	 * With no handler set, the outcome is not reported.
	 */
	public void setHandlerAndMsg(Handler handler, int msgCode) {
		this.handler = handler;
		this.msgCode = msgCode;
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		// The upload is network I/O, so it runs on a fresh thread; stopSelf is called only after
		// start returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				start(intent);
				stopSelf();
			}
		}).start();
	}

	public void bindDataToService() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				start(mIntent);
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private void start(Intent intent) {
		// A sticky restart after the process was killed brings no intent, so no action runs.
		String action = intent == null ? null : intent.getAction();
		if (MYSERVICE_SAVE_LANDALIO_DATA_ACTION.equals(action)) {
			// nothing to do for this action
		} else if (MYSERVICE_SEND_LANDALIO_BLOG_ACTION.equals(action)) {
			// send content
			List<NameValuePair> nameValuePairsStrTencent = new ArrayList<NameValuePair>();
			nameValuePairsStrTencent.add(new BasicNameValuePair("format",
					"json"));
			nameValuePairsStrTencent.add(new BasicNameValuePair("scope", "all"));
			nameValuePairsStrTencent.add(new BasicNameValuePair("content",
					intent.getStringExtra("content")));
			nameValuePairsStrTencent.add(new BasicNameValuePair(
					"oauth_version", "2.a"));
			nameValuePairsStrTencent.add(new BasicNameValuePair(
					"oauth_consumer_key", "YOUR_OAUTH_CONSUMER_KEY"));
			nameValuePairsStrTencent.add(new BasicNameValuePair("openid",
					BlogConfig.OPEN_ID));
			nameValuePairsStrTencent.add(new BasicNameValuePair("access_token",
					BlogConfig.TOKEN_STR));
			nameValuePairsStrTencent.add(new BasicNameValuePair("clientip",
					BlogConfig.WIFI_IP));

			boolean bShowLocation = intent.getBooleanExtra("bShowLocation",
					false);
			// Coordinates are read from the application object only when the caller sets
			// bShowLocation.
			if (bShowLocation) {
				MyApp myApp = (MyApp) getApplicationContext();
				nameValuePairsStrTencent.add(new BasicNameValuePair("longitude",
						myApp.getmLongitude()));
				nameValuePairsStrTencent.add(new BasicNameValuePair("latitude",
						myApp.getmLatitude()));
			}

			List<NameValuePair> fileValuePairsStrTencent = null;
			String picPath = intent.getStringExtra("picPath");
			// The picture is sent as a separate file parameter only when picPath is non-empty;
			// otherwise the file list passed on is null.
			if (!TextUtils.isEmpty(picPath)) {
				fileValuePairsStrTencent = new ArrayList<NameValuePair>();
				fileValuePairsStrTencent.add(new BasicNameValuePair("pic",
						intent.getStringExtra("picPath")));
			}

			String result = DataTransfer.uploadContent(
					intent.getStringExtra("url"), fileValuePairsStrTencent,
					nameValuePairsStrTencent);

			JSONObject json_obj;
			int errcode;
			String msg;
			try {
				json_obj = new JSONObject(result);
				errcode = json_obj.getInt("errcode");
				msg = json_obj.getString("msg");

				// Success needs both errcode 0 and msg exactly "ok"; for example, errcode 0 with
				// any other msg is treated as a failure.
				if (errcode == 0 && "ok".equals(msg)) {
					// send blog success
					if (handler != null) {
						handler.sendEmptyMessage(msgCode);
					}
				} else {
					// send blog fail
					System.out.println("errcode == " + errcode + "msg == "
							+ msg);
					if (handler != null) {
						handler.sendEmptyMessage(2222);
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON counts as a failure too.
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(2222);
				}
			}

		} else if (MYSERVICE_CLEAR_DATA_ACTION.equals(action)) {
			// delete all data which saved before in phone
			deleteFile(new File(FilePathConstant.STORAGE_PATH_STR
					+ "/VoiceAssistant/"));
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Descends recursively into subdirectories and deletes each regular file it finds; listFiles
	 * returns null for a path that is not a directory or cannot be read, which ends that branch.
	 */
	private void deleteFile(File file) {
		File[] fileArray;
		fileArray = file.listFiles();
		if (fileArray != null) {
			for (File fileItem : fileArray) {
				if (fileItem.isDirectory()) {
					deleteFile(fileItem);
				} else {
					fileItem.delete();
				}
			}
		} else {
			return;
		}
	}

}
