package com.landalio.voice_assistant.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.guide.GuideActivity;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.ScaleDialog;

public class RegMainActivity extends Activity {
	private static final int STEP_NEXT_MSG = 1;
	private static final int EXIT_APP_OK = 2;
	private static final int EXIT_APP_CANCEL = 3;
	private boolean bExit;
	private final String CONFIG_NAME = "main.cfg";
	private SharedPreferences mSharedPreferences;

	// 处理转场及退出应用的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STEP_NEXT_MSG:
				((MyApp) getApplication()).exit();
				break;
			case EXIT_APP_CANCEL:
				bExit = false;
				break;
			case EXIT_APP_OK:
				this.sendEmptyMessageDelayed(STEP_NEXT_MSG, 500);
				break;
			}
		}

	};

	public void nextStep() {
		if (!bExit) {
			handler.sendEmptyMessage(STEP_NEXT_MSG);

			int isCame = getPreferencesValue("GuideActivity");
			if (isCame != 1) {
				// 进引导界面
				Intent t = new Intent(this, GuideActivity.class);
				startActivity(t);
				setPreferencesValue("GuideActivity", 1);
			} else {
				Intent intent = new Intent(this,
						KeyWordsAnalyseActivity.class);
				startActivity(intent);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplication()).addAppInstance(this);
		View splashView = getLayoutInflater().inflate(R.layout.splash, null);
		setContentView(splashView);
		new SplashProcess(splashView, this);
		mSharedPreferences = getSharedPreferences(CONFIG_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ScaleDialog exitDialog = new ScaleDialog(this,
					handler, EXIT_APP_CANCEL,
					EXIT_APP_OK, -1, getString(R.string.warning_title),
					getString(R.string.exit_app_msg), R.string.exit_cancel_name,
					R.string.exit_confirm_name, 0);
			exitDialog.show();
			bExit = true;
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public int getPreferencesValue(String name) {
		return mSharedPreferences.getInt(name, -1);
	}

	public void setPreferencesValue(String name, int value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(name, value).commit();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}
}
