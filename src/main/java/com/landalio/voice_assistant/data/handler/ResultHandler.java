/*
 * Fills the single ResultData it creates with the text of the res element and ignores every other
 * element. A missing res leaves the code null, and a repeated one keeps the last value. The
 * handler and its data object serve one parse.
 */
package com.landalio.voice_assistant.data.handler;

import com.landalio.voice_assistant.data.ResultData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills one ResultData from a reply that carries only res (register, updatepassword,
 * findpassword).
 */
public class ResultHandler extends DefaultHandler {

	private int currentNodeIndex;
	private final int RES_INDEX = 1;

	private StringBuffer currentValue = new StringBuffer();

	private ResultData resultData = new ResultData();

	public ResultData getResultData() {
		return resultData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Reset at every start, so "<r>\n<res>0</res></r>" stores "0" and not the whitespace
		// before it.
		currentValue.delete(0, currentValue.length());
		if ("res".equals(localName)) {
			currentNodeIndex = RES_INDEX;
		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String tempValue = currentValue.toString();
		switch (currentNodeIndex) {
		case RES_INDEX:
			resultData.setRes(tempValue);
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
		// Appended rather than assigned, because one text run can arrive split.
		currentValue.append(ch, start, length);
	}
}
