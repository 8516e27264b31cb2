/*
 * Holds one reply as six strings: result code, action type, content type, answer, source url and
 * prompt. Action and content types are raw text, so choosing what to do means comparing strings.
 * Each field stays null when its tag was never read.
 */
package com.landalio.voice_assistant.data;

/**
 * Reply to question_new_helper: what to do with a sentence and the answer to show or use.
 */
public class VoiceQuestionData {
	private String res;
	private String action_type;
	private String content_type;
	private String answer;
	private String source_url;
	private String prompt;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getAction_type() {
		return action_type;
	}

	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * source_url can be set, but this class has no getter for it.
	 */
	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
}
