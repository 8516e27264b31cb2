/*
 * Holds a single integer, autoPosition, behind a plain getter and setter with no range check.
 */
package com.landalio.voice_assistant.database;

/**
 * 地图定位表
 */
public final class AutoPositionInfoTable {

	private int autoPosition;

	public int getAutoPosition() {
		return autoPosition;
	}

	public void setAutoPosition(int autoPosition) {
		this.autoPosition = autoPosition;
	}
}
