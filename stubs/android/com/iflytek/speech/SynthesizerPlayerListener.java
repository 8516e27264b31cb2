package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's synthesis listener; SynthesizerPlayer calls it on the main
 * thread.
 */
public interface SynthesizerPlayerListener
{
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();

	void onEnd(SpeechError error);
}
