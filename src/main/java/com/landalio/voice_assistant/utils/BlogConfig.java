/*
 * Static fields hold the current weibo session for the whole process; callers read and write them
 * directly with no locking. WIFI_IP holds the loopback address until a real address is set.
 */
package com.landalio.voice_assistant.utils;

/**
 * The Tencent weibo account in use: open id and key from the authorization page, the access
 * token, and this device's Wi-Fi address (sent as clientip).
 */
public class BlogConfig {
	public static String OPEN_ID = "";
	public static String OPEN_KEY = "";
	public static String TOKEN_STR = "";
	public static String WIFI_IP = "127.0.0.1";

	/** An IPv4 address as WifiInfo.getIpAddress gives it (lowest byte first), dotted; "" for 0. */
	public static String intToIp(int ip) {
		if (ip == 0) {
			return "";
		}
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}
}
