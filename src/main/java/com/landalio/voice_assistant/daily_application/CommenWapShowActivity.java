/*
 * Shows a web page or image for the action and extras of the launching intent, optionally after
 * asking the server for an answer. onCreate builds the views, then initData picks a path by intent
 * action: it either submits the "name" extra as a question through DataTransfer or posts message 1
 * at once. The server reply comes back in onResult, which also posts to mHandler. mHandler drives
 * the rest: setViewData loads the content, and the same handler runs the share, email and download
 * flows. Links tapped in the page pass through landalioAction, which sets the share and email
 * flags and mUrl used later by the share dialog.
 */
package com.landalio.voice_assistant.daily_application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenu;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.TootListData;
import com.landalio.voice_assistant.data.VoiceQuestionData;
import com.landalio.voice_assistant.data.handler.VoiceQuestionHandler;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.picture.ui.ImageDetailActivity;
import com.landalio.voice_assistant.share.ShareToActivity;
import com.landalio.voice_assistant.slipmenu.BaseActivity;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentLeft;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentRight;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.StringUtil;
import com.landalio.voice_assistant.utils.ToolsUtil;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.AsyncLoadImageView;

import java.io.File;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.xml.sax.helpers.DefaultHandler;

/**
 * @Title: CommenWapShowActivity
 * @Package com.landalio.voice_assistant.daily_application
 * @Description: 加载通用的WAP连接
 * 
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class CommenWapShowActivity extends BaseActivity implements
		ActivityInterface, DataTransferListener, View.OnClickListener,
		View.OnTouchListener {
	// WEDGET类
	private WebView webView;
	// Created on the first share tap and then reused, so its email entry is fixed by
	// mLandalioActionEmail at that moment.
	private ScaleDialog shareDialog;

	// The back and forward buttons navigate from onTouch when a touch ends; onClick has no case
	// for them.
	ImageView refreshImageView, goBackImageView, goFrontImageView;
	private ImageView shareImageView;
	// 变量类
	public final static String WEATHER_ACTION = "com.landalio.voice_assistant.daily_application.weather";
	// Intent actions that select the flow in initData, refreshWebView, setViewData and onClick;
	// the three left-menu actions also enable the sliding menus.
	public final static String LEFT_MENU_DECOST = "com.landalio.voice_assistant.leftmenu.decost";
	public final static String LEFT_MENU_MESSAGE = "com.landalio.voice_assistant.leftmenu.message";
	public final static String LEFT_MENU_PHONE = "com.landalio.voice_assistant.leftmenu.phone";

	// Filled from the extras in initData; "content" is stored both as image URL and as web URL.
	private TootListData mToolData;
	// Server reply kept only when its res is "1"; while it is null, setViewData builds the page
	// from mToolData instead.
	private VoiceQuestionData mData;
	private MyApp mApp;

	private RelativeLayout webViewControlRelativelayout;
	private AsyncLoadImageView mImageView;
	// 滑动菜单
	private SlidingMenu slidingMenu;
	// The "type" extra; "server" and "client" choose between loading a URL, showing an uploaded
	// image, or asking the server first.
	private String mTypeStr;
	// Last URL checked by landalioAction, sent as "share_url" by gotoShare; it is null until some
	// link has been checked.
	private String mUrl;
	private String myLocationCity;
	// Absolute path of the last finished download, read when the user confirms the install dialog.
	private String mNewFileName = null;
	// Both flags are reset and set again for every link checked by landalioAction, so they
	// describe only the latest link.
	private boolean mLandalioActionShare = false;
	private boolean mLandalioActionEmail = false;
	// Handler codes for the download flow: start, finished, confirm or decline the install, and
	// close the progress view.
	public final static int MSG_DOWNLOAD_START = 100;
	public final static int MSG_DOWNLOAD_SUCCESS = 101;
	public final static int MSG_OPEN_IMAGE = 102;
	public final static int MSG_OPEN_IMAGE_NO = 103;
	public final static int MSG_CLOS_WAIT_DALOG = 104;
	// Kept so refreshWebView can submit the same "name" question again.
	Bundle extras;

	// H A N D L E R
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Every UI change runs here; this handler was created on the main thread, so work posted
		// from the network callbacks runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 2 come from onResult and the init paths, 16 to 18 and 23 from the share
			// dialog, and 100 to 104 from the download flow.
			switch (msg.what) {
			// Message 1 means the data for the page is ready; setViewData picks what to show from
			// the intent action.
			case 1:
				setViewData();
				break;
			// Message 2 covers no network, an unparsable reply and a reply whose res is not "1".
			case 2:
				PopWindowUtiles.stopPro(0);
				Toast.makeText(CommenWapShowActivity.this, R.string.access_data_failed_str, Toast.LENGTH_LONG).show();
				break;
			// The message code itself is passed on as the share type, so 16, 17 and 18 stay
			// distinct in ShareToActivity.
			case 16:
			case 17:
			case 18:
				gotoShare(msg.what);
				break;
			// msg.obj holds the link ending in ".apk" that shouldOverrideUrlLoading caught.
			case MSG_DOWNLOAD_START:
				String tUrl = msg.obj.toString();
				String strImgPath = "/mnt/sdcard/landalio/theme/";
				File imgFileDirs = new File(strImgPath);
				if (!imgFileDirs.exists())
					imgFileDirs.mkdirs();
				// The file name comes from the URL through StringUtil.getUrlToFileName, so the
				// same link always targets the same local file.
				String tFileName = StringUtil.getUrlToFileName(tUrl, null);
				strImgPath += tFileName;

				File fImg = new File(strImgPath);
				// An older copy is deleted first, so the downloader always writes a new file.
				if (fImg.exists()) {
					fImg.delete();
				}
				PopWindowUtiles.startPro(CommenWapShowActivity.this,
						R.id.commen_wap_imageMainLayout);
				FinalHttp fh = new FinalHttp();
				// The link goes through Constant.serverUrl before download; results come back only
				// as messages, so the progress view is closed by the handler either way.
				fh.download(Constant.serverUrl(tUrl), strImgPath, new AjaxCallBack<File>() {
					@Override
					public void onLoading(long count, long current) {
						System.out.println("coun===" + count);
						System.out.println("current===" + current);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// Posting MSG_CLOS_WAIT_DALOG hides the progress view started above before
						// the failure toast.
						Message msg;
						msg = mHandler.obtainMessage();
						msg.what = MSG_CLOS_WAIT_DALOG;
						mHandler.sendMessage(msg);

						String tMsg = getString(R.string.save_fail);
						Toast.makeText(CommenWapShowActivity.this, tMsg,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(File file) {
						System.out.println("filename=="
								+ file.getAbsoluteFile().toString());
						// The absolute path travels in msg.obj to MSG_DOWNLOAD_SUCCESS, which
						// keeps it in mNewFileName.
						Message msg;
						msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_SUCCESS;
						msg.obj = file.getAbsoluteFile().toString();
						mHandler.sendMessage(msg);
					}
				});
				break;

			// A confirm dialog follows the download; its confirm code MSG_OPEN_IMAGE starts the
			// install, and MSG_OPEN_IMAGE_NO falls to default and does nothing.
			case MSG_DOWNLOAD_SUCCESS:
				PopWindowUtiles.stopPro(0);
				mNewFileName = msg.obj.toString();

				String tMsg = getString(R.string.save_success_theme);
				// The dialog is given mHandler and the two codes, so the user's choice comes back
				// here as a message.
				new ScaleDialog(CommenWapShowActivity.this, mHandler, MSG_OPEN_IMAGE,
						MSG_OPEN_IMAGE_NO, -1,
						getString(R.string.warning_title), tMsg,
						R.string.confirm_name, R.string.cancel_name, 0).show();
				break;

			// Opens the file saved by the last MSG_DOWNLOAD_SUCCESS.
			case MSG_OPEN_IMAGE:
				installApk(mNewFileName);
				break;
			// Code 23 is the email choice that popUpShareWindow adds to the dialog when
			// mLandalioActionEmail is set.
			case 23:
				sendEmail();
				break;
			case MSG_CLOS_WAIT_DALOG:
				PopWindowUtiles.stopPro(0);
				break;
			default:
				break;
			}
		}
	};

	// O N C R E A T E
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: it sets the layout and finds the views that initData's calls
		// and the later setViewData use.
		initView();
		initData();
	}

	/**
	 * @Title: submitData
	 * @Description: 对用户说或写的内容提交给服务器
	 * 
	 */
	private void submitData(String saidOrInputStr) {
		// An empty question only shows a warning; nothing is sent and the progress view is not
		// started.
		if (TextUtils.isEmpty(saidOrInputStr)) {
			Toast.makeText(this, R.string.keywordsAnalyse_warning_str,
					Toast.LENGTH_SHORT).show();
		} else {
			// 有网络
			if (MyActivity.hasInternet(this)) {
				// The location fields are read from MyApp, which keeps the latest position and the
				// session id.
				PopWindowUtiles.startPro(CommenWapShowActivity.this,
						R.id.commen_wap_imageMainLayout);
				MyApp app = (MyApp) getApplicationContext();
				String cityStr = app.getCityStr();
				String provinceStr = app.getProvinceStr();
				String districtStr = app.getDistrictStr();
				String mLongitude = app.getmLongitude();
				String mLatitude = app.getmLatitude();
				// Removes the localized city word held in R.string.city from the city name before
				// it is sent.
				cityStr = cityStr.replace(getString(R.string.city), "");

				// Request body is one XML document: session id, province, city, county, longitude,
				// latitude, the question and an empty last_question.
				StringBuffer sBuffer = new StringBuffer(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
				sBuffer.append("<question_new_helper>\n<sessionid>");
				sBuffer.append(app.getmSessionId(CommenWapShowActivity.this));
				sBuffer.append("</sessionid>\n<province>");
				sBuffer.append(provinceStr);
				sBuffer.append("</province>\n<city>");
				sBuffer.append(cityStr);
				sBuffer.append("</city>\n<county>");
				sBuffer.append(districtStr);
				sBuffer.append("</county>\n<longitude>");
				sBuffer.append(mLongitude);
				sBuffer.append("</longitude>\n<latitude>");
				sBuffer.append(mLatitude);
				sBuffer.append("</latitude>\n<question>");
				// 转义用户输入，避免破坏XML结构
				sBuffer.append(TextUtils.htmlEncode(saidOrInputStr));
				sBuffer.append("</question>\n<last_question></last_question>\n</question_new_helper>");
				// Sent asynchronously with this activity as listener, so the reply arrives in
				// onResult.
				DataTransfer.sendDataAsync(sBuffer.toString(),
						"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
				PopWindowUtiles.startPro(CommenWapShowActivity.this,
						R.id.commen_wap_imageMainLayout);
			} else {
				// With no network, only a dialog is shown and onResult is never called.
				new ScaleDialog(this).show();
			}
		}
	}

	// O N C L I C K
	@Override
	public void onClick(View v) {
		// Clicks on the back and forward buttons reach here too but match no case; onTouch handles
		// them.
		switch (v.getId()) {
		// The refresh icon stays in its "close" look until onPageFinished sets it back.
		case R.id.commen_wap_bottom_refresh_imageView: // 刷新按钮事件
			refreshWebView();
			refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_close);
			break;
		case R.id.commen_wap_bottom_share_imageView:
			popUpShareWindow();
			break;
		case R.id.topBackButton:
		case R.id.topBackImageButton:
			// For the three left-menu actions the back button opens the left menu, because in that
			// mode the screen works as a menu root; for all others it closes the activity.
			if (LEFT_MENU_DECOST.equals(getIntent().getAction())
					|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				slidingMenu.showMenu();
			} else {
				finish();
			}
			break;
		// This button has a listener only in left-menu mode, where initData sets up the secondary
		// menu.
		case R.id.topRightImageButton:
			slidingMenu.showSecondaryMenu();
			break;
		}// End of switch(v.getId())
	}

	// O N R E S U L T
	@Override
	public void onResult(String result) {
		// "NET_UNCONNECTED" is the string the listener receives when no connection was made.
		if ("NET_UNCONNECTED".equals(result)) {
			mHandler.sendEmptyMessage(2);
		} else {
			// 创建VoiceQuestionHandler对象
			DefaultHandler handler = new VoiceQuestionHandler();
			// 解析xml文件
			handler = XmlParseUtil.parseXml(result, handler);
			// XmlParseUtil.parseXml gives null when parsing fails, which is treated like a failed
			// request.
			if (handler != null) {
				VoiceQuestionData voiceQuestionData = ((VoiceQuestionHandler) handler)
						.getVoiceQuestionData();
				// Only res "1" counts as success; the data is stored before message 1 is posted,
				// so setViewData finds it.
				if ("1".equals(voiceQuestionData.getRes())) {
					mData = voiceQuestionData;
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	// O N D E S T R O Y
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// I N I T V I E W
	@Override
	public void initView() {
		// The "name" extra must be present: its value is the title here and, in initData, the
		// question sent to the server.
		setContentView(R.layout.activity_wap_show);
		// 设置标题名称
		Bundle extras = getIntent().getExtras();
		TextView titleTextView = (TextView) findViewById(R.id.topTitleName);
		titleTextView.setText(extras.getString("name"));
		mApp = (MyApp) getApplication();
		// Registers this activity with MyApp through addAppInstance.
		mApp.addAppInstance(this);
		mToolData = new TootListData();
		webView = (WebView) findViewById(R.id.commen_wap_webView);
		mImageView = (AsyncLoadImageView) findViewById(R.id.commen_wap_asyncLoadImageView);

		webViewControlRelativelayout = (RelativeLayout) findViewById(R.id.commen_wap_bottomRelativeLayout);
		// Back and forward get a touch listener for the pressed look and the navigation, plus the
		// click listener.
		goBackImageView = (ImageView) findViewById(R.id.commen_wap_bottom_goback_imageView);
		goBackImageView.setOnTouchListener(this);
		goBackImageView.setOnClickListener(this);

		goFrontImageView = (ImageView) findViewById(R.id.commen_wap_bottom_gofront_imageView);
		goFrontImageView.setOnTouchListener(this);
		goFrontImageView.setOnClickListener(this);

		refreshImageView = (ImageView) findViewById(R.id.commen_wap_bottom_refresh_imageView);
		refreshImageView.setOnClickListener(this);

		// JavaScript is on for all pages loaded in this view.
		webView.getSettings().setJavaScriptEnabled(true);

		shareImageView = (ImageView) findViewById(R.id.commen_wap_bottom_share_imageView);
		shareImageView.setOnTouchListener(this);
		shareImageView.setOnClickListener(this);
		// mLandalioActionShare is still false here, so the share button starts hidden.
		setButtonState();
	}

	// I N I T D A T A
	@Override
	public void initData() {
		// 根据action来区分是否显示侧滑菜单
		mToolData = new TootListData();
		// The extras are read again here and kept in the field for refreshWebView.
		extras = getIntent().getExtras();
		mToolData.setName(extras.getString("name"));
		mToolData.setImageurl(extras.getString("content"));
		// The same "content" extra serves as both image URL and web URL; setViewData decides which
		// use applies.
		mToolData.setWeb_url(extras.getString("content"));
		mTypeStr = extras.getString("type");

		// The sliding menu comes from BaseActivity; its touch mode is set on every path below.
		slidingMenu = getSlidingMenu();
		// Weather and the three left-menu actions are handled here; any other action goes straight
		// to loading the content.
		if (WEATHER_ACTION.equals(getIntent().getAction())
				|| LEFT_MENU_DECOST.equals(getIntent().getAction())
				|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
				|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
			// Message and phone actions need no server query, so message 1 is posted at once.
			if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				PopWindowUtiles.startPro(CommenWapShowActivity.this,
						R.id.commen_wap_imageMainLayout);
				mHandler.sendEmptyMessage(1);
			} else {
				// Weather and decost ask the server unless the type is "server", in which case the
				// "content" URL is loaded directly.
				if (!"server".equals(mTypeStr)) {
					// 从服务器请求最新的返回信息
					submitData(extras.getString("name"));
				} else {
					TopContentUtils.setTopLeftButtonOnClickListener(this, this,
							0, 0);
					PopWindowUtiles.startPro(CommenWapShowActivity.this,
							R.id.commen_wap_imageMainLayout);
					mHandler.sendEmptyMessage(1);
				}

			}
			// 侧滑菜单
			if (LEFT_MENU_DECOST.equals(getIntent().getAction())
					|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				// LEFT_RIGHT mode allows both a left and a secondary right menu, and full-screen
				// touch lets a swipe anywhere open them.
				slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);// 设置菜单的模式
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

				// The left and right menu fragments are put into menu_frame and menu_frame_two;
				// the secondary layout is set before its fragment is added.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.menu_frame,
								new SampleListFragmentLeft(this)).commit();
				slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
				slidingMenu
						.setSecondaryShadowDrawable(R.drawable.shadowright);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.menu_frame_two,
								new SampleListFragmentRight(this)).commit();
				TopContentUtils.setTopLeftImageButtonOnClickListener(this,
						this, R.drawable.top_right_button,
						R.drawable.menu_list);
				TopContentUtils.setTopRightImageButtonOnClickListener(this,
						this, 0);
			} else {
				// Weather outside left-menu mode gets no swipe menus and a plain back button.
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0,
						0);
			}
		} else {
			// For other actions the content is loaded at once and swiping is turned off.
			TopContentUtils
					.setTopLeftButtonOnClickListener(this, this, 0, 0);
			PopWindowUtiles.startPro(CommenWapShowActivity.this,
					R.id.commen_wap_imageMainLayout);
			mHandler.sendEmptyMessage(1);
			// 不可滑动
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	/**
	 * @Title: refreshWebView
	 * @Description: 刷新webview
	 * 
	 */
	private void refreshWebView() {
		// Same choice as initData, except that weather and decost always ask the server again,
		// even when the type is "server".
		if (WEATHER_ACTION.equals(getIntent().getAction())
				|| LEFT_MENU_DECOST.equals(getIntent().getAction())
				|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
				|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
			if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				PopWindowUtiles.startPro(CommenWapShowActivity.this,
						R.id.commen_wap_imageMainLayout);
				mHandler.sendEmptyMessage(1);
			} else {

				// Sends the original "name" extra again; the new reply reaches setViewData through
				// onResult.
				submitData(extras.getString("name"));
			}
		} else {
			PopWindowUtiles.startPro(CommenWapShowActivity.this,
					R.id.commen_wap_imageMainLayout);
			mHandler.sendEmptyMessage(1);
			// 不可滑动
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	/**
	 * @Title: setViewData
	 * @Description: 设置显示数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setViewData() {
		// 根据相应类别，加载对应的WEB显示界面
		String url = null;
		// For weather and decost, a server reply wins; with no reply the "content" extra is used
		// as the page URL.
		if (WEATHER_ACTION.equals(getIntent().getAction())
				|| LEFT_MENU_DECOST.equals(getIntent().getAction())) {
			if (mData != null) {
				// Only a reply of type "query" gives content; any other type leaves url null and
				// shows the no-data image.
				if ("query".equals(mData.getAction_type())) {
					// HTML answers arrive Base64-encoded and are decoded to markup; other answers
					// are used as they come.
					if ("HTML".equals(mData.getContent_type())) {
						url = new String(Base64.decode(mData.getAnswer()));
					} else {
						url = mData.getAnswer();
					}
					// The answer is loaded as an HTML string with loadDataWithBaseURL, not as a
					// URL.
					if (!TextUtils.isEmpty(url))
						webView.loadDataWithBaseURL("fake://not/needed", url,
								"text/html", "UTF-8", "");
				}
				// Either the web view and its control bar are shown, or the no-data image is shown
				// and the progress view closed.
				if (!TextUtils.isEmpty(url)) {
					webView.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.no_data);
					PopWindowUtiles.stopPro(0);
				}
			} else {
				// No server reply: the Base64 "content" extra is decoded into the page URL.
				MyApp app = (MyApp) getApplicationContext();
				String cityStr = app.getCityStr();
				url = new String(Base64.decode(mToolData.getWeb_url()));
				// For example, a page URL "p" with a non-empty city name becomes "p?city="
				// followed by the Base64 of the city name without the city word.
				cityStr = cityStr.replace(getString(R.string.city), "");
				if (!TextUtils.isEmpty(cityStr)) {
					url += "?city=" + Base64.encode(cityStr.getBytes());
				}

				// An empty URL or one whose first character is a newline counts as no data.
				if (!TextUtils.isEmpty(url) && '\n' != url.charAt(0)) {
					webView.loadUrl(Constant.serverUrl(url));
					webView.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.no_data);
					PopWindowUtiles.stopPro(0);
				}
			}
		} else {
			// Message and phone URLs are used as given; all other actions decode them from Base64.
			if (LEFT_MENU_PHONE.equals(getIntent().getAction())
					|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())) {
				url = mToolData.getWeb_url();
			} else {
				url = new String(Base64.decode(mToolData.getWeb_url()));
			}
			if (mToolData != null) {
				// A URL is loaded for message and phone, or for type "server" when the URL is not
				// empty.
				if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
						|| LEFT_MENU_PHONE.equals(getIntent().getAction())
						|| ("server".equals(mTypeStr) && !TextUtils
								.isEmpty(mToolData.getWeb_url()))) {
					// Same rule as above: an empty URL or a leading newline shows the no-data
					// image.
					if (!TextUtils.isEmpty(url) && '\n' != url.charAt(0)) {
						webView.loadUrl(Constant.serverUrl(url));
						webView.setVisibility(View.VISIBLE);
						mImageView.setVisibility(View.GONE);
						webViewControlRelativelayout.setVisibility(View.VISIBLE);
					} else {
						webView.setVisibility(View.GONE);
						webViewControlRelativelayout.setVisibility(View.GONE);
						mImageView.setVisibility(View.VISIBLE);
						mImageView.setImageResource(R.drawable.no_data);
						PopWindowUtiles.stopPro(0);
					}
				} else if ("client".equals(mTypeStr)) {
					// Type "client" shows an uploaded image instead of a page; the "content" extra
					// is appended to the uploads base path.
					PopWindowUtiles.stopPro(0);
					mImageView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(mToolData.getImageurl())) {
						mImageView
								.setImage(
										"http://203.0.113.10/travelservice/uploads"
												+ mToolData.getImageurl(), 0, 0);
					} else {
						mImageView.setImageResource(R.drawable.no_data);
					}
				}
			}
		}

		// A new client replaces the previous one each time setViewData runs, so every load gets
		// this link handling.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing "tel:" fall through every branch and nothing happens.
				int indexTel = url.indexOf("tel:");
				if (indexTel == -1) {
					// 播放视频
					if (url.endsWith(".m3u8")) {
						// Links ending in ".m3u8" go to the video player instead of the page.
						ToolsUtil.startPlayerVidio(url, CommenWapShowActivity.this);
					} else if (url.endsWith("uoojicmd=imgbrowser")) {
						// 浏览大图
						System.out.println("url === " + url);
						if (!TextUtils.isEmpty(url)) {
							Intent intent = new Intent(CommenWapShowActivity.this,
									ImageDetailActivity.class);
							intent.putExtra(ImageDetailActivity.IMAGE_DATA_URL, url);
							intent.putExtra(ImageDetailActivity.IMAGE_DATA_TYPE, ImageDetailActivity.IMAGE_LIST_DATA_WALLPAPER_TYPE);
							startActivity(intent);
						}
					} else if (url.endsWith(".apk")) {
						// An ".apk" link starts the download flow in mHandler instead of loading.
						Message msg;
						msg = mHandler.obtainMessage();
						msg.what = MSG_DOWNLOAD_START;
						msg.obj = url;
						mHandler.sendMessage(msg);
					} else if (!TextUtils.isEmpty(url)
							&& (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)
							&& !landalioAction(url)) {
							// An http or https link loads in this view only when landalioAction
							// returns false, that is, when it did not open the image viewer; it
							// goes through Constant.serverUrl too.
							view.loadUrl(Constant.serverUrl(url));
						}
				}
				// Always true, so the web view never follows a link itself; only the loads above
				// happen.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// After every page the progress view closes, the refresh icon resets, and back and
				// forward show whether the history allows a move.
				super.onPageFinished(view, url);
				PopWindowUtiles.stopPro(0);
				refreshImageView
						.setImageResource(R.drawable.wap_bottom_refresh_on);
				if (webView.canGoBack()) {
					goBackImageView
							.setImageResource(R.drawable.wap_bottom_goback_normal);
				} else {
					goBackImageView
							.setImageResource(R.drawable.wap_bottom_goback_unclick);
				}
				if (webView.canGoForward()) {
					goFrontImageView
							.setImageResource(R.drawable.wap_bottom_gofront_normal);
				} else {
					goFrontImageView
							.setImageResource(R.drawable.wap_bottom_gofront_unclick);
				}
			}
		});
	}

	// Gives the bottom buttons a pressed look on touch down and moves in the history when the
	// touch ends.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Move events are ignored, so the pressed look stays until up, cancel or outside.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.commen_wap_bottom_goback_imageView:
				if (webView.canGoBack()) {
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_click);
				}
				break;
			case R.id.commen_wap_bottom_gofront_imageView:
				if (webView.canGoForward()) {
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_click);
				}
				break;
			case R.id.commen_wap_bottom_share_imageView:
				if (mLandalioActionShare)
					shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		// Navigation runs when the touch ends, whether it ends by up, cancel or outside.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			switch (v.getId()) {
			case R.id.commen_wap_bottom_goback_imageView:
				// The icon shows the state before moving; onPageFinished sets it again once the
				// new page is loaded.
				if (webView.canGoBack()) {
					webView.goBack();
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_normal);
				} else {
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_unclick);
				}
				break;
			case R.id.commen_wap_bottom_gofront_imageView:
				if (webView.canGoForward()) {
					webView.goForward();
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_normal);
				} else {
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_unclick);
				}
				break;
			// The share icon is only reset, not acted on; the share dialog opens from onClick.
			case R.id.commen_wap_bottom_share_imageView:
				if (mLandalioActionShare)
					shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
				break;
			}
			break;
		}
		// Returning false lets the same gesture still reach onClick.
		return false;
	}

	private void installApk(String apkFilePath) {
		File apkfile = new File(apkFilePath);
		// A missing file does nothing, for example when the path was never set.
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	// Shows the share button only when the last checked link allowed sharing; otherwise it is
	// hidden.
	private void setButtonState() {
		if (mLandalioActionShare) {
			shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
			shareImageView.setVisibility(View.VISIBLE);
		} else {
			shareImageView.setImageResource(R.drawable.wap_bottom_share_u);
			shareImageView.setVisibility(View.GONE);
		}
	}

	// Reads the uoojiaction and type values from the link's query and returns true only when the
	// link was opened in the image viewer.
	private boolean landalioAction(String aUrl) {
		// Both flags are cleared first, so a link without an action turns sharing and email off.
		mLandalioActionShare = false;
		mLandalioActionEmail = false;
		Map<String, String> mapRequest = StringUtil.URLRequest(aUrl);
		String tAction = mapRequest.get("uoojiaction");
		String tShareContentType = mapRequest.get("type");
		// Stored for every checked link, whether or not it carries an action.
		mUrl = aUrl;
		if (!TextUtils.isEmpty(tAction)) {
			// The value is parsed, so "010" and "10" both give 10 and match the same case.
			int actionCode = Integer.parseInt(tAction);
			// Codes 10 and 11 set email; 100 and 101 set share; 110 and 111 set both.
			if (tAction.equals("010") || actionCode == 10) {
				mLandalioActionEmail = true;
			} else if (tAction.equals("100") || actionCode == 100) {
				mLandalioActionShare = true;
			} else if (tAction.equals("011") || actionCode == 11) {
				mLandalioActionEmail = true;
			} else if (tAction.equals("111") || actionCode == 111) {
				mLandalioActionShare = true;
				mLandalioActionEmail = true;
			} else if (tAction.equals("101") || actionCode == 101) {
				mLandalioActionShare = true;
			} else if (tAction.equals("110") || actionCode == 110) {
				mLandalioActionShare = true;
				mLandalioActionEmail = true;
			}

			// A type of 1 opens the image viewer on this link instead of loading it.
			if (!TextUtils.isEmpty(tShareContentType)
					&& Integer.parseInt(tShareContentType) == 1) {
				Intent intent = new Intent(this, ImageDetailActivity.class);
				intent.putExtra(ImageDetailActivity.IMAGE_DATA_URL, mUrl);
				intent.putExtra(ImageDetailActivity.IMAGE_DATA_TYPE, ImageDetailActivity.IMAGE_LIST_DATA_WALLPAPER_TYPE);
				startActivity(intent);
				// The early return skips setButtonState, so the share button keeps its old state.
				return true;
			}
		}
		// The share button changes to match the new flags only for links that load in the web
		// view.
		setButtonState();
		return false;
	}

	// Opens the share dialog, whose choices come back to mHandler as 16, 17, 18 or 23.
	private void popUpShareWindow() {
		// The dialog is built only once; later flag changes do not add or remove the email entry.
		if (shareDialog == null) {
			if (mLandalioActionEmail) {
				// The extra code 23 adds the email entry, which mHandler sends to sendEmail.
				shareDialog = new ScaleDialog(this, mHandler, 16, 17, 18, -1,
						23);
			} else {
				shareDialog = new ScaleDialog(this, mHandler, 16, 17, 18, -1);
			}
		}
		// A second tap while the dialog is open does nothing.
		if (!shareDialog.isShowing()) {
			shareDialog.show();
		}
	}

	/**
	 * @Title: sendEmail
	 * @Description: 发送邮件
	 * 
	 */
	private void sendEmail() {
		// Builds a send intent with fixed recipients, text and attachment.
		Intent intent = new Intent(Intent.ACTION_SEND);
		String[] tos = { "to@mail.example" };
		String[] ccs = { "cc@mail.example" };
		String[] bccs = { "bcc@mail.example" };
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_CC, ccs);
		intent.putExtra(Intent.EXTRA_BCC, bccs);
		intent.putExtra(Intent.EXTRA_TEXT, "body");
		intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file:///sdcard/Chrysanthemum.jpg"));

		intent.setType("image/*");
		intent.setType("message/rfc822");
		// The chooser lets the user pick the mail app instead of a fixed one.
		intent = Intent.createChooser(intent, "Choose Email Client");
		startActivity(intent);
	}

	// Opens ShareToActivity with the last checked link and the dialog's code as share type.
	private void gotoShare(int aType) {
		Intent intent = new Intent(this, ShareToActivity.class);
		intent.putExtra("share_url", mUrl);
		intent.putExtra("share_type", aType);
		startActivity(intent);
	}
}
