package com.iflytek.speech;

import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's listener of one listening session (com.iflytek.msc.b.c).
 * Called on the session's worker thread.
 */
public interface f
{
	/** Recording and the session have begun. */
	void b();

	/** Volume of the audio just fed. */
	void a(int volume);

	/** The end of speech was detected; recording stopped. */
	void a();

	/** Recognised results; isLast is true for the final delivery. */
	void a(ArrayList<RecognizerResult> results, boolean isLast);

	/** The session ended; error is null on success. */
	void a(SpeechError error);

	/** The session was cancelled. */
	void c();
}
