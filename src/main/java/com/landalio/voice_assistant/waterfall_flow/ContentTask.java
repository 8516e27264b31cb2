/*
 * Extends TaskBase with a public ContentActivity field for holders of the task to set and read.
 */
package com.landalio.voice_assistant.waterfall_flow;

public class ContentTask extends TaskBase {

	public ContentActivity contentActivity;
}
