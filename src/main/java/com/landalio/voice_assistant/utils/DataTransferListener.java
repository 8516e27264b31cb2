/*
 * Callback that receives a request's response text or its failure value.
 */
package com.landalio.voice_assistant.utils;

public interface DataTransferListener {

	public void onResult(String result);

}
