/*
 * Shows and toggles the account binding for two microblog services and keeps the result in two
 * public static flags and the button labels. On create, initBlogData sets the flags from the token
 * rows stored in SYNC_MBLOG. initData then records the Wi-Fi IP in BlogConfig, wires the buttons
 * and calls showBindState, which overwrites the flags from a lazily created WeiboManage. Button
 * clicks hand binding or unbinding to that WeiboManage, which reports back as handler messages
 * that show toasts and refresh the labels. A separate path exchanges a code for a token: getToken
 * sets bTencentBlog and sends an async request, onResult parses the reply, and the handler writes
 * the token row.
 */
package com.landalio.voice_assistant.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.utils.BlogConfig;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.weibo.WeiboManage;

/**
 * 第三方api 系统
 * 
 */
public class SynServiceActivity extends Activity implements ActivityInterface,
		OnClickListener, DataTransferListener {
	/**
	 * Created once by showBindState or onClick with this activity and the handler, so every
	 * WeiboManage result comes back through handleMessage.
	 */
	private WeiboManage mWeiboManage = null;

	/**
	 * Binding flags: 1 means bound and 0 means not. They are static, so their values are shared
	 * across instances and outlive this activity; initBlogData, showBindState and several handler
	 * cases all write them.
	 */
	public static int mSinaBlog = 0;
	// 腾讯微博授权
	public static int mQQBlog = 0;

	/**
	 * 清楚掉菊花的通知
	 */
	private final int SYNSERVICEACTIVITY_CLEAR_POPWINDOW_MSG = 0;
	/**
	 * 提交数据成功
	 */
	private final int SYNSERVICEACTIVITY_SUBMIT_SUCCESS_MSG = 2;
	/**
	 * 提交数据失败
	 */
	private final int SYNSERVICEACTIVITY_SUBMIT_FAILED_MSG = 3;
	/**
	 * 新浪微博授权成功
	 */
	private final int SYNSERVICEACTIVITY_AUTHORIZE_SUCCESS_MSG = 4;
	/**
	 * 新浪微博授权失败
	 */
	private final int SYNSERVICEACTIVITY_AUTHORIZE_FAILED_MSG = 5;
	/**
	 * 腾讯微博授权成功
	 */
	private final int SYNSERVICEACTIVITY_TENCENT_AUTHORIZE_SUCCESS_MSG = 6;
	/**
	 * 腾讯微博授权失败
	 */
	private final int SYNSERVICEACTIVITY_TENCENT_AUTHORIZE_FAILED_MSG = 7;
	/**
	 * 取消绑定
	 */
	private final int SYNSERVICEACTIVITY_CANCEL_MSG = 100;
	/**
	 * 通知修改腾讯微博的按钮
	 */
	private final int SYNSERVICEACTIVITY_CANCEL_TENCENT_BLOG_CODE = 101;
	/**
	 * 通知修改新浪微博的按钮
	 */
	private final int SYNSERVICEACTIVITY_CANCEL_SINA_BLOG_CODE = 102;
	/**
	 * 腾讯微博授权请求码
	 */
	private final int SYNSERVICEACTIVITY_TENCENT_BLOG_REQUEST_CODE = 100;

	private Button sinaButton, tencentButton;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SYNSERVICEACTIVITY_CLEAR_POPWINDOW_MSG:
				// Closes the progress popup that getToken opens with startPro; onResult queues
				// this after either outcome.
				PopWindowUtiles.stopPro(0);
				break;
			case SYNSERVICEACTIVITY_SUBMIT_SUCCESS_MSG:
				Toast.makeText(SynServiceActivity.this,
						R.string.submit_data_success_str, Toast.LENGTH_LONG)
						.show();
				break;
			case SYNSERVICEACTIVITY_SUBMIT_FAILED_MSG:
				Toast.makeText(SynServiceActivity.this,
						R.string.submit_data_failed_str, Toast.LENGTH_LONG)
						.show();
				break;
			case SYNSERVICEACTIVITY_AUTHORIZE_SUCCESS_MSG:
				mSinaBlog = 1;
				sinaButton.setText(R.string.more_syn_service_is_binding_str);
				Toast.makeText(SynServiceActivity.this,
						R.string.more_syn_service_is_binding_str,
						Toast.LENGTH_LONG).show();

				break;
			case SYNSERVICEACTIVITY_AUTHORIZE_FAILED_MSG:
				mSinaBlog = 0;
				Toast.makeText(SynServiceActivity.this,
						R.string.third_login_author_failed_str,
						Toast.LENGTH_SHORT).show();
				break;
			case SYNSERVICEACTIVITY_TENCENT_AUTHORIZE_SUCCESS_MSG:
				mQQBlog = 1;
				tencentButton
						.setText(R.string.more_syn_service_is_binding_str);
				// msg.obj is the TencentBlog built in onResult; a field stays null when the reply
				// did not contain its key.
				TencentBlog tencentBlog = (TencentBlog) msg.obj;
				UooDataBaseHelper uooDataBaseHelper = new UooDataBaseHelper(
						SynServiceActivity.this);
				// Saves the token, its lifetime in seconds and the current time in milliseconds as
				// the stored time, with the OPEN_ID and OPEN_KEY that TencentWebViewActivity put
				// into BlogConfig; initBlogData compares these values on the next create.
				uooDataBaseHelper.updateSyncMBlogTable("TENCENT",
						tencentBlog.tokenStr, tencentBlog.expiresStr,
						String.valueOf(System.currentTimeMillis()),
						BlogConfig.OPEN_ID, BlogConfig.OPEN_KEY, true);
				break;

			case SYNSERVICEACTIVITY_TENCENT_AUTHORIZE_FAILED_MSG:
				mQQBlog = 0;
				Toast.makeText(SynServiceActivity.this,
						R.string.third_login_author_failed_str,
						Toast.LENGTH_SHORT).show();
				break;
			case SYNSERVICEACTIVITY_CANCEL_TENCENT_BLOG_CODE:
				// Deleting the row means initBlogData will find no entry for this name next time,
				// so the flag starts at 0.
				new UooDataBaseHelper(SynServiceActivity.this)
						.deleteSyncMBlogbyName("TENCENT");
				tencentButton.setText(R.string.more_syn_service_binding_str);
				mQQBlog = 0;
				break;
			case SYNSERVICEACTIVITY_CANCEL_SINA_BLOG_CODE:
				new UooDataBaseHelper(SynServiceActivity.this)
						.deleteSyncMBlogbyName("SINA");
				sinaButton.setText(R.string.more_syn_service_binding_str);
				mSinaBlog = 0;
				break;
			// WeiboManage's codes show a toast; after an auth or unbind success the flags and
			// button labels are read again from the stored tokens.
			case WeiboManage.WEIBO_PROCES_AUTH_SUCCESS:
				Toast.makeText(SynServiceActivity.this, "微博授权成功",
						Toast.LENGTH_LONG).show();
				showBindState();
				break;
			case WeiboManage.WEIBO_PROCES_AUTH_FAILURE:
				Toast.makeText(SynServiceActivity.this, "微博授权失败",
						Toast.LENGTH_LONG).show();
				break;
			case WeiboManage.WEIBO_PROCES_UPDATA_SUCCESS:
				Toast.makeText(SynServiceActivity.this, "微博分享成功",
						Toast.LENGTH_LONG).show();
				break;
			case WeiboManage.WEIBO_PROCES_UPDATA_FAILURE:
				Toast.makeText(SynServiceActivity.this, "微博分享失败",
						Toast.LENGTH_LONG).show();
				break;
			// 解绑
			case WeiboManage.WEIBO_PROCES_LOGINOUT_SUCCESS:
				Toast.makeText(SynServiceActivity.this, "微博解除绑定成功",
						Toast.LENGTH_LONG).show();
				showBindState();
				break;
			case WeiboManage.WEIBO_PROCES_LOGINOUT_FAILURE:
				Toast.makeText(SynServiceActivity.this, "微博解除绑定失败",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplication()).addAppInstance(this);
		// initView must run first because initData looks up views in the layout that initView
		// sets.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_synservice);
	}

	@Override
	public void initData() {
		// Runs before the label code below, which reads the flags this sets.
		initBlogData();
		((TextView) findViewById(R.id.topTitleName))
				.setText(R.string.more_syn_service_str);

		// 获取ip
		WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifimanager.getConnectionInfo();
		// If intToIp gives empty text, the previous BlogConfig.WIFI_IP is kept; in both cases the
		// value is written back to that field.
		int ip = wifiinfo.getIpAddress();
		String tempIp = BlogConfig.intToIp(ip);
		if (TextUtils.isEmpty(tempIp)) {
			tempIp = BlogConfig.WIFI_IP;
		}
		BlogConfig.WIFI_IP = tempIp;

		// 属性设置
		sinaButton = (Button) findViewById(R.id.synService_sina_blog_button);
		sinaButton.setOnClickListener(this);

		tencentButton = (Button) findViewById(R.id.synService_tencent_blog_button);
		tencentButton.setOnClickListener(this);

		// Labels follow the flags set by initBlogData, which runs first in initData; showBindState
		// then sets both from the stored weibo tokens.
		if (mSinaBlog == 1) {
			sinaButton.setText(R.string.more_syn_service_is_binding_str);
		} else {
			sinaButton.setText(R.string.more_syn_service_binding_str);
		}
		if (mQQBlog == 1) {
			tencentButton.setText(R.string.more_syn_service_is_binding_str);
		} else {
			tencentButton.setText(R.string.more_syn_service_binding_str);
		}
		// Overrides the database-based labels set just above with the state WeiboManage holds.
		showBindState();
		// 设置左侧返回按钮
		TopContentUtils.setTopLeftButtonOnClickListener(this,
				SynServiceActivity.this, 0, 0);
	}

	/**
	 * Sets both flags and button labels from the stored weibo tokens, as WeiboManage reads them.
	 */
	private void showBindState() {
		if (null == mWeiboManage) {
			mWeiboManage = new WeiboManage(this, handler);
		}
		// These WeiboManage fields take precedence over whatever initBlogData or the handler
		// stored in the flags.
		mSinaBlog = mWeiboManage.mIsAuthSina ? 1 : 0;
		mQQBlog = mWeiboManage.mIsAuthTX ? 1 : 0;
		sinaButton.setText(mSinaBlog == 1 ? R.string.more_syn_service_is_binding_str
				: R.string.more_syn_service_binding_str);
		tencentButton.setText(mQQBlog == 1 ? R.string.more_syn_service_is_binding_str
				: R.string.more_syn_service_binding_str);
	}

	/**
	 * 初始化微博数据
	 */
	private void initBlogData() {
		// Reset first so a service with no row, or a scan that stops on an exception, is reported
		// as unbound.
		mQQBlog = 0;
		mSinaBlog = 0;

		// 查询数据
		UooDataBaseHelper uooDataBaseHelper = new UooDataBaseHelper(this);
		Cursor cursor = null;
		try {
			cursor = uooDataBaseHelper.queryAll("SYNC_MBLOG");
			// The do-while reads the current row before the first moveToNext, so it needs queryAll
			// to return a cursor already placed on a row.
			if (cursor != null && cursor.getCount() > 0) {
				do {
					long localTime = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("LOCALTIME")));
					long expireTime = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("EXPIRES")));
					String blogName = cursor.getString(cursor
							.getColumnIndex("NAME"));
					if ("TENCENT".equals(blogName)) {
						// LOCALTIME is in milliseconds and EXPIRES is in seconds. For example,
						// stored at 1,000,000 ms with EXPIRES 3600: at 4,000,000 ms the elapsed
						// time is 3000 s, so the flag is 1; at 5,000,000 ms it is 4000 s, which
						// exceeds 3600, so the flag is 0. With duplicate names, the last row wins.
						if (((System.currentTimeMillis() - localTime) / 1000) > expireTime) {
							mQQBlog = 0;
						} else {
							mQQBlog = 1;
						}
					} else if ("SINA".equals(blogName)) {
						if (((System.currentTimeMillis() - localTime) / 1000) > expireTime) {
							mSinaBlog = 0;
						} else {
							mSinaBlog = 1;
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			// Closed in finally so the cursor is released on both the normal and the exception
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.synService_sina_blog_button:
			if (null == mWeiboManage) {
				mWeiboManage = new WeiboManage(this, handler);
			}
			// Toggles the binding: a bound account is logged out and an unbound one starts
			// authorization. The outcome arrives as a WEIBO_PROCES_* message.
			if (mWeiboManage.mIsAuthSina) {
				mWeiboManage.WeiboLogoutSina();
			} else {
				mWeiboManage.WeiboAuthSina();
			}
			break;
		case R.id.synService_tencent_blog_button:
			if (null == mWeiboManage) {
				mWeiboManage = new WeiboManage(this, handler);
			}
			if (mWeiboManage.mIsAuthTX) {
				mWeiboManage.WeiboLogoutTX();
			} else {
				mWeiboManage.WeiboAuthTX();
			}
			break;
		// TopContentUtils attaches this activity as the back button's listener, so that click also
		// lands here.
		case R.id.topBackButton:
			finish();
			break;
		}
	}

	/**
	 * 是否正在等待腾讯微博的token返回
	 */
	private boolean bTencentBlog;

	/**
	 * 数据返回结果回调
	 */
	@Override
	public void onResult(String result) {
		// Acts only while a token request is pending, and clears the flag first so a second reply
		// is ignored.
		if (bTencentBlog) {
			bTencentBlog = false;
			// DataTransfer signals no connection with the text NET_UNCONNECTED; any other text is
			// parsed as the token reply.
			if ("NET_UNCONNECTED".equals(result)) {
				handler.sendEmptyMessage(SYNSERVICEACTIVITY_TENCENT_AUTHORIZE_FAILED_MSG);
			} else {
				TencentBlog tencentBlog = new TencentBlog();
				// For example, "access_token=abc&expires_in=604800" gives tokenStr "abc" (also
				// copied to BlogConfig.TOKEN_STR) and expiresStr "604800". Keys are matched with
				// contains, so a later part that also contains a key overwrites the earlier value.
				String[] values = result.split("&");
				if (values != null) {
					int vLen = values.length;
					for (int i = 0; i < vLen; i++) {
						if (values[i].contains("access_token")) {
							String[] accessTokenArray = values[i].split("=");
							tencentBlog.tokenStr = accessTokenArray[1];
							BlogConfig.TOKEN_STR = accessTokenArray[1];
						} else if (values[i].contains("expires_in")) {
							String[] expiresInArray = values[i].split("=");
							tencentBlog.expiresStr = expiresInArray[1];
						}
					}
				}
				// Sent whichever keys were found; the handler then stores the token row on the UI
				// thread.
				Message msg = handler.obtainMessage();
				msg.what = SYNSERVICEACTIVITY_TENCENT_AUTHORIZE_SUCCESS_MSG;
				msg.obj = tencentBlog;
				handler.sendMessage(msg);
			}
			// Queued after the result message, so the popup closes after the success or failure
			// has been handled.
			handler.sendEmptyMessage(SYNSERVICEACTIVITY_CLEAR_POPWINDOW_MSG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is passed to WeiboManage once it exists; its authorization flow reports back
		// through the handler, not through this method.
		if ((mWeiboManage != null)
				&& (mWeiboManage.activityResult(requestCode, resultCode, data))) {
			return;
		}
	}

	/**
	 * 通过code换取用户的access_token
	 * 
	 * @param codeStr
	 */
	private void getToken(String codeStr) {
		// Without a connection a ScaleDialog is shown, no request is sent and bTencentBlog is left
		// unchanged.
		if (MyActivity.hasInternet(SynServiceActivity.this)) {
			PopWindowUtiles.startPro(SynServiceActivity.this,
					R.id.synService_main_relativeLayout);
			// Set before sending so that onResult recognizes the asynchronous reply as the token
			// response.
			bTencentBlog = true;
			DataTransfer
					.sendDataAsync(
							null,
							"https://open.t.qq.com/cgi-bin/oauth2/access_token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&redirect_uri=http://www.app.example&grant_type=authorization_code&code="
									+ codeStr, SynServiceActivity.this);
		} else {
			ScaleDialog scaleDialogNoNet = new ScaleDialog(
					SynServiceActivity.this);
			scaleDialogNoNet.show();
		}
	}

	/**
	 * Carries the parsed token and lifetime from onResult to the handler through Message.obj.
	 */
	private class TencentBlog {
		private String tokenStr, expiresStr;
	}
}
