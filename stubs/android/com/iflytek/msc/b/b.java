package com.iflytek.msc.b;

import android.content.Context;

import com.iflytek.msc.a.h;
import com.iflytek.speech.SpeechError;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the iFlytek speech SDK's cloud recognition session, used by the listening session
 * com.iflytek.msc.b.c. The recorder stand-in (com.iflytek.a.b) sends the spoken text's UTF-8 bytes
 * as audio frames followed by silent (all zero) frames; this session keeps the non-silent frames,
 * detects the end point at the first silent frame after speech (or after FRONT_SILENCE_FRAMES silent
 * frames with no speech), and once the audio is ended gives the kept bytes back as the recognised
 * text (UTF-8, read by com.iflytek.msc.a.i).
 */
public class b
{
	/** Result status. */
	public enum a
	{
		noResult, hasResult, resultOver
	}

	public static final int ERROR_NO_SPEECH = 10118;
	public static final int ERROR_NOT_LOGGED_IN = 10407;
	private static final int FRONT_SILENCE_FRAMES = 25;

	private static volatile String sLoginParam = null;

	private final ByteArrayOutputStream mSpeech = new ByteArrayOutputStream();
	private byte[] mResult = null;
	private boolean mResultPending = false;
	private boolean mEndPoint = false;
	private int mSilentFrames = 0;
	private int mVolume = 0;
	private int mUpflow = 0;
	private int mDownflow = 0;

	/** Logs in with the init parameters, which must hold an appid. */
	public static void a(Context context, String initParam) throws SpeechError
	{
		if (initParam == null || !initParam.contains("appid="))
		{
			throw new SpeechError(ERROR_NOT_LOGGED_IN, "no appid");
		}
		sLoginParam = initParam;
		h.a("login " + initParam);
	}

	/** Begins a session for the scene; needs a login first. */
	public synchronized void a(Context context, String scene, com.iflytek.b.a params, String grammar, boolean vad)
			throws SpeechError
	{
		if (sLoginParam == null)
		{
			throw new SpeechError(ERROR_NOT_LOGGED_IN, "not logged in");
		}
		mSpeech.reset();
		mResult = null;
		mResultPending = false;
		mEndPoint = false;
		mSilentFrames = 0;
		mVolume = 0;
		mUpflow = 0;
		mDownflow = 0;
		h.a("session begin scene=" + scene + " grammar=" + grammar + " vad=" + vad);
	}

	/** Writes one audio frame. */
	public synchronized void a(byte[] data, int dataLen) throws SpeechError
	{
		mUpflow += dataLen;
		int sum = 0;
		for (int n = 0; n < dataLen; n++)
		{
			sum += data[n] & 0xff;
		}
		if (sum == 0)
		{
			mVolume = 0;
			mSilentFrames++;
			if (mSpeech.size() > 0 || mSilentFrames >= FRONT_SILENCE_FRAMES)
			{
				mEndPoint = true;
			}
		}
		else
		{
			mVolume = Math.min(30, sum / dataLen / 8);
			mSpeech.write(data, 0, dataLen);
		}
	}

	/** Whether the end of speech has been detected. */
	public synchronized boolean d()
	{
		return mEndPoint;
	}

	/** Volume (0-30) of the last frame written. */
	public synchronized int e()
	{
		return mVolume;
	}

	/** Whether a result is waiting to be taken through h(). */
	public synchronized boolean f()
	{
		return mResultPending;
	}

	/** Takes the result status: resultOver once after the audio ended, noResult otherwise. */
	public synchronized a h()
	{
		if (mResultPending)
		{
			mResultPending = false;
			return a.resultOver;
		}
		return a.noResult;
	}

	/** The result bytes (UTF-8 text), null before the audio is ended. */
	public synchronized byte[] g()
	{
		return mResult;
	}

	/** Ends the audio; the words heard become the result. Hearing none is an error. */
	public synchronized void c() throws SpeechError
	{
		if (mSpeech.size() == 0)
		{
			throw new SpeechError(ERROR_NO_SPEECH, "no speech");
		}
		mResult = mSpeech.toByteArray();
		mDownflow = mResult.length;
		mResultPending = true;
	}

	/** Counters: "upflow" bytes sent, "downflow" bytes received. */
	public synchronized int b(String key)
	{
		if ("upflow".equals(key))
		{
			return mUpflow;
		}
		if ("downflow".equals(key))
		{
			return mDownflow;
		}
		return 0;
	}

	/** Ends the session, giving the reason. */
	public synchronized void a(String reason)
	{
		h.a("session end: " + reason);
		mResultPending = false;
		mSpeech.reset();
	}
}
