/*
 * Builds one themed modal dialog whose layout and button wiring depend on which constructor is
 * used. The layouts are a plain message, a no-network notice, one to three buttons, a bottom list
 * sheet, and a bottom share sheet. Each constructor stores the caller's Handler and message codes
 * in fields, then calls one init method that sets the content view, window look and click
 * listeners. Every wired button lands in onClick. onClick maps the clicked view id to a stored
 * code, posts that code with the optional object to the Handler, and dismisses the dialog. The
 * caller reacts to the choice by handling the Message, not through a return value.
 */
package com.landalio.voice_assistant.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.landalio.voice_assistant.R;

public class ScaleDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Marks a button as absent in the button-count constructors; a code equal to -1 is not counted
	 * toward the number of buttons.
	 */
	public static final int CANCEL_MSG = (-1);
	private Button confirm;
	private Button cancelButton;
	private Button thirdButton;
	private Button fourthButton;
	private Button emailButton;
	/**
	 * Receives every click message; the content and no-network constructors never set it, and
	 * their layouts wire no buttons to onClick here.
	 */
	private Handler handler_confirm;
	/**
	 * Codes posted as Message.what; which button sends which code depends on the layout, so see
	 * onClick; a code that is never assigned stays 0.
	 */
	private int msgOne;
	private int msgTwo;
	private int msgThree;
	private int msgEmail;
	private int msgCancel;
	/**
	 * Sent as Message.obj with every click message; it is null unless the constructor that takes
	 * an object is used.
	 */
	private Object object;
	private EditText passwordEditText;
	/**
	 * Set only by initOne, initTwo and initThree, so the getter returns null for the other
	 * layouts; callers can use it to change the message after construction.
	 */
	private TextView scale_dialog_message;
	
	public TextView getScale_dialog_message() {
		return scale_dialog_message;
	}

	public EditText getPasswordEditText() {
		return passwordEditText;
	}
	public Object getObject() {
		return object;
	}
