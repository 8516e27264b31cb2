package com.iflytek.msc.a;

import com.iflytek.speech.RecognizerResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's result helpers. A session's result bytes (see
 * com.iflytek.msc.b.b) are the recognised text in the given charset, one candidate a line; the
 * stand-in cloud gives no semantic entries.
 */
public class i
{
	/** true when the last result parsed by a(RecognizerResult, ...) was empty: nothing more will come. */
	public static volatile boolean a = false;

	/** The text of the best (first) candidate; "" for no result. */
	public static String c(byte[] data, String charset) throws UnsupportedEncodingException
	{
		if (data == null)
		{
			return "";
		}
		String text = new String(data, charset);
		int nl = text.indexOf('\n');
		return nl < 0 ? text : text.substring(0, nl);
	}

	/** Fills result's semantic entries from the result bytes (none from the stand-in cloud). */
	public static void a(RecognizerResult result, byte[] data, String charset) throws UnsupportedEncodingException
	{
		result.semanteme.clear();
		a = (data == null || data.length == 0);
	}

	/** One RecognizerResult per candidate line of a cloud result. */
	public static ArrayList<RecognizerResult> a(byte[] data, String charset) throws UnsupportedEncodingException
	{
		ArrayList<RecognizerResult> list = new ArrayList<RecognizerResult>();
		if (data == null)
		{
			return list;
		}
		for (String line : new String(data, charset).split("\n"))
		{
			if (line.length() > 0)
			{
				RecognizerResult result = new RecognizerResult();
				result.text = line;
				list.add(result);
			}
		}
		return list;
	}

	/** Local-engine results come in the same form as cloud ones in this stand-in. */
	public static ArrayList<RecognizerResult> b(byte[] data, String charset) throws UnsupportedEncodingException
	{
		return a(data, charset);
	}
}
