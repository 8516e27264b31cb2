package com.landalio.voice_assistant.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.LocationUtils;
import com.landalio.voice_assistant.utils.MyApp;

import java.util.List;

public class Foreach implements DataTransferListener {
	private Context mContext;
	private static final int GET_LOCATION_MSG = 1;
	private static final int GET_NETDATA_MSG = 2;
	private static final int GET_START = 3;
	private LocationUtils locationUtils;

	public Foreach(Context context) {
		this.mContext = context;
		foreachUserNotice(true);
	}

	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			System.out.println("--------------handleMessage------------------");
			switch (msg.what) {
			case GET_LOCATION_MSG:
				System.out
						.println("-------------GET_LOCATION_MSG---------------");
				submitData();
				break;
			case GET_START:
				getLocation();
				break;
			case GET_NETDATA_MSG:
			default:
				System.out.println("-------------GET_NETDATA_MSG---------------");
				foreachUserNotice(false);
				break;
			}
		}

	};

	/**
	 * 获取用户通知的线程
	 */
	private void foreachUserNotice(final boolean firstRun) {
		System.out.println("-------------foreachUserNotice---------------");
		Thread runner = new Thread() {

			public void run() {
				try {
					if (!firstRun) {
						sleep(1000 * 60 * 10);
					}
					if (isTopActivity((Activity) mContext)) {
						Message msg = new Message();
						msg.what = GET_START;
						handler.sendMessage(msg);
					} else {// 在后台时不提交，等下一轮再查
						handler.sendEmptyMessage(GET_NETDATA_MSG);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		runner.start();
	}

	/**
	 * 获得回调后的数据，重新开始下一轮获取
	 */
	public void onResult(String result) {
		System.out.println("paramString ==" + result);
		Message msg = new Message();
		msg.what = GET_NETDATA_MSG;
		handler.sendMessage(msg);
	}

	/**
	 * 开始获取位置
	 */
	private void getLocation() {
		if (mContext != null) {
			if (locationUtils == null) {
				locationUtils = new LocationUtils(mContext, handler,
						GET_LOCATION_MSG);
			}
			locationUtils.getMyLocation();
		}
	}

	/**
	 * 提交数据到服务器获取通知
	 */
	private void submitData() {
		if (!MyActivity.hasInternet(mContext)) {
			Message msg = new Message();
			msg.what = GET_NETDATA_MSG;
			handler.sendMessage(msg);
			return;
		}
		MyApp myApp = (MyApp) ((Activity) mContext).getApplication();
		String longitude = myApp.getmLongitude();
		String latitude = myApp.getmLatitude();
		StringBuffer sBuffer = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		sBuffer.append("<user_poi>\n<sessionid>");
		sBuffer.append(myApp.getmSessionId(mContext));
		sBuffer.append("</sessionid>\n<longitude>");
		sBuffer.append(longitude);
		sBuffer.append("</longitude>\n<latitude>");
		sBuffer.append(latitude);
		sBuffer.append("</latitude>\n<area_name></area_name>\n</user_poi>");
		System.out.println("sBuffer.toString() ==" + sBuffer.toString());
		DataTransfer.sendDataAsyncByFinalHttp(sBuffer.toString(),
				"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
	}

	protected static boolean isTopActivity(Activity activity) {
		String packageName = activity.getPackageName();
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			System.out.println("---------------包名-----------"
					+ tasksInfo.get(0).topActivity.getPackageName());
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
