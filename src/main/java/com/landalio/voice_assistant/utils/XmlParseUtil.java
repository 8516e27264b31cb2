/*
 * Runs a caller-supplied SAX handler over an XML string and returns that same handler filled with
 * whatever it collected. The string becomes bytes, is buffered into an array and is parsed with
 * external entities resolved to empty input. Any configuration, SAX or IO error returns null, and
 * the constants give result-code strings as text.
 */
package com.landalio.voice_assistant.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析通用XML的工具类
 */

public class XmlParseUtil {
	public static final String XML_RES_SUCCESS_CODE_STR = "1";
	public static final String XML_RES_REPEAT_CODE_STR = "601"; // 重复请求的错误返回
	public static final String XML_RES_NO_UPDATE_CODE_STR = "111";
	public static final String XML_RES_NULL_SESSON_STR = "103";
	public static final String XML_RES_UNLOGIN_CODE_STR = "104";
	public static final String XML_USER_IS_REGISTER_STR = "101";
	public static final String XML_RES_NULLDATA = "701";// 空数据返回
	/**
	 * A newline followed by three tabs.
	 */
	public static final String W_T_T_T_STR = "\n\t\t\t";

	/**
	 * Returns null for an empty or whitespace-only string, since getStringStream gives no stream
	 * for whitespace.
	 */
	public static final DefaultHandler parseXml(String xmlString,
			DefaultHandler handler) {
		if (TextUtils.isEmpty(xmlString))
			return null;
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // handlers read localName, which only a namespace-aware parser fills
		InputStream inputStream = null;

		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			InputSource source = new InputSource();
			// getBytes() uses the platform default charset.
			inputStream = getStringStream(xmlString);
			if (inputStream == null) {
				return null;
			}
			byte[] byteArray = readInput(inputStream);

			ByteArrayInputStream bs = new ByteArrayInputStream(byteArray);
			source.setByteStream(bs);
			reader.setContentHandler(handler);
			// 不加载外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId,
						String systemId) {
					// Every external entity is read as empty text, so the parse never opens files
					// or URLs named in the document.
					return new InputSource(new StringReader(""));
				}
			});
			reader.parse(source);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return handler;

	}

	private static byte[] readInput(InputStream stream) throws IOException {
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[Constant.IO_BUF_SIZE];
		int count = 0;
		// Stops when read returns 0 or -1; for a ByteArrayInputStream, -1 means all bytes have
		// been read.
		while ((count = stream.read(buffer)) > 0) {
			byteStream.write(buffer, 0, count);
		}
		byteStream.close();
		return byteStream.toByteArray();
	}

	private static InputStream getStringStream(String sInputString) {
		ByteArrayInputStream tInputStringStream = null;
		if (sInputString != null && !sInputString.trim().equals("")) {
			tInputStringStream = new ByteArrayInputStream(
					sInputString.getBytes());
		}
		return tInputStringStream;
	}
}
