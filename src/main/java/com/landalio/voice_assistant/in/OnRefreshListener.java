/*
 * Callback asking the listener to load the newest data.
 */
package com.landalio.voice_assistant.in;

public interface OnRefreshListener {
	
	/**
	 * 
	 * Function: 加载最新数据
	 *
	 */
	void onRefresh();

}
