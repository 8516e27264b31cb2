package com.landalio.voice_assistant.waterfall_flow;

/**
 * Notified with a page index, a child index and whether that page is currently showing.
 */
public interface InfosListLayoutInterface {
	/****
	 * @param page 
	 *            层索引
	 * @param child
	 *            子控件索引
	 * @param curscreen
	 * 			  是否为当前正在显示页
	 */
	 void onCurChileCtrlScreen(int page, int child, boolean curscreen);
	
}
