/*
 * Holds two plain integers, indexPin and isPass, behind getters and setters; no value is checked
 * or limited.
 */
package com.landalio.voice_assistant.database;

public final class TouchMapInfoTable {
	
	private int indexPin;
	
	private int isPass;

	public int getIndexPin() {
		return indexPin;
	}

	public void setIndexPin(int indexPin) {
		this.indexPin = indexPin;
	}

	public int getIsPass() {
		return isPass;
	}

	public void setIsPass(int isPass) {
		this.isPass = isPass;
	}
	
	
}
