/*
 * Shows a web page inside the app, with a bottom bar for back, forward, refresh and share. The
 * page address comes from the CONTENT extra and passes through Constant.serverUrl before loading.
 * Link taps are intercepted: links containing ".jpg" open ImageDetailActivity, while other http or
 * https links are scanned for an action code and then loaded in place. That code decides whether
 * the share button shows and whether the share dialog offers email. The dialog posts message codes
 * to mHandler, which starts ShareToActivity or an email chooser; refresh goes through the same
 * handler with MSG_SUCCESS.
 */
package com.landalio.voice_assistant.keywords_analyse;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.picture.ui.ImageDetailActivity;
import com.landalio.voice_assistant.share.ShareToActivity;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.views.AsyncLoadImageView;

public class MoreWebViewActivity extends Activity
implements ActivityInterface,View.OnClickListener,View.OnTouchListener
{
	/**
	 * Starting address from the CONTENT extra. It is read only while the WebView has no current
	 * page.
	 */
	String url = null;
	private MyApp mApp;
	private WebView webView;
	private AsyncLoadImageView mImageView;
	private RelativeLayout webViewControlRelativelayout;
	ImageView goBackImageView;
	ImageView goFrontImageView;
	ImageView refreshImageView;
	
	/**
	 * Set only by landalioAction from the last intercepted link; both start false, so the share
	 * button is hidden on the first page.
	 */
	private boolean mLandalioActionShare = false;
	private boolean mLandalioActionEmail = false;
	private ImageView shareImageView;
	private ScaleDialog shareDialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				setViewData();
				break;
			case MSG_SHARE_MIRCO:
			case MSG_SHARE_TENCENT:
			case MSG_SHARE_SINA:
			{
				gotoShare(msg.what);
			}
				break;
			case MSG_SHARE_EMAIL:
			{
				sendEmail();
			}
			break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.topBackButton:
		case R.id.topBackImageButton:
		{
			finish();
		}
			break;
		case R.id.commen_wap_bottom_share_imageView:
		{
			popUpShareWindow();
		}
			break;
		case R.id.commen_wap_bottom_refresh_imageView:
		{
			refreshWebView();
			// Shows the refresh icon in its busy state; onPageFinished switches it back once the
			// reload ends.
			refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_close);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_wap_show);
		TextView contentTextView = (TextView)findViewById(R.id.topTitleName);
		contentTextView.setText("更多");
		mApp = (MyApp)getApplication();
		mApp.addAppInstance(this);
		
		webView = (WebView)findViewById(R.id.commen_wap_webView);
		mImageView = (AsyncLoadImageView)findViewById(R.id.commen_wap_asyncLoadImageView);
		webViewControlRelativelayout = (RelativeLayout)findViewById(R.id.commen_wap_bottomRelativeLayout);
		goBackImageView = (ImageView)findViewById(R.id.commen_wap_bottom_goback_imageView);
		// Back and forward have click listeners, but onClick has no case for them; the navigation
		// happens in onTouch.
		goBackImageView.setOnTouchListener(this);
		goBackImageView.setOnClickListener(this);
		goFrontImageView = (ImageView)findViewById(R.id.commen_wap_bottom_gofront_imageView);
		goFrontImageView.setOnTouchListener(this);
		goFrontImageView.setOnClickListener(this);
		refreshImageView = (ImageView)findViewById(R.id.commen_wap_bottom_refresh_imageView);
		refreshImageView.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		shareImageView = (ImageView)findViewById(R.id.commen_wap_bottom_share_imageView);
		shareImageView.setOnTouchListener(this);
		shareImageView.setOnClickListener(this);
		setButtonState();
	}

	@Override
	public void initData() {
		// The starting Intent must carry extras, or getExtras returns null and this line throws.
		url = getIntent().getExtras().getString(CONTENT);
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
		setViewData();
	}
	
	private void refreshWebView()
	{
		// startPro is paired with stopPro, called from onPageFinished or from onPause if the
		// activity leaves first.
		PopWindowUtiles.startPro(this, R.id.commen_wap_imageMainLayout);
		mHandler.sendEmptyMessage(MSG_SUCCESS);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setViewData()
	{
		// Called again on every refresh, which reloads the page shown. Each call also installs a new
		// WebViewClient.
		webView.loadUrl(webView.getUrl() == null ? Constant.serverUrl(url) : webView.getUrl());
		webView.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
		webViewControlRelativelayout.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				int tIndex = url.indexOf(".jpg");
				if (tIndex>0)
				{
					Intent t = new Intent(MoreWebViewActivity.this,ImageDetailActivity.class);
					t.putExtra(ImageDetailActivity.IMAGE_DATA_URL,url);
					t.putExtra(ImageDetailActivity.IMAGE_DATA_TYPE,ImageDetailActivity.IMAGE_LIST_DATA_WALLPAPER_TYPE);
					startActivity(t);
				}
				else
				{
					// Links that are neither images nor http or https, or are empty, are dropped:
					// the method still returns true, so the WebView never loads them.
					if (!TextUtils.isEmpty(url) &&(url.indexOf("http://") != -1 || url.indexOf("https://") != -1))
					{
						// The flags are updated before the load, so the share button reflects the
						// link just followed.
						landalioAction(url);
						view.loadUrl(Constant.serverUrl(url));
					}
				}
				// Always true: the WebView never navigates by itself, and every accepted link is
				// reloaded here through Constant.serverUrl.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PopWindowUtiles.stopPro(0l);
				refreshImageView.setImageResource(R.drawable.wap_bottom_refresh_on);
				// Updates the back and forward icons from the history after each load, so they
				// show disabled when there is nowhere to go.
				if(webView.canGoBack()){
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_normal);
				}else{
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_unclick);
				}
				
				if(webView.canGoForward()){
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_normal);
				}else{
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_unclick);
				}
			}
		});
	}

	/**
	 * 
	 * onTouch
	 * 按下和松开时切换底部按钮的图片
	 */
	@Override
	public boolean onTouch(View iView, MotionEvent event) {
		// ACTION_DOWN only swaps in the pressed image. UP, CANCEL and OUTSIDE restore it; only an UP
		// on the button goes back or forward, so a cancelled touch or one slid off does not.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			switch(iView.getId())
			{
			case R.id.commen_wap_bottom_goback_imageView:
			{
				if(webView.canGoBack()){
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_click);
				}
			}
				break;
			case R.id.commen_wap_bottom_gofront_imageView:
			{
				if(webView.canGoForward()){
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_click);
				}
			}
				break;
			case R.id.commen_wap_bottom_share_imageView:
			{
				if (mLandalioActionShare)
				{
					shareImageView.setImageResource(R.drawable.wap_bottom_share_c);
				}				
			}
				break;
			default:
				break;
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
		{
			// A release counts only for ACTION_UP inside the view's bounds. For a 100×50 button,
			// an UP at (120, 20) restores the image but does not navigate.
			boolean bRelease = event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
					&& event.getX() < iView.getWidth() && event.getY() < iView.getHeight();
			switch(iView.getId())
			{
			case R.id.commen_wap_bottom_goback_imageView:
			{
				if(webView.canGoBack()){
					if (bRelease)
						webView.goBack();
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_normal);
				}else{
					goBackImageView.setImageResource(R.drawable.wap_bottom_goback_unclick);
				}
					
			}
				break;
			case R.id.commen_wap_bottom_gofront_imageView:
			{
				if(webView.canGoForward()){
					if (bRelease)
						webView.goForward();
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_normal);
				}else{
					goFrontImageView.setImageResource(R.drawable.wap_bottom_gofront_unclick);
				}
					
			}
				break;
			case R.id.commen_wap_bottom_share_imageView:
			{
				if (mLandalioActionShare)
				{
					shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
				}
			}
				break;
			default:
				break;
			}
		}
			break;
		default:
			break;
		}
		// Returning false lets the click listener still run after the touch, which the share
		// button relies on to open its dialog.
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PopWindowUtiles.stopPro(0l);
	}
	
	private void setButtonState()
	{
		// The share button is visible only while the last intercepted link granted sharing.
		if (mLandalioActionShare)
		{
			shareImageView.setImageResource(R.drawable.wap_bottom_share_n);
				shareImageView.setVisibility(View.VISIBLE);	
		}
		else
		{
			shareImageView.setImageResource(R.drawable.wap_bottom_share_u);
			shareImageView.setVisibility(View.GONE);
		}
	}
	
	private void landalioAction(String aUrl)
	{
		// Both flags are cleared first, so a link without a known code hides sharing and email
		// again.
		mLandalioActionShare = false;
		mLandalioActionEmail = false;
		int index = aUrl.indexOf("uoojiaction=000010");
		// Codes are tested in order and need index > 0, so a code at the very start of the URL is
		// ignored. 000010 enables email only; 000100 and 000101 enable share only; 000011, 000111
		// and 000110 enable both.
		if (index > 0)
		{
			mLandalioActionEmail = true;
		}
		else if ((index = aUrl.indexOf("uoojiaction=000100")) > 0)
		{
			mLandalioActionShare = true;
		}
		else if ((index = aUrl.indexOf("uoojiaction=000011")) > 0)
		{
			mLandalioActionShare = true;
			mLandalioActionEmail = true;
		}
		else if ((index = aUrl.indexOf("uoojiaction=000111")) > 0)
		{
			mLandalioActionShare = true;
			mLandalioActionEmail = true;
		}
		else if ((index = aUrl.indexOf("uoojiaction=000101")) > 0)
		{
			mLandalioActionShare = true;
		}
		else if ((index = aUrl.indexOf("uoojiaction=000110")) > 0)
		{
			mLandalioActionShare = true;
			mLandalioActionEmail = true;
		}
		setButtonState();
	}
	
	private void popUpShareWindow()
	{
		// The dialog is built once. Whether it offers email is fixed by mLandalioActionEmail at
		// that moment, and later links do not change it.
		if (shareDialog == null)
		{
			if(mLandalioActionEmail)
			{
				shareDialog = new ScaleDialog(this,mHandler,MSG_SHARE_SINA,MSG_SHARE_TENCENT,MSG_SHARE_MIRCO,MSG_NOCHANGE,MSG_SHARE_EMAIL);
			}
			else
			{
				shareDialog = new ScaleDialog(this,mHandler,MSG_SHARE_SINA,MSG_SHARE_TENCENT,MSG_SHARE_MIRCO,MSG_NOCHANGE);
			}
		}
		
		if (!shareDialog.isShowing())
		{
			shareDialog.show();
		}
	}

	private void sendEmail()
	{
		// Builds an ACTION_SEND with fixed recipients, body, subject and attachment, and lets the
		// user pick a mail app from a chooser.
		Intent intent = new Intent("android.intent.action.SEND");

		String[] tos = {"recipient@mail.example"};
		String[] ccs = {"copy@mail.example"};
		String[] bccs = {"blindcopy@mail.example"};
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_CC, ccs);
		intent.putExtra(Intent.EXTRA_BCC, bccs);
		//设置内容
		intent.putExtra(Intent.EXTRA_TEXT, "body");
		//设置标题
		intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
		//设置附件
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Chrysanthemum.jpg"));
		intent.setType("image/*");
		// The later setType call is the one in effect, so the chooser lists apps for
		// message/rfc822.
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "Choose Email Client"));

	}

	private void gotoShare(int aType)
	{
		Intent t = new Intent(MoreWebViewActivity.this,ShareToActivity.class);
		// Shares the page shown, not the starting page in the url field.
		t.putExtra("share_url",webView.getUrl());
		// The handler's message code is passed through unchanged as share_type, so ShareToActivity
		// gets MSG_SHARE_SINA, MSG_SHARE_TENCENT or MSG_SHARE_MIRCO.
		t.putExtra("share_type",aType);
		startActivity(t);
	}
}
