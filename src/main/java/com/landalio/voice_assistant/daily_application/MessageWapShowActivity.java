/*
 * Shows a web page or image for an entry picked elsewhere, choosing its source from the launching
 * Intent's action and extras. For the weather and decost actions it posts the "name" extra as a
 * question to the server in submitData, parses the XML reply in onResult and renders the answer
 * through mHandler message 1 and setViewData. The message and phone actions, and all other
 * launches, skip the request and render the "content" extra directly. The WebViewClient set in
 * setViewData sends tel: links to the dialer and scans http links for action codes that turn on
 * the share and email buttons.
 */
package com.landalio.voice_assistant.daily_application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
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
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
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
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.AsyncLoadImageView;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own click, touch and DataTransfer listener, so the bottom-bar buttons, the top
 * buttons and the network result all report back to this one instance.
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class MessageWapShowActivity extends BaseActivity implements
		ActivityInterface, DataTransferListener, View.OnClickListener,
		View.OnTouchListener {

	// Holds the "name" and "content" extras; the same content string is kept as both image path
	// and web url, and setViewData decides which one to use.
	private TootListData mToolData;
	private WebView webView;
	private MyApp mApp;
	private AsyncLoadImageView mImageView;
	// The "type" extra; "server" or "client" selects the branch in setViewData for launches that
	// are neither message nor phone.
	private String mTypeStr;
	private RelativeLayout webViewControlRelativelayout;
	ImageView goBackImageView, goFrontImageView, refreshImageView;
	private ImageView shareImageView;
	// Set only by onResult after a successful parse whose res is "1"; setViewData reads it for the
	// weather and decost actions.
	private VoiceQuestionData mData;
	private String shareDefault;
	private ScaleDialog shareDialog;
	// Set by landalioAction from the last followed link; setButtonState shows the share button
	// only while this is true.
	private boolean mLandalioActionShare = false;
	// Decides whether the share dialog includes the email button, but only when popUpShareWindow
	// first creates the dialog.
	private boolean mLandalioActionEmail = false;
	// Compared against the Intent action throughout: weather and decost query the server, while
	// message and phone load the content extra directly; the three left-menu actions also enable
	// both sliding menus.
	public static final String WEATHER_ACTION = "com.landalio.voice_assistant.daily_application.weather";
	private SlidingMenu slidingMenu;
	public static final String LEFT_MENU_DECOST = "com.landalio.voice_assistant.leftmenu.decost";
	public static final String LEFT_MENU_MESSAGE = "com.landalio.voice_assistant.leftmenu.message";
	public static final String LEFT_MENU_PHONE = "com.landalio.voice_assistant.leftmenu.phone";
	// Kept so refreshWebView can resend the same "name" extra as the question.
	Bundle intentExtras;
	// Recorded in onPause from the right menu's state.
	private boolean bRMenuShow;

	// initView must run first: it sets the content view that holds the progress anchor and the
	// views that initData and the setViewData call it triggers work on.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	// Built while the activity is being constructed, so handleMessage runs on the UI thread;
	// onResult and the share dialog post here instead of touching views themselves.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				setViewData();
				break;
			case 2:
				// Ends the progress popup that submitData started before reporting the failure.
				PopWindowUtiles.stopPro(0);
				Toast.makeText(MessageWapShowActivity.this, R.string.access_data_failed_str, Toast.LENGTH_LONG).show();
				break;
			case 16:
			case 17:
			case 18:
				// The code itself becomes share_type, so 16, 17 and 18 reach ShareToActivity
				// unchanged; these are the codes passed to ScaleDialog in popUpShareWindow.
				gotoShare(msg.what);

				break;
			case 23:
				sendEmail();
				break;
			default:
				break;
			}
		}

	};

	// With the right menu closed, Back starts KeyWordsAnalyseActivity and skips the superclass
	// handling; with it open, the superclass handles the key.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!slidingMenu.isSecondaryMenuShowing()) {
				Intent newIntent = new Intent(this, KeyWordsAnalyseActivity.class);
				startActivity(newIntent);
				result = false;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/*
	 * 提交数据到服务器
	 */
	private void submitData(String saidOrInputStr) {

		if (TextUtils.isEmpty(saidOrInputStr)) {
			Toast.makeText(MessageWapShowActivity.this, R.string.keywordsAnalyse_warning_str, Toast.LENGTH_SHORT).show();
		} else {
			if (MyActivity.hasInternet(this)) {
				// 弹出等待提示
				PopWindowUtiles.startPro(MessageWapShowActivity.this, R.id.commen_wap_imageMainLayout);
				// 获取城市信息
				MyApp app = (MyApp) getApplicationContext();
				String cityStr = app.getCityStr();
				String provinceStr = app.getProvinceStr();
				String districtStr = app.getDistrictStr();
				String mLongitude = app.getmLongitude();
				String mLatitude = app.getmLatitude();

				// 去掉“市”字
				cityStr = cityStr.replace(getString(R.string.city), "");
				// 提交查询内容
				StringBuffer sBuffer = new StringBuffer(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
				sBuffer.append("<question_new_helper>\n<sessionid>");
				sBuffer.append(app.getmSessionId(this));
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
				// 转义XML特殊字符
				sBuffer.append(TextUtils.htmlEncode(saidOrInputStr));
				sBuffer.append("</question>\n<last_question></last_question>\n</question_new_helper>");

				// 异步发送数据请求服务器
				DataTransfer.sendDataAsync(sBuffer.toString(),
						"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
				PopWindowUtiles.startPro(MessageWapShowActivity.this, R.id.commen_wap_imageMainLayout);
			} else {

				// The offline path starts no progress popup, so there is nothing to stop later.
				ScaleDialog sd = new ScaleDialog(this);
				sd.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back and forward buttons also reach this method but have no case here; they act in
		// onTouch.
		switch (v.getId()) {
		case R.id.commen_wap_bottom_refresh_imageView:
			refreshWebView();
			// The refresh icon stays in its closed state until onPageFinished switches it back.
			refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_close);
			break;
		case R.id.commen_wap_bottom_share_imageView:
			popUpShareWindow();
			break;
		case R.id.topBackImageButton:
		case R.id.topBackButton:
			// For the left-menu actions, the top-left button opens the left menu instead of
			// finishing the activity.
			if (LEFT_MENU_DECOST.equals(getIntent().getAction())
					|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				slidingMenu.showMenu();
			} else {
				finish();
			}
			break;
		case R.id.topRightImageButton:
			slidingMenu.showSecondaryMenu();
			break;
		default:
			break;
		}
	}

	// Turns the network reply into a handler message: "NET_UNCONNECTED", a failed parse and any
	// res other than "1" (null included) all send code 2. mData is assigned before code 1 is sent,
	// so setViewData sees the new answer.
	@Override
	public void onResult(String result) {
		if ("NET_UNCONNECTED".equals(result)) {
			mHandler.sendEmptyMessage(2);
		} else {
			DefaultHandler defaultHandler = new VoiceQuestionHandler();
			defaultHandler = XmlParseUtil.parseXml(result,
					defaultHandler);
			// 判断是否解析成功
			if (defaultHandler != null) {
				VoiceQuestionData voiceQuestionData = ((VoiceQuestionHandler) defaultHandler)
						.getVoiceQuestionData();
				if ("1".equals(voiceQuestionData.getRes())) {// 获取成功，进行显示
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

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void initView() {
		// Expects the launching Intent to carry extras with a "name" entry, which becomes the
		// title.
		setContentView(R.layout.activity_wap_show);

		Bundle mBundle = getIntent().getExtras();
		// 初始化标题
		TextView topTitleNameTextView = (TextView) findViewById(R.id.topTitleName);
		topTitleNameTextView.setText(mBundle.getString("name"));

		mApp = (MyApp) getApplication();// 获取App对象
		mApp.addAppInstance(this);
		mToolData = new TootListData();

		webView = (WebView) findViewById(R.id.commen_wap_webView);
		mImageView = (AsyncLoadImageView) findViewById(R.id.commen_wap_asyncLoadImageView);

		webViewControlRelativelayout = (RelativeLayout) findViewById(R.id.commen_wap_bottomRelativeLayout);

		// 初始化底部按钮
		goBackImageView = (ImageView) findViewById(R.id.commen_wap_bottom_goback_imageView);
		goBackImageView.setOnTouchListener(this);
		goBackImageView.setOnClickListener(this);

		goFrontImageView = (ImageView) findViewById(R.id.commen_wap_bottom_gofront_imageView);
		goFrontImageView.setOnTouchListener(this);
		goFrontImageView.setOnClickListener(this);

		refreshImageView = (ImageView) findViewById(R.id.commen_wap_bottom_refresh_imageView);
		refreshImageView.setOnClickListener(this);

		WebSettings websettings = webView.getSettings();
		// JavaScript is enabled for every page this WebView loads, including inline HTML from the
		// server answer.
		websettings.setJavaScriptEnabled(true);

		shareImageView = (ImageView) findViewById(R.id.commen_wap_bottom_share_imageView);
		shareImageView.setOnTouchListener(this);
		shareImageView.setOnClickListener(this);
		shareDefault = String.format(getString(R.string.shareDefault),
				getString(R.string.app_name));
		// Both action flags are still false here, so the share button starts hidden and appears
		// only after a link with a share code is followed.
		setButtonState();
	}

	@Override
	public void initData() {
		mToolData = new TootListData();

		// 获取传过来的信息
		intentExtras = getIntent().getExtras();

		mToolData.setName(intentExtras.getString("name"));
		mToolData.setImageurl(intentExtras.getString("content"));
		mToolData.setWeb_url(intentExtras.getString("content"));
		mTypeStr = intentExtras.getString("type");

		// 得到SlidingMenu对象
		slidingMenu = getSlidingMenu();
		if (WEATHER_ACTION.equals(getIntent().getAction())
				|| LEFT_MENU_DECOST.equals(getIntent().getAction())
				|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
				|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
			if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				// The progress popup starts before message 1 and is stopped either by
				// onPageFinished or by setViewData's no-data branch.
				PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
				mHandler.sendEmptyMessage(1);
			} else {
				// 提交服务器处理
				submitData(intentExtras.getString("name"));
			}
			if (LEFT_MENU_DECOST.equals(getIntent().getAction())
					|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				// Both menus are set up only for the three left-menu actions; weather gets the
				// plain top back button.
				slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
				// 设置触摸屏幕的模式,这里设置为全屏有效
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				getSupportFragmentManager().beginTransaction().replace(
						R.id.menu_frame, new SampleListFragmentLeft(this))
						.commit();
				// 设置右滑时调出的菜单
				slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
				slidingMenu
						.setSecondaryShadowDrawable(R.drawable.shadowright);
				getSupportFragmentManager().beginTransaction().replace(
						R.id.menu_frame_two, new SampleListFragmentRight(this))
						.commit();
				
				// The top-left button gets the menu icon here, and onClick opens the left menu for
				// these same actions.
				TopContentUtils.setTopLeftImageButtonOnClickListener(this,
						this, R.drawable.top_right_button,
						R.drawable.menu_list);// 左侧按钮
				
				TopContentUtils.setTopRightImageButtonOnClickListener(this,
						this, 0);// 右侧按钮

			} else {
				// 设置触摸屏幕的模式,这里设置为不可滑动
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				TopContentUtils.setTopLeftButtonOnClickListener(this, this,
						0, 0);
			}
		} else {
			TopContentUtils.setTopLeftButtonOnClickListener(this, this,
					0, 0);

			PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
			mHandler.sendEmptyMessage(1);

			// 设置触摸屏幕的模式,这里设置为不可滑动
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		}
	}

	// The address or HTML last chosen by setViewData, sent as share_url by gotoShare; it stays
	// null until setViewData assigns it. The WebViewClient callback's parameter of the same name
	// hides this field inside that callback.
	String url = null;

	/**
	 * 刷新WebView
	 * 
	 */
	private void refreshWebView() {
		if (WEATHER_ACTION.equals(getIntent().getAction())
				|| LEFT_MENU_DECOST.equals(getIntent().getAction())
				|| LEFT_MENU_MESSAGE.equals(getIntent().getAction())
				|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
			if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(getIntent().getAction())) {
				PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
				mHandler.sendEmptyMessage(1);
			} else {
				// 提交服务器处理
				submitData(intentExtras.getString("name"));
			}
		} else {
			PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
			mHandler.sendEmptyMessage(1);

			// 设置触摸屏幕的模式,这里设置为不可滑动
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setViewData() {
		// 显示数据
		// 显示网页

		if (WEATHER_ACTION.equals(getIntent().getAction())
				|| LEFT_MENU_DECOST.equals(getIntent().getAction())) {
			if (mData != null) {

				// Only an action_type of "query" sets url; otherwise url keeps the value from an
				// earlier call, and the visibility check below uses that value.
				if ("query".equals(mData.getAction_type())) {
					// An HTML answer is Base64 text to decode; any other content type is used as
					// given. Either way it is loaded as inline page markup, not fetched as an
					// address.
					if ("HTML".equals(mData.getContent_type()))
						url = new String(Base64.decode(mData.getAnswer()));
					else
						url = mData.getAnswer();
					if (!TextUtils.isEmpty(url)) {
						webView.loadDataWithBaseURL("fake://not/needed", url,"text/html", "UTF-8", "");
					}
				}

				// 判断是否为空
				if (!TextUtils.isEmpty(url)) {
					webView.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.no_data);
					// The progress popup is stopped here only when there is no data; when a page
					// loads, onPageFinished stops it.
					PopWindowUtiles.stopPro(0);
				}
			}
		} else {

			// Message and phone content is a plain address, while for other launches the content
			// extra is Base64 and is decoded first.
			if (LEFT_MENU_PHONE.equals(getIntent().getAction())
					|| LEFT_MENU_MESSAGE.equals(getIntent().getAction()))
				url = mToolData.getWeb_url();
			else
				url = new String(Base64.decode(mToolData.getWeb_url()));
			if (mToolData != null) {
				// 区分网络
				if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
						|| LEFT_MENU_PHONE.equals(getIntent().getAction())
						|| ("server".equals(mTypeStr) && !TextUtils
								.isEmpty(mToolData.getWeb_url()))) {
					// 判断是否为空
					if (TextUtils.isEmpty(url)
							|| '\n' == url.charAt(0)) {

						webView.setVisibility(View.GONE);
						webViewControlRelativelayout.setVisibility(View.GONE);
						mImageView.setVisibility(View.VISIBLE);
						mImageView.setImageResource(R.drawable.no_data);
						PopWindowUtiles.stopPro(0);
					} else {
						// 显示内容
						webView.loadUrl(Constant.serverUrl(url));
						webView.setVisibility(View.VISIBLE);
						mImageView.setVisibility(View.GONE);
						webViewControlRelativelayout.setVisibility(View.VISIBLE);
					}

				} else if ("client".equals(mTypeStr)) {
					// client数据
					PopWindowUtiles.stopPro(0);
					if (TextUtils.isEmpty(mToolData.getImageurl())) {

						mImageView.setImageResource(R.drawable.no_data);
					} else {
						// 显示图片
						mImageView
								.setImage(
										"http://203.0.113.10/travelservice/uploads"
												+ mToolData.getImageurl(), 0, 0);

					}

				}
			}
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				int index = url.indexOf("tel:");
				if (index != -1) {

					String phoneNum = url.substring(index);
					Intent intent;
					if (!TextUtils.isEmpty(phoneNum)) { // 进入拨号界面并填入号码
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					} else { // 进入拨号界面
						intent = new Intent(Intent.ACTION_CALL_BUTTON);
					}

					startActivity(intent);
				} else if (!TextUtils.isEmpty(url)
						&& (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
					// Runs before the load so the share and email flags match the page being
					// opened.
					landalioAction(url);

					view.loadUrl(Constant.serverUrl(url));

				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// 结束
				PopWindowUtiles.stopPro(0);
				refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_on);
				if (webView.canGoBack()) {
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_normal);
				} else {
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_unclick);
				}
				if (webView.canGoForward()) {
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_normal);
				} else {
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_unclick);
				}
			}

		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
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
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.commen_wap_bottom_goback_imageView:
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
			case R.id.commen_wap_bottom_share_imageView:
				// The share button's normal image is restored only while sharing is enabled.
				if (mLandalioActionShare) {
					shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
				}
				break;
			}
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// The progress popup is dismissed whenever the activity leaves the foreground.
		super.onPause();

		// 结束
		PopWindowUtiles.stopPro(0);
		// 菜单是否显示
		bRMenuShow = slidingMenu.isSecondaryMenuShowing();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (bRMenuShow)
			mHandler.sendEmptyMessage(22);

	}

	// Shows the share button only while sharing is enabled; otherwise it sets the other share
	// image and hides the button.
	private void setButtonState() {
		if (mLandalioActionShare) {
			shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
			shareImageView.setVisibility(View.VISIBLE);
		} else {
			shareImageView.setImageResource(R.drawable.wap_bottom_share_u);
			shareImageView.setVisibility(View.GONE);
		}
	}

	// Clears both flags, then checks the codes in a fixed order and stops at the first match. For
	// example, a link containing "uoojiaction=000100" turns on only share, "uoojiaction=000010"
	// only email, and "uoojiaction=000011" both. A code at position 0 is not matched, because the
	// test is index > 0.
	private void landalioAction(String aUrl) {
		int index;
		mLandalioActionShare = false;
		mLandalioActionEmail = false;
		index = aUrl.indexOf("uoojiaction=000010");
		if (index > 0) {
			//send mail.
			mLandalioActionEmail = true;
		} else {
			index = aUrl.indexOf("uoojiaction=000100");
			if (index > 0) {
				//share.
				mLandalioActionShare = true;
			} else {
				index = aUrl.indexOf("uoojiaction=000011");
				if (index > 0) {
					//share and mail
					mLandalioActionShare = true;
					mLandalioActionEmail = true;
				} else {
					index = aUrl.indexOf("uoojiaction=000111");
					if (index > 0) {
						//share and mail
						mLandalioActionShare = true;
						mLandalioActionEmail = true;
					} else {
						index = aUrl.indexOf("uoojiaction=000101");
						if (index > 0) {
							//share.
							mLandalioActionShare = true;
						} else {
							index = aUrl.indexOf("uoojiaction=000110");
							if (index > 0) {
								//share and mail
								mLandalioActionShare = true;
								mLandalioActionEmail = true;
							}
						}
					}
				}
			}
		}
		setButtonState();
	}

	// The dialog is created once, so whether it has the email button depends on the flag at the
	// first open; later links do not rebuild it. Its codes map to mHandler's cases, and 23 is the
	// email button.
	private void popUpShareWindow() {
		if (shareDialog == null) {
			if (mLandalioActionEmail) {
				shareDialog = new ScaleDialog(this, mHandler, 16, 17, 18, -1, 23);//include email button
			} else {
				shareDialog = new ScaleDialog(this, mHandler, 16, 17, 18, -1);
			}
		}
		if (!shareDialog.isShowing()) {
			shareDialog.show();
		}
	}
	private void sendEmail() {
	    // Opens a chooser for an ACTION_SEND with fixed recipients, subject, body and attachment.
	    // The second setType replaces the first, so the type sent is message/rfc822.
	    Intent intent=new Intent(android.content.Intent.ACTION_SEND); 
	    String[] tos={"recipient@example.com"}; 
	    String[] ccs={"cc@example.com"}; 
	    String[] bccs={"bcc@example.com"}; 
	    intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos); 
	    intent.putExtra(android.content.Intent.EXTRA_CC, ccs); 
	    intent.putExtra(android.content.Intent.EXTRA_BCC, bccs); 
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, "body"); 
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject"); 
	    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Chrysanthemum.jpg"));
	    intent.setType("image/*");
	    intent.setType("message/rfc822");
	    startActivity(Intent.createChooser(intent, "Choose Email Client")); 
	}
	// Shares the field url, meaning the last content setViewData chose, tagged with the dialog's
	// code.
	private void gotoShare(int aType) {
		Intent intent = new Intent(this, ShareToActivity.class);
		intent.putExtra("share_url", url);
		intent.putExtra("share_type", aType);
		startActivity(intent);
	}

}
