/*
 * Runs the splash-screen startup. When constructed with a view, it records the screen size and
 * checks for a saved session id. With a session id it waits three seconds and fades out the
 * background view; without one it signs in by posting an XML device description to the server. The
 * reply arrives in onResult, which stores the new session and posts a message to mCurrentHandler.
 * The handler then advances the hosting activity and registers with the WeChat API, or shows a
 * failure dialog.
 */
package com.landalio.voice_assistant.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.SigninData;
import com.landalio.voice_assistant.data.handler.SigninHandler;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.user.LoginActivity;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.XmlParseUtil;

import java.util.Date;

import org.xml.sax.helpers.DefaultHandler;

public class SplashProcess implements DataTransferListener
{
	private final int SIGNIN_SUCCESS_MSG = 1;
	
	private final int SIGNIN_FAILED_MSG = 1099;

	private static final int UOOJIACTIVITY_GET_MYLOCATION_SUCCESS_MSG = 5;
	private final int SIGNIN_JUMP_MSG = 3;
	
	private final int SIGNIN_BUTTON_OK = 4;

	private final int SIGNIN_BUTTON_CANCEL = 5;
	
	private final int UOOJIACTIVITY_GETMYADDRESS_SUCCESS_MSG = 8;
	
	/**
	 * Set only by regToWx, and sendWx reads it, so sendWx needs nextStep to have run first.
	 */
	public static IWXAPI wxApi;
	
	/**
	 * Static, so an instance made with the Handler constructor still uses the activity from the
	 * last View-constructor call, both for OutLogin and for the session store.
	 */
	private static Activity mLandalioAndroid;
	
	/**
	 * Bound to the main looper, so messages posted from the sleeping worker thread are handled on
	 * the thread where views may be touched.
	 */
	private Handler mCurrentHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case SIGNIN_SUCCESS_MSG:
					nextStep();
					break;
				
				case SIGNIN_FAILED_MSG:
					// The dialog reports button presses back to this handler as SIGNIN_BUTTON_OK
					// or SIGNIN_BUTTON_CANCEL; cancel has no case of its own and falls to default,
					// so it does nothing.
					ScaleDialog signinFailedDialog = new ScaleDialog(
						mLandalioAndroid,
						mCurrentHandler,
						SIGNIN_BUTTON_OK,
						SIGNIN_BUTTON_CANCEL,
						-1,
						mLandalioAndroid.getString(R.string.warning_title),
						mLandalioAndroid.getString(R.string.signin_failure_msg),
						R.string.confirm_name,
						R.string.cancel_name,
						0);
					signinFailedDialog.show();
					break;
				
