/*
 * Password-recovery screen: the user enters an email, which is checked for emptiness and format
 * before an XML findpassword request with the session id is sent asynchronously. The reply comes
 * back through onResult, is parsed with ResultHandler and becomes a message code posted to
 * handler. The handler shows the result toast on the main thread, closes the screen on success and
 * always dismisses the progress popup afterwards. A res of "1" is success; NET_UNCONNECTED, an
 * unparsable reply or any other res is failure.
 */
package com.landalio.voice_assistant.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.handler.ResultHandler;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.helpers.DefaultHandler;

/**
 *  description：找回密码页面
 */
@SuppressLint("HandlerLeak")
public class ForgetPasswordActivity extends Activity implements ActivityInterface, View.OnClickListener, DataTransferListener{
	/**
	 * Message codes for handler. CLEAR_POPWINDOW is always sent after the result code.
	 */
	private final static int FORGETPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG = 0;
	private final static int FORGETPASSWORDACTIVITY_SUBMIT_SUCCESS_MSG = 2;
	private final static int FORGETPASSWORDACTIVITY_SUBMIT_FAILED_MSG = 3;
	private final static int FORGETPASSWORDACTIVITY_CANCEL_MSG = 100;
	
	private EditText emailEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplication()).addAppInstance(this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.topTitleName)).setText(R.string.forgetPassword_title_str);
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
		// Submission is triggered by the top-right bar button rather than a form button, so
		// onClick routes topRightButton to validation.
		TopContentUtils.setTopRightButtonOnClickListener(this, this, R.drawable.top_right_button, R.string.submit_str);
		
		emailEditText = (EditText) findViewById(R.id.forgetPass_email_editText);
	}
	
	/** 
	* @Description: 	校验输入数据，邮箱不能为空，且格式正确。
	* @return 是否允许提交
	*/
	private boolean checkInput() {
		// Empty input and a bad format get separate toasts; only a format match allows submission.
		boolean allowSubmit = false;
		if (TextUtils.isEmpty(emailEditText.getText())) {
			Toast.makeText(this, R.string.user_register_email_empty_warning_str, Toast.LENGTH_SHORT).show();
		} else {
			if (isEmail(emailEditText.getText().toString())) {
				allowSubmit = true;
			}else {
				Toast.makeText(this, R.string.register_email_format_error_str, Toast.LENGTH_SHORT).show();
			}
		}
		return allowSubmit;
	}
	
	// 判断电子邮件格式是否正确
	private boolean isEmail(String strEmail) {
		String strPattern = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
		// matches() requires the whole string to match, so the ^ and $ anchors add nothing beyond
		// that.
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackButton:
			finish();
			break;
		case R.id.topRightButton:
			if (checkInput()) {
				submitData();
			}
			break;
		}
	}

	/**
	  * @Description: 只要是在进行操作之前，加一层网络检测
	  */
	private void submitData() {
		// With no connection, a ScaleDialog is shown and both the popup and the request are
		// skipped.
		if (MyActivity.hasInternet(ForgetPasswordActivity.this)) {// 判断是否有网络
			PopWindowUtiles.startPro(this, R.id.forgetPassword_main_relativeLayout);
			MyApp app = (MyApp) getApplicationContext();
			StringBuffer sBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<findpassword>\n<sessionid>");
			sBuffer.append(app.getmSessionId(this));
			sBuffer.append("</sessionid>\n<email>");
			// The email is appended as entered; the format check has already limited it to word
			// characters, dots, hyphens and a single @.
			sBuffer.append(emailEditText.getText());
			sBuffer.append("</email>\n</findpassword>");
			DataTransfer.sendDataAsync(sBuffer.toString(), "http://203.0.113.10/travelservice/index.php/", this);
			
		}else {// 显示无网络提示
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this);
			scaleDialogNoNet.show();
		}
		
	}

	@Override
	public void onResult(String resultContent) {
		// The transport-failure marker is reported as a failed recovery, followed by popup
		// dismissal.
		if ("NET_UNCONNECTED".equals(resultContent)) {
			handler.sendEmptyMessage(FORGETPASSWORDACTIVITY_SUBMIT_FAILED_MSG);
			handler.sendEmptyMessage(FORGETPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG);
		}else {
			// This local variable shadows the handler field, so messages go through this.handler.
			DefaultHandler handler = new ResultHandler();
			handler = XmlParseUtil.parseXml(resultContent, handler);
			if (null != handler) {
				if ("1".equals(((ResultHandler) handler).getResultData().getRes())) {
					this.handler.sendEmptyMessage(FORGETPASSWORDACTIVITY_SUBMIT_SUCCESS_MSG);
				}else {
					this.handler.sendEmptyMessage(FORGETPASSWORDACTIVITY_SUBMIT_FAILED_MSG);
				}
			}else {
				this.handler.sendEmptyMessage(FORGETPASSWORDACTIVITY_SUBMIT_FAILED_MSG);
			}
			this.handler.sendEmptyMessage(FORGETPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FORGETPASSWORDACTIVITY_SUBMIT_SUCCESS_MSG:
				Toast.makeText(ForgetPasswordActivity.this,
						R.string.forgetPassword_find_success_str,
						Toast.LENGTH_SHORT).show();
				// The screen closes only on success; after a failure the user can correct the
				// email and submit again.
				ForgetPasswordActivity.this.finish();
				break;
			case FORGETPASSWORDACTIVITY_SUBMIT_FAILED_MSG:
				Toast.makeText(ForgetPasswordActivity.this,
						R.string.forgetPassword_find_failed_str,
						Toast.LENGTH_SHORT).show();
				break;
			case FORGETPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG:
				PopWindowUtiles.stopPro(0L);
				break;
			}
		}	
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// The popup is dismissed and the keyboard hidden whenever the screen is paused, even with
		// a request outstanding.
		PopWindowUtiles.stopPro(0L);
		((MyApp) getApplication()).hiddenKeyBoard(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
