package com.iflytek.msc.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.speech.SpeechError;

/**
 * Stand-in for the iFlytek speech SDK's network check made before a cloud session starts.
 */
public class c
{
	public static final int ERROR_NO_NETWORK = 20001;

	public static void a(Context context) throws SpeechError
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			throw new SpeechError(ERROR_NO_NETWORK, "no network");
		}
	}
}
