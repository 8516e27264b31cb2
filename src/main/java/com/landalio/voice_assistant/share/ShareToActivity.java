/*
 * Lets the user edit a share message and send it to Sina Weibo, Tencent Weibo or WeChat. onCreate
 * reads a share type and an optional picture URL from the intent. When the URL is present, its
 * query parameters set the prefilled text and whether the image shows, and the right button shares
 * at once with the intent's type instead of opening the picker dialog. Dialog choices, Weibo auth
 * and post results, and WeChat poll results all arrive as messages on mHandler, which calls
 * sendShareMessage again after a successful auth.
 */
package com.landalio.voice_assistant.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.ShareToSinaBlog;
import com.landalio.voice_assistant.data.ShareToTencentBlog;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.main.SplashProcess;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.StringUtil;
import com.landalio.voice_assistant.utils.ToolsUtil;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.weibo.WeiboManage;
import com.landalio.voice_assistant.wxapi.WXEntryActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

public class ShareToActivity extends MyActivity implements ActivityInterface{
	
	public static final String INTENT_SHARE_TYPE = "share_type";
	public static final String INTENT_SHARE_URL = "share_url";
	public static final String  SHARE_TYPE  = "shareTo";	
	
	EditText shareEditText;
	TextView wordText;
	String editString;
	private boolean bChecked;
	/**
	 * Target of the current share. It stays -1 until the intent supplies a type or the dialog
	 * posts a choice. Later auth and WeChat result messages read it to know which service they
	 * belong to.
	 */
	private int shareType = -1;
	private WeiboManage mWeiboManage = null;
	private String mSharePicUrl = null;
	
	private ScaleDialog popDialog;
	private Timer mTimer;
	private static final int EXIT_CURRENT_ACTIVITY_MSG = 1;

