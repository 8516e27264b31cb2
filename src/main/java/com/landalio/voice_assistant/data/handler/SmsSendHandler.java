/*
 * Fills the one SmsData created with the handler from user and content elements; other elements
 * only reset the state. Both values are stored exactly as read, so a receiver may arrive as either
 * a number or a name and is not checked here. A missing element leaves its field null, and a
 * repeated one keeps the last value.
 */
package com.landalio.voice_assistant.data.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an sms answer: the receiver (a number or a contact name) and the message text.
 */
public class SmsSendHandler extends DefaultHandler {

	/**
	 * Receiver and text of the message to send.
	 */
	public static class SmsData {
		public String user;
		public String content;
	}

	private int currentNodeIndex;
	private final int USER_INDEX = 1;
	private final int CONTENT_INDEX = 2;

	private StringBuffer currentValue = new StringBuffer();

	private SmsData smsData = new SmsData();

	public SmsData getSmsData() {
		return smsData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at each start keeps earlier text out, so content holds only the message itself.
		currentValue.delete(0, currentValue.length());
		if ("user".equals(localName)) {
			currentNodeIndex = USER_INDEX;
		} else if ("content".equals(localName)) {
			currentNodeIndex = CONTENT_INDEX;
		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// For "<sms><user>Tom</user><content>hi</content></sms>", user becomes "Tom" and content
		// "hi". The closing sms tag finds index 0 and writes nothing.
		String tempValue = currentValue.toString();
		switch (currentNodeIndex) {
		case USER_INDEX:
			smsData.user = tempValue;
			break;
		case CONTENT_INDEX:
			smsData.content = tempValue;
			break;
		default:
			break;
		}
		// Reset so that closing an outer tag does not write its whitespace into the last field.
		currentNodeIndex = 0;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// A long message may come in several calls, so each piece is appended.
		currentValue.append(ch, start, length);
	}
}
