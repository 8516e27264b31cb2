/*
 * Shared constants for the speech helpers. APP_ID is sent as "appid=" plus its value each time
 * VoiceProces creates a recognizer or synthesizer. The int codes are the Handler message what
 * values posted back to callers. The strings name recognition engines and the dialog position.
 */
package com.almefen.kdxf;

public class KdxfConst 
{
	public static final String APP_ID = "YOUR_APP_ID"; //填写在开发平台申请的appid
	
	public static final int Distinguish_Handle_Result_Complete = 8001;
	public static final int Distinguish_Handle_Result_Failure = 8002;
	/**
	 * Posted only by the four-argument ListenToMe, whenever its dialog is dismissed, separate from
	 * the complete or failure message.
	 */
	public static final int Distinguish_Handle_Result_Dismiss = 8003;
	
	public static final String DistinguishEngine_TYPE_ASR = "asr";			//一般语音识别
	public static final String DistinguishEngine_TYPE_POI = "poi";			//地点识别
	public static final String DistinguishEngine_TYPE_VIDEO = "video";		//影视综艺
	public static final String DistinguishEngine_TYPE_SMS = "sms";			//短信识别
	public static final String DistinguishEngine_TYPE_VSEARCH = "vsearch";	//语音搜索
	
	/**
	 * Speech-output codes run from 8004 to 8008, so none collides with the recognition codes 8001
	 * to 8003 and one Handler can serve both.
	 */
	public static final int Distinguish_Handle_Text_To_Speech_Complete = 8008;
	public static final int Distinguish_Handle_Text_To_Speech_Failure = 8004;
	public static final int Distinguish_Handle_Text_To_Speech_PlayBegin = 8005;	
	public static final int Distinguish_Handle_Text_To_Speech_PlayPaused = 8006;
	public static final int Distinguish_Handle_Text_To_Speech_PlayResumed = 8007;

	public static final String DistinguishEngine_Dialog_Position_Bottom = "bottom";
	
}