	ShareToTencentBlog tencentBlog;
	ShareToSinaBlog sinaBlog;
	private String mShareContentName;
	private String mShareContentType;
	/**
	 * True when the intent carried a picture URL. The right button then shares directly with
	 * shareType and initData builds its text from shareHit2. A successful Weibo post clears it, so
	 * the next press opens the dialog.
	 */
	private boolean mIsNotShowMenuItem = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_share);
		
		shareType = getIntent().getIntExtra(INTENT_SHARE_TYPE, -1);
		mSharePicUrl = getIntent().getStringExtra(INTENT_SHARE_URL);
		if(!TextUtils.isEmpty(mSharePicUrl)){
			// The name parameter is stored still encoded, and initData Base64-decodes it. The type
			// parameter controls the image's visibility in initView.
			Map<String, String> mapRequest = StringUtil.URLRequest(mSharePicUrl);
			mShareContentName = mapRequest.get("name");
			mShareContentType = mapRequest.get("type");
			
			mIsNotShowMenuItem = true;
		}
		
		initView();
        initData();

	}
	
	// Share types: 16 = Sina Weibo, 17 = Tencent Weibo, 18 = WeChat
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case EXIT_CURRENT_ACTIVITY_MSG:{
				finish();	
			}break;
			
			case MSG_SHARE_SINA:
			case MSG_SHARE_TENCENT:
			case MSG_SHARE_MIRCO:{
				// The dialog posts the chosen type code as msg.what. Storing it lets a later
				// auth-success message retry the same service.
				shareType = msg.what;
				sendShareMessage(shareType);
			}break;
			
			// WeChat share reported as sent
			case 1111:{
				// Finishes the activity after a short 100 ms delay, so finishing does not block
				// the toast. Finishing runs onDestroy, which cancels the polling timer.
				mHandler.sendEmptyMessageDelayed(EXIT_CURRENT_ACTIVITY_MSG, 100);
				if(shareType == MSG_SHARE_MIRCO){
					Toast.makeText(getApplicationContext(), R.string.shareTencentSuccess, Toast.LENGTH_LONG).show();
				}break;
			}

			// WeChat share not confirmed
			case 2222:{
				if(shareType == MSG_SHARE_MIRCO){
					Toast.makeText(getApplicationContext(), R.string.shareFail, Toast.LENGTH_LONG).show();
				}
			}break;
			
			case WeiboManage.WEIBO_PROCES_AUTH_SUCCESS:{
				Toast.makeText(ShareToActivity.this, "微博授权成功", Toast.LENGTH_LONG).show();
				// Auth was started because the account was not yet authorized. Retrying here posts
				// the pending text without a second button press.
				sendShareMessage(shareType);
			}break;
			
			case WeiboManage.WEIBO_PROCES_AUTH_FAILURE:{
				Toast.makeText(ShareToActivity.this, "微博授权失败", Toast.LENGTH_LONG).show();
			}break;
			
			case WeiboManage.WEIBO_PROCES_UPDATA_SUCCESS:{
				Toast.makeText(ShareToActivity.this, "微博分享成功", Toast.LENGTH_LONG).show();
				
				// Ends direct-share mode, so a later press of the right button opens the picker
				// dialog instead of repeating this post.
				mIsNotShowMenuItem = false;
			}break;
			
			case WeiboManage.WEIBO_PROCES_UPDATA_FAILURE:{
				Toast.makeText(ShareToActivity.this, "微博分享失败", Toast.LENGTH_LONG).show();
			}break;
			} 
		}
		
	};
	
	
	public  void initView(){
		TopContentUtils.setTopLeftButtonOnClickListener(
				this, this,0, 0);
		TopContentUtils.setTopRightButtonOnClickListener(
				this, this, 0, R.string.share);
		
		shareEditText  = (EditText)findViewById(R.id.share_editText);
		shareEditText.setHintTextColor(getResources().getColor(R.color.text_hint_color));
		ToolsUtil.popSoftInput(this);
		wordText  = (TextView)findViewById(R.id.share_textView);
		
		ToolsUtil.initEditTextWatcher(shareEditText, wordText, this);
		
		CheckBox useLocationCheckBox = (CheckBox)findViewById(R.id.useLocation_checkBox);
		useLocationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the Sina branch of sendShareMessage reads this, to decide whether to attach
				// coordinates.
				bChecked = isChecked;
			}});
		
		ImageView iv = (ImageView)findViewById(R.id.expect_imageView);
		if(TextUtils.isEmpty(mSharePicUrl)){
			iv.setVisibility(View.GONE);
		}else {
			FinalBitmap fb=FinalBitmap.create(this);
	    	fb.configLoadingImage(R.drawable.default_small);
	    	iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	fb.display(iv, Constant.serverUrl(mSharePicUrl));
	    	iv.setVisibility(View.VISIBLE);
		}
		
		// A type parameter other than "1" hides the image even when a URL was given. A null type
		// leaves the visibility set just above.
		if(mShareContentType != null && !mShareContentType.equals("1"))	iv.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToolsUtil.hideSoftInput(this, this);
		PopWindowUtiles.stopPro(0);
		
		if(tencentBlog!=null)
			tencentBlog.unBindService();
		if(mTimer != null)
			mTimer.cancel();
		
	}
	
	
	
	
	public void initData(){
		TextView title  = (TextView)findViewById(R.id.topTitleName);
		String shareDefault = "";
		if(!mIsNotShowMenuItem){
			shareDefault = String.format(getString(R.string.shareHit),getString(R.string.app_name),getString(R.string.app_name),getString(R.string.app_name)); 
		}else{
			String contentName = "";
			if(!TextUtils.isEmpty(mShareContentName)){
				// Decodes the Base64 name with the platform default charset. An empty or missing
				// name leaves contentName as "".
				contentName = new String(Base64.decode(mShareContentName));
			}
			shareDefault = String.format(getString(R.string.shareHit2),getString(R.string.app_name),contentName);
		}
		shareEditText.setText(shareDefault);
		// Places the cursor after the prefilled text so the user can append to it.
		shareEditText.setSelection(shareDefault.length());
		title.setText(R.string.shareToFriends);

	}
	
	protected void onPause() {
		super.onPause();
		((MyApp)this.getApplication()).hiddenKeyBoard(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topBackButton:
			this.finish();
			break;
			
		case R.id.topRightButton:
			if(!mIsNotShowMenuItem){
				// Builds the dialog once and reuses it. It receives the three share type codes to
				// post back through mHandler, with -1 in the fourth slot.
				if(popDialog == null) 
					popDialog = new ScaleDialog(this, mHandler, MSG_SHARE_SINA,
							MSG_SHARE_TENCENT,
							MSG_SHARE_MIRCO, -1);
				
				if(!popDialog.isShowing()) popDialog.show();	
			}else {
				// Shares with the type from the intent. If the intent had no type, -1 matches no
				// case, so the press does nothing beyond the empty-text check.
				sendShareMessage(shareType);
			}
			break;
		}

	}

	
	public void sendShareMessage(int shareType){
		editString = shareEditText.getText().toString();
			
				//提示用户输入的内容不能为空
		if(TextUtils.isEmpty(editString)){
			Toast.makeText(this, R.string.alert_send_null, Toast.LENGTH_LONG).show();
				
		}else {
			switch(shareType){
				case MSG_SHARE_SINA:{
					if(mWeiboManage == null) {
						mWeiboManage = new WeiboManage(this, mHandler);
					}
					// When not authorized, this only starts auth. The result arrives later on
					// mHandler as WEIBO_PROCES_AUTH_SUCCESS or WEIBO_PROCES_AUTH_FAILURE, and
					// success calls this method again.
					if(mWeiboManage.mIsAuthSina){
						// Coordinates stay null unless the location checkbox is ticked. In that
						// case the application's last stored latitude and longitude are sent.
						String lat = null, lon = null;
						if(bChecked){
							MyApp app = (MyApp)getApplication();
							lat = app.getmLatitude();
							lon = app.getmLongitude();
						}
						mWeiboManage.WeiboUpdataSina(editString,null,mSharePicUrl,lat,lon);
					}else {
						mWeiboManage.WeiboAuthSina();
					}
				}break;
					
				
				case MSG_SHARE_TENCENT:{
					if(mWeiboManage == null) {
						mWeiboManage = new WeiboManage(this, mHandler);
					}
					if(mWeiboManage.mIsAuthTX){
						// The Tencent post always sends 0 for both coordinates, whatever the
						// checkbox state.
						long lat = 0,lon=0;
						mWeiboManage.WeiboUpdataTX(editString,mSharePicUrl,lat,lon);
					}else {
						mWeiboManage.WeiboAuthTX();
					}
				}break;
				case MSG_SHARE_MIRCO:{
					if(!SplashProcess.wxApi.isWXAppInstalled()){
						Toast.makeText(getApplicationContext(), R.string.noWxAPPAlert, Toast.LENGTH_LONG).show();
					}else {
						SplashProcess.sendWx(editString,editString);
						MyTimerTask mTimerTask = new MyTimerTask();  
						// The task runs on the timer thread, so it reports back through mHandler
						// to show toasts and finish on the main thread. The first check is after
						// 3000 ms, then every 3000 ms. One timer polls at a time, cancelled with the
						// activity.
						if(mTimer != null) mTimer.cancel();
						mTimer = new Timer();
						mTimer.schedule(mTimerTask, 3000,3000);
					}
					
				}break;

			}
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Passes the result to WeiboManage so it can finish a Weibo authorization it started from
		// this activity.
		if (mWeiboManage == null || !mWeiboManage.activityResult(requestCode, resultCode, data)) {
			
		}
	}
	
	
	// Polls the WeChat callback state and reports the share result
	class MyTimerTask extends TimerTask {  
	    @Override  
	    public void run() {  
	        // Acts only once WXEntryActivity has set isSend. isActiveLive true posts 1111
	        // (success), otherwise it posts 2222. Both flags are reset so the next 3000 ms tick
	        // does not report again. After 2222 the timer keeps polling until the activity is
	        // destroyed or another WeChat share replaces it.
	        if(WXEntryActivity.isSend){
	        	if(WXEntryActivity.isActiveLive){
	        		WXEntryActivity.isActiveLive = false;
	        		mHandler.sendEmptyMessage(1111);
	            }else{
	            	mHandler.sendEmptyMessage(2222);
	            }
	        	WXEntryActivity.isSend = false;
	        }  
	            
	    }  
	}  

}
