/*
 * Builds the right-hand slide menu as a list of nine entries and routes each tap to a screen, a
 * confirmation dialog or a background task. The entries are built once the host activity exists,
 * from a string array paired by index with two drawable tables. Taps that need confirmation open a
 * ScaleDialog wired to the shared handler, and the handler runs the chosen follow-up on the thread
 * that created it. Logout and cache clearing run on worker threads; logout reports back through
 * that same handler. The login state read and cleared throughout is the static
 * LoginActivity.loginData.
 */
package com.landalio.voice_assistant.slipmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.adapter.MenuAdapter;
import com.landalio.voice_assistant.data.MenuData;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.left_menu.OfficalBlogActivity;
import com.landalio.voice_assistant.main.AboutFunActivity;
import com.landalio.voice_assistant.main.HelpActivity;
import com.landalio.voice_assistant.share.ShareToActivity;
import com.landalio.voice_assistant.user.ChangePasswordActivity;
import com.landalio.voice_assistant.user.LoginActivity;
import com.landalio.voice_assistant.user.SynServiceActivity;
import com.landalio.voice_assistant.user.personal.PersonalActivity;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.ScaleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SampleListFragmentRight extends ListFragment {

	private List<MenuData> list = new ArrayList<MenuData>();
	private MenuAdapter adapter;
	public static final int LOGIN_ACTION = 1;
	/**
	 * Codes for the shared handler; they are separate from LOGIN_ACTION, which is an activity
	 * request code, so both can equal 1.
	 */
	private static final int CONFIRM_MSG = 1;
	private static final int LOGOUT_SUCCESS_MSG = 2;
	private static final int LOGOUT_FAILED_MSG = 3;
	private static final int CHANGEPASSWORD_CONFIRM_MSG = 7;
	private static final int CLEAR_POPWINDOW_MSG = 0;
	private static final int CONFIRM_CLEARCACHE_MSG = 6;
	/**
	 * No case in the handler matches this value, so it falls through to default and does nothing.
	 */
	private final int CANCEL_MSG = 100;
	/**
	 * Returns at once and deletes on a new thread, so callers on the UI thread are not blocked;
	 * any exception is only printed.
	 */
	public static void clearCache() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					deleteFile(new File(Constant.STORAGE_PATH_STR
							+ "/VoiceAssistant/"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * Removes every regular file under f, recursing into subdirectories; the directories
	 * themselves are left in place. If f is missing or not a directory, listFiles returns null and
	 * nothing happens.
	 */
	private static void deleteFile(File f) {
		
		File[] childFileArr = f.listFiles();
		if (childFileArr != null) {
			for (File file : childFileArr) {
				if (file.isDirectory()) {
					deleteFile(file);
				} else {
					file.delete();
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mContext is set only by the one-argument constructor, so a fragment built with the
		// no-argument constructor shows an empty menu.
		if(mContext==null)return;
		
		String[] themeStr = mContext.getResources().getStringArray(
				R.array.right_menu_array);
		// Index i of both drawable tables belongs to entry i of the string array. The array must
		// not hold more than these nine entries, or the loop below throws.
		int[] resIds = { R.drawable.right_menu_share_button,
				R.drawable.right_menu_help_button,
				R.drawable.right_menu_login_button,
				R.drawable.right_menu_bind_button,
				R.drawable.left_menu_offical_blog_button,
				R.drawable.right_menu_version_button,
				R.drawable.right_menu_clear_cache_button,
				R.drawable.right_menu_change_password_button,
				R.drawable.right_menu_logout_button };
		
		int[] selectResIds = { R.drawable.right_menu_share_image_pressed,
				R.drawable.right_menu_help_image_pressed,
				R.drawable.right_menu_login_image_pressed,
				R.drawable.right_menu_bind_image_pressed,
				R.drawable.left_menu_offical_blog_pressed,
				R.drawable.right_menu_version_image_pressed,
				R.drawable.right_menu_clear_cache_image_pressed,
				R.drawable.right_menu_change_password_image_pressed,
				R.drawable.right_menu_logout_image_pressed
				};

		for (int i = 0; i < themeStr.length; i++) {
			MenuData data = new MenuData();
			data.setName(themeStr[i]);
			data.setResId(resIds[i]);
			data.setSelectResId(selectResIds[i]);
			list.add(data);
		}
		// The adapter keeps the same list instance, so a later notifyDataSetChanged redraws these
		// entries.
		adapter = new MenuAdapter(mContext, list, false);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if(mContext==null)return;
		
		int count = l.getCount();
		// Highlights the child whose index equals the tapped position and clears the rest.
		// getChildAt counts only the rows that currently exist as views, so null rows are skipped.
		for (int i = 0; i < count; i++) {
			View bView = l.getChildAt(i);
			if (bView != null) {
				if (position == i) {
					bView.setBackgroundResource(R.drawable.menu_list_on);
				} else {
					bView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		adapter.setSelectItem(position);
		adapter.notifyDataSetChanged();
		switch (position) {
		case 0:
			Intent it = new Intent(this.mContext, ShareToActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(it);
			break;
		case 1:
			Intent ithelp = new Intent(mContext, HelpActivity.class);
			startActivity(ithelp);
			break;
		case 2:
			if (LoginActivity.loginData == null) {
				Intent loginIntent = new Intent(this.mContext, LoginActivity.class);
				// The login request goes through the host activity, so its result reaches that
				// activity's onActivityResult with LOGIN_ACTION rather than reaching this
				// fragment.
				if (mContext instanceof Activity) {
					((Activity) mContext).startActivityForResult(loginIntent,
							LOGIN_ACTION);
				}

			} else {
				Intent personalIntent =new Intent(mContext,PersonalActivity.class);
				mContext.startActivity(personalIntent);
			}
			
			break;
		case 3:
			Intent itb = new Intent(mContext, SynServiceActivity.class);
			startActivity(itb);
			break;
		case 4:
			// Already on the blog screen: the menu just closes to show the content instead of
			// starting a second copy of that screen.
			if(mContext instanceof OfficalBlogActivity){
				((BaseActivity) mContext).getSlidingMenu().showContent();
			}else{
				Intent itofficalblog = new Intent(this.mContext, OfficalBlogActivity.class);
				mContext.startActivity(itofficalblog);
			}
			break;
		case 5:
			Intent itabout = new Intent(this.mContext, AboutFunActivity.class);
			itabout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(itabout);
			break;

		case 6:
			// The handler reacts to CONFIRM_CLEARCACHE_MSG by calling clearCache.
			ScaleDialog clearCacheDialog = new ScaleDialog(mContext, handler,
					CANCEL_MSG, CONFIRM_CLEARCACHE_MSG, -1, getString(R.string.warning_title),
					getString(R.string.more_clear_cache_warning_str),
					R.string.cancel_name, R.string.confirm_name, -1);
			clearCacheDialog.getScale_dialog_message().setGravity(Gravity.CENTER);
			clearCacheDialog.show();
			break;
		case 7:
			// Signed-in users who are not system users are stopped with a toast. Those who are not
			// signed in get a dialog whose confirm message, CHANGEPASSWORD_CONFIRM_MSG, makes the
			// handler open the login screen.
			if (LoginActivity.loginData != null) {
				if(!LoginActivity.loginData.isbSystemUser()){
					Toast.makeText(this.mContext, R.string.logout_warning_system_str,
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent changePasswordIntent = new Intent(mContext,
						ChangePasswordActivity.class);
				startActivity(changePasswordIntent);
			} else {
				ScaleDialog changePasswordDialog = new ScaleDialog(mContext,
						handler, CANCEL_MSG,
						CHANGEPASSWORD_CONFIRM_MSG,  -1, getString(R.string.warning_title),
						getString(R.string.more_changePassword_warning_str),
						R.string.cancel_name, R.string.user_login_title_str, 0);
				changePasswordDialog.getScale_dialog_message().setGravity(Gravity.CENTER);
				changePasswordDialog.show();
			}
			break;
		case 8:
			// With a session, the confirm message CONFIRM_MSG leads to submitData. Without one,
			// the tap shows a toast and then shuts the app and its process down.
			if (LoginActivity.loginData != null) {
				ScaleDialog logoutDialog = new ScaleDialog(mContext, handler,
						CANCEL_MSG, CONFIRM_MSG, -1,
						getString(R.string.warning_title),
						getString(R.string.more_logout_warning_str),
						R.string.cancel_name, R.string.confirm_name, 0);
				logoutDialog.getScale_dialog_message().setGravity(Gravity.CENTER);
				logoutDialog.show();
			} else {
				Toast.makeText(this.mContext,
						R.string.more_logout_notlog_str, Toast.LENGTH_LONG).show();
				
				
				// 退出流程
				((MyApp)((Activity)mContext).getApplication()).exit();
				System.exit(0);
				
				
			}
			break;
		}
	}

	/**
	 * Built without a Looper, so it is bound to the thread that creates the fragment. Messages
	 * sent by submitData's worker thread are therefore handled on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mContext==null)return;
			switch (msg.what) {
			case CLEAR_POPWINDOW_MSG:
				break;
			case CONFIRM_MSG:
				// Starts the logout work; its success is reported back here as LOGOUT_SUCCESS_MSG.
				submitData();
				break;
			case LOGOUT_SUCCESS_MSG:
				Toast.makeText(mContext,R.string.more_logout_success_str,
						Toast.LENGTH_LONG).show();
				refreshMenu();
				break;
			case LOGOUT_FAILED_MSG:
				Toast.makeText(mContext,R.string.more_logout_failed_str,Toast.LENGTH_LONG).show();
				
				break;
			case CHANGEPASSWORD_CONFIRM_MSG:
				Intent loginIntent = new Intent(mContext,LoginActivity.class);
				mContext.startActivity(loginIntent);
				
				break;
			case CONFIRM_CLEARCACHE_MSG:
				SampleListFragmentRight.clearCache();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提交注销数据
	 */
	private void submitData() {
		// Deletes all stored USER rows and clears the static session off the UI thread. It then
		// posts LOGOUT_SUCCESS_MSG followed by CLEAR_POPWINDOW_MSG, and the handler ignores the
		// second one.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(mContext==null)return;
				UooDataBaseHelper dbhelp = new UooDataBaseHelper(mContext);
				dbhelp.delAll("USER");
				LoginActivity.loginData = null;
				handler.sendEmptyMessage(LOGOUT_SUCCESS_MSG);
				handler.sendEmptyMessage(CLEAR_POPWINDOW_MSG);
			}
		}).start();
	}

	public SampleListFragmentRight() {
	}

	private Context mContext;

	public SampleListFragmentRight(Context context) {
		this.mContext = context;
	}

	/**
	 * Only redraws the existing entries; the list contents stay as they are. It does nothing
	 * before onActivityCreated has created the adapter.
	 */
	public void refreshMenu() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
