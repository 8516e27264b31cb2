/*
 * A SAX handler that keeps one AudioData open between an item's start and end tags, routes the
 * text of url, name and artist into it, and adds it to the list when the item closes. Text is
 * gathered in currentValue, which every start tag clears, while currentNodeIndex records which
 * field the next end tag should fill. getAudioDataList returns the live list, which is complete
 * only after parsing ends.
 */
package com.landalio.voice_assistant.data.handler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a play_audio or play_video answer: one AudioData (url, name, artist) per item element,
 * in document order.
 */
public class AudioHandler extends DefaultHandler {

	/**
	 * One track: where to play it from, its title and its singer.
	 */
	public static class AudioData {
		public String url;
		public String name;
		public String artist;
	}

	private static final String ITEM_TAG = "item";
	private int currentNodeIndex;
	private final int URL_INDEX = 1;
	private final int NAME_INDEX = 2;
	private final int ARTIST_INDEX = 3;

	private StringBuffer currentValue = new StringBuffer();

	private AudioData audioData;

	private ArrayList<AudioData> audioDataList = new ArrayList<AudioData>();

	public ArrayList<AudioData> getAudioDataList() {
		return audioDataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here means a field gets only the text after its own start tag. For
		// "<item>\n<url>x</url>", url gets "x" and not the newline before it.
		currentValue.delete(0, currentValue.length());
		if ("url".equals(localName)) {
			currentNodeIndex = URL_INDEX;
		} else if ("name".equals(localName)) {
			currentNodeIndex = NAME_INDEX;
		} else if ("artist".equals(localName)) {
			currentNodeIndex = ARTIST_INDEX;
		} else if (ITEM_TAG.equals(localName)) {
			// An item resets the index, so its own closing tag never writes into a field.
			audioData = new AudioData();
			currentNodeIndex = 0;
		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String tempValue = currentValue.toString();
		// Fields outside an item are dropped.
		if (audioData != null) {
			switch (currentNodeIndex) {
			case URL_INDEX:
				audioData.url = tempValue;
				break;
			case NAME_INDEX:
				audioData.name = tempValue;
				break;
			case ARTIST_INDEX:
				audioData.artist = tempValue;
				break;
			default:
				break;
			}
		}
		// For "<artist>A</artist>\n</item>", the item's end tag finds index 0, so the newline
		// never overwrites artist.
		currentNodeIndex = 0;

		if (ITEM_TAG.equals(localName) && audioData != null) {
			// An item without a url cannot be played.
			if (audioData.url != null && audioData.url.length() > 0) {
				audioDataList.add(audioData);
			}
			audioData = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// A parser may split one text run across several calls, so the text is appended rather
		// than assigned.
		currentValue.append(ch, start, length);
	}
}
