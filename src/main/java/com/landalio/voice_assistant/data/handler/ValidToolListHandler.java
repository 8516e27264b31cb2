/*
 * Parses a SAX stream holding a res value and a series of item elements into a result string and a
 * list of TootListData entries. startElement clears the text buffer, starts a new entry on item,
 * and otherwise records the field code. characters buffers text, and endElement applies it to res
 * or to the open entry. When an item closes, its entry is added to the list and the reference
 * cleared, so the null checks ignore field tags outside any item.
 */
package com.landalio.voice_assistant.data.handler;

import com.landalio.voice_assistant.data.TootListData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidToolListHandler extends DefaultHandler {

    // 结点索引
    private int currentNodeIndex;
    private final int RES_INDEX=1;
    private final int NAME_ITEM_INDEX=2;
    
    private final int IMAGEURL_ITEM_INDEX=3;
    private final int WEB_URL_ITEM_INDEX=4;
    private final int TYPE_ITEM_INDEX=5;
    
    private String res;
    /**
     * Non-null only between an item's start tag and its end tag.
     */
    private TootListData toolItem;//当前item
    // 当前结点值
    private StringBuffer currentValue =new StringBuffer();

    private List<TootListData> list=new ArrayList<TootListData>();

    public String getRes() {
		return res;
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
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        currentValue.delete(0, currentValue.length());
        if ("res".equals(localName)){
            currentNodeIndex = RES_INDEX;
        }else if ("item".equals(localName)){
        	toolItem=new TootListData();
            // Text directly inside item belongs to no field, so the code is set to 0.
            currentNodeIndex = 0;
        }else if ("name".equals(localName)){
            currentNodeIndex = NAME_ITEM_INDEX;
      
        }else if("imageurl".equals(localName)){
        	currentNodeIndex = IMAGEURL_ITEM_INDEX;
        }else if ("web_url".equals(localName)){
        	currentNodeIndex = WEB_URL_ITEM_INDEX;
      
        }else if ("type".equals(localName)){
        	currentNodeIndex = TYPE_ITEM_INDEX;
         
        }else{
            currentNodeIndex = 0;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String tempValue=currentValue.toString();
        switch (currentNodeIndex){
            case RES_INDEX:
            	// res is taken wherever it appears, inside or outside an item.
            	res=tempValue;
                break;
            case NAME_ITEM_INDEX:
            	// Without an open item, a name tag is read but its value is dropped. The other
            	// item fields follow the same rule.
            	if (toolItem!=null) {
            		toolItem.setName(tempValue);
                    
				}
                break;
            case IMAGEURL_ITEM_INDEX:
            	if (toolItem!=null) {
            		toolItem.setImageurl(tempValue);
                    
				}
                	
                break;
            case WEB_URL_ITEM_INDEX:
            	if (toolItem!=null) {
            		toolItem.setWeb_url(tempValue);             		
            	}            		
                break;
            case TYPE_ITEM_INDEX:
            	if (toolItem!=null) {
            		toolItem.setType(tempValue);
				}
            	
            	break;
            default:
            	
                break;
        }
        currentNodeIndex=0;
        if ("item".equals(localName)) {
        	if (toolItem!=null) {
        		
        			list.add(toolItem);
        			
			}
        	
        	// Cleared so that a field tag between this item and the next cannot change the entry
        	// already stored in the list.
        	toolItem=null;
        	
        }
    }

    public List<TootListData> getList() {
        return list;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // All chunks are collected, so a value split across several characters calls is kept
        // whole.
        currentValue.append(ch,start, length);

    }
}
