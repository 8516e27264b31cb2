package com.iflytek.b;

import java.util.HashMap;

/**
 * Stand-in for the iFlytek speech SDK's session parameters: "key=value" pairs separated by commas,
 * as given to a listening session (com.iflytek.msc.c.c.a(String)). Parts without '=' are ignored.
 */
public class a
{
	private final HashMap<String, String> mValues = new HashMap<String, String>();

	public a(String params)
	{
		if (params == null)
		{
			return;
		}
		for (String part : params.split(","))
		{
			int eq = part.indexOf('=');
			if (eq > 0)
			{
				mValues.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
	}

	/** true when the key is set to "1" or "true". */
	public boolean b(String key)
	{
		String value = mValues.get(key);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/** The key's integer value, or def when it is missing or not a number. */
	public int a(String key, int def)
	{
		String value = mValues.get(key);
		if (value == null)
		{
			return def;
		}
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}
}
