/*
 * Fills one LoginData object from the elements of a SAX stream. startElement clears the text
 * buffer and maps the tag name to a field code. characters collects the text. endElement stores
 * the buffered text through the matching setter, then resets the code to 0. The handler tracks no
 * parent tags, so these elements are picked up at any depth, and if a tag repeats, the last value
 * wins.
 */
package com.landalio.voice_assistant.data.handler;

import com.landalio.voice_assistant.data.LoginData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler {
	
	 private int currentNodeIndex;
	    private final int RES_INDEX=1;
	    private final int USER_ICON_INDEX=2;
	    private final int SUMMARY_INDEX=3;
	    private final int NICKNAME_INDEX=4;
	    private final int IS_BIND_SINA_INDEX=5;
	    private final int IS_BIND_TENCENT_INDEX=6;
	    private final int CLIENT_VERSION_INDEX=7;
	    private final int UID_INDEX=8;
	    private final int USER_TYPE_INDEX = 9;
	    
	    private StringBuffer currentValue=new StringBuffer();
	    
	    /**
	     * Created with the handler. A caller can replace it with setLoginData before parsing to
	     * have its own object filled, then read it with getLoginData afterwards.
	     */
	    private LoginData loginData=new LoginData();

	    public LoginData getLoginData() {
	        return loginData;
	    }

	    /**
	     * Only later endElement calls write to the new object; values already stored stay in the
	     * previous one.
	     */
	    public void setLoginData(LoginData loginData) {
	        this.loginData = loginData;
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
	        // An empty element such as <nickname/> closes with an empty buffer, so its setter
	        // receives an empty string instead of leaving the field untouched.
	        currentValue.delete(0, currentValue.length());
	        if ("res".equals(localName)){
	            currentNodeIndex = RES_INDEX;
	        }else if ("uid".equals(localName)){
	            currentNodeIndex = UID_INDEX;
	        }else if ("user_icon".equals(localName)){
	            currentNodeIndex = USER_ICON_INDEX;
	        }else if ("summary".equals(localName)){
	            currentNodeIndex = SUMMARY_INDEX;
	        }else if ("nickname".equals(localName)){
	            currentNodeIndex = NICKNAME_INDEX;
	        }else if ("is_bind_sina".equals(localName)){
	            currentNodeIndex = IS_BIND_SINA_INDEX;
	        }else if ("is_bind_tencent".equals(localName)){
	            currentNodeIndex = IS_BIND_TENCENT_INDEX;
	        }else if ("client_version".equals(localName)){
	            currentNodeIndex = CLIENT_VERSION_INDEX;
	        }else if ("user_type".equals(localName)){
	        	currentNodeIndex = USER_TYPE_INDEX;
	        }else{
	            // Unknown tags get code 0, so their buffered text reaches no setter.
	            currentNodeIndex = 0;
	        }
	    }

	    @Override
	    public void endElement(String uri, String localName, String qName) throws SAXException {
	        super.endElement(uri, localName, qName);
	        String tempValue=currentValue.toString();
	        switch(currentNodeIndex){
	            case RES_INDEX:
	                loginData.setRes(tempValue);
	                break;
	            case USER_ICON_INDEX:
	                loginData.setUser_icon(tempValue);
	                break;
	            case SUMMARY_INDEX:
	                loginData.setSummary(tempValue);
	                break;
	            case NICKNAME_INDEX:
	                loginData.setNickname(tempValue);
	                break;
	            case IS_BIND_SINA_INDEX:
	                loginData.setIs_bind_sina(tempValue);
	                break;
	            case IS_BIND_TENCENT_INDEX:
	                loginData.setIs_bind_tencent(tempValue);
	                break;
	            case CLIENT_VERSION_INDEX:
	                loginData.setClient_version(tempValue);
	                break;
	            case UID_INDEX:
	                loginData.setUid(tempValue);
	                break;
	            case USER_TYPE_INDEX:
	                loginData.setUser_type(tempValue);
	                break;
	            default:
	                break;
	        }
	        // Reset so that a closing outer tag after a field does not rewrite that field with the
	        // whitespace gathered since.
	        currentNodeIndex=0;
	    }

	    @Override
	    public void characters(char[] ch, int start, int length) throws SAXException {
	        super.characters(ch, start, length);
	        // Text chunks build up until the element closes, and endElement reads them all at
	        // once.
	        currentValue.append(ch,start, length);

	    }

}
