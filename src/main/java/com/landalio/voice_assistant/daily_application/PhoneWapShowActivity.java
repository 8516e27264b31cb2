/*
 * Shows either a web page, a server answer rendered as HTML, or an image, chosen by the intent
 * action and the "name", "content" and "type" extras, inside a sliding-menu activity. onCreate
 * runs initView and then initData, which sets up the top buttons and menus and either posts
 * message 1 to mHandler at once or calls submitData to send an XML question. The reply comes back
 * through onResult, which posts 1 on success or 2 on failure, and message 1 runs setViewData on
 * the main thread. setViewData also installs a WebViewClient that turns tel: links into a confirm
 * dialog, whose confirm message reaches handler and then dail. The bottom bar drives back and
 * forward through onTouch and refresh through onClick.
 */
package com.landalio.voice_assistant.daily_application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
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
 * 描述：intent需要type--->server or client 标识是要去服务器请求 还是客户端已经有了。
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class PhoneWapShowActivity extends BaseActivity implements ActivityInterface, DataTransferListener,
		View.OnClickListener, View.OnTouchListener {
	// Intent action for a weather query; together with LEFT_MENU_DECOST it is one of the two
	// actions whose page comes from a server query rather than from the extras.
	public static final String WEATHER_ACTION = "com.landalio.voice_assistant.daily_application.weather"; // 天气查询
	
	// Left-menu actions: all three enable both sliding menus and make the top back control open
	// the menu instead of finishing; PHONE and MESSAGE load the "content" extra directly as a URL.
	public static final String LEFT_MENU_PHONE = "com.landalio.voice_assistant.leftmenu.phone";
	public static final String LEFT_MENU_MESSAGE = "com.landalio.voice_assistant.leftmenu.message";
	public static final String LEFT_MENU_DECOST = "com.landalio.voice_assistant.leftmenu.decost";
	
	// Message codes handed to the ScaleDialog for the dialing prompt; handler acts only on
	// CONFIRM_DAILING_MSG.
	private static final int CANCEL_DAILING_MSG = 0x0001;
	private static final int CONFIRM_DAILING_MSG = 0x0002;


	private AsyncLoadImageView mImageView;
	// The "type" extra: for actions other than the four above, setViewData loads the decoded web
	// URL for "server" and shows an image for "client".
	private String mTypeStr;
	// Filled from the extras in initData; the "content" extra goes into both the image URL and the
	// web URL, so the same string is read as an image path or an encoded URL depending on
	// mTypeStr.
	private TootListData mToolData;
	// Set only in onResult when the reply's res is "1", so a failed reply keeps the previous
	// value; read by setViewData for the weather and decost actions.
	private VoiceQuestionData mData;   // 查询的style and data
	
	ImageView refreshImageView;
	ImageView goBackImageView;
	ImageView goFrontImageView;
	// Bottom bar with back, forward and refresh; it is shown exactly when the web view is shown.
	private RelativeLayout webViewControlRelativelayout;
	
	private SlidingMenu slidingMenu;
	
	private WebView webView;

	private MyApp mApp; // 获取全局变量
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setViewData();
				break;
			case 2:
				PopWindowUtiles.stopPro(0);
				Toast.makeText(PhoneWapShowActivity.this, R.string.access_data_failed_str, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
	// Kept from initData so refreshWebView can resend the "name" extra as the question.
	Bundle extras;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first: it sets the content view and finds the views that initData and
		// the setViewData it triggers use.
		initView();
		initData();
	}

	/**
	 * 提交查询
	 * @param name
	 */
	private void submitData(String name) {
		// An empty question only shows a warning and sends nothing.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.keywordsAnalyse_warning_str, Toast.LENGTH_SHORT).show();
		} else {
			// When offline a ScaleDialog is shown and no request is made.
			if (MyActivity.hasInternet(PhoneWapShowActivity.this)) {
				PopWindowUtiles.startPro(PhoneWapShowActivity.this, R.id.commen_wap_imageMainLayout);
				MyApp app = (MyApp)getApplicationContext();
				String cityStr = app.getCityStr();
				String provinceStr = app.getProvinceStr();
				String districtStr = app.getDistrictStr();
				String mLongitude = app.getmLongitude();
				String mLatitude = app.getmLatitude();
				
				// Every occurrence of the R.string.city text is removed from the city name before
				// it is sent.
				String city = cityStr.replace(getString(R.string.city), "");
				
				// The request XML is built by concatenation; only the question passes through
				// htmlEncode, while the session id and the location values are appended as they
				// are.
				StringBuffer sBuffer = new StringBuffer(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
				sBuffer.append("<question_new_helper>\n<sessionid>");
				sBuffer.append(app.getmSessionId(PhoneWapShowActivity.this));
				sBuffer.append("</sessionid>\n<province>");
				sBuffer.append(provinceStr);
				sBuffer.append("</province>\n<city>");
				sBuffer.append(city);
				sBuffer.append("</city>\n<county>");
				sBuffer.append(districtStr);
				sBuffer.append("</county>\n<longitude>");
				sBuffer.append(mLongitude);
				sBuffer.append("</longitude>\n<latitude>");
				sBuffer.append(mLatitude);
				sBuffer.append("</latitude>\n<question>");
				// Escaping keeps markup in the question from breaking the element, e.g. "a<b" is
				// sent as "a&lt;b".
				sBuffer.append(TextUtils.htmlEncode(name)); // 转义XML特殊字符
				sBuffer.append("</question>\n<last_question></last_question>\n</question_new_helper>");
				// This activity is the listener, so the reply arrives in onResult.
				DataTransfer.sendDataAsync(sBuffer.toString(),
						"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
				PopWindowUtiles.startPro(PhoneWapShowActivity.this, R.id.commen_wap_imageMainLayout);
			} else { 
				ScaleDialog dialog = new ScaleDialog(PhoneWapShowActivity.this);
				dialog.show();
			}
		}

	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.topBackButton:
		case R.id.topBackImageButton:
			// For the three left-menu actions the back control opens the left menu; any other
			// action closes the activity.
			if (LEFT_MENU_DECOST.equals(PhoneWapShowActivity.this.getIntent().getAction())
				 || LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())
				|| LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
				slidingMenu.showMenu();
			} else {
				finish();
			}
			break;
		case R.id.topRightImageButton:
			slidingMenu.showSecondaryMenu();
			break;
		// Refresh repeats the data load and shows the closed refresh icon until onPageFinished
		// sets it back on.
		case R.id.commen_wap_bottom_refresh_imageView:
			refreshWebView();
			refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_close);
			break;
		}
	
	}


	@Override
	public void onResult(String result) {
		// "NET_UNCONNECTED" is the transfer's no-network result and is reported as failure.
		if ("NET_UNCONNECTED".equals(result)) { // 网络未连接
			mHandler.sendEmptyMessage(2);
		} else {
			DefaultHandler xmlHandler = new VoiceQuestionHandler();
			// A null handler from the parse is treated as failure, as is any res other than "1".
			xmlHandler = XmlParseUtil.parseXml(result, xmlHandler);
			if (null != xmlHandler) {
				VoiceQuestionData voiceQuestionData = ((VoiceQuestionHandler) xmlHandler).getVoiceQuestionData();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/* 
	 * 初始化View
	 */
	@Override
	public void initView() {
		// The title text is taken from the "name" extra.
		setContentView(R.layout.activity_wap_show);
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.topTitleName)).setText(bundle.getString("name"));

		mApp = (MyApp) getApplication(); // 获取全局变量 添加全局类
		// Registers this activity with the application object.
		mApp.addAppInstance(this);
		
		mToolData = new TootListData();
		webView = (WebView) findViewById(R.id.commen_wap_webView);
		mImageView = (AsyncLoadImageView) findViewById(R.id.commen_wap_asyncLoadImageView);



		webViewControlRelativelayout = (RelativeLayout)findViewById(R.id.commen_wap_bottomRelativeLayout);
		goBackImageView = (ImageView)findViewById(R.id.commen_wap_bottom_goback_imageView);
		// Back and forward get a touch listener for the pressed icon and the navigation itself;
		// onClick has no case for them, so their click does nothing, and refresh gets only a click
		// listener.
		goBackImageView.setOnTouchListener(this);
		goBackImageView.setOnClickListener(this);
		goFrontImageView = (ImageView)findViewById(R.id.commen_wap_bottom_gofront_imageView);
		goFrontImageView.setOnTouchListener(this);
		goFrontImageView.setOnClickListener(this);
		refreshImageView = (ImageView)findViewById(R.id.commen_wap_bottom_refresh_imageView);
		refreshImageView.setOnClickListener(this);
		
		// JavaScript is enabled for every page this view loads.
		webView.getSettings().setJavaScriptEnabled(true);
	}

	/* 
	 * 初始化数据
	 */
	@Override
	public void initData() {
		mToolData = new TootListData();
		extras = getIntent().getExtras();
		mToolData.setName(extras.getString("name"));
		mToolData.setImageurl(extras.getString("content"));
		mToolData.setWeb_url(extras.getString("content"));
		mTypeStr = extras.getString("type");

		slidingMenu = getSlidingMenu(); // 滑动菜单
		// 设置顶部按钮
		if (WEATHER_ACTION.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_DECOST.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
		
			//do nothing
		} else {
			TopContentUtils.setTopLeftButtonOnClickListener(PhoneWapShowActivity.this, PhoneWapShowActivity.this, 0, 0);
		}


		
		//data
		if (WEATHER_ACTION.equals(PhoneWapShowActivity.this.getIntent().getAction())
	    || LEFT_MENU_DECOST.equals(PhoneWapShowActivity.this.getIntent().getAction())
	    || LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())
		|| LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())){
			if (LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
				// The progress indicator started here is stopped in onPageFinished or in the
				// no-data branches of setViewData.
				PopWindowUtiles.startPro(PhoneWapShowActivity.this, R.id.commen_wap_imageMainLayout);
				mHandler.sendEmptyMessage(1);//直接加载页面
			} else {
				submitData(extras.getString("name"));
			}

		}else{
			PopWindowUtiles.startPro(PhoneWapShowActivity.this, R.id.commen_wap_imageMainLayout);
			mHandler.sendEmptyMessage(1);
		}

	
		//拔出 menu
		if (LEFT_MENU_DECOST.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
				//显示入口
				slidingMenu.setMode(SlidingMenu.LEFT_RIGHT); // 显示两个菜单
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); // 根据手势点

				getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SampleListFragmentLeft(PhoneWapShowActivity.this))
						.commit();

				slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
				slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.menu_frame_two, new SampleListFragmentRight(PhoneWapShowActivity.this)).commit();
				TopContentUtils.setTopLeftImageButtonOnClickListener(PhoneWapShowActivity.this, PhoneWapShowActivity.this, R.drawable.top_right_button, R.drawable.menu_list);
				TopContentUtils.setTopRightImageButtonOnClickListener(PhoneWapShowActivity.this,PhoneWapShowActivity.this, 0);
			} else {
				// Other actions disable swiping; weather gets its back button here because the
				// earlier block skipped it.
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); // 不使用 滑动菜单
				if (WEATHER_ACTION.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
					TopContentUtils.setTopLeftButtonOnClickListener(PhoneWapShowActivity.this, PhoneWapShowActivity.this, 0, 0);
				}
			}
	
	}
	
	// Repeats the data choice from initData without touching the menus, so a refresh reloads from
	// the same source.
	private void refreshWebView() {
		if (WEATHER_ACTION.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_DECOST.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
				if (LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())
					|| LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
					PopWindowUtiles.startPro(PhoneWapShowActivity.this, R.id.commen_wap_imageMainLayout);
					mHandler.sendEmptyMessage(1);//直接加载页面
				} else {
					submitData(extras.getString("name"));
				}

			} else {
				PopWindowUtiles.startPro(PhoneWapShowActivity.this, R.id.commen_wap_imageMainLayout);
				mHandler.sendEmptyMessage(1);
				// Swiping stays off for actions that have no menus.
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		
	}
	
	/* 
	 * 重写返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key opens KeyWordsAnalyseActivity instead of the default back handling and
		// returns false; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PhoneWapShowActivity.this, KeyWordsAnalyseActivity.class);
			startActivity(intent);
			}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 数据读取完毕显示数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setViewData() {
		String url = null;
		// Weather and decost show the server answer: only action_type "query" loads anything, an
		// "HTML" answer is Base64-decoded into markup and any other answer is used as it is, and
		// the result is loaded as page text, not as a URL.
		if (WEATHER_ACTION.equals(PhoneWapShowActivity.this.getIntent().getAction())
		 || LEFT_MENU_DECOST.equals(PhoneWapShowActivity.this.getIntent().getAction())) {
			if (mData != null) {
				if ("query".equals(mData.getAction_type())) {
					if ("HTML".equals(mData.getContent_type())) {
						url = new String(Base64.decode(mData.getAnswer()));
					} else {
						url = mData.getAnswer();
					}
					if (!TextUtils.isEmpty(url)) {
						webView.loadDataWithBaseURL("fake://not/needed", url, "text/html", "UTF-8", "");
					}				
				}
				// A non-query reply leaves url null, so the no-data image replaces the web view
				// and the progress is stopped.
				if (!TextUtils.isEmpty(url)) { 
					webView.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.GONE);
					webViewControlRelativelayout.setVisibility(View.GONE);
					mImageView.setVisibility(View.VISIBLE);
					mImageView.setImageResource(R.drawable.no_data); // 暂无查询结果
					PopWindowUtiles.stopPro(0);
				}
			} 
		}else if (LEFT_MENU_PHONE.equals(PhoneWapShowActivity.this.getIntent().getAction())
				|| LEFT_MENU_MESSAGE.equals(PhoneWapShowActivity.this.getIntent().getAction())){
			url = mToolData.getWeb_url();
			// An empty URL or one starting with a newline counts as no result.
			if (TextUtils.isEmpty(url) || '\n' == url.charAt(0)) {
				webView.setVisibility(View.GONE);
				webViewControlRelativelayout.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
				mImageView.setImageResource(R.drawable.no_data); // 暂无查询结果
				PopWindowUtiles.stopPro(0);
			} else {		
				// The URL passes through Constant.serverUrl before loading, as do links followed
				// in shouldOverrideUrlLoading.
				webView.loadUrl(Constant.serverUrl(url));
				webView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				webViewControlRelativelayout.setVisibility(View.VISIBLE);
			}
			
		}else{
			// For other actions the web URL is stored Base64-encoded: "server" with a non-empty
			// URL loads it, "client" shows the image path under the upload prefix, and any other
			// type leaves the views as they are.
			url = new String(Base64.decode(mToolData.getWeb_url()));
			if (mToolData != null) {
				if ("server".equals(mTypeStr) && !TextUtils.isEmpty(mToolData.getWeb_url())) {
					if (TextUtils.isEmpty(url) || '\n' == url.charAt(0)) {
						webView.setVisibility(View.GONE);
						webViewControlRelativelayout.setVisibility(View.GONE);
						mImageView.setVisibility(View.VISIBLE);
						mImageView.setImageResource(R.drawable.no_data); // 暂无查询结果
						PopWindowUtiles.stopPro(0);
					} else {		
							webView.loadUrl(Constant.serverUrl(url));
							webView.setVisibility(View.VISIBLE);
							mImageView.setVisibility(View.GONE);
							webViewControlRelativelayout.setVisibility(View.VISIBLE);
					} 
				}else if ("client".equals(mTypeStr)) {
					PopWindowUtiles.stopPro(0);
					if (!TextUtils.isEmpty(mToolData.getImageurl())) {
						mImageView.setImage("http://203.0.113.10/travelservice/uploads" + mToolData.getImageurl(),
								0, 0);
					} else {
						mImageView.setImageResource(R.drawable.no_data);
					}
				} 
			}
		}
		//重新将一个WebViewClient对象传入 WebView.作为客户端，用于处理在加载网页时发送的各种通知
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL that contains "tel:" opens the confirm dialog; substring(4) drops the
				// first four characters, so "tel:10086" shows "10086".
				int indexTel = url.indexOf("tel:");
				if (indexTel != -1) {
					String phoneNum = url.substring(4);  //tel:
					// 调用系统拨号
					ScaleDialog scaleDialog = new ScaleDialog(PhoneWapShowActivity.this, handler, 
							CANCEL_DAILING_MSG, CONFIRM_DAILING_MSG, -1, getString(R.string.warning_title),
							phoneNum, url, R.string.cancel_name, R.string.make_call_confirm_str, 0);
					scaleDialog.getScale_dialog_message().setGravity(Gravity.CENTER);
					scaleDialog.show();
				} else if(!TextUtils.isEmpty(url) && (url.indexOf("http://") != -1 || url.indexOf("https://") != -1)) {
					view.loadUrl(Constant.serverUrl(url));  // 在当前WebView中打开地址
				}
				return true; // 避免浏览器打开
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);


				// When a page finishes, the progress stops, the refresh icon is turned back on and
				// the back and forward icons show whether there is history in each direction.
				PopWindowUtiles.stopPro(0); // 页面结束就结束
				
				refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_on);
				if (webView.canGoBack()) {
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_normal);
				}else {
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_unclick);
				}
				if (webView.canGoForward()) {
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_normal);
				}else {
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_unclick);													
				}
			}
			
		});
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// DOWN shows the pressed icon only when navigation is possible; UP, CANCEL and OUTSIDE
		// share one branch that navigates and resets the icon; returning false lets the view's own
		// touch handling run too.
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
		
		case MotionEvent.ACTION_MOVE:
			break;
		
		case MotionEvent.ACTION_UP:
	
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			switch (v.getId()) {
			case R.id.commen_wap_bottom_goback_imageView:
				if (webView.canGoBack()) {
					webView.goBack();
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_normal);
				}else {
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_unclick);
				}
				break;
			case R.id.commen_wap_bottom_gofront_imageView:
				if (webView.canGoForward()) {
					webView.goForward();
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_normal);
				}else {
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_unclick);
				}
				
				break;
			}
			break;
		}
		return false;
	}
	
	
	/**
	 * 监听dialog
	 */
	 private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONFIRM_DAILING_MSG:
					
					String phoneNum = (String) msg.obj;
					dail(phoneNum);
					break;
			
				default:
					break;
				}
			}
	 };
	 
	 /**
	 * 拔号
	 */
	private void dail(String phoneNum) {
			Intent intent;
			// A non-empty number starts ACTION_CALL with the parsed URI; an empty one starts
			// ACTION_CALL_BUTTON instead.
			if(!TextUtils.isEmpty(phoneNum)){
				intent = new Intent(Intent.ACTION_CALL,  
		                Uri.parse(phoneNum));  
			}else{
				intent = new Intent(Intent.ACTION_CALL_BUTTON);
			}
			
			startActivity(intent);
		}
}
