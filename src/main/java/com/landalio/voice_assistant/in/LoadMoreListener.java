/*
 * Callback asking the listener to load the next batch of data.
 */
package com.landalio.voice_assistant.in;

public interface LoadMoreListener {
	/**
	 * 
	 * Function: 加载更多数据
	 *
	 */
	void onMore();
}
