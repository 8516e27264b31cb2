package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: the message a SendMessageToWX.Req carries.
 */
public class WXMediaMessage {

	/** What the message holds (WXTextObject for text). */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