				case SIGNIN_JUMP_MSG:
					// With no background view the fade is skipped, but nextStep still runs.
					if (bgView != null){
					Animation alphaAnimation = AnimationUtils.loadAnimation(
						mLandalioAndroid,
						R.anim.alpha_action);
					alphaAnimation.setInterpolator(new LinearInterpolator());
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setDuration(2000);
					bgView.startAnimation(alphaAnimation);
					// setFillAfter keeps the view transparent when the fade ends, and this
					// listener then removes it from layout so it stops covering the screen.
					alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							bgView.clearAnimation();
							bgView.setVisibility(View.GONE);
						}
					});
					}
					nextStep();
					break;
				
				case SIGNIN_BUTTON_OK:
					mLandalioAndroid.finish();
					((MyApp)mLandalioAndroid.getApplication()).onTerminate();// exit the app
					break;
				
				default:
					break;
			}
		}
	};
	
	private View bgView;
	
	private static String mImei;
	
	private static String mImsi;
	
	/**
	 * What-code of the message that onResult posts on success. The View constructor sets it to
	 * SIGNIN_SUCCESS_MSG so this class's own handler calls nextStep, while the Handler constructor
	 * lets a caller choose its own code.
	 */
	private static int mCurrentSigninSuccess = -1;
	
	private static TelephonyManager mTelephonyManager;
	
	private static int widthPixels = 0;
	
	private static int heightPixels = 0;
	
	public SplashProcess(View view, Activity landalioActivity)
	{
		System.out.println("----------------------splash----------------------------");
		bgView=view;
		mLandalioAndroid = landalioActivity;
		
		mTelephonyManager = (TelephonyManager)mLandalioAndroid.getSystemService(Context.TELEPHONY_SERVICE);// 取得相关系统服务
		DisplayMetrics dm = new DisplayMetrics();
		landalioActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		
		mCurrentSigninSuccess = SIGNIN_SUCCESS_MSG;
		MyApp app = (MyApp) mLandalioAndroid.getApplicationContext();
		String sessionId = app.getmSessionId(mLandalioAndroid);
		// A session id of at least two characters counts as already signed in. For example, a
		// stored id "ab" skips the network and jumps after three seconds, while an empty or
		// one-character id triggers signin.
		if (!TextUtils.isEmpty(sessionId) && sessionId.length() >= 2)
		{
			new Thread()
			{
				public void run()
				{
					try
					{ // 3秒后进行跳转
						sleep(3000);
						mCurrentHandler.sendEmptyMessage(SIGNIN_JUMP_MSG);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
			System.out.println("***************nextStep*************");
		}
		else
		{
			signin();
			System.out.println("****************signin**************");
		}
	}
	
	/**
	 * Lets another screen sign in again. On success that handler gets successType with the
	 * SigninData as obj; on failure it gets SIGNIN_FAILED_MSG. This constructor does not read the
	 * screen size or the telephony service, so those keep values from an earlier View construction
	 * or stay at zero and null.
	 */
	public SplashProcess(Handler handler, int successType)
	{
		mCurrentHandler = handler;
		mCurrentSigninSuccess = successType;
	}
	
	public void initSystemInfo()
	{
		if (mTelephonyManager != null)
		{
			mImei = mTelephonyManager.getDeviceId();// 取出IMEI/MEID/ESN
			mImsi = mTelephonyManager.getSubscriberId();// 移动用户识别号
		}
		// An id that is unavailable or shorter than five characters is replaced by the current
		// time in milliseconds, so the sign-in XML always carries a non-empty value.
		if (mImei == null || mImei.length() < 5)
		{
			mImei = String.valueOf(new Date().getTime());
		}
		
		if (mImsi == null || mImsi.length() < 5)
		{
			mImsi = String.valueOf(new Date().getTime());
		}
	}
	
	public void signin()
	{
		initSystemInfo();
		// Screen size goes into subpf as width x height; for example, a 1080 by 1920 display gives
		// 1080x1920.
		String signinXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<signin>\n\t<ci></ci>\n\t<pf>android</pf>\n\t<subpf>" + widthPixels + "x" + heightPixels + "</subpf>" + "\n\t<ver>1.0.0</ver>\n\t<imei>" + mImei + "</imei>\n\t<imsi>"
			+ mImsi + "</imsi>\n  <appid>10</appid>\n</signin>";
		// The reply comes back through onResult, because this object is passed as the listener.
		DataTransfer.sendDataAsync(signinXml, "http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
	}
	
	@Override
	public void onResult(String result)
	{
		DefaultHandler handler = new SigninHandler();
		handler = XmlParseUtil.parseXml(result, handler);
		// A null handler from parsing, or a res value other than "1", falls through to the failure
		// message below.
		if (handler != null)
		{
			SigninData resultData = ((SigninHandler)handler).getSigninData();
			if ("1".equals(resultData.getRes()))
			{
				// Deletes all stored USER rows and the cached login before the new session is
				// saved.
				OutLogin();
				// signin sucess
				
				// save sessionid and config cookie
				String sessionId = resultData.getSessionid();
				MyApp app = (MyApp) mLandalioAndroid.getApplicationContext();
				app.setmSessionId(sessionId);
				// Only a non-empty id is written to the config, while the in-memory value is set
				// even when the id is null or empty.
				if (sessionId != null && sessionId.length() > 0)
				{
					app.getmLandalioConfig(mLandalioAndroid).setValue("uoojisessionid", sessionId);
				}
				
				if (mCurrentHandler != null)
				{
					Message msg = mCurrentHandler.obtainMessage();
					msg.obj = resultData;
					msg.what = mCurrentSigninSuccess;
					mCurrentHandler.sendMessage(msg);
				}
				return;
			}
		}
		
		// signin failed
		if (mCurrentHandler != null)
		{
			mCurrentHandler.sendEmptyMessage(SIGNIN_FAILED_MSG);
		}
		
	}
	
	private void nextStep()
	{
		// The activity's own nextStep runs only when it is a RegMainActivity, but WeChat
		// registration happens in every case.
		if (mLandalioAndroid instanceof RegMainActivity)
		{
			((RegMainActivity)mLandalioAndroid).nextStep();
		}
		regToWx();
	}
	
	private static void OutLogin(){
		if (mLandalioAndroid != null){
			UooDataBaseHelper uooHelper = new UooDataBaseHelper(mLandalioAndroid);
			uooHelper.delAll("USER");
			LoginActivity.loginData = null;
		}
	}
	
	private void regToWx() {  
		wxApi = WXAPIFactory.createWXAPI(mLandalioAndroid, "YOUR_WX_APP_ID", true);  
		wxApi.registerApp("YOUR_WX_APP_ID");  
	}  
	
	public static void sendWx(String url, String content){
		// 初始化一个WXTextObject对象  
		WXTextObject textObj = new WXTextObject();  
		textObj.text = url;  

		// 用WXTextObject对象初始化一个WXMediaMessage对象  
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = textObj;  
		msg.description = content;  

		// 构造一个Req  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求  
		req.message = msg;  
		// 调用api接口发送数据到微信  
		if(wxApi.getWXAppSupportAPI() >= 553779201){
			req.scene = 1;//表示发送到朋友圈  
		}
		wxApi.sendReq(req);
	}
}
