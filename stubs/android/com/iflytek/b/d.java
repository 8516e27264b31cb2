package com.iflytek.b;

/**
 * Stand-in for the iFlytek speech SDK's engine check: a session runs on the local engine when its
 * parameters say "local=1"; otherwise it uses the (stand-in) cloud and needs a network.
 */
public class d
{
	public static boolean a(a params)
	{
		return params != null && params.b("local");
	}
}
