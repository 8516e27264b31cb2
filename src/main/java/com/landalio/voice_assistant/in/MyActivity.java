/*
 * Base activity that closes itself when the app sends MAIN_ACTIVITY_EXIT_ACTION, and ends the
 * whole process once such a closed activity is destroyed. The receiver is registered in onCreate
 * and unregistered in onDestroy, so subclasses get this behaviour by calling super.onCreate. It
 * also offers a static network check and calls PopWindowUtiles.stopPro on every pause.
 */
package com.landalio.voice_assistant.in;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.landalio.voice_assistant.utils.PopWindowUtiles;

public class MyActivity extends Activity implements View.OnClickListener {


	/**
	 * 
	 * 广播 退出app
	 */
	public static final String MAIN_ACTIVITY_EXIT_ACTION = "com.landalio.net.in.MyActivity.exitApp.action";
	
	
	/**
	 * Static, so one exit broadcast marks every instance. Once set it is never cleared, and any
	 * instance destroyed afterwards kills the process.
	 */
	private static boolean bExitApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		// broadCastReceive is a field initializer, so it already exists here even though it is
		// declared lower in the class.
		initReceiver();
	}
	
	public void initReceiver() {
		IntentFilter intentFilter = new IntentFilter(MAIN_ACTIVITY_EXIT_ACTION);
		// Only the app itself can send the exit broadcast: not exported from Android 13 on, where
		// the flag exists, and before that guarded by the app's own signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadCastReceive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadCastReceive, intentFilter, getPackageName() + ".permission.EXIT_APP", null);
		}
	}

	public void initNavigationBar() {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PopWindowUtiles.stopPro(0l);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		if (broadCastReceive != null) {
			unregisterReceiver(broadCastReceive);
		}
	
		
		// The kill comes after unregisterReceiver and super.onDestroy, so this activity's own
		// cleanup has already run.
		if (bExitApp) {	
			int nPID = android.os.Process.myPid();
			android.os.Process.killProcess(nPID);
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
	}

	/**
	 * Returns true only when an active network is connected or connecting. With no active network,
	 * getActiveNetworkInfo gives null and the result is false.
	 */
	public static boolean hasInternet(Context aContext) {
		boolean bInternet = false;
		ConnectivityManager conn = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			bInternet = true;
		}

		return bInternet;
	}

	@Override
	public void onClick(View v) {
	}



	/**
	 * 
	 * 退出app广播。
	 * 
	 */
	private final BroadcastReceiver broadCastReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sAction = intent.getAction();
			// The flag is set before finish so that onDestroy, which runs later, sees it and kills
			// the process.
			if (MAIN_ACTIVITY_EXIT_ACTION.equals(sAction)) {
				bExitApp = true;
				finish();
			}
		}
	};
}
