/*
 * Fills a single VoiceQuestionData from a SAX stream of res, action_type, content_type, answer,
 * source_url and prompt elements. startElement clears the text buffer and picks a field code from
 * the tag. characters buffers the text. endElement passes the whole text to the matching setter,
 * then resets the code. The public string constants name action and content type values; nothing
 * in this class reads them.
 */
package com.landalio.voice_assistant.data.handler;

import com.landalio.voice_assistant.data.VoiceQuestionData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VoiceQuestionHandler extends DefaultHandler {

	public static final String ACTION_TYPE_MAP_STR = "map";
	public static final String ACTION_TYPE_CALL_STR = "call";
	public static final String ACTION_TYPE_SMS_STR = "sms";
	public static final String ACTION_TYPE_ROUTELINE_STR = "routeline";
	public static final String ACTION_TYPE_PALY_AUDIO_STR = "play_audio";
	public static final String ACTION_TYPE_PALY_VIDEO_STR = "play_video";
	public static final String ACTION_TYPE_OPEN_WEB_STR = "open_web";
	public static final String ACTION_TYPE_OPEN_APP_STR = "open_app";
	public static final String ACTION_TYPE_SHOWLAOCATIION = "show_location";
	public static final String ACTION_TYPE_QUERY_STR = "query";

	public static final String CONTENT_HTML_TYPE_STR = "HTML";
	public static final String CONTENT_TEXT_TYPE_STR = "TEXT";
	public static final String CONTENT_BASE64_TYPE_STR = "BASE64";

	// 结点索引
	private int currentNodeIndex;
	private final int RES_INDEX = 1;
	private final int ACTION_TYPE_INDEX = 2;
	private final int CONTENT_TYPE_INDEX = 3;
	private final int ANSWER_INDEX = 4;
	private final int SOURCE_URL_INDEX = 5;
	private final int PROMPT_INDEX = 6;

	// 当前结点值
	private StringBuffer currentValue = new StringBuffer();

	/**
	 * One object per handler. A second parse with the same handler overwrites the fields present
	 * in the new document and keeps the rest.
	 */
	private VoiceQuestionData voiceQuestionData = new VoiceQuestionData();

	public VoiceQuestionData getVoiceQuestionData() {
		return voiceQuestionData;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here keeps the text of an earlier sibling or of the parent out of the next
		// field.
		currentValue.delete(0, currentValue.length());
		if ("res".equals(localName)) {
			currentNodeIndex = RES_INDEX;
		} else if ("action_type".equals(localName)) {
			currentNodeIndex = ACTION_TYPE_INDEX;

		} else if ("content_type".equals(localName)) {
			currentNodeIndex = CONTENT_TYPE_INDEX;

		} else if ("answer".equals(localName)) {
			currentNodeIndex = ANSWER_INDEX;

		} else if ("source_url".equals(localName)) {
			currentNodeIndex = SOURCE_URL_INDEX;

		} else if ("prompt".equals(localName)) {
			currentNodeIndex = PROMPT_INDEX;

		} else {
			currentNodeIndex = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// 当前结点值
		String tempValue = currentValue.toString();
		// Only the code set by the latest start tag counts. An unknown tag leaves 0, and its text
		// is dropped.
		switch (currentNodeIndex) {

		case RES_INDEX:
			voiceQuestionData.setRes(tempValue);
			break;
		case ACTION_TYPE_INDEX:
			voiceQuestionData.setAction_type(tempValue);
			break;
		case CONTENT_TYPE_INDEX:
			voiceQuestionData.setContent_type(tempValue);
			break;
		case ANSWER_INDEX:
			voiceQuestionData.setAnswer(tempValue);
			break;
		case SOURCE_URL_INDEX:
			voiceQuestionData.setSource_url(tempValue);
			break;
		case PROMPT_INDEX:
			voiceQuestionData.setPrompt(tempValue);
			break;

		default:
			break;
		}
		// Reset so that the parent's closing tag finds 0 and does not overwrite a field such as
		// answer with trailing whitespace.
		currentNodeIndex = 0;

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Chunks accumulate, so an answer that SAX splits across calls, for example around an
		// entity reference, is stored whole.
		currentValue.append(ch, start, length);

	}

}
