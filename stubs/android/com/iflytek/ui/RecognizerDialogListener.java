package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's dictation dialog listener; RecognizerDialog calls it on the
 * main thread: onResults for the recognised text, then onEnd once.
 */
public interface RecognizerDialogListener
{
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
