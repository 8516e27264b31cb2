/*
 * Screen with left and right sliding menus and a WaterfallProcess built from this activity and a
 * FinalBitmap; the title comes from the "name" intent extra. On pause it records whether the right
 * menu is open and on resume reopens it through a handler message. Pause, resume and destroy are
 * passed on to FinalBitmap, and FlowView images are cleared on destroy. Back with the right menu
 * closed opens the keyword analysis screen.
 */
package com.landalio.voice_assistant.daily_application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.slipmenu.BaseActivity;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentLeft;
import com.landalio.voice_assistant.slipmenu.SampleListFragmentRight;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.TopContentUtils;
import com.landalio.voice_assistant.views.FlowView;

import net.tsz.afinal.FinalBitmap;

public class BeautifulActivity extends BaseActivity implements View.OnClickListener{
	private SlidingMenu slidingMenu;
	/**
	 * Message 22 opens the right menu without animation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示右侧菜单
			case 22:
				slidingMenu.showSecondaryMenu(false);
				break;
			}

		}
	};
	/**
	 * Written in onPause, read in onResume.
	 */
	private boolean bRMenuShow;
	MyApp mApp;
	private FinalBitmap fb;
	WaterfallProcess waterfallProcess;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautiful);
		// Created before WaterfallProcess, which receives it.
		fb=FinalBitmap.create(this);
		waterfallProcess=new WaterfallProcess(this, fb);
		mApp = (MyApp) getApplication();
		mApp.addAppInstance(this);
		TopContentUtils.setTopLeftImageButtonOnClickListener(this, this,
				R.drawable.top_right_button, R.drawable.menu_list);
		// 0 is passed as the right button's image resource.
		TopContentUtils.setTopRightImageButtonOnClickListener(this, this, 0);
		initSlidingMenu();
		TextView topTitleNameTV = (TextView) findViewById(R.id.topTitleName);
		topTitleNameTV.setText(getIntent().getStringExtra("name"));
	}
	/*初始化侧滑菜单*/
	private void initSlidingMenu() {
		if (slidingMenu == null) {
			// The menu comes from the base activity.
			slidingMenu = getSlidingMenu();
		}
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SampleListFragmentLeft(this))
				.commit();
		// The right layout must be set before the transaction below, which targets menu_frame_two
		// inside it.
		slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);

		// 注意这里的setSecondaryShadowDrawable
		// 和setShadowDrawable，名字不一样，作用也不一样
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame_two,
						new SampleListFragmentRight(this))
				.commit();
	}
	/*按钮监听*/
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// The top back button opens the left menu; the top right button opens the right menu.
		case R.id.topBackImageButton:
			slidingMenu.showMenu();
			break;
		case R.id.topRightImageButton:
			slidingMenu.showSecondaryMenu();
			break;
		}
	}
	/*摧毁时释放图片 资源*/
	protected void onDestroy() {
		super.onDestroy();
		FlowView.cleanAllImage();
		// fb is set in onCreate, so it exists here.
		fb.onDestroy();

	}
	/*暂停时记录右侧菜单是否显示*/
	protected void onPause() {
		super.onPause();
		PopWindowUtiles.stopPro(0L);
		// Sampled before leaving so onResume can restore the right menu.
		bRMenuShow = slidingMenu.isSecondaryMenuShowing();
		fb.onPause();

	}
	/*恢复时重新显示右侧菜单*/
	protected void onResume() {
		super.onResume();
		if (bRMenuShow) {
			// Sent as a message, so the menu opens once the handler runs after onResume returns.
			mHandler.sendEmptyMessage(22);
		}
		fb.onResume();

	}

	/*按键监听*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only back with the right menu closed is handled here; any other key, or back while the
		// right menu shows, goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK&&!slidingMenu.isSecondaryMenuShowing())
		{
			 Intent intent = new Intent();
			 intent.setClass(BeautifulActivity.this, KeyWordsAnalyseActivity.class);
			 startActivity(intent);
			 // super.onKeyDown is skipped, so its default back handling does not run for this key
			 // press.
			 ret = false;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}			
		return ret;
	}
}
