package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's shared user settings: keeps the init parameters
 * ("appid=...") given to the last dialog or player, which a listening session logs in with.
 */
public class b
{
	private static final b sInstance = new b();

	private volatile String mInitParam = "";

	public static b d()
	{
		return sInstance;
	}

	public void a(String initParam)
	{
		mInitParam = initParam == null ? "" : initParam;
	}

	public String getInitParam()
	{
		return mInitParam;
	}
}
