package com.iflytek.speech;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the iFlytek speech SDK's recognition result: the recognised text and its semantic
 * entries (key/value maps; empty when the result carries none).
 */
public class RecognizerResult
{
	public String text = "";

	public ArrayList<HashMap<String, String>> semanteme = new ArrayList<HashMap<String, String>>();
}
