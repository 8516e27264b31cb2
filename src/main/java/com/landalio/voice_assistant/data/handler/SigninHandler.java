/*
 * Fills the one SigninData created with the handler from res and sessionid elements; other
 * elements only reset the state. A missing element leaves its field null, and a repeated one keeps
 * the last value. Reusing the handler writes into the same object.
 */
package com.landalio.voice_assistant.data.handler;

import com.landalio.voice_assistant.data.SigninData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills one SigninData from a signin reply (res, sessionid).
 */
public class SigninHandler extends DefaultHandler {

	private int currentNodeIndex;
	private final int RES_INDEX = 1;
	private final int SESSIONID_INDEX = 2;

	private StringBuffer currentValue = new StringBuffer();

	private SigninData signinData = new SigninData();

	public SigninData getSigninData() {
		return signinData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at each start keeps text outside the tag, such as a newline before it, out of
		// the stored value.
		currentValue.delete(0, currentValue.length());
		if ("res".equals(localName)) {
			currentNodeIndex = RES_INDEX;
		} else if ("sessionid".equals(localName)) {
			currentNodeIndex = SESSIONID_INDEX;
		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// For "<r><res>0</res><sessionid>s1</sessionid></r>", res becomes "0" and sessionid "s1".
		// The closing r tag finds index 0 and writes nothing.
		String tempValue = currentValue.toString();
		switch (currentNodeIndex) {
		case RES_INDEX:
			signinData.setRes(tempValue);
			break;
		case SESSIONID_INDEX:
			signinData.setSessionid(tempValue);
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
		// The parser may hand over one value in pieces, so the pieces are appended here.
		currentValue.append(ch, start, length);
	}
}
