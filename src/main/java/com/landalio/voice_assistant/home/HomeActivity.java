/*
 * Home page shown inside MainActivity's container. It inflates the home layout, sets the title,
 * ignores activity results, and lets BACK pass up to the host when it is embedded there.
 */
package com.landalio.voice_assistant.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.main.MainActivity;
import com.landalio.voice_assistant.main.SubActivity;

/**
 * 首页, shown in MainActivity's container.
 */
public class HomeActivity extends SubActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		((TextView) findViewById(R.id.topTitleName)).setText(R.string.home_title_str);
	}

	/**
	 * Left empty, so any result routed here by the host is dropped.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * BACK is left unhandled here so it reaches the hosting MainActivity, which asks before
	 * leaving the app (finishing the home page would empty the container).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false only when the parent is MainActivity. Opened on its own, BACK falls
		// through to the normal Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() instanceof MainActivity) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
