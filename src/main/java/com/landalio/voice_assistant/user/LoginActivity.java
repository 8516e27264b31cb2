/*
 * Login screen. A click on the login button reads the fields and, if neither is empty,
 * submitData() posts an XML login request. onResult() parses the reply and reports through handler
 * messages, so all UI work runs on the main thread. Res "1" stores the login in the static
 * loginData and saves an auto-login row. Res "103" signs in again through SplashProcess and
 * resubmits, and anything else shows a failure. The progress popup from submitData is closed by
 * the clear, network-failure and sign-in-failure messages and in onPause.
 */
package com.landalio.voice_assistant.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.LoginData;
import com.landalio.voice_assistant.data.handler.LoginHandler;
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

import org.xml.sax.helpers.DefaultHandler;

/**
 * 登录: user name and password; a successful login is kept in loginData and the USER row
 * (auto-login) and the caller gets RESULT_OK.
 */
public class LoginActivity extends Activity implements ActivityInterface,
		View.OnClickListener, DataTransferListener {
	/**
	 * Public and static so other screens can read it. This class assigns it only when the reply's
	 * res is "1".
	 */
	public static LoginData loginData;

	/**
	 * Message codes for handler, sent from onResult or by SplashProcess and handled on the main
	 * thread.
	 */
	private final int LOGINACTIVITY_CLEAR_POPWINDOW_MSG = 0x00;
	private final int LOGINACTIVITY_SUCCESS_MSG = 0x01;
	private final int LOGINACTIVITY_FAILED_MSG = 0x02;
	private final int LOGINACTIVITY_RESIGNIN_SUCESS = 0x03;
	private final int LOGINACTIVITY_NET_FAILED_MSG = 0x04;
	/** SplashProcess reports a failed sign-in with this code */
	private final int LOGINACTIVITY_RESIGNIN_FAILED = 1099;

	private String userName;
	private String password;

	/**
	 * Runs every message on the thread that created the activity, so onResult and SplashProcess
	 * report here instead of touching views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGINACTIVITY_CLEAR_POPWINDOW_MSG:
				PopWindowUtiles.stopPro(0L);
				break;
			case LOGINACTIVITY_SUCCESS_MSG:
				Toast.makeText(LoginActivity.this, R.string.login_success_str,
						Toast.LENGTH_SHORT).show();
				// completeLogin(true) sets RESULT_OK and finishes, which tells the caller the
				// login worked.
				completeLogin(true);
				break;
			case LOGINACTIVITY_FAILED_MSG:
				Toast.makeText(LoginActivity.this, R.string.login_failed_str,
						Toast.LENGTH_LONG).show();
				break;
			case LOGINACTIVITY_RESIGNIN_SUCESS:
				// Resubmits the user name and password still held in the fields, now under the new
				// session.
				submitData();
				break;
			case LOGINACTIVITY_NET_FAILED_MSG:
			// Network failure and a failed new sign-in both close the popup and show the same
			// message.
			case LOGINACTIVITY_RESIGNIN_FAILED:
				PopWindowUtiles.stopPro(0L);
				Toast.makeText(LoginActivity.this,
						R.string.access_data_failed_str, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplication()).addAppInstance(this);
		// Lets RegisterActivity reach this screen, for example to call completeLogin after its
		// automatic login.
		RegisterActivity.loginContext = this;
		initView();
		initData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.login);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.topTitleName))
				.setText(R.string.user_login_title_str);
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_register_textView).setOnClickListener(this);
		findViewById(R.id.login_forgetPassword_textView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackButton:
			finish();
			break;
		case R.id.login_button:
			// The user name is trimmed but the password is taken exactly as typed, so its spaces
			// count.
			userName = ((EditText) findViewById(R.id.login_userName_editText))
					.getText().toString().trim();
			password = ((EditText) findViewById(R.id.login_password_editText))
					.getText().toString();
			// A user name of only spaces is empty after the trim and stops here.
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.login_empty_warning_str,
						Toast.LENGTH_SHORT).show();
			} else {
				submitData();
			}
			break;
		case R.id.login_register_textView:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_forgetPassword_textView:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the login screen; bSuccess returns RESULT_OK to the caller (also after register's
	 * automatic login).
	 */
	public void completeLogin(boolean bSuccess) {
		if (bSuccess) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void submitData() {
		// Without a connection only the no-network dialog is shown, and no request is sent.
		if (MyActivity.hasInternet(this)) {
			PopWindowUtiles.startPro(this, R.id.login_main_relativeLayout);
			MyApp app = (MyApp) getApplicationContext();

			StringBuffer sBuffer = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<login>\n<sessionid>");
			// The session id comes from MyApp. When the reply says res 103, onResult signs in
			// again and this method runs once more.
			sBuffer.append(app.getmSessionId(this));
			sBuffer.append("</sessionid>\n<uid>");
			sBuffer.append(userName);
			sBuffer.append("</uid>\n<ps>");
			// htmlEncode escapes characters such as &, < and > so a password containing them keeps
			// the XML well formed.
			sBuffer.append(TextUtils.htmlEncode(password));
			sBuffer.append("</ps>\n</login>");
			// DataTransfer reports the reply back through this activity's onResult.
			DataTransfer.sendDataAsync(sBuffer.toString(),
					"http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
		} else {
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this);
			scaleDialogNoNet.show();
		}
	}

	@Override
	public void onResult(String result) {
		// The no-connection marker is handled apart from server replies and ends in the
		// network-failure message.
		if ("NET_UNCONNECTED".equals(result)) {
			handler.sendEmptyMessage(LOGINACTIVITY_NET_FAILED_MSG);
			return;
		}
		DefaultHandler defaultHandler = XmlParseUtil.parseXml(result,
				new LoginHandler());
		// A null handler means the reply could not be parsed, which falls through to the failure
		// messages below.
		if (defaultHandler != null) {
			LoginData data = ((LoginHandler) defaultHandler).getLoginData();
			if ("1".equals(data.getRes())) {
				// An empty uid in the reply falls back to the typed user name, so the saved row
				// always has one.
				if (TextUtils.isEmpty(data.getUid())) {
					data.setUid(userName);
				}
				loginData = data;
				UserInfoTable userInfoTable = new UserInfoTable();
				userInfoTable.setbAuto(true);
				userInfoTable.setPassword(password);
				// The saved row has auto-login on, the password, and the uid encrypted through
				// AES_DE.
				userInfoTable.setuId(AES_DE.encrypt("AES_KEY_PLACEHOLDER", data.getUid()));
				new UooDataBaseHelper(this).updateUserTable(userInfoTable, true);
				// Clear is queued before success, so the popup closes before the toast and finish.
				handler.sendEmptyMessage(LOGINACTIVITY_CLEAR_POPWINDOW_MSG);
				handler.sendEmptyMessage(LOGINACTIVITY_SUCCESS_MSG);
				return;
			} else if ("103".equals(data.getRes())) {
				// session lost: sign in again, then LOGINACTIVITY_RESIGNIN_SUCESS retries
				new SplashProcess(handler, LOGINACTIVITY_RESIGNIN_SUCESS).signin();
				// No clear message is sent here. The popup stays open until the resubmitted login
				// or the failed sign-in reports back.
				return;
			}
		}
		// Reached for an unparsable reply or any res other than "1" and "103".
		handler.sendEmptyMessage(LOGINACTIVITY_CLEAR_POPWINDOW_MSG);
		handler.sendEmptyMessage(LOGINACTIVITY_FAILED_MSG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen closes the popup and the keyboard even while a request is pending; a
		// later reply still posts its messages.
		PopWindowUtiles.stopPro(0L);
		((MyApp) getApplication()).hiddenKeyBoard(this);
	}
}
