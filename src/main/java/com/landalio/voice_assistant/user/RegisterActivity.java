/*
 * Registers a new account from four form fields, then logs straight in with the same credentials
 * and hands control back to the login screen. Tapping the top-right button validates the input
 * into userInfo, and submitData posts a register XML document asynchronously. onResult parses the
 * reply and routes every outcome through handler messages, so toasts and view changes run in
 * handleMessage. A successful register flips bReg to false and resubmits as a login. A successful
 * login saves the user record and calls completeLogin on loginContext. Touch and resize listeners
 * scroll the tapped field into view when the keyboard shrinks the layout.
 */
package com.landalio.voice_assistant.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.LoginData;
import com.landalio.voice_assistant.data.ResultData;
import com.landalio.voice_assistant.data.handler.LoginHandler;
import com.landalio.voice_assistant.data.handler.ResultHandler;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.database.UserInfoTable;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.main.SplashProcess;
import com.landalio.voice_assistant.utils.AES_DE;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.ResizeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.helpers.DefaultHandler;

public class RegisterActivity extends Activity implements ActivityInterface,
		View.OnClickListener, DataTransferListener, View.OnTouchListener {
	/**
	 * Selects the phase: true sends a register request and parses with ResultHandler, false sends
	 * a login request and parses with LoginHandler.
	 */
	private boolean bReg = true;
	/**
	 * Filled only by checkInputContent; submitData and onResult read it in both phases, so it must
	 * be set before any submit.
	 */
	private UserInfo userInfo;

	private final int REGISTERACTIVITY_CLEAR_POPWINDOW_MSG = 0x00;
	private final int REGISTERACTIVITY_TRY_AGAIN_MSG = 0x01;
	private final int REGISTERACTIVITY_SUCCESS_MSG = 0x02;
	private final int REGISTERACTIVITY_FAILED_MSG = 0x03;
	private final int REGISTERACTIVITY_AUTO_LOGIN_SUCCESS_MSG = 0x04;
	public static LoginActivity loginContext;
	private final int REGISTERACTIVITY_FAILED_USERNAME_UNUSELESS_MSG = 0x05;
	private final int REGISTERACTIVITY_FAILED_RESIGNIN_SUCESS = 0x06;

	private final int REGISTERACTIVITY_CANCEL_MSG = 0x64;
	private final int REGISTERACTIVITY_SCROLL_TO_Y_MSG = 0x65;
	/**
	 * Bottom edge of the last-tapped field's container, recorded in onTouch and used later as the
	 * scroll target after a resize.
	 */
	private int top;
	
	private RelativeLayout userNameRelativeLayout;
	private RelativeLayout emailRelativeLayout;
	private RelativeLayout passRelativeLayout;
	private RelativeLayout confirmPassRelativeLayout;
	/**
	 * Created on the thread that builds the activity, so messages sent from onResult run their UI
	 * work on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTERACTIVITY_CLEAR_POPWINDOW_MSG:
				PopWindowUtiles.stopPro(0L);
				break;
			case REGISTERACTIVITY_TRY_AGAIN_MSG:
				submitData();
				break;
			// The progress window is still showing here, because onResult returns before clearing
			// it on register success; the login that follows reuses it.
			case REGISTERACTIVITY_SUCCESS_MSG:
				Toast.makeText(RegisterActivity.this,
						R.string.register_success_str, Toast.LENGTH_LONG)
						.show();
				// Must be cleared before calling submitData so the same userInfo is sent as a
				// login request rather than a second registration.
				bReg = false;
				submitData();
				break;
			case REGISTERACTIVITY_FAILED_MSG:
				Toast.makeText(RegisterActivity.this,
						R.string.register_failed_str, Toast.LENGTH_LONG).show();
				break;
			// Reached only after the login reply, the user-table update and the popup clear have
			// been queued in that order.
			case REGISTERACTIVITY_AUTO_LOGIN_SUCCESS_MSG:
				finish();
				loginContext.completeLogin(true);
				break;
			case REGISTERACTIVITY_FAILED_USERNAME_UNUSELESS_MSG:
				Toast.makeText(RegisterActivity.this,
						R.string.register_userUnuseless_str, Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted by SplashProcess after a re-signin triggered by result code 103; this retries
			// the login with the current bReg value.
			case REGISTERACTIVITY_FAILED_RESIGNIN_SUCESS:
				submitData();
				break;
			// Sent by the resize listener with the ScrollView in obj and the target y offset in
			// arg1.
			case REGISTERACTIVITY_SCROLL_TO_Y_MSG:
				ScrollView scrollView = (ScrollView)msg.obj;
				scrollView.smoothScrollTo(0, msg.arg1);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyApp) getApplication()).addAppInstance(this);

		// initData looks up views by id, so the layout must already be inflated by initView.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initData() {

		((TextView) findViewById(R.id.topTitleName))
				.setText(R.string.user_register_title_str);
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
		TopContentUtils.setTopRightButtonOnClickListener(this, this,
				R.drawable.top_right_button, R.string.register_title_str);

		// Each field gets this activity as its touch listener so onTouch can record which field
		// was tapped.
		EditText userNameEditText = (EditText) findViewById(R.id.register_userName_editText);
		userNameEditText.setOnTouchListener(this);
		userNameEditText.setHintTextColor(getResources().getColor(
				R.color.text_hint_color));
		EditText emailEditText = (EditText) findViewById(R.id.register_email_editText);
		emailEditText.setOnTouchListener(this);
		emailEditText.setHintTextColor(getResources().getColor(
				R.color.text_hint_color));
		EditText passWordEditText = (EditText) findViewById(R.id.register_password_editText);
		passWordEditText.setOnTouchListener(this);
		passWordEditText.setHintTextColor(getResources().getColor(
				R.color.text_hint_color));
		EditText confirmPassWordEditText = (EditText) findViewById(R.id.register_confirm_password_editText);
		confirmPassWordEditText.setOnTouchListener(this);
		confirmPassWordEditText.setHintTextColor(getResources().getColor(
				R.color.text_hint_color));
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.register_main_scrollView);
		ResizeLayout resizeLayout = (ResizeLayout)findViewById(R.id.register_main_relativeLayout);
		userNameRelativeLayout = (RelativeLayout)findViewById(R.id.register_userName_relativeLayout);
		emailRelativeLayout = (RelativeLayout)findViewById(R.id.register_email_relativeLayout);
		passRelativeLayout = (RelativeLayout)findViewById(R.id.register_password_relativeLayout);
		confirmPassRelativeLayout = (RelativeLayout)findViewById(R.id.register_confirm_password_relativeLayout);
		// A smaller new height is taken as the soft keyboard opening. The scroll goes through the
		// handler rather than happening inside the resize callback.
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// keyboard shown: scroll the touched field into view
				if (h < oldh) {
					Message msg = handler.obtainMessage();
					msg.obj = scrollView;
					msg.what = REGISTERACTIVITY_SCROLL_TO_Y_MSG;
					msg.arg1 = top;
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.topBackButton:
			finish();
			break;

		case R.id.topRightButton:
			// Returns null after showing a toast for the first failed rule, so nothing is
			// submitted on invalid input.
			UserInfo tempUser = checkInputContent();
			if (tempUser != null) {
				// Resets the phase on every tap, since an earlier attempt may have left it false.
				bReg = true;
				submitData();
			}
			break;

		default:
			break;
		}
	}

	private boolean isEmail(String strEmail) {
		String strPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Checks the default-charset bytes one by one. "user_1" passes, while "user-1" fails because
	 * '-' is outside the allowed ranges and is not '_'.
	 */
	private boolean checkUserName(String strUserName) {
		byte[] buf = strUserName.getBytes();
		int bufLen = buf.length;
		for (int i = 0; i < bufLen; i++) {
			int tempValue = buf[i];
			// only 0-9, A-Z, a-z and '_' are allowed
			if ((!((tempValue > 47) && (tempValue < 58)))// 0-9
					&& (!((tempValue > 64) && (tempValue < 91)))
					&& (!((tempValue > 96) && (tempValue < 123))) && tempValue != 95) {

				return false;
			}

		}
		return true;
	}

	/**
	 * Checks run in this order: email, user name, password, then confirmation, and only the first
	 * failure is reported.
	 */
	private UserInfo checkInputContent() {
		String email = ((EditText) findViewById(R.id.register_email_editText)).getText().toString();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(this,
					R.string.user_register_email_empty_warning_str,
					Toast.LENGTH_SHORT).show();
			return null;
		} else if (!isEmail(email)) {
			Toast.makeText(this,
					R.string.register_email_format_error_str,
					Toast.LENGTH_SHORT).show();
			return null;
		}
		String userName = ((EditText) findViewById(R.id.register_userName_editText)).getText().toString();
		// Needs at least 2 characters after trimming, for example " a " trims to "a" and is
		// rejected.
		if ((TextUtils.isEmpty(userName)) || (userName.trim().length() < 2)
				|| !checkUserName(userName)) {
			Toast.makeText(this,
					R.string.user_register_userName_empty_warning_str,
					Toast.LENGTH_SHORT).show();
			return null;
		}
		String password = ((EditText) findViewById(R.id.register_password_editText)).getText().toString();
		// The 6 to 16 bound is measured on the trimmed text, so "  abc  " counts as 3 and fails.
		if ((TextUtils.isEmpty(password)) || password.trim().length() < 6
				|| password.trim().length() > 16) {
			Toast.makeText(this,
					R.string.user_register_password_empty_warning_str,
					Toast.LENGTH_SHORT).show();
			return null;
		}
		String confirmPassword = ((EditText) findViewById(R.id.register_confirm_password_editText)).getText().toString();
		if (TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(
					this,
					R.string.user_register_confirm_password_empty_warning_str,
					Toast.LENGTH_SHORT).show();
			return null;
		}
		// Compared with the untrimmed password, so a trailing space in only one field makes them
		// differ.
		if (!confirmPassword.equals(password)) {
			Toast.makeText(
					this,
					R.string.user_register_diffrent_password_warning_str,
					Toast.LENGTH_SHORT).show();
			return null;
		}
		userInfo = new UserInfo(email, userName, password);
		return userInfo;
	}

	private void submitData() {
		// Without a connection, a ScaleDialog is shown instead and no request is built.
		if (MyActivity.hasInternet(this)) {
			if (bReg) {
				// The progress window is started only in the register phase; the login phase
				// inherits the one already showing.
				PopWindowUtiles.startPro(this, R.id.register_main_relativeLayout);
			}
			MyApp app =(MyApp) getApplicationContext();
			
			StringBuffer sBuffer = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			
			if (bReg) {
				sBuffer.append("<register><sessionid>");
				sBuffer.append(app.getmSessionId(this));
				sBuffer.append("</sessionid>\n<email>");
				sBuffer.append(userInfo.email);
				sBuffer.append("</email>\n<uid>");
				sBuffer.append(userInfo.userName);
				sBuffer.append("</uid>\n<ps>");
				// Only the password is escaped with htmlEncode, so a value like "a<b" is sent as
				// "a&lt;b".
				sBuffer.append(TextUtils.htmlEncode(userInfo.password));
				sBuffer.append("</ps>\n</register>");
			} else {
				sBuffer.append("<login>\n<sessionid>");
				sBuffer.append(app.getmSessionId(this));
				sBuffer.append("</sessionid>\n<uid>");
				sBuffer.append(userInfo.userName);
				sBuffer.append("</uid>\n<ps>");
				sBuffer.append(TextUtils.htmlEncode(userInfo.password));
				sBuffer.append("</ps>\n</login>");
			}
			// The reply arrives later through onResult, because this activity is passed as the
			// listener.
			DataTransfer.sendDataAsync(sBuffer.toString(),
					"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
		} else {
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this);
			scaleDialogNoNet.show();
		}
	}

	@Override
	public void onResult(String result) {
		DefaultHandler defaultHandler = null;
		// A transport failure shows a toast only while registering, but always clears the progress
		// window.
		if ("NET_UNCONNECTED".equals(result)) {
			if (bReg) {
				handler.sendEmptyMessage(REGISTERACTIVITY_FAILED_MSG);
			}
			handler.sendEmptyMessage(REGISTERACTIVITY_CLEAR_POPWINDOW_MSG);
		} else {
			if (bReg) {
				defaultHandler = new ResultHandler();
			} else {
				defaultHandler = new LoginHandler();
			}
			// parseXml returns null when the reply cannot be parsed, which is handled in the else
			// branch below.
			defaultHandler = XmlParseUtil.parseXml(result, defaultHandler);
			if (defaultHandler != null) {
				if (bReg) {
					ResultData resultData = ((ResultHandler) defaultHandler)
							.getResultData();
					// "1" means the registration succeeded. Returning here skips the popup clear
					// at the end so the follow-up login keeps the progress window.
					if ("1".equals(resultData.getRes())) {
						handler.sendEmptyMessage(REGISTERACTIVITY_SUCCESS_MSG);
						return;
					} else if ("101".equals(resultData.getRes())) {
						// Code "101" shows the user-name toast. Any other code shows the generic
						// failure toast.
						handler.sendEmptyMessage(REGISTERACTIVITY_FAILED_USERNAME_UNUSELESS_MSG);
					} else {
						handler.sendEmptyMessage(REGISTERACTIVITY_FAILED_MSG);
					}
				} else {
					LoginData regLoginData = ((LoginHandler) defaultHandler).getLoginData();
					if ("1".equals(regLoginData.getRes())) {
						// Published as a static so LoginActivity can read the logged-in data after
						// completeLogin.
						LoginActivity.loginData = regLoginData;
						UserInfoTable userInfoTable = new UserInfoTable();
						userInfoTable.setbAuto(true);
						userInfoTable.setPassword(userInfo.password);
						// The user id is stored in the form AES_DE.encrypt returns, and bAuto is
						// set to true before updateUserTable saves the record.
						userInfoTable.setuId(AES_DE.encrypt("AES_KEY_PLACEHOLDER", userInfo.userName));
						UooDataBaseHelper uooDataBaseHelper = new UooDataBaseHelper(this);
						uooDataBaseHelper.updateUserTable(userInfoTable, true);
						// Queued before the auto-login message, so the popup is stopped before the
						// activity finishes.
						handler.sendEmptyMessage(REGISTERACTIVITY_CLEAR_POPWINDOW_MSG);

						handler.sendEmptyMessage(REGISTERACTIVITY_AUTO_LOGIN_SUCCESS_MSG);

						return;
					} else if ("103".equals(regLoginData.getRes())) {
						// Code "103" starts a new signin whose completion posts the resign-in
						// message, which resubmits the login.
						SplashProcess sp = new SplashProcess(handler, REGISTERACTIVITY_FAILED_RESIGNIN_SUCESS);
						sp.signin();
					}
				}
			} else {
				if(bReg){
					handler.sendEmptyMessage(REGISTERACTIVITY_FAILED_MSG);
				}
			}
			// Reached on every outcome that did not return early, including login codes other than
			// 1 and 103, which close the popup without a toast.
			handler.sendEmptyMessage(REGISTERACTIVITY_CLEAR_POPWINDOW_MSG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any showing progress window and hides the keyboard whenever the activity leaves
		// the foreground.
		PopWindowUtiles.stopPro(0L);
		((MyApp) getApplication()).hiddenKeyBoard(RegisterActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Holds the validated form values between validation and the asynchronous submit and reply
	 * handling.
	 */
	class UserInfo {
		private String email;
		private String userName;
		private String password;

		public UserInfo(String nEmail, String nName, String pwd) {
			email = nEmail;
			userName = nName;
			password = pwd;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Records the target only on finger lift, when the tap is complete.
		if (event.getAction() == MotionEvent.ACTION_UP){
			switch (v.getId()) {
			case R.id.register_email_editText:
				top = emailRelativeLayout.getBottom();
				break;
			case R.id.register_userName_editText:
				top = userNameRelativeLayout.getBottom();
				break;
			case R.id.register_password_editText:
				top = passRelativeLayout.getBottom();
				break;
			case R.id.register_confirm_password_editText:
				top = confirmPassRelativeLayout.getBottom();
				break;
			default:
				break;
			}
			
		}
		
		// Returning false lets the EditText still receive the touch, so it still takes focus and
		// opens the keyboard.
		return false;
	}
}
