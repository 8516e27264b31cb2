package com.landalio.voice_assistant.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.TopContentUtils;

public class AboutFunActivity extends Activity implements View.OnClickListener,
		ActivityInterface {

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
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initData() {
		TextView title = (TextView) this.findViewById(R.id.topTitleName);
		title.setText(R.string.more_about_title_str);

		TextView tv = (TextView) this.findViewById(R.id.about_version_textView);
		tv.setText(getAppVersonCodeName());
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

	private String getAppVersonCodeName() {
		PackageInfo packageInfo = null;
		String version = "1.5";
		try {
			packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (packageInfo != null)
			version = packageInfo.versionName;
		return version + "（0）";
	}
}
