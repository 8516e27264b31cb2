package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the iFlytek speech SDK's text-to-speech player. There is no synthesis engine: the
 * player takes the text and settings and runs the listener's callbacks on the main thread in order
 * (buffer, begin, percent, end). The last text handed over can be read back with getLastText().
 */
public class SynthesizerPlayer
{
	private static volatile String sLastText = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private String mVoiceName = "xiaoyan";
	private int mSpeed = 50;
	private int mVolume = 50;
	private String mBackgroundSound = "0";

	private SynthesizerPlayer(Context context, String initParam)
	{
		b.d().a(initParam);
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String initParam)
	{
		return new SynthesizerPlayer(context, initParam);
	}

	/** The text most recently given to any player (or SynthesizerDialog), null before the first. */
	public static String getLastText()
	{
		return sLastText;
	}

	public void setVoiceName(String voiceName)
	{
		mVoiceName = voiceName;
	}

	public void setSpeed(int speed)
	{
		mSpeed = speed;
	}

	public void setVolume(int volume)
	{
		mVolume = volume;
	}

	public void setBackgroundSound(String backgroundSound)
	{
		mBackgroundSound = backgroundSound;
	}

	public void playText(String text, String params, final SynthesizerPlayerListener listener)
	{
		cancel();
		sLastText = text;
		android.util.Log.d("SynthesizerPlayer", "speak [" + mVoiceName + ", speed " + mSpeed + ", volume "
				+ mVolume + ", bg " + mBackgroundSound + "]: " + text);
		if (listener == null)
		{
			return;
		}
		final int len = text == null ? 0 : text.length();
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onBufferPercent(100, 0, len);
			}
		});
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onPlayBegin();
			}
		});
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onPlayPercent(100, 0, len);
			}
		});
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onEnd(null);
			}
		});
	}

	/** Stops the current text: callbacks not yet run are dropped. */
	public void cancel()
	{
		mHandler.removeCallbacksAndMessages(null);
	}
}
