package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

/**
 * Stand-in for the iFlytek speech SDK's text-to-speech dialog: shows the text and "speaks" it
 * through a SynthesizerPlayer (so SynthesizerPlayer.getLastText() returns it); the dialog closes
 * when playback ends, and cancelling it stops playback.
 */
public class SynthesizerDialog extends Dialog
{
	private final SynthesizerPlayer mPlayer;
	private final TextView mTextView;
	private String mText;
	private String mParams;

	public SynthesizerDialog(Context context, String initParam)
	{
		super(context);
		mPlayer = SynthesizerPlayer.createSynthesizerPlayer(context, initParam);
		mTextView = new TextView(context);
		mTextView.setPadding(24, 24, 24, 24);
		setContentView(mTextView);
	}

	public void setText(String text, String params)
	{
		mText = text;
		mParams = params;
		mTextView.setText(text);
	}

	public void setVoiceName(String voiceName)
	{
		mPlayer.setVoiceName(voiceName);
	}

	public void setSpeed(int speed)
	{
		mPlayer.setSpeed(speed);
	}

	public void setVolume(int volume)
	{
		mPlayer.setVolume(volume);
	}

	public void setBackgroundSound(String backgroundSound)
	{
		mPlayer.setBackgroundSound(backgroundSound);
	}

	@Override
	public void show()
	{
		super.show();
		mPlayer.playText(mText, mParams, new SynthesizerPlayerListener()
		{
			public void onBufferPercent(int percent, int beginPos, int endPos)
			{
			}

			public void onPlayBegin()
			{
			}

			public void onPlayPaused()
			{
			}

			public void onPlayPercent(int percent, int beginPos, int endPos)
			{
			}

			public void onPlayResumed()
			{
			}

			public void onEnd(SpeechError error)
			{
				dismiss();
			}
		});
	}

	@Override
	public void cancel()
	{
		mPlayer.cancel();
		super.cancel();
	}
}
