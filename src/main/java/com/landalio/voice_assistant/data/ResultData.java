/*
 * The result code is kept as text and stays null when no res tag was read.
 */
package com.landalio.voice_assistant.data;

/**
 * Reply that carries only a result code (register, updatepassword, findpassword).
 */
public class ResultData {
	private String res;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}
}
