package com.landalio.voice_assistant.waterfall_flow;

/**
 * Notified with the screen now showing, the scroll direction and whether the screens must be
 * grouped again because items were added.
 */
public interface InfosListLayoutInterface {
	/****
	 * @param screen 
	 *            当前屏的索引
	 * @param direction
	 *            滚动方向：1 向下，-1 向上，0 为新放入数据
	 * @param initFlag
	 * 			  是否需要重新按屏分组（放入新数据后为true）
	 */
	 void onCurChileCtrlScreen(int screen, int direction, boolean initFlag);
	
}
