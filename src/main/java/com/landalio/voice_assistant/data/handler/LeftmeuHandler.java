/*
 * Builds a list of MenuData menu entries from the item elements of a SAX stream. startElement
 * clears the text buffer and records which field tag opened. characters appends every text chunk.
 * endElement copies the buffered text into the current entry, and adds the entry to the list when
 * its item closes. The list is created once with the handler, so parsing a second document with
 * the same handler appends to the earlier entries.
 */
package com.landalio.voice_assistant.data.handler;

import com.landalio.voice_assistant.data.MenuData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LeftmeuHandler extends DefaultHandler {


	private static final String ITEM_TAG="item";
	// 结点索引
	private int currentNodeIndex;
    private final int NAME_INDEX = 1;
    private final int TYPE_INDEX = 2;
    private final int ICON_INDEX = 3;
    private final int HIGHLIGHT_ICON_INDEX = 4;        
    private final int URL_INDEX = 5;
    private final int CITY_INDEX = 6;
    private final int LONGITUDE_INDEX = 7;
    private final int LATITUDE_INDEX = 8;
	// 当前结点值
	private StringBuffer currentValue = new StringBuffer();
	//数据
    private MenuData leftmeuData;
	// 列表
	private ArrayList<MenuData> leftmeuDataList=new ArrayList<MenuData>();

	public ArrayList<MenuData> getLeftmeuDataList() {
		return leftmeuDataList;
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
		// Clearing on every start tag means the buffer holds only the text read since the latest
		// opening tag.
		currentValue.delete(0, currentValue.length());		
		if ("name".equals(localName)) {
			currentNodeIndex = NAME_INDEX;
		} else if("type".equals(localName)){
			currentNodeIndex = TYPE_INDEX;
		} else if ("icon".equals(localName)) {
			currentNodeIndex = ICON_INDEX;
		}else if("highlight_icon".equals(localName)){
			currentNodeIndex = HIGHLIGHT_ICON_INDEX;
		} else if ("url".equals(localName)) {
			currentNodeIndex = URL_INDEX;
		} else if ("city".equals(localName)) {
			currentNodeIndex = CITY_INDEX;
		} else if ("longitude".equals(localName)) {
			currentNodeIndex = LONGITUDE_INDEX;
		} else if ("latitude".equals(localName)) {
			currentNodeIndex = LATITUDE_INDEX;
		} else if (ITEM_TAG.equals(localName)) {
			leftmeuData = new MenuData();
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
		switch (currentNodeIndex) {

		case NAME_INDEX:
			leftmeuData.setName(tempValue);
			break;
		case TYPE_INDEX:
			leftmeuData.setType(tempValue);
			break;
		case ICON_INDEX:
			leftmeuData.setIcon_url(tempValue);
			break;
		case HIGHLIGHT_ICON_INDEX:
			leftmeuData.setHighlight_icon_url(tempValue);
			break;
		case URL_INDEX:
			leftmeuData.setUrl(tempValue);
			break;
		case CITY_INDEX:
			leftmeuData.setCity(tempValue);
			break;
		case LONGITUDE_INDEX:
			leftmeuData.setLongitude(tempValue);
			break;
		case LATITUDE_INDEX:
			leftmeuData.setLatitude(tempValue);
			break;
		default:
			break;
		}
		// Reset so that closing a parent such as item, right after a child field, does not write
		// the whitespace now in the buffer into that field again.
		currentNodeIndex = 0;
		
		if (ITEM_TAG.equals(localName)) {			
			leftmeuDataList.add(leftmeuData);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Appends rather than replaces, because SAX may deliver one element's text over several
		// calls.
		currentValue.append(ch, start, length);

	}

}
