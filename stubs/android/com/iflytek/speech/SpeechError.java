package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's error: a code and a description. Thrown inside the listening
 * session (com.iflytek.msc.b.c) and handed to the listeners' onEnd.
 */
public class SpeechError extends Exception
{
	private static final long serialVersionUID = 1L;

	private int mErrorCode;

	public SpeechError(int errorCode, String description)
	{
		super(description);
		mErrorCode = errorCode;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}
}
