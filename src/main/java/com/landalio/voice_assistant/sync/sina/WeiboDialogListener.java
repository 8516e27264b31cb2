package com.landalio.voice_assistant.sync.sina;

import android.os.Bundle;

/**
 * Outcomes of the web authorization dialog: complete, dialog error, user cancel or Weibo
 * exception.
 */
public interface WeiboDialogListener {

	/**
	 * called when web authorize complete
	 * 
	 * @param values
	 *            : returned values
	 */
	public void onComplete(Bundle values);

	/**
	 * called when a dialog error occurs
	 * 
	 */
	public void onError(DialogError e);

	/**
	 * called when user cancel the authorize operation.
	 * 
	 */
	public void onCancel();

	/**
	 * called when a weibo exception occurs
	 * 
	 */
	public void onWeiboException(WeiboException e);
}
