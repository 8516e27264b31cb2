/*
 * Side-menu base activity. After the library's own setup, it installs the menu_frame layout as the
 * view shown behind the main content.
 */
package com.landalio.voice_assistant.slipmenu;

import android.os.Bundle;

import com.landalio.voice_assistant.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the screens with side menus. The left menu is the menu_frame container set here;
 * subclasses replace their menu fragments into it and add the right menu themselves.
 */
public class BaseActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
	}
}
