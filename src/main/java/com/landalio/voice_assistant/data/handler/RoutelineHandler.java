/*
 * Fills the one RoutelineData created with the handler from the start and end elements; any other
 * element only resets the state. Values are stored exactly as read, with no trimming or check, so
 * the caller gets the raw text. A missing element leaves its field null, and a repeated one keeps
 * the last value.
 */
package com.landalio.voice_assistant.data.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a routeline answer: start and end of the route. A start of "client" stands for the
 * phone's own position.
 */
public class RoutelineHandler extends DefaultHandler {

	/**
	 * Start and end place names of a route.
	 */
	public static class RoutelineData {
		public String start;
		public String end;
	}

	private int currentNodeIndex;
	private final int START_INDEX = 1;
	private final int END_INDEX = 2;

	private StringBuffer currentValue = new StringBuffer();

	private RoutelineData routelineData = new RoutelineData();

	public RoutelineData getRoutelineData() {
		return routelineData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The buffer is cleared at every start tag, so each value holds only its own element's
		// text.
		currentValue.delete(0, currentValue.length());
		if ("start".equals(localName)) {
			currentNodeIndex = START_INDEX;
		} else if ("end".equals(localName)) {
			currentNodeIndex = END_INDEX;
		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// For "<route><start>A</start><end>B</end></route>", start becomes A and end becomes B.
		// The closing route tag finds index 0 and writes nothing.
		String tempValue = currentValue.toString();
		switch (currentNodeIndex) {
		case START_INDEX:
			routelineData.start = tempValue;
			break;
		case END_INDEX:
			routelineData.end = tempValue;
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
		// Appended, since one value can be delivered in several chunks.
		currentValue.append(ch, start, length);
	}
}
