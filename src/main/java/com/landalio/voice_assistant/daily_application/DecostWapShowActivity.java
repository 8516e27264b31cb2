/*
 * Shows a web page or an image for an entry picked elsewhere, choosing what to show from the
 * intent action, the "type" extra and, when present, a parsed reply from a remote question
 * service. initView binds the views, and initData copies the extras into mToolData and sets up the
 * sliding menu for the action. initData then posts message 1 to mHandler, so setViewData runs on
 * the UI thread after onCreate returns; refresh posts the same message again. Network replies
 * reach onResult, are parsed into mData and come back through mHandler as 1 (show) or 2 (failure
 * toast). Links the page follows are scanned by landalioAction, whose flags decide whether the
 * share button appears and which share dialog is built; dialog choices come back as handler
 * messages 16 to 18 and 23.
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
 * 
 * 网页展示
 */
@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class DecostWapShowActivity extends BaseActivity implements
		ActivityInterface, DataTransferListener, View.OnClickListener,
		View.OnTouchListener {
	private WebView webView;
	private AsyncLoadImageView mImageView;
	// Filled from the extras in initData; the "content" extra is stored both as the image url and
	// as the web url, and mTypeStr decides which of the two setViewData uses.
	private TootListData mToolData;
	// Compared against "server" and "client" in setViewData, only for actions other than the
	// weather and decost ones.
	private String mTypeStr;
	// Set only by onResult when the reply's res is "1" and null until then. While it is null, the
	// weather and decost actions fall back to mToolData's web url plus location parameters.
	private VoiceQuestionData mData;
    // The three LEFT_MENU actions get the two-sided sliding menu and a back button that opens the
    // left menu. WEATHER_ACTION shares the reply-driven display path with LEFT_MENU_DECOST but
    // keeps the menu locked.
    public static final String LEFT_MENU_DECOST = "com.landalio.voice_assistant.leftmenu.decost";
    public static final String WEATHER_ACTION = "com.landalio.voice_assistant.daily_application.weather";
    public static final String LEFT_MENU_MESSAGE = "com.landalio.voice_assistant.leftmenu.message";
    public static final String LEFT_MENU_PHONE = "com.landalio.voice_assistant.leftmenu.phone";
    
    Bundle extras;
	private RelativeLayout webViewControlRelativelayout;
	ImageView goBackImageView;
	ImageView goFrontImageView;
	ImageView refreshImageView;
	private ImageView shareImageView;
	private SlidingMenu slidingMenu;
    private MyApp mApp;
    private String shareDefault;
    private ScaleDialog shareDialog;
    // Records in onPause whether the right menu was open, so onResume can reopen it through
    // message 22.
    private boolean bRMenuShow;
    
    // Both flags are reset and set only by landalioAction for each followed http or https link.
    // The share flag drives the share button's visibility and icons; the email flag is read only
    // when the share dialog is first built.
    private boolean mLandalioActionShare = false;
    private boolean mLandalioActionEmail = false;
    
    // Last content chosen by setViewData, later sent as share_url by gotoShare. For a Base64
    // "HTML" answer it holds the decoded markup, not an address.
    String url = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        
        // Back while the right menu is closed starts KeyWordsAnalyseActivity and returns false
        // instead of running the default back handling, so this activity is not finished here.
        // When the right menu is showing, the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !slidingMenu.isSecondaryMenuShowing()) {
            result = false;
            Intent intent = new Intent(DecostWapShowActivity.this, KeyWordsAnalyseActivity.class);
            startActivity(intent);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	/**
	 * 发送数据
	 * 
	 * @param name
	 */
	private void submitData(String name) {
		// An empty or null question only shows a warning toast, and nothing is sent.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(DecostWapShowActivity.this,
					R.string.keywordsAnalyse_warning_str, Toast.LENGTH_SHORT)
					.show();
		} else {
			// With no connection a ScaleDialog is shown in place of the request.
			boolean network = MyActivity.hasInternet(DecostWapShowActivity.this);
			if (network) {

				PopWindowUtiles.startPro(DecostWapShowActivity.this,
						R.id.commen_wap_imageMainLayout);
				MyApp myApp = (MyApp) getApplicationContext();

				String tempCity = myApp.getCityStr();
				String province = myApp.getProvinceStr();
				String district = myApp.getDistrictStr();
				String longitude = myApp.getmLongitude();
				String latitude = myApp.getmLatitude();
				// Removes the localized city suffix string from the stored city name; for example
				// a stored name made of "X" followed by that suffix becomes "X".
				String city = tempCity.replace(getString(R.string.city), "");

				// The request XML is assembled by concatenation, with each location value and the
				// question placed between their tags as they are. Passing this activity as the
				// listener means the reply arrives asynchronously through onResult.
				StringBuffer sBuffer = new StringBuffer(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
				sBuffer.append("<question_new_helper>\n<sessionid>");
				sBuffer.append(myApp.getmSessionId(this));
				sBuffer.append("</sessionid>\n<province>");
				sBuffer.append(province);
				sBuffer.append("</province>\n<city>");
				sBuffer.append(city);
				sBuffer.append("</city>\n<county>");
				sBuffer.append(district);
				sBuffer.append("</county>\n<longitude>");
				sBuffer.append(longitude);
				sBuffer.append("</longitude>\n<latitude>");
				sBuffer.append(latitude);
				sBuffer.append("</latitude>\n<question>");
				sBuffer.append(name);
				sBuffer.append("</question>\n<last_question></last_question>\n</question_new_helper>");
				DataTransfer.sendDataAsync(sBuffer.toString(),
						"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
				PopWindowUtiles.startPro(DecostWapShowActivity.this,
						R.id.commen_wap_imageMainLayout);

			} else {
				new ScaleDialog(DecostWapShowActivity.this).show();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackButton:
		case R.id.topBackImageButton:
			// On the left-menu actions the top back buttons open the left menu. Every other action
			// finishes the activity.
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
		case R.id.commen_wap_bottom_refresh_imageView:
			// The refresh icon switches to its closed image here, and onPageFinished switches it
			// back to the "on" image once a page loads.
			refreshWebView();
			refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_close);
			break;
        case R.id.commen_wap_bottom_share_imageView:
            popUpShareWindow();
            break;
		default:
			break;
		}

	}

	@Override
	public void onResult(String result) {
		// Every outcome is posted to mHandler rather than touching views directly. mHandler was
		// created with the activity, so its messages run on the UI thread.
		if ("NET_UNCONNECTED".equals(result)) {
			mHandler.sendEmptyMessage(2);
		} else {
			DefaultHandler handler = new VoiceQuestionHandler();
			handler = XmlParseUtil.parseXml(result, handler);
			// A reply that cannot be parsed gives null and is treated the same as no connection.
			if (handler == null) {
				mHandler.sendEmptyMessage(2);
			} else {
				VoiceQuestionData data = ((VoiceQuestionHandler) handler)
						.getVoiceQuestionData();
				// Only res "1" counts as success. mData is stored before message 1 is posted so
				// that setViewData sees the new reply.
				if ("1".equals(data.getRes())) {
					mData = data;
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}

			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setViewData();
				break;
			case 2:
				PopWindowUtiles.stopPro(0);
				Toast.makeText(DecostWapShowActivity.this, R.string.access_data_failed_str, Toast.LENGTH_LONG).show();
				break;
            case 16:
            case 17:
            case 18:
                gotoShare(msg.what);
                break;
            case 22:
                slidingMenu.showSecondaryMenu(false);
                break;
            case 23:
                sendEmail();
                break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_wap_show);
		// Requires the intent to carry an extras bundle; a missing bundle throws here, because
		// getString is called on it directly.
		Bundle bundle = getIntent().getExtras();
		TextView topNameTextView = (TextView) findViewById(R.id.topTitleName);
		topNameTextView.setText(bundle.getString("name"));
        mApp = (MyApp) getApplication();
        mApp.addAppInstance(this);
		mToolData = new TootListData();
		webView = (WebView) findViewById(R.id.commen_wap_webView);
		mImageView = (AsyncLoadImageView) findViewById(R.id.commen_wap_asyncLoadImageView);
		webViewControlRelativelayout = (RelativeLayout) findViewById(R.id.commen_wap_bottomRelativeLayout);
		goBackImageView = (ImageView) findViewById(R.id.commen_wap_bottom_goback_imageView);
		goBackImageView.setOnTouchListener(this);
		goBackImageView.setOnClickListener(this);
		goFrontImageView = (ImageView) findViewById(R.id.commen_wap_bottom_gofront_imageView);
		goFrontImageView.setOnTouchListener(this);
		goFrontImageView.setOnClickListener(this);
		refreshImageView = (ImageView) findViewById(R.id.commen_wap_bottom_refresh_imageView);
		refreshImageView.setOnClickListener(this);
		// JavaScript is enabled before any content is loaded, so both loadUrl pages and HTML
		// answers can run scripts.
		webView.getSettings().setJavaScriptEnabled(true);
        shareImageView = (ImageView) findViewById(R.id.commen_wap_bottom_share_imageView);
        shareImageView.setOnTouchListener(this);
        shareImageView.setOnClickListener(this);
        shareDefault = String.format(getString(R.string.shareDefault),
                getString(R.string.app_name));
        // Both action flags are still false here, so the share button starts hidden until a
        // followed link sets the share flag.
        setButtonState();
	}

	@Override
	public void initData() {
		// Replaces the TootListData created in initView, so only the values set from here on
		// count.
		mToolData = new TootListData();
		extras = getIntent().getExtras();
		mToolData.setName(extras.getString("name"));
		mToolData.setImageurl(extras.getString("content"));
		mToolData.setWeb_url(extras.getString("content"));
		mTypeStr = extras.getString("type");


		slidingMenu = getSlidingMenu();
        // The three LEFT_MENU actions enable the left and right menu fragments and full-screen
        // swipe. WEATHER_ACTION and every other action disable swiping and use the plain back
        // button.
        if (WEATHER_ACTION.equals(getIntent().getAction())
                || LEFT_MENU_DECOST.equals(getIntent().getAction())
                || LEFT_MENU_MESSAGE.equals(getIntent().getAction())
                || LEFT_MENU_PHONE.equals(getIntent().getAction())) {
            PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
            // Every branch shows progress and posts message 1, so the first load always goes
            // through the handler, just as a refresh does.
            mHandler.sendEmptyMessage(1);
            if (LEFT_MENU_DECOST.equals(getIntent().getAction())
                    || LEFT_MENU_MESSAGE.equals(getIntent().getAction())
                    || LEFT_MENU_PHONE.equals(getIntent().getAction())) {
                slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.menu_frame, new SampleListFragmentLeft(this)).commit();
                slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
                slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.menu_frame_two, new SampleListFragmentRight(this))
                        .commit();
                TopContentUtils.setTopLeftImageButtonOnClickListener(this, this, R.drawable.top_right_button, R.drawable.menu_list);
                TopContentUtils.setTopRightImageButtonOnClickListener(this, this, 0);
            } else {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
            }

        } else {
            TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
            PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
            mHandler.sendEmptyMessage(1);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

	}

	// Both branches post message 1 again, so setViewData re-runs from the stored state. When a
	// reply is stored, its HTML is rendered again instead of being fetched again.
	private void refreshWebView() {
        if (WEATHER_ACTION.equals(getIntent().getAction())
                || LEFT_MENU_DECOST.equals(getIntent().getAction())
                || LEFT_MENU_MESSAGE.equals(getIntent().getAction())
                || LEFT_MENU_PHONE.equals(getIntent().getAction())) {
            PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
            mHandler.sendEmptyMessage(1);

        } else {
            PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
            mHandler.sendEmptyMessage(1);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

	}

	/**
	 * 设置视图内容
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setViewData() {

        // Only the weather and decost actions use the service reply; the message and phone
        // actions, and actions without a match, take the extras-only branch below.
        if (WEATHER_ACTION.equals(getIntent().getAction())
                || LEFT_MENU_DECOST.equals(getIntent().getAction())) {
            if (mData != null) {
                // Only a "query" reply loads content. "HTML" answers are Base64-decoded markup,
                // and any other content type is used as given; both are rendered as HTML text. For
                // other action types url keeps its previous value.
                if ("query".equals(mData.getAction_type())) {
                    if ("HTML".equals(mData.getContent_type())) {
                        url = new String(Base64.decode(mData.getAnswer()));
                    } else {
                        url = mData.getAnswer();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadDataWithBaseURL("fake://not/needed", url, "text/html", "UTF-8",
                                "");
                    }
                }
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
                // Example: web url "a/b" and city "X" give "a/b?city=" plus the Base64 of X's
                // bytes in the platform charset, then "&longitude=" and "&latitude=" with the
                // stored values. When the city is empty, the url stays without parameters.
                url = mToolData.getWeb_url();
                MyApp myApp = (MyApp) getApplicationContext();
                String tempCity = myApp.getCityStr();
                String city = tempCity.replace(getString(R.string.city), "");
                if (!TextUtils.isEmpty(city)) {
                    String longitude = myApp.getmLongitude();
                    String latitude = myApp.getmLatitude();
                    url = url + "?city=" + Base64.encode(city.getBytes()) + "&longitude=" + longitude
                            + "&latitude=" + latitude;
                }
                // A url whose first character is a newline is treated like an empty one and gives
                // the no-data image.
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
            // For message and phone actions the content extra is already a url. For every other
            // action it is Base64-decoded first.
            if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
                    || LEFT_MENU_PHONE.equals(getIntent().getAction())) {
                url = mToolData.getWeb_url();
            } else {
                url = new String(Base64.decode(mToolData.getWeb_url()));
            }
            if (mToolData != null) {
                // Because && binds tighter than ||, this branch is taken for the message and phone
                // actions, or when the type is "server" and the web url is not empty.
                if (LEFT_MENU_MESSAGE.equals(getIntent().getAction())
                        || LEFT_MENU_PHONE.equals(getIntent().getAction())
                        || "server".equals(mTypeStr)
                        && !TextUtils.isEmpty(mToolData.getWeb_url())) {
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
                    PopWindowUtiles.stopPro(0);
                    if (!TextUtils.isEmpty(mToolData.getImageurl())) {
                        mImageView.setImage("http://203.0.113.10/travelservice/uploads"
                                + mToolData.getImageurl(), 0, 0);
                    } else {
                        mImageView.setImageResource(R.drawable.no_data);
                    }
                }
            }

        }

		// A new client is set on every call and replaces the previous one, so the handling below
		// always refers to the current fields.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int index = url.indexOf("tel:");
				if (index == -1 && !TextUtils.isEmpty(url)) {
                    if (url.indexOf("http://") != -1 || url.indexOf("https://") != -1) {
                        landalioAction(url);
                        view.loadUrl(Constant.serverUrl(url));
                    }
				} else if (index != -1) {
					// 进入拨号界面并填入号码
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PopWindowUtiles.stopPro(0L);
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
		// Back and forward navigation happens here on touch release, not in onClick, which has no
		// case for these views. Returning false lets the click still be dispatched.
		switch (event.getAction()) {
		// On press, the back or forward icon is highlighted only when the WebView's history allows
		// that move.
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
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel and outside are handled like a release, so a touch that slides away still
		// navigates when the history allows it.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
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
                // After release the share icon becomes the wap_bottom_share_c image, but only
                // while sharing is enabled.
                if (mLandalioActionShare) {
                    shareImageView.setImageResource(R.drawable.wap_bottom_share_c);
                }
                break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Progress is stopped whenever the activity leaves the foreground, and the right menu's
		// state is recorded for onResume.
		PopWindowUtiles.stopPro(0L);
	    bRMenuShow = slidingMenu.isSecondaryMenuShowing();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Goes through mHandler, so the menu reopens after onResume returns.
		if (bRMenuShow) {
		    mHandler.sendEmptyMessage(22);
		}
	}
	
   private void setButtonState(){
        // With sharing off the button is hidden as well as given its "u" icon, so the share dialog
        // cannot be opened.
        if (mLandalioActionShare) {
            shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
            shareImageView.setVisibility(View.VISIBLE);
        } else {
            shareImageView.setImageResource(R.drawable.wap_bottom_share_u);
            shareImageView.setVisibility(View.GONE);
        }
    }

    private void landalioAction(String aUrl) {
        int index;

        // Both flags are cleared first, so a link without any marker turns sharing off again.
        mLandalioActionShare = false;
        mLandalioActionEmail = false;
        // The markers are checked in a fixed order and the first match wins. index must be greater
        // than 0, so a marker at the very start of the url does not count. Example: a url
        // containing "uoojiaction=000100" sets share true and email false, and the button appears.
        index = aUrl.indexOf("uoojiaction=000010");
        if (index > 0) {
            mLandalioActionEmail= true;
        } else {
            index = aUrl.indexOf("uoojiaction=000100");
            if (index > 0) {
                mLandalioActionShare = true;
            } else {
                index = aUrl.indexOf("uoojiaction=000011");
                if (index > 0) {
                    mLandalioActionShare = true;
                    mLandalioActionEmail = true;
                } else {
                    index = aUrl.indexOf("uoojiaction=000111");
                    if (index > 0) {
                        mLandalioActionShare = true;
                        mLandalioActionEmail = true;
                    } else {
                        index = aUrl.indexOf("uoojiaction=000101");
                        if (index > 0) {
                            mLandalioActionShare = true;
                        } else {
                            index = aUrl.indexOf("uoojiaction=000110");
                            if (index > 0) {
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
    
    private void popUpShareWindow(){
        // The dialog is built once and cached, so the email flag is read only at that first build.
        // mHandler is passed with the codes 16, 17, 18 and, when email is on, 23, which mHandler
        // routes to gotoShare and sendEmail.
        if (shareDialog == null) {
            
            if (mLandalioActionEmail) {
                shareDialog = new ScaleDialog(
                        DecostWapShowActivity.this, mHandler, 16, 17,
                        18, -1, 23);
            } else {
                shareDialog = new ScaleDialog(
                        DecostWapShowActivity.this, mHandler, 16, 17,
                        18, -1);
            }
        }
        // Avoids calling show on a dialog that is already open.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }

    }

    private void sendEmail() {
        // Builds a send intent with fixed recipients, subject, body and attachment uri. A chooser
        // is shown so the user picks the mail client.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        String[] tos = { "to@mail.example" };
        String[] ccs = { "cc@mail.example" };
        String[] bccs = { "bcc@mail.example" };
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
        emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccs);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "body");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
        emailIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file:///sdcard/Chrysanthemum.jpg"));

        emailIntent.setType("image/*");
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
    }

    private void gotoShare(int aType) {
        // Passes the current url and the handler code (16, 17 or 18) as the share type. For an
        // HTML answer the url holds markup.
        Intent shareIntent = new Intent(this, ShareToActivity.class);
        shareIntent.putExtra("share_url", url);
        shareIntent.putExtra("share_type", aType);
        startActivity(shareIntent);
    }
}
