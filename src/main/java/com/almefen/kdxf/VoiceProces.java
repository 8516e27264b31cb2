/*
 * Wraps the iFlytek speech SDK in static calls that report back through an Android Handler.
 * ListenToMe shows a recognition dialog configured from a VoiceToTextOption, appends each result
 * batch to a StringBuilder and, when recognition ends, posts the text or a failure code. ReadOut
 * plays a TextToVoiceOption through a SynthesizerPlayer and posts playback events. ReadOut2 shows
 * the SDK's own synthesis dialog and posts nothing. All message codes come from KdxfConst.
 */
package com.almefen.kdxf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.iflytek.ui.SynthesizerDialog;

import java.util.ArrayList;

public class VoiceProces 
{
	public static void ListenToMe(Context tContext,final VoiceToTextOption aOption,final Handler handler)
	{
		// 1.创建RecognizerDialog对象
		RecognizerDialog iatDialog = new RecognizerDialog(tContext, "appid=" + KdxfConst.APP_ID);
		// A fresh builder per call, captured by the listener: onResults appends to it and onEnd
		// reads the whole text, so separate dialog sessions never share text.
		final StringBuilder builder = new StringBuilder();
		// 2.设置听写结果监听
		iatDialog.setListener(new RecognizerDialogListener()
		{

			@Override
			public void onEnd(SpeechError error)
			{
				if (error == null)
				{
					Message msg = handler.obtainMessage();

					String tempEndtStr = builder.toString();
					// For the vsearch engine every full-width period is stripped, so "abc。"
					// becomes "abc"; other engines keep their punctuation.
					if (KdxfConst.DistinguishEngine_TYPE_VSEARCH.equals(aOption.mEngine) && !TextUtils.isEmpty(builder.toString()))
					{
						tempEndtStr = tempEndtStr.replaceAll("。", "");
					}
					// Success messages carry the text as a String in obj; failure messages leave
					// obj unset, so the handler must check what before reading obj.
					msg.obj = tempEndtStr;
					msg.what = KdxfConst.Distinguish_Handle_Result_Complete;
					handler.sendMessage(msg);
				}
				else
				{
					Message msg = handler.obtainMessage();
					msg.what = KdxfConst.Distinguish_Handle_Result_Failure;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
			{
				// isLast is not consulted; batches are appended in arrival order and the text is
				// only delivered in onEnd.
				for (RecognizerResult recognizerResult : results)
				{
					builder.append(recognizerResult.text);
				}
			}
		});


		// mPoi is the place name, an empty string unless the option came from the two-argument
		// VoiceToTextOption constructor.
		iatDialog.setEngine(aOption.mEngine, aOption.mPoi, null);
		iatDialog.setSampleRate(aOption.mRate);

		iatDialog.show();
	}
	
	/**
	 * Same flow as the three-argument form, plus a dismiss message, a caller-chosen success code
	 * and an optional bottom position.
	 */
	public static void ListenToMe(Context tContext,final VoiceToTextOption aOption,final Handler handler, final int handlerWhat)
	{
		// 1.创建RecognizerDialog对象
		RecognizerDialog iatDialog = new RecognizerDialog(tContext, "appid=" + KdxfConst.APP_ID);
		final StringBuilder builder = new StringBuilder();
		
		iatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				System.out.println("99999999999999999999999999");
				
				// Sent on every dismissal, so the handler may get this code as well as a complete
				// or failure message for the same session.
				Message msg = handler.obtainMessage();
				msg.what = KdxfConst.Distinguish_Handle_Result_Dismiss;
				handler.sendMessage(msg);
			}
		});
		
