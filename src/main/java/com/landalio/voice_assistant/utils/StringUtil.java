/*
 * Static helpers for taking URLs apart, checking digit strings, replacing substrings, and building
 * a framed JSON message from a map. The URL helpers treat any string that starts with HTTP or FILE
 * in any case as a full URL.
 */
package com.landalio.voice_assistant.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class StringUtil {
	private final static String HTTP = "HTTP";
	private final static String FILE = "FILE";

	/**
	 * 从URL解析出前缀(协议和主机部分),并返回
	 *
	 * @param url
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getUrlRoot(String url) {
		String s; // 返回值
		if (url.toUpperCase().startsWith(HTTP) || url.toUpperCase().startsWith(FILE)) {
			int start = url.indexOf("://") + 3;
			int index = url.indexOf('/', start);
			if (index <= 0) {
				index = url.length();
			}
			s = url.substring(0, index);
		} else {
			s = null;
		}
		return s;
	}

	/**
	 * 从URL解析出目录
	 *
	 * @return
	 */
	public static String getUrlDir(String url) {
		int start; // 开始位置
		int end = url.indexOf('?');
		if (end != -1) {
			end = url.lastIndexOf('/', end);
		} else {
			end = url.lastIndexOf('/');
		}
		start = 0;
		if (url.toUpperCase().startsWith(HTTP) || url.toUpperCase().startsWith(FILE)) {
			start = url.indexOf("://") + 3;
			start = url.indexOf('/', start);
		}
		return (start < 0 || end < 0) ? "" : url.substring(start, end);
	}

	/**
	 * 解析URL截取文件名
	 *
	 * @param url
	 * @param lastSpecial
	 * @return
	 */
	public static String getUrlToFileName(String url, String lastSpecial) {
		String tFileName = url.substring(url.trim().lastIndexOf("/") + 1);
		int queryIndex = 0;
		// The query is cut off only when lastSpecial is non-empty and the '?' is not the first
		// character. Example: "a/b.apk?x" gives "b.apk".
		if (!TextUtils.isEmpty(lastSpecial)) {
			queryIndex = tFileName.indexOf("?");
		}
		if (queryIndex > 0)
			tFileName = tFileName.substring(0, queryIndex);
		return tFileName;
	}

	public static String getUrlFile(String url) {
		int index = url.indexOf('?');
		if (index != -1) {
			index = url.lastIndexOf('/', index);
		} else {
			index = url.lastIndexOf('/');
		}
		String s;
		if ((url.toUpperCase().startsWith(HTTP) || url.toUpperCase().startsWith(FILE)) && index <= 6) {
			s = null;
		} else {
			if(index<0){
				index=0;
			}
			s = url.substring(index, url.length());
		}

		return s;
	}

	public static boolean isApkUrl(String url) {
		// Null gives false. The check ignores case and any query string, so "X.APK?v=2" counts as
		// an apk URL.
		boolean result = false;
		if (url != null) {
			String s = url.toLowerCase();
			int index = s.indexOf('?');
			if (index != -1) {
				s = s.substring(0, index);
			}
			if (s.endsWith(".apk")) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * 把Map转换成为转义的json字符串
	 * @param map 存放json的键值对(key与value都为String类型)
	 * @return 如果参数为空返回空，否则返回处理之后的字符串
	 */
	public static String MapToStringForSendMSG(Map<String,String> map){
		// Output is a fixed first line, the byte length of the JSON in the default charset, a
		// blank line, and then the JSON. Example: {a=x} gives {"a":"x"}, which is 9 bytes.
		// Straight double quotes in values become full-width quotes and backslashes are doubled.
		// Keys are not escaped, and a null value throws at replace.
		if(map==null||map.isEmpty()){//如果为空则返回空
			return null;
		}
		StringBuilder sBuffer = new StringBuilder();//存放处理后的字符串
		sBuffer.append("{");
		for(Map.Entry<String, String> en:map.entrySet()){
			sBuffer.append("\"");
			sBuffer.append(en.getKey());
			sBuffer.append("\":");
			sBuffer.append("\"");
			String value = en.getValue();
			value = value.replace("\"", "＂");//将双引号替换为相似的字
			value = value.replace("\\", "\\\\");//将斜杠转换为转义的形式
			sBuffer.append(value);
			sBuffer.append("\"");
			sBuffer.append(",");
		}
		sBuffer.deleteCharAt(sBuffer.lastIndexOf(","));//删除最后的逗号
		sBuffer.append("}");
		//把键值对转换成协议格式的字符串
		String mapString = sBuffer.toString();
		StringBuilder resultBuffer = new StringBuilder();
		resultBuffer.append("11335577\n");
		resultBuffer.append(mapString.getBytes().length);
		resultBuffer.append("\n\n");
		resultBuffer.append(sBuffer);
		return resultBuffer.toString();
	}
	/**
	 * 检查一段字符串中是否全是数字
	 * @param numStr 要检查的字符串
	 * @return 如果全是数字(遇到小数点即停止检查)返回true，其他返回false
	 */
	public static boolean checkNum(String numStr){
		if(numStr==null||"".equals(numStr)){//如果是null或者空
			return false;
		}
		// Stops at the first '.', so "12.ab" and ".5" return true; "-1" returns false, and so does
		// any non-ASCII text, because its bytes fall outside '0' to '9'.
		for(byte b:numStr.getBytes()){//每个字节都在48到57之间
			if(b=='.'){
				return true;
			}else if(b<'0'||b>'9'){
				return false;
			}
		}
		return true;
	}
	/**
	 * 字符串替换
	 * @param strSource	要被替换的字符串
	 * @param strFrom	源字符串
	 * @param strTo		目标字符串
	 * @return	返回替换后的字符串
	 */
	public static String replace(String strSource, String strFrom,String strTo) {
		if (strSource == null) {
			return null;
		}
		int i = 0;
		if ((i = strSource.indexOf(strFrom, i)) >= 0) {
			char[] cSrc = strSource.toCharArray();
			char[] cTo = strTo.toCharArray();
			int len = strFrom.length();
			StringBuffer buf = new StringBuffer(cSrc.length);
			// Text between matches is copied from j to i, then strTo is appended. Example:
			// replace("a-b-c","-","+") gives "a+b+c". With no match, the same string instance is
			// returned.
			buf.append(cSrc, 0, i).append(cTo);
			i += len;
			int j = i;
			while ((i = strSource.indexOf(strFrom, i)) > 0) {
				buf.append(cSrc, j, i - j).append(cTo);
				i += len;
				j = i;
			}
			buf.append(cSrc, j, cSrc.length - j);
			return buf.toString();
		}
		return strSource;
	}
	/**
	 * 解析出url请求的参数，返回一个Map集合，解析失败返回一个无元素的空Map集合
	 * @param URL	url地址
	 * @return	url请求参数
	 */
	public static Map<String,String> URLRequest(String URL){
		Map<String,String> mapRequest = new HashMap<String,String>();
		String strUrlParam = TruncateUrlPage(URL);
		if(strUrlParam==null){
			return mapRequest;
		}
		//每个键值为一组
		String []arrSplit = strUrlParam.split("[&]");
		// Keys are lowercased, and values are kept as written with no percent-decoding. Example:
		// "?a=1&B=2&c" gives {a=1, b=2, c=""}; "x=1=2" keeps only "1", and a repeated key keeps
		// its last value.
		for (String strSplit:arrSplit){
			String[] arrSplitEqual = strSplit.split("[=]");
			if (arrSplitEqual.length > 1){
				//正确解析
				mapRequest.put(arrSplitEqual[0].toLowerCase(), arrSplitEqual[1]);
			}else{
				if(!"".equals(arrSplitEqual[0])){
					mapRequest.put(arrSplitEqual[0].toLowerCase(), "");
				}
			}
		}
		return mapRequest;
	}
	/**
	 * 去掉url中的路径，留下请求参数部分
	 * @param strURL	url地址
	 * @return	url请求参数部分
	 */
	private static String TruncateUrlPage(String strURL){
		String strAllParam = null;
		String []arrSplit = null;
		// Text after a second '?' is dropped.
		strURL = strURL.trim();
		// Example: "?a=1" splits into "" and "a=1", so "a=1" is returned. A URL with no '?', or
		// with only a trailing '?', gives null, because split drops trailing empty strings.
		arrSplit = strURL.split("[?]");
		if (strURL.length() > 1){
			if (arrSplit.length > 1){
				if (arrSplit[1] != null){
					strAllParam = arrSplit[1];
				}
			}
		}
		return strAllParam;
	}
}
