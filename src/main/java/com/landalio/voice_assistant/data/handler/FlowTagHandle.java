/*
 * Turns a SAX stream of item elements into a list of FlowTag objects, and also captures a res
 * string. startElement records in currentstate which field tag has just opened. characters writes
 * the text for that field into the current item and sets the state back to 0. endElement numbers
 * each finished item and appends it to the list. startDocument creates the list and the first
 * item, but mMaxIndex is not reset, so numbering continues from the constructor value or from an
 * earlier parse.
 */
package com.landalio.voice_assistant.data.handler;

import android.text.TextUtils;

import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FlowTagHandle extends DefaultHandler {
	List<FlowTag> flowList;
	FlowTag flowItem;

	final int ID = 1;
	final int IMG_URL = 2;
	final int TYPE = 3;
	final int RES_ID = 4;
	final int TOPIC_ID = 5;
	final int PIC_NAME = 6;
	private final int HEIGHT = 7;
	private final int WIDTH = 8;
	private final int ORDER = 9;
	/**
	 * Code of the field tag that opened last; 0 means text is ignored. Each field case resets it
	 * to 0, so only the first non-empty text chunk of an element is used.
	 */
	int currentstate = 0;
	String res = "";
	/**
	 * Last index handed out. For example, a handler built with 10 gives three items the indexes
	 * 11, 12 and 13.
	 */
	int mMaxIndex = 0;

	public FlowTagHandle() {
		mMaxIndex = 0;
	}

	public FlowTagHandle(int aMaxIndex) {
		mMaxIndex = aMaxIndex;
	}

	public List<FlowTag> getFeed() {
		return flowList;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String r) {
		res = r;
	}

	@Override
	public void startDocument() throws SAXException {
		flowList = new ArrayList<FlowTag>();
		flowItem = new FlowTag();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("suggestion_hot")) {
			currentstate = 0;
		} else if (localName.equals("item")) {
			// A fresh FlowTag for each item, so fields of one item never carry over into the next.
			flowItem = new FlowTag();
		} else if (localName.equals("topic_id")) {
			currentstate = TOPIC_ID;
		} else if (localName.equals("id")) {
			currentstate = ID;
		} else if (localName.equals("topic_type")) {
			currentstate = TYPE;
		} else if (localName.equals("img")) {
			currentstate = IMG_URL;
		} else if (localName.equals("picture_name")) {
			currentstate = PIC_NAME;
		} else if (localName.equals("res")) {
			currentstate = RES_ID;
		} else if (localName.equals("height")) {
			currentstate = HEIGHT;
		} else if (localName.equals("width")) {
			currentstate = WIDTH;
		} else if (localName.equals("ordertype")) {
			currentstate = ORDER;
		} else {
			currentstate = 0;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("item") && flowItem != null) {
			// Incremented before it is used, so the first index is mMaxIndex + 1.
			mMaxIndex++;
			flowItem.setIndex(mMaxIndex);
			flowList.add(flowItem);
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString = new String(ch, start, length);
		int type = 0;
		int height = 0;
		int width = 0;
		if (!TextUtils.isEmpty(theString)) {
			switch (currentstate) {
			case RES_ID:
				setRes(theString);
				currentstate = 0;
				break;

			case PIC_NAME:

				// Decodes the name as Base64 only when the text does not start with a newline. A
				// decode exception or an empty result leaves the raw text as the image name.
				try {
					if (!TextUtils.isEmpty(theString)
							&& theString.charAt(0) != '\n') {
						String temp = new String(Base64.decode(theString));
						if (!TextUtils.isEmpty(temp)) {
							theString = temp;
						}
					}
				} catch (Exception e) {
				}
				flowItem.setImageName(theString);
				currentstate = 0;
				break;
			case IMG_URL:
				// The fixed base path is put in front of the text. The ".jpg" to "_w.jpg" swap
				// runs only when that base contains "www".
				if ("http://203.0.113.10/travelservice/uploads".indexOf("www") != -1)
				{
					theString = StringUtil.replace(theString, ".jpg", "_w.jpg");
				}

				flowItem.setFileName("http://203.0.113.10/travelservice/uploads" + theString);

				currentstate = 0;
				break;
			// The topic_type text is consumed here but not stored on the item.
			case TYPE:

				currentstate = 0;
				break;
			case TOPIC_ID:
				flowItem.setTopicId(theString);
				currentstate = 0;
				break;
			case ID:
				// the parsed id is not stored
				if (StringUtil.checkNum(theString)) {
					Integer.parseInt(theString);
				}
				currentstate = 0;
				break;
			// Text that fails StringUtil.checkNum leaves height at 0, so the item gets height 0.
			// The width and ordertype cases follow the same rule.
			case HEIGHT:
				if (StringUtil.checkNum(theString)) {
					height = Integer.parseInt(theString);
				}
				flowItem.setItemHeight(height);
				currentstate = 0;
				break;
			case WIDTH:
				if (StringUtil.checkNum(theString)) {
					width = Integer.parseInt(theString);
				}
				flowItem.setItemWidth(width);
				currentstate = 0;
				break;
			case ORDER:
				if (StringUtil.checkNum(theString)) {
					type = Integer.parseInt(theString);
				}
				flowItem.setOrdertype(type);
				currentstate = 0;
				break;

			default:
				break;
			}

		}
	}

}
