/*
 * A SAX handler that copies the text of each content element into the one CommenData it creates,
 * so getcommenData never returns null. content stays null if no content tag appears, and if there
 * are several, the last one wins. A second parse with the same handler writes into the same
 * object.
 */
package com.landalio.voice_assistant.data.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a fortune_telling reply: content is the path of the picture under /uploads.
 */
public class CommentHandler extends DefaultHandler {

	/**
	 * Picture path of one fortune.
	 */
	public static class CommenData {
		public String content;
	}

	private int currentNodeIndex;
	private final int CONTENT_INDEX = 1;

	private StringBuffer currentValue = new StringBuffer();

	private CommenData commenData = new CommenData();

	public CommenData getcommenData() {
		return commenData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at each start keeps earlier text out. "<r>\n<content>a.jpg</content></r>"
		// stores "a.jpg" without the newline.
		currentValue.delete(0, currentValue.length());
		if ("content".equals(localName)) {
			currentNodeIndex = CONTENT_INDEX;
		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String tempValue = currentValue.toString();
		switch (currentNodeIndex) {
		case CONTENT_INDEX:
			commenData.content = tempValue;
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
		// Appended, because one text run can arrive in several pieces.
		currentValue.append(ch, start, length);
	}
}
