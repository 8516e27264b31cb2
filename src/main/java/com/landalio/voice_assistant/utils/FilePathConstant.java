/*
 * Path constants built once, at class load, from the external storage root; the three
 * VoiceAssistant folder paths end with a slash.
 */
package com.landalio.voice_assistant.utils;

import android.os.Environment;

public class FilePathConstant {

	public static final String STORAGE_PATH_STR = Environment
			.getExternalStorageDirectory().getPath();
	public static final char SLASH_STR = '/';
	public static final String COMMA_STR = ",";
	public static final String UPDATE_INFO_PATH_STR = STORAGE_PATH_STR
			.concat("/VoiceAssistant/update/");
	public static final String PIC_PATH_STR = STORAGE_PATH_STR
			.concat("/VoiceAssistant/pic/");
	public static final String USERSAVE_IMAGE_PATH = STORAGE_PATH_STR
			.concat("/VoiceAssistant/usersaves/");
	public static final String DOT_STR = ".";
	/**
	 * Used as the extension of the file names built by EncryptDecrypt.getMD5.
	 */
	public static final String IMAGE_SUFFIX = "image";
	public static final String SEMICOLON_STR = ";";

}
