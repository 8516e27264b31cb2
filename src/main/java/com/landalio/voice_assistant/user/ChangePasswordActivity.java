/*
 * Screen where a logged-in user changes their password. The three fields are checked on the device
 * first. The old and new password are then wrapped in an XML updatepassword request, together with
 * the session id and uid, and sent asynchronously. The server reply reaches onResult, which parses
 * it with ResultHandler and posts message codes to handler, so toasts, popup dismissal and the
 * local user-table update all run on the main thread. A res of "1" counts as success; any other
 * res, an unparsable reply or the NET_UNCONNECTED marker counts as failure.
 */
package com.landalio.voice_assistant.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.handler.ResultHandler;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.database.UserInfoTable;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.utils.AES_DE;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.DataTransferListener;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.utils.XmlParseUtil;
import com.landalio.voice_assistant.views.ResizeLayout;

import org.xml.sax.helpers.DefaultHandler;

/**
 *  description：修改密码页面
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends Activity implements ActivityInterface, View.OnClickListener, DataTransferListener, View.OnTouchListener{
	private EditText orgPassEditText;// 原密码
	private EditText newPassEditText;// 新密码
	private EditText confirmPassEditText;// 确认新密码

	/**
	 * Message codes for handler. onResult always sends a result code and then CLEAR_POPWINDOW, and
	 * the message queue keeps that order.
	 */
	private final static int CHANGEPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG = 0;
	private final static int CHANGEPASSWORDACTIVITY_TRY_AGAIN_MSG = 1;
	private final static int CHANGEPASSWORDACTIVITY_SUBMIT_SUCCESS_MSG = 2;
	private final static int CHANGEPASSWORDACTIVITY_SUBMIT_FAILED_MSG = 3;
	private final static int CHANGEPASSWORDACTIVITY_CANCEL_MSG = 100;
	
	private final static int CHANGEPASSWORDACTIVITY_SCROLL_TO_Y_MSG = 102;
	/**
	 * Scroll target in pixels: the bottom edge of the last field touched. It stays 0 until the
	 * first touch or the first shrinking resize sets it.
	 */
	private int top;

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		setContentView(R.layout.activity_change_password);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.topTitleName))
				.setText(R.string.more_change_password_str);
		// Back-button clicks arrive in onClick under topBackButton.
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
		((Button) findViewById(R.id.changePassword_submit_button))
				.setOnClickListener(this);

		orgPassEditText = (EditText) findViewById(R.id.changePassword_orgPassword_editText);
		newPassEditText = (EditText) findViewById(R.id.changePassword_newPassword_editText);
		confirmPassEditText = (EditText) findViewById(R.id.changePassword_confirmNewPassword_editText);
		// Each field records itself in top when touched, so the resize listener scrolls to the
		// field being edited.
		confirmPassEditText.setOnTouchListener(this);
		newPassEditText.setOnTouchListener(this);
		orgPassEditText.setOnTouchListener(this);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.changePassword_main_scrollView);
		ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.changePassword_main_relativeLayout);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Only a shrinking height, as when the soft keyboard opens, triggers a scroll; a
				// growing height is ignored.
				if (h < oldh) {
					// The scroll is posted through handler rather than done here, so it runs in a
					// later looper turn instead of inside the resize callback.
					Message msg = handler.obtainMessage();
					msg.obj = scrollView;
					msg.what = CHANGEPASSWORDACTIVITY_SCROLL_TO_Y_MSG;
					// If no field has been touched yet, top is 0, so it falls back to the
					// original-password field's bottom; e.g. if that bottom is 180, the view
					// scrolls to y=180 and later resizes reuse 180.
					top = top == 0 ? orgPassEditText.getBottom() : top;
					msg.arg1 = top;
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the finger-up event records the field.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.changePassword_orgPassword_editText:
				top = orgPassEditText.getBottom();
				break;
			case R.id.changePassword_newPassword_editText:
				top = newPassEditText.getBottom();
				break;
			case R.id.changePassword_confirmNewPassword_editText:
				top = confirmPassEditText.getBottom();
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the EditText still takes focus and
		// places the cursor.
		return false;
	}

	/** 
	* @Description: 	校验输入数据，原密码、新密码不能为空，且两次输入相同。
	* @return 是否允许提交
	*/
	private boolean checkInput() {
		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// original empty, new empty, confirmation empty, new and confirmation differ, new equals
		// original. E.g. original "abc", new "abc", confirm "abc" passes the match check but fails
		// the last one.
		boolean allowSubmit = false;
		if (TextUtils.isEmpty(orgPassEditText.getText().toString())) {
			// 原密码为空
			Toast.makeText(this, R.string.changePassword_orgPassword_empty_warning_str, Toast.LENGTH_SHORT).show();
		} else {
			String newPassStr = newPassEditText.getText().toString();
			if (TextUtils.isEmpty(newPassStr)) {
				// 新密码为空
				Toast.makeText(this, R.string.changePassword_newPassword_empty_warning_str, Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(confirmPassEditText.getText())) {
					// 新密码确认为空
					Toast.makeText(this,
							R.string.user_register_confirm_password_empty_warning_str, Toast.LENGTH_SHORT).show();
				} else {
					if (!newPassStr.equals(confirmPassEditText.getText()
							.toString())) {
						// 新密码与确认不一致
						Toast.makeText(this,
								R.string.user_register_diffrent_password_warning_str,
								Toast.LENGTH_SHORT).show();
					} else {
						if (orgPassEditText.getText().toString()
								.equals(newPassStr)) {
							// 原密码与新密码相同
							Toast.makeText(this,
									R.string.user_register_same_password_warning_str,
									Toast.LENGTH_SHORT).show();
						} else {
							allowSubmit = true;
						}
					}
				}
			}
		}
		return allowSubmit;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changePassword_submit_button:
			// A failing check has already shown its toast, so nothing more is done here.
			if (checkInput()) {
				submitData();
			}
			break;
		case R.id.topBackButton:
			finish();
			break;
		}
	}

	/**
	  * @Description: 只要是在进行操作之前，加一层网络检测
	  */
	private void submitData() {
		// With no connection, no request is built and a ScaleDialog is shown instead; the progress
		// popup is started only on the connected path.
		if (MyActivity.hasInternet(this)) {// 判断是否有网络
			// The progress popup is anchored to the main layout and closed later by
			// CLEAR_POPWINDOW or by onPause.
			PopWindowUtiles.startPro(this, R.id.changePassword_main_relativeLayout);         
			MyApp app = (MyApp) getApplicationContext();
			StringBuffer sBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
			sBuffer.append("<updatepassword>\n<sessionid>");
			sBuffer.append(app.getmSessionId(this));
			sBuffer.append("</sessionid>\n<uid>");
			sBuffer.append(LoginActivity.loginData.getUid());
			sBuffer.append("</uid>\n<orgpassword>");
			// htmlEncode escapes markup characters, so a password such as a<b is sent as a&lt;b
			// and cannot break the XML structure.
			sBuffer.append(TextUtils.htmlEncode(orgPassEditText.getText().toString()));
			sBuffer.append("</orgpassword>\n<newpassword>");
			sBuffer.append(TextUtils.htmlEncode(newPassEditText.getText().toString()));
			sBuffer.append("</newpassword>\n</updatepassword>");
			// The server reply is delivered later through onResult.
			DataTransfer.sendDataAsync(sBuffer.toString(), "http://203.0.113.10/travelservice/index.php/data_interface/exchange", this);
		} else {// 显示无网络提示
			ScaleDialog scaleDialogNoNet = new ScaleDialog(this);
			scaleDialogNoNet.show();
		}
	}

	@Override
	public void onResult(String resultContent) {
		// NET_UNCONNECTED marks a transport failure; it is reported the same way as a rejected
		// change.
		if ("NET_UNCONNECTED".equals(resultContent)) {
			handler.sendEmptyMessage(CHANGEPASSWORDACTIVITY_SUBMIT_FAILED_MSG);
			handler.sendEmptyMessage(CHANGEPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG);
		} else {
			// This local variable shadows the handler field, which is why the messages below go
			// through this.handler.
			DefaultHandler handler = new ResultHandler();
			// A null result from parseXml is treated as a failure.
			handler = XmlParseUtil.parseXml(resultContent, handler);
			if (null != handler) {
				if ("1".equals(((ResultHandler) handler).getResultData()
						.getRes())) {
					this.handler.sendEmptyMessage(CHANGEPASSWORDACTIVITY_SUBMIT_SUCCESS_MSG);
				} else {
					this.handler.sendEmptyMessage(CHANGEPASSWORDACTIVITY_SUBMIT_FAILED_MSG);
				}
			} else {
				this.handler.sendEmptyMessage(CHANGEPASSWORDACTIVITY_SUBMIT_FAILED_MSG);
			}
			// The popup is cleared on every parsed outcome, after the result message, so the toast
			// is queued first.
			this.handler.sendEmptyMessage(CHANGEPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGEPASSWORDACTIVITY_TRY_AGAIN_MSG:
				submitData();
				break;
			case CHANGEPASSWORDACTIVITY_SUBMIT_SUCCESS_MSG:
				Toast.makeText(ChangePasswordActivity.this,
						R.string.changePassword_success_str, Toast.LENGTH_SHORT)
						.show();

				// On success, the new password is stored locally with bAuto set and the uid
				// encrypted by AES_DE; updateUserTable writes the row before the screen closes.
				UooDataBaseHelper uooDataBaseHelper = new UooDataBaseHelper(
						ChangePasswordActivity.this);
				UserInfoTable userInfoTable = new UserInfoTable();
				userInfoTable.setbAuto(true);
				userInfoTable.setPassword(newPassEditText.getText().toString());
				userInfoTable.setuId(AES_DE.encrypt("AES_KEY_PLACEHOLDER", LoginActivity.loginData.getUid()));
				uooDataBaseHelper.updateUserTable(userInfoTable, true);

				ChangePasswordActivity.this.finish();
				break;
			case CHANGEPASSWORDACTIVITY_SUBMIT_FAILED_MSG:
				Toast.makeText(ChangePasswordActivity.this,
						R.string.changePassword_failed_str, Toast.LENGTH_SHORT)
						.show();
				break;
			case CHANGEPASSWORDACTIVITY_CLEAR_POPWINDOW_MSG:
				PopWindowUtiles.stopPro(0L);
				break;
			case CHANGEPASSWORDACTIVITY_SCROLL_TO_Y_MSG:
				// msg.obj carries the ScrollView and arg1 carries the y target set by the resize
				// listener.
				ScrollView scrollView = (ScrollView) msg.obj;
				scrollView.smoothScrollTo(0, msg.arg1);
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The popup is closed and the keyboard hidden whenever the screen leaves the foreground,
		// even if a request is still pending.
		PopWindowUtiles.stopPro(0L);
		((MyApp) getApplication()).hiddenKeyBoard(this);
	}
}