//提示
	public ScaleDialog(Context context, String content) {
		super(context, R.style.actionSheetdialog);
		// Plain text dialog with no buttons and no handler; it can only be closed by a touch
		// outside or by the back key.
		initDialogContent(content);
	}
	//无网络
	public ScaleDialog(Context context) {
		super(context, R.style.actionSheetdialog);
		// Shows the fixed no-network layout; nothing is wired to onClick.
		initNoNet();
	}
	/**
	 * 用于返回消息的缺省对话框
	 * @param context
	 * @param handler_confirm 执行消息的句柄
	 * @param firstMsg 消息一枚举，表示此按钮选中时的对应操作 为-1时代表没有此按钮
	 * @param seconedMsg 消息二枚举，表示此按钮选中时的对应操作 为-1时代表没有此按钮
	 * @param thirdMsg 消息三枚举，表示此按钮选中时的对应操作 为-1时代表没有此按钮
	 * @param title 对话框的标题
	 * @param message 对话框的内容
	 * @param firstButtonContent 按钮一的内容
	 * @param seconedButtonContent 按钮二的内容
	 * @param thirdButtonContent 按钮三的内容
	 */
	public ScaleDialog(Context context, Handler handler_confirm,int firstMsg,int seconedMsg,int thirdMsg,String title,String message,int firstButtonContent,int seconedButtonContent,int thirdButtonContent) {
		super(context, R.style.actionSheetdialog);
		this.handler_confirm = handler_confirm;
		this.msgOne = firstMsg;
		this.msgTwo = seconedMsg;
		this.msgThree = thirdMsg;
		// Counts the codes that are not CANCEL_MSG; only the count picks the layout, not which
		// positions are set.
		int buttonSum = 0;
		if(firstMsg!=CANCEL_MSG){
			buttonSum++;
		}
		if(seconedMsg!=CANCEL_MSG){
			buttonSum++;
		}
		if(thirdMsg!=CANCEL_MSG){
			buttonSum++;
		}
		// Example: codes 5, 6 and -1 give a count of 2, so initTwo runs with the first two labels,
		// and its buttons post 5 and 6. If all three codes are -1, no case matches and no content
		// view is set.
		switch (buttonSum) {
		case 1:
			initOne(title, message, firstButtonContent);
			break;
		case 2:
			initTwo(title, message,firstButtonContent,seconedButtonContent);
			break;
		case 3:
			initThree(title, message, firstButtonContent, seconedButtonContent, thirdButtonContent);
			break;
		default:
			break;
		}
	}

	/**
	 * 用于返回带对象信息的缺省对话框
	 * @param context
	 * @param handler_confirm 执行消息的句柄
	 * @param firstMsg 消息一枚举，表示此按钮选中时的对应操作 为-1时代表没有此按钮
	 * @param seconedMsg 消息二枚举，表示此按钮选中时的对应操作 为-1时代表没有此按钮
	 * @param thirdMsg 消息三枚举，表示此按钮选中时的对应操作 为-1时代表没有此按钮
	 * @param title 对话框的标题
	 * @param message 对话框的内容
	 * @param object 返回的带入的对象
	 * @param firstButtonContent 按钮一的内容
	 * @param seconedButtonContent 按钮二的内容
	 * @param thirdButtonContent 按钮三的内容
	 */
	public ScaleDialog(Context context, Handler handler_confirm,int firstMsg,int seconedMsg,int thirdMsg,String title,String message,Object object,int firstButtonContent,int seconedButtonContent,int thirdButtonContent) {
		// Delegates so the layout is built first; object is only read when a click happens, so
		// setting it afterwards still reaches every message.
		this(context, handler_confirm, firstMsg, seconedMsg, thirdMsg, title, message, firstButtonContent, seconedButtonContent, thirdButtonContent);
		this.object=object;
	}
	
	private void initOne(String title,String message ,int firstButtonTitle){
		this.setContentView(R.layout.scale_dialog_one);
		// A touch outside closes the dialog without going through onClick, so the handler gets no
		// message for that close.
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		// These window settings give the centered scale animation, a 40% dim behind the dialog and
		// a translucent pixel format; the same block is repeated in each init method.
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.scale_dialog_style;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;
		TextView scale_dialog_title = (TextView)this.findViewById(R.id.scale_dialog_one_title_textView);
		// Kept in a field, not as a local, so getScale_dialog_message can return it later.
		scale_dialog_message = (TextView)this.findViewById(R.id.scale_dialog_one_message_textView);
		confirm = (Button)this.findViewById(R.id.scale_dialog_one_confirm_button);
		confirm.setText(firstButtonTitle);
		scale_dialog_title.setText(title);
		scale_dialog_message.setText(message);
		confirm.setOnClickListener(this);
	}
	
	/**
	 * The confirm button shows the first label and posts msgOne; the cancel button shows the
	 * second label and posts msgTwo.
	 */
	private void initTwo(String title,String message ,int firstButtonTitle,int seconedButtonTitle){
		this.setContentView(R.layout.scale_dialog_two);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.scale_dialog_style;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;
		TextView scale_dialog_title = (TextView)this.findViewById(R.id.scale_dialog_two_title_textView);
		scale_dialog_message = (TextView)this.findViewById(R.id.scale_dialog_two_message_textView);
		confirm = (Button)this.findViewById(R.id.scale_dialog_two_confirm_button);
		cancelButton = (Button)this.findViewById(R.id.scale_dialog_two_cancel_button);
		scale_dialog_title.setText(title);
		confirm.setText(firstButtonTitle);
		cancelButton.setText(seconedButtonTitle);
		scale_dialog_message.setText(message);
		cancelButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}
	
	/**
	 * Same wiring as initTwo plus the third button, which shows the third label and posts
	 * msgThree.
	 */
	private void initThree(String title,String message ,int firstButtonTitle,int seconedButtonTitle,int thirdButtonTitle){
		this.setContentView(R.layout.scale_dialog_three);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.scale_dialog_style;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;
		TextView scale_dialog_title = (TextView)this.findViewById(R.id.scale_dialog_three_title_textView);
		scale_dialog_message = (TextView)this.findViewById(R.id.scale_dialog_three_message_textView);
		confirm = (Button)this.findViewById(R.id.scale_dialog_three_confirm_button);
		cancelButton = (Button)this.findViewById(R.id.scale_dialog_three_cancel_button);
		thirdButton = (Button)findViewById(R.id.scale_dialog_three_nil_button);
		scale_dialog_title.setText(title);
		scale_dialog_message.setText(message);
		confirm.setText(firstButtonTitle);
		cancelButton.setText(seconedButtonTitle);
		thirdButton.setText(thirdButtonTitle);
		confirm.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
	}
	//无网络提示框
	private void initNoNet(){
		setContentView(R.layout.scale_dialog_no_net);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.scale_dialog_style;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;
	}
	
	//消息提示框
	private void initDialogContent(String content){
		this.setContentView(R.layout.scale_dialog_content_show);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.scale_dialog_style;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;
		// The content layout uses its own text view id; scale_dialog_message stays null for this
		// dialog.
		TextView contentTextView = (TextView)findViewById(R.id.listItem_dialog_content_textView);
		contentTextView.setText(content);
	}
	/**
	 * An empty override: titles come only from the layout text views, so any setTitle call is
	 * ignored.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}
	
	@Override
	public void show() {
		super.show();
	}
	@Override
	public void onClick(View v) {
		// Each case posts with obtainMessage(what, obj).sendToTarget(), which queues the message
		// on the handler's looper, and then dismisses. The handler therefore runs after the dialog
		// has closed, not inside this call.
		switch (v.getId()) {
		case R.id.scale_dialog_one_confirm_button://对话框只有一个按钮，并监听成功
			handler_confirm.obtainMessage(msgOne,object).sendToTarget();
			this.dismiss();
			break;
		// The cancel buttons of the two-button and three-button layouts share one case; both post
		// msgTwo.
		case R.id.scale_dialog_two_cancel_button://对话框有“取消”和“确定”两个按钮，并监听“取消”操作
		case R.id.scale_dialog_three_cancel_button://比较特殊，是监听第二个按钮事件
			handler_confirm.obtainMessage(msgTwo,object).sendToTarget();
			this.dismiss();
			break;
		case R.id.scale_dialog_two_confirm_button://比较特殊，是监听第一个按钮事件
		case R.id.scale_dialog_three_confirm_button://对话框有三个按钮，并监听“确定”操作
			handler_confirm.obtainMessage(msgOne,object).sendToTarget();
			this.dismiss();
			break;
		case R.id.scale_dialog_three_nil_button://对话框有三个按钮，并监听第三个按钮操作
			handler_confirm.obtainMessage(msgThree,object).sendToTarget();
			this.dismiss();
			break;
		// In the list sheet, the ok image button posts msgTwo and the cancel image button posts
		// msgOne, matching the order of the list constructor's secondMsg and firstMsg arguments.
		case R.id.scale_dialog_list_okImageButton:
			handler_confirm.obtainMessage(msgTwo,object).sendToTarget();
			this.dismiss();
			break;
		case R.id.scale_dialog_list_cancelImageButton:
			handler_confirm.obtainMessage(msgOne,object).sendToTarget();
			this.dismiss();
			break;
		// The share sheet maps its buttons to codes as follows: the first share button posts
		// msgOne, the second posts msgTwo, the third posts msgThree, email posts msgEmail and
		// cancel posts msgCancel.
		case R.id.popShare_bt_shareSinaBlog:
			handler_confirm.obtainMessage(msgOne,object).sendToTarget();
			this.dismiss();
			break;
		case R.id.popShare_bt_shareTencentBlog:
			handler_confirm.obtainMessage(msgTwo,object).sendToTarget();
			this.dismiss();
			break;
		case R.id.popShare_bt_shareMiroLetter:
			handler_confirm.obtainMessage(msgThree,object).sendToTarget();
			this.dismiss();
			break;
		case R.id.popShare_bt_shareEmail:
			handler_confirm.obtainMessage(msgEmail,object).sendToTarget();
			this.dismiss();
			break;
		case R.id.popShare_bt_cancel:
			handler_confirm.obtainMessage(msgCancel,object).sendToTarget();
			this.dismiss();
			break;
		}
	}
	/**
	 * A full-width sheet pinned to the bottom, with its own animation style. Row taps go straight
	 * to the caller's item listener and never pass through onClick or the handler.
	 */
	private void initListView(BaseAdapter adapter,AdapterView.OnItemClickListener onItemClickListener){
		this.setContentView(R.layout.scale_dialog_list);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.animation_style;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;
		
		ListView questionListView = (ListView) findViewById(R.id.scale_dialog_listView);
		questionListView.setOnItemClickListener(onItemClickListener);
		questionListView.setAdapter(adapter);

		ImageButton cancelImageButton = (ImageButton) findViewById(R.id.scale_dialog_list_cancelImageButton);
		cancelImageButton.setOnClickListener(this);
		ImageButton okImageButton = (ImageButton) findViewById(R.id.scale_dialog_list_okImageButton);
		okImageButton.setOnClickListener(this);
	}
	public ScaleDialog(Context context,BaseAdapter adapter,AdapterView.OnItemClickListener onItemClickListener,Handler handler_confirm,int firstMsg,int seconedMsg) {
		super(context, R.style.actionSheetdialog);
		// The layout is built before the handler and codes are stored; this works because clicks
		// can only arrive after show, when the fields are already set.
		initListView(adapter,onItemClickListener);
		this.handler_confirm = handler_confirm;
		this.msgOne = firstMsg;
		this.msgTwo = seconedMsg;
	}
	/**
	 * 第三方分享专用对话框
	 * @param context
	 * @param handler_confirm
	 * @param firstMsg
	 * @param seconedMsg
	 * @param thirdMsg
	 * @param fourthMsg
	 */
	public ScaleDialog(Context context, Handler handler_confirm, int firstMsg, int seconedMsg, int thirdMsg,
			int fourthMsg) {
		super(context, R.style.actionSheetdialog);
		this.handler_confirm = handler_confirm;
		this.msgOne = firstMsg;
		this.msgTwo = seconedMsg;
		this.msgThree = thirdMsg;
		// The fourth argument becomes the cancel button's code.
		this.msgCancel = fourthMsg;
		initPopShare();
	}
	
	/**
	 * 第三方分享(增加一个邮件按钮)
	 * @param context
	 * @param handler_confirm
	 * @param firstMsg
	 * @param seconedMsg
	 * @param thirdMsg
	 * @param fourthMsg
	 * @param fiveMsg
	 */
	public ScaleDialog(Context context, Handler handler_confirm, int firstMsg, int seconedMsg, int thirdMsg,
			int fourthMsg, int fiveMsg) {
		super(context, R.style.actionSheetdialog);
		this.handler_confirm = handler_confirm;
		this.msgOne = firstMsg;
		this.msgTwo = seconedMsg;
		this.msgThree = thirdMsg;
		this.msgCancel = fourthMsg;
		// The fifth argument becomes the email button's code; it is only used by the layout that
		// wires the email button.
		this.msgEmail = fiveMsg;
		initPopShareWithEmail();
	}
	
	private void initPopShare() {
		// Wires four buttons; the email button gets no listener in this variant.
		this.setContentView(R.layout.pop_share_window);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.animation_style;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;

		confirm = (Button) findViewById(R.id.popShare_bt_shareSinaBlog);
		cancelButton = (Button) findViewById(R.id.popShare_bt_cancel);
		thirdButton = (Button) findViewById(R.id.popShare_bt_shareTencentBlog);
		fourthButton = (Button) findViewById(R.id.popShare_bt_shareMiroLetter);

		thirdButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		fourthButton.setOnClickListener(this);
	}
	
	private void initPopShareWithEmail() {
		this.setContentView(R.layout.pop_share_window);
		this.setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.animation_style;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4f;
		params.format = PixelFormat.TRANSLUCENT;

		confirm = (Button) findViewById(R.id.popShare_bt_shareSinaBlog);
		cancelButton = (Button) findViewById(R.id.popShare_bt_cancel);
		thirdButton = (Button) findViewById(R.id.popShare_bt_shareTencentBlog);
		fourthButton = (Button) findViewById(R.id.popShare_bt_shareMiroLetter);
		emailButton = (Button) findViewById(R.id.popShare_bt_shareEmail);

		thirdButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		fourthButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		
		// Only this variant sets the email button to visible.
		emailButton.setVisibility(View.VISIBLE);
	}
}
