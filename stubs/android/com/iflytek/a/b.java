package com.iflytek.a;

import com.iflytek.speech.SpeechError;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the iFlytek speech SDK's microphone recorder. There is no microphone: what the
 * person "says" is given beforehand with say(text) (RecognizerDialog does it with the typed text).
 * Once started, the recorder feeds that text's UTF-8 bytes to the listener in frames (one frame
 * each interval), then silent frames (all zero bytes) until it is stopped.
 */
public class b
{
	/** Receives recorded audio frames. */
	public interface a
	{
		void a(byte[] data, int dataLen);

		void a(SpeechError error);
	}

	private static String sSpoken = null;

	private final int mFrameBytes;
	private final int mInterval;
	private volatile boolean mRunning = false;

	/** What the person says into the microphone next; taken by the next recorder started. */
	public static synchronized void say(String text)
	{
		sSpoken = text;
	}

	private static synchronized String takeSpoken()
	{
		String text = sSpoken;
		sSpoken = null;
		return text;
	}

	/**
	 * @param sampleRate sample rate in Hz; a frame carries sampleRate / 1000 bytes
	 * @param interval milliseconds between frames
	 */
	public b(int sampleRate, int interval)
	{
		mFrameBytes = Math.max(1, sampleRate / 1000);
		mInterval = interval;
	}

	/** Starts recording on a thread of its own, feeding frames to listener. */
	public void a(final a listener) throws SpeechError
	{
		byte[] speech;
		try
		{
			String text = takeSpoken();
			speech = text == null ? new byte[0] : text.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new SpeechError(20006, "recorder: " + e.getMessage());
		}
		final byte[] audio = speech;
		mRunning = true;
		new Thread("recorder")
		{
			@Override
			public void run()
			{
				int pos = 0;
				byte[] silence = new byte[mFrameBytes];
				try
				{
					while (mRunning)
					{
						if (pos < audio.length)
						{
							int len = Math.min(mFrameBytes, audio.length - pos);
							byte[] frame = new byte[len];
							System.arraycopy(audio, pos, frame, 0, len);
							pos += len;
							listener.a(frame, len);
						}
						else
						{
							listener.a(silence, silence.length);
						}
						Thread.sleep(mInterval);
					}
				}
				catch (InterruptedException e)
				{
					listener.a(new SpeechError(20006, "recorder interrupted"));
				}
			}
		}.start();
	}

	/** Stops recording. */
	public void a()
	{
		mRunning = false;
	}
}
