package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's recording settings: the sample rate chosen for the next
 * listening session (RecognizerDialog.setSampleRate) and the recorder's frame interval.
 */
public class SpeechConfig
{
	public enum RATE
	{
		rate8k(8000), rate16k(16000);

		private final int mHz;

		RATE(int hz)
		{
			mHz = hz;
		}
	}

	private static volatile RATE sRate = RATE.rate16k;

	/** Sets the sample rate used by the next recorder. */
	public static void a(RATE rate)
	{
		if (rate != null)
		{
			sRate = rate;
		}
	}

	/** Sample rate in Hz for the recorder. */
	public static int a()
	{
		return sRate.mHz;
	}

	/** Recorder frame interval in milliseconds. */
	public static int b()
	{
		return 20;
	}
}
