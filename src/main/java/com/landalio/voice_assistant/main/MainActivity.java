package com.landalio.voice_assistant.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.LoginData;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.home.HomeActivity;
import com.landalio.voice_assistant.user.LoginActivity;
import com.landalio.voice_assistant.utils.AES_DE;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActivityGroup implements View.OnClickListener {
	public static final int ADDTION_RESULT_CODE = 2002;
	public static final int FAILED_RESULT_CODE = 2001;
	public static final int SUCCESS_RESULT_CODE = 2000;
	private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private List<View> viewsList = new ArrayList<View>();
	public static MainActivity mainActivity;
	private Context context;
	private InputMethodManager imm;
	private final String CURRENTID_EXTRA = "com.landalio.net.traval.MainActivity.currentId";
	private LocalActivityManager activityManager;
	private LinearLayout container;
	private final int MAINACTIVITY_EXIT_APP_WARNING_MSG = 1;
	private final int MAINACTIVITY_EXIT_APP_MSG = 2;
	private final int MAINACTIVITY_CANCEL_EXIT_APP_MSG = 100;
	private RadioGroup bottomLuncherBar;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAINACTIVITY_EXIT_APP_WARNING_MSG:
				sendEmptyMessageDelayed(MAINACTIVITY_EXIT_APP_MSG, 500L);
				break;
			case MAINACTIVITY_CANCEL_EXIT_APP_MSG:
				break;
			case MAINACTIVITY_EXIT_APP_MSG:
				activityManager.removeAllActivities();
				MainActivity.this.finish();
				break;
			}
		}
	};

	public void switchActivity(Class<?> cls, Intent intent) {
		intent.putExtra(CURRENTID_EXTRA, activityManager.getCurrentId());

		Window window = activityManager.startActivity(cls.getSimpleName(),
				intent);
		if (window != null) {
			View childView = window.getDecorView();
			boolean hasViewInViewsList = false;
			for (View view : viewsList) {
				if (view != null && view != childView) {
					view.setVisibility(View.GONE);
				} else if (view != null && view == childView) {
					view.setVisibility(View.VISIBLE);
					hasViewInViewsList = true;
					break;
				}
			}
			if (!hasViewInViewsList) {
				childView.setFocusableInTouchMode(true);
				((ViewGroup) childView)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				container.addView(childView, layoutParams);
				viewsList.add(childView);
			}
		}
	}

	private Handler handlerForResult;

	public void switchActivity(Class<?> cls, Intent intent, Handler handler) {
		handlerForResult = handler;
		intent.putExtra(CURRENTID_EXTRA, activityManager.getCurrentId());

		Window window = activityManager.startActivity(cls.getSimpleName(),
				intent);
		if (window != null) {
			View childView = window.getDecorView();
			boolean hasViewInViewsList = false;
			for (View view : viewsList) {
				if (view != null && view != childView) {
					view.setVisibility(View.GONE);
				} else if (view != null && view == childView) {
					view.setVisibility(View.VISIBLE);
					hasViewInViewsList = true;
					break;
				}
			}
			if (!hasViewInViewsList) {
				childView.setFocusableInTouchMode(true);
				((ViewGroup) childView)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				container.addView(childView, layoutParams);
				viewsList.add(childView);
			}
		}
	}

	public Handler getHandlerForResult() {
		return handlerForResult;
	}

	public void stopPopWindow(long delayMillis) {
		PopWindowUtiles.stopPro(delayMillis);
	}

	public void setLuncherBarVisible(int visibility) {
		bottomLuncherBar.setVisibility(visibility);
	}

	public void initLoginData() {
		UooDataBaseHelper dbs = new UooDataBaseHelper(this);
		Cursor cursor = null;
		try {
			cursor = dbs.queryAll("USER");
			if (cursor == null) {
				return;
			}
			int count = cursor.getCount();
			if (count == 1) {
				int bAuto = cursor.getInt(cursor.getColumnIndex("BAUTO"));
				if (bAuto == 1) {
					LoginActivity.loginData = new LoginData();
					String tempUid = null;
					try {
						tempUid = AES_DE.decrypt("AES_KEY_PLACEHOLDER", cursor.getString(cursor
								.getColumnIndex("UID")));
					} catch (Exception e) {
						tempUid = null;
					}
					LoginActivity.loginData.setUid(tempUid);
					LoginActivity.loginData.setUser_type(cursor.getString(cursor
							.getColumnIndex("USERTYPE")));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (HomeActivity.class.getSimpleName().equals(
					activityManager.getCurrentId())) {
				new ScaleDialog(this,
						handler,
						MAINACTIVITY_EXIT_APP_WARNING_MSG,
						MAINACTIVITY_CANCEL_EXIT_APP_MSG,
						-1,
						getString(R.string.warning_title),
						getString(R.string.exit_app_msg),
						R.string.confirm_name,
						R.string.cancel_name,
						0).show();
			} else {
				if (!deleteActivity())
					new ScaleDialog(this,
							handler,
							MAINACTIVITY_EXIT_APP_WARNING_MSG,
							MAINACTIVITY_CANCEL_EXIT_APP_MSG,
							-1,
							getString(R.string.warning_title),
							getString(R.string.exit_app_msg),
							R.string.confirm_name,
							R.string.cancel_name,
							0).show();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public Activity getLastActivity() {
		Activity currentActivity = activityManager.getCurrentActivity();
		if (currentActivity == null) {
			return null;
		}

		String lastId = currentActivity.getIntent().getStringExtra(
				CURRENTID_EXTRA);

		return activityManager.getActivity(lastId);
	}

	public boolean deleteActivity() {
		boolean ret = false;

		Activity currentActivity = activityManager.getCurrentActivity();

		if (currentActivity == null) {
			return ret;
		}

		String lastId = currentActivity.getIntent().getStringExtra(
				CURRENTID_EXTRA);
		Activity parentActivity = currentActivity.getParent();
		View focusView;
		if (parentActivity != null && (focusView = parentActivity.getCurrentFocus()) != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}

		String needDelId = activityManager.getCurrentId();
		activityManager.destroyActivity(needDelId, true);
		// LocalActivityManager keeps destroyed activities in its private map, so remove the entry by reflection
		try {
			Field activitiesField = activityManager.getClass().getDeclaredField(
					"mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(activityManager);
			activities.remove(needDelId);
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}
		if (lastId == null || !lastId.equals(needDelId)) {
			Activity activity = activityManager.getActivity(lastId);

			if (activity == null) {
				return ret;
			}

			Intent intent = new Intent(context, activity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Window window = activityManager.startActivity(lastId, intent);

			if (window != null) {
				View childView = window.getDecorView();
				boolean hasViewInViewsList = false;
				for (View view : viewsList) {
					if (view != null && view != childView) {
						view.setVisibility(View.GONE);
					} else if (view != null && view == childView) {
						view.setVisibility(View.VISIBLE);
						hasViewInViewsList = true;
						break;
					}
				}
				if (!hasViewInViewsList) {
					childView.setFocusableInTouchMode(true);
					((ViewGroup) childView)
							.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					container.addView(childView, layoutParams);
					viewsList.add(childView);
				}
				ret = true;
			}
		}

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_group);
		container = (LinearLayout) findViewById(R.id.main_container_linearLayout);
		bottomLuncherBar = (RadioGroup) findViewById(R.id.main_bottomLuncherBar_radioGroup);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		activityManager = getLocalActivityManager();
		mainActivity = this;
		initLoginData();
		context = this.getApplicationContext();
		showHomeActivity();
	}

	public void showHomeActivity() {
		switchActivity(HomeActivity.class, new Intent(this,
				HomeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public void deleteAllActivity() {
		activityManager.removeAllActivities();
	}

	@Override
	protected void onDestroy() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
