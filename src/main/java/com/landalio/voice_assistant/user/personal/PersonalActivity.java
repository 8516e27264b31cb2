/*
 * Shows the logged-in user's uid, nickname, summary and two bound/unbound flags from the static
 * LoginActivity.loginData, and closes on the top back button. onCreate registers the activity with
 * MyApp so that MyApp.exit can finish it. It then sets the layout before initData fills it,
 * because initData looks up views that exist only after setContentView.
 */
package com.landalio.voice_assistant.user.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.LoginData;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.user.LoginActivity;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.TopContentUtils;

/**
 * 个人信息: the logged-in user's details from LoginActivity.loginData.
 */
public class PersonalActivity extends Activity implements ActivityInterface,
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApp) getApplication()).addAppInstance(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.personal);
	}

	@Override
	public void initData() {
		((TextView) findViewById(R.id.topTitleName))
				.setText(R.string.personal_title_str);
		// Routes the top-left button's clicks to this activity's onClick below.
		TopContentUtils.setTopLeftButtonOnClickListener(this, this, 0, 0);
		LoginData data = LoginActivity.loginData;
		// Without a logged-in user there is nothing to show, so the screen closes instead of
		// filling its views from a null object.
		if (data == null) {
			finish();
			return;
		}
		setText(R.id.personal_uid_textView, data.getUid());
		setText(R.id.personal_nickname_textView, data.getNickname());
		setText(R.id.personal_summary_textView, data.getSummary());
		// Only the exact string "1" counts as bound; null, "0" or any other value shows the
		// unbound text.
		setText(R.id.personal_sina_textView,
				getString("1".equals(data.getIs_bind_sina()) ? R.string.personal_bound_str
						: R.string.personal_unbound_str));
		setText(R.id.personal_tencent_textView,
				getString("1".equals(data.getIs_bind_tencent()) ? R.string.personal_bound_str
						: R.string.personal_unbound_str));
	}

	/**
	 * Null becomes "", so a missing field always clears its view to empty text.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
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
