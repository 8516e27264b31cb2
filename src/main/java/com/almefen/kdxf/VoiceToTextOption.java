/*
 * Holds the recognition settings that VoiceProces.ListenToMe hands to the dialog: engine type,
 * place name, sample rate and dialog position. Both constructors start at the 16 kHz rate.
 */
package com.almefen.kdxf;

import com.iflytek.speech.SpeechConfig;

public class VoiceToTextOption 
{
	public String mEngine;  //识别引擎类型
	public String mPoi;  //地点名称
	public SpeechConfig.RATE mRate;  //语音采样率，可选值：8000Hz/16000Hz，默认为16000。
	public String mPosition; //听写UI的弹出位置，为bottom时置于底部
	
	public VoiceToTextOption(String aEngine)
	{
		mRate = SpeechConfig.RATE.rate16k;
		this.mEngine = aEngine;
		mPoi = "";
		mPosition = null;
	}
	
	public VoiceToTextOption(String aEngine,String aPoi)
	{
		mRate = SpeechConfig.RATE.rate16k;
		this.mEngine = KdxfConst.DistinguishEngine_TYPE_POI;
		this.mPoi = aPoi;
	}
	
	/**
	 * true selects the 8 kHz rate; false restores the 16 kHz default.
	 */
	public void setRate(boolean aIsLowRate)
	{
		if (aIsLowRate)
		{
			mRate = SpeechConfig.RATE.rate8k;
		}
		else
		{
			mRate = SpeechConfig.RATE.rate16k;
		}
	}
	
	public void SetDialogBottom()
	{
		this.mPosition = KdxfConst.DistinguishEngine_Dialog_Position_Bottom;
	}
}
