package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the Vitamio library's native-decoder check. The stand-in plays through Android's own
 * MediaPlayer, which needs no decoders to be unpacked, so the check always passes.
 */
public class LibsChecker
{
	public static boolean checkVitamioLibs(Activity activity, int messageId, int libRawId)
	{
		return true;
	}
}
