/*
 * Shows a small dialog-style screen while the share SDK reports the result of a share to the
 * micro-letter service, then closes itself. onCreate resets the two static flags, builds the view
 * and passes the launching intent to the shared SplashProcess.wxApi, which calls back onReq or
 * onResp. onReq just finishes. onResp turns the error code into a message shown in the title and
 * in a toast, records the outcome in the flags and finishes.
 */
package com.landalio.voice_assistant.wxapi;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.main.SplashProcess;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	String TAG = WXEntryActivity.class.getName();
	TextView scale_dialog_title;
	
	/**
	 * Static, so the values outlive this activity: isSend marks that a response arrived, and
	 * isActiveLive that it was ERR_OK. onCreate clears both each time the activity starts.
	 */
	public static boolean isActiveLive;
	public static boolean isSend;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		isActiveLive = false;
		isSend = false;
		// Builds the view before handleIntent because onResp writes to scale_dialog_title, which
		// is assigned there.
		initSingleChoice(getString(R.string.shareToMicroLetter));
		SplashProcess.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) 
	{
		finish();
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		isSend = true;
		// result holds a string resource id used by both setText and the toast; any code not
		// listed maps to the unknown message, and only ERR_OK sets isActiveLive.
		int result = 0;
		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				isActiveLive = true;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
		}
		
		scale_dialog_title.setText(result);
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		
		new Thread()
		{
			public void run()
			{
				finish();
			}
		}.start();
	}

	
	private void initSingleChoice(String title)
	{
		setContentView(R.layout.listitem_dialog);
		Window window = this.getWindow(); 
		WindowManager.LayoutParams attributes = window.getAttributes(); 
		attributes.windowAnimations = R.style.animation_style;		// 添加动画 
		attributes.flags = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG; 
		attributes.dimAmount = 0.4f;  //背景黑暗度
		attributes.format = PixelFormat.TRANSPARENT;  	 
		
		scale_dialog_title = (TextView)findViewById(R.id.listItem_dialog_title_textView);
		scale_dialog_title.setText(title);
		Button confirm = (Button)findViewById(R.id.listItem_dialog_camera_button);
		Button cancel = (Button)findViewById(R.id.listItem_dialog_album_button);
		// The two buttons of the reused layout are hidden, so no choice is offered; the title
		// carries the status text that onResp sets.
		confirm.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		findViewById(R.id.listItem_dialog_main_relativeLayout).setVisibility(View.GONE);
	
	}

}
