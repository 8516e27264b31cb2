/*
 * Static help screen. onCreate registers it with the application, inflates the help layout, sets
 * the title and wires the top-left back button, whose click finishes the activity.
 */
package com.landalio.voice_assistant.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.TopContentUtils;

/**
 * 使用帮助: what can be said to the assistant.
 */
public class HelpActivity extends Activity implements View.OnClickListener,
		ActivityInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplication()).addAppInstance(this);
		// initView must come first, because initData looks up views in the layout that initView
		// sets.
		initView();
		initData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.help);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.topTitleName)).setText(R.string.help_title_str);
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBackButton:
			finish();
			break;
		default:
			break;
		}
	}
}
