/*
 * One handler fills one OfficalBlogData: startElement picks the target field by tag name,
 * characters collect the text, and endElement stores it. A repeated res or weiboresult overwrites
 * the earlier value, and a missing tag leaves its field null. Reusing the handler writes a new
 * reply's values into the same object.
 */
package com.landalio.voice_assistant.data.handler;

import com.landalio.voice_assistant.data.OfficalBlogData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills one OfficalBlogData from an officialweibo reply (res, weiboresult). weiboresult stays
 * Base64 text; the caller decodes it.
 */
public class OfficalBlogHandler extends DefaultHandler {

	private int currentNodeIndex;
	private final int RES_INDEX = 1;
	private final int WEIBORESULT_INDEX = 2;

	private StringBuffer currentValue = new StringBuffer();

	private OfficalBlogData officalBlogData = new OfficalBlogData();

	public OfficalBlogData getOfficalBlogData() {
		return officalBlogData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here keeps text that came before this tag, such as indentation, out of the
		// field.
		currentValue.delete(0, currentValue.length());
		if ("res".equals(localName)) {
			currentNodeIndex = RES_INDEX;
		} else if ("weiboresult".equals(localName)) {
			currentNodeIndex = WEIBORESULT_INDEX;
		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// A long weiboresult may arrive over many characters calls; only here is it whole.
		String tempValue = currentValue.toString();
		switch (currentNodeIndex) {
		case RES_INDEX:
			officalBlogData.setRes(tempValue);
			break;
		case WEIBORESULT_INDEX:
			officalBlogData.setWeiboresult(tempValue);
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
		currentValue.append(ch, start, length);
	}
}
