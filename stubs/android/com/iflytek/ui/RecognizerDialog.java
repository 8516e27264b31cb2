package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.f;

import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's dictation dialog. There is no microphone: the dialog shows
 * an EditText (android.R.id.edit) where the person types what they say, an OK button
 * (android.R.id.button1) and a cancel button (android.R.id.button2). OK hands the text to the
 * recorder stand-in (com.iflytek.a.b.say) and runs a listening session (com.iflytek.msc.b.c) for
 * it; the session's results reach the listener's onResults and then onEnd on the main thread, and
 * the dialog closes. Empty input ends with the session's "no speech" error; cancelling (button,
 * back key) ends with onEnd(null) and no results.
 */
public class RecognizerDialog extends Dialog
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mInitParam;
	private final EditText mEditText;
	private final Button mOkButton;

	private RecognizerDialogListener mListener;
	private String mEngine;
	private String mParams;
	private String mGrammar;
	private SpeechConfig.RATE mRate = SpeechConfig.RATE.rate16k;

	private com.iflytek.msc.b.c mSession;
	private boolean mEnded = false;

	public RecognizerDialog(Context context, String initParam)
	{
		super(context);
		mInitParam = initParam;
		setTitle("语音输入");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16, 16, 16, 16);
		layout.setBackgroundColor(Color.WHITE);
		TextView prompt = new TextView(context);
		prompt.setText("请说话（输入要说的话）");
		prompt.setTextColor(Color.BLACK);
		layout.addView(prompt);
		mEditText = new EditText(context);
		mEditText.setId(android.R.id.edit);
		layout.addView(mEditText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mOkButton = new Button(context);
		mOkButton.setId(android.R.id.button1);
		mOkButton.setText(android.R.string.ok);
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startListening(mEditText.getText().toString());
			}
		});
		buttons.addView(mOkButton);
		Button cancelButton = new Button(context);
		cancelButton.setId(android.R.id.button2);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		buttons.addView(cancelButton);
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setListener(RecognizerDialogListener listener)
	{
		mListener = listener;
	}

	public void setEngine(String engine, String params, String grammar)
	{
		mEngine = engine;
		mParams = params;
		mGrammar = grammar;
	}

	public void setSampleRate(SpeechConfig.RATE rate)
	{
		mRate = rate;
	}

	private void startListening(String said)
	{
		if (mSession != null || mEnded)
		{
			return;
		}
		mOkButton.setEnabled(false);
		mEditText.setEnabled(false);
		com.iflytek.speech.b.d().a(mInitParam);
		SpeechConfig.a(mRate);
		com.iflytek.a.b.say(said);
		mSession = new com.iflytek.msc.b.c(getContext());
		mSession.a(mEngine, mParams, mGrammar, new f()
		{
			public void b()
			{
			}

			public void a(int volume)
			{
			}

			public void a()
			{
			}

			public void a(final ArrayList<RecognizerResult> results, final boolean isLast)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!mEnded && mListener != null)
						{
							mListener.onResults(results, isLast);
						}
					}
				});
			}

			public void a(final SpeechError error)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						finish(error);
					}
				});
			}

			public void c()
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						finish(null);
					}
				});
			}
		});
	}

	private void finish(SpeechError error)
	{
		if (mEnded)
		{
			return;
		}
		mEnded = true;
		mSession = null;
		if (mListener != null)
		{
			mListener.onEnd(error);
		}
		dismiss();
	}

	/** Cancels listening: a running session is cancelled, otherwise the dialog ends at once. */
	@Override
	public void cancel()
	{
		if (mSession != null)
		{
			mSession.c();
		}
		else
		{
			finish(null);
		}
	}
}