		// 2.设置听写结果监听
		iatDialog.setListener(new RecognizerDialogListener()
		{

			@Override
			public void onEnd(SpeechError error)
			{
				if (error == null)
				{
					Message msg = handler.obtainMessage();

					String tempEndtStr = builder.toString();
					if (KdxfConst.DistinguishEngine_TYPE_VSEARCH.equals(aOption.mEngine) && !TextUtils.isEmpty(builder.toString()))
					{
						tempEndtStr = tempEndtStr.replaceAll("。", "");
					}
					msg.obj = tempEndtStr;
					// Only a positive handlerWhat replaces the success code: 0 or a negative value
					// falls back to 8001. Failures still post 8002.
					if(handlerWhat > 0)
					{
						msg.what = handlerWhat;
					}
					else
					{
						msg.what = KdxfConst.Distinguish_Handle_Result_Complete;
					}
					
					handler.sendMessage(msg);
				}
				else
				{
					Message msg = handler.obtainMessage();
					msg.what = KdxfConst.Distinguish_Handle_Result_Failure;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
			{
				for (RecognizerResult recognizerResult : results)
				{
					builder.append(recognizerResult.text);
				}
			}
		});

		iatDialog.setEngine(aOption.mEngine, aOption.mPoi, null);
		iatDialog.setSampleRate(aOption.mRate);

		// 需要时将听写UI置于底部
		if (aOption.mPosition != null && KdxfConst.DistinguishEngine_Dialog_Position_Bottom.equals(aOption.mPosition))
		{
			// Set before show so the dialog first appears at the bottom; mPosition is "bottom"
			// only after VoiceToTextOption.SetDialogBottom.
			iatDialog.getWindow().setGravity(Gravity.BOTTOM);
		}

		// 3.开始听写
		iatDialog.show();
	}
	
	/**
	 * 语音朗读
	 * @param aContext  上下文
	 * @param aOption  朗读配置
	 * @param handler   消息处理
	 * @return  朗读实例
	 */
	public static SynthesizerPlayer ReadOut(Context aContext,final TextToVoiceOption aOption,final Handler handler)
	{
		// All option values are applied before playText so the text is spoken with them.
		SynthesizerPlayer mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(aContext, "appid=" + KdxfConst.APP_ID);  
		mSynthesizerPlayer.setVoiceName(aOption.mRole); 
		mSynthesizerPlayer.setSpeed(aOption.mSpeed);
		mSynthesizerPlayer.setVolume(aOption.mVolume);
		mSynthesizerPlayer.setBackgroundSound(aOption.mBackgroundMusic);
		mSynthesizerPlayer.playText(aOption.mSourceText, null, new SynthesizerPlayerListener()
		{
			// Buffer and play-percent progress are dropped, so the handler sees only begin,
			// paused, resumed and end.
			@Override
			public void onBufferPercent(int percent, int beginPos, int endPos) 
			{
				
			}

			@Override
			public void onPlayBegin()
			{

				Message msg = handler.obtainMessage();
				msg.what = KdxfConst.Distinguish_Handle_Text_To_Speech_PlayBegin;
				handler.sendMessage(msg);
			}

			@Override
			public void onPlayPaused()
			{

				Message msg = handler.obtainMessage();
				msg.what = KdxfConst.Distinguish_Handle_Text_To_Speech_PlayPaused;
				handler.sendMessage(msg);
			}

			@Override
			public void onPlayPercent(int percent, int beginPos, int endPos) 
			{
				
			}

			@Override
			public void onPlayResumed()
			{
				Message msg = handler.obtainMessage();
				msg.what = KdxfConst.Distinguish_Handle_Text_To_Speech_PlayResumed;
				handler.sendMessage(msg);
			}

			@Override
			public void onEnd(SpeechError error)
			{				
				Message msg = handler.obtainMessage();
				// A null error posts 8008 (complete); any error posts 8004 (failure).
				if(error == null)
				{
					msg.what = KdxfConst.Distinguish_Handle_Text_To_Speech_Complete;
				}
				else
				{
					msg.what = KdxfConst.Distinguish_Handle_Text_To_Speech_Failure;
				}
				
				handler.sendMessage(msg);
			}
		});
		
		// Returned so the caller keeps a handle on playback, which continues after this method
		// returns and reports through the handler.
		return mSynthesizerPlayer;
	}
	
	/**
	 * 语音朗读
	 * @param aContext  上下文
	 * @param aOption 朗读配置
	 */
	public static void ReadOut2(Context aContext,final TextToVoiceOption aOption)
	{
		// No listener or handler is attached here, so the caller is not told when playback ends or
		// fails.
		SynthesizerDialog ttsDialog = new SynthesizerDialog(aContext,"appid=" + KdxfConst.APP_ID);
		ttsDialog.setText(aOption.mSourceText, null);
		ttsDialog.setVoiceName(aOption.mRole); 
		ttsDialog.setSpeed(aOption.mSpeed);
		ttsDialog.setVolume(aOption.mVolume);
		ttsDialog.setBackgroundSound(aOption.mBackgroundMusic);
		
		ttsDialog.show();
	}
	
}
