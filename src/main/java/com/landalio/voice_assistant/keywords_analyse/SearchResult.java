package com.landalio.voice_assistant.keywords_analyse;

import java.util.Set;

/**
 * A result of a match operation. 
 * 
 */
public class SearchResult {

	/**
	 * State, input bytes and index that continueSearch needs to resume matching.
	 */
	State lastMatchedState;
	byte[] bytes;
	int lastIndex;

	SearchResult(State matchedState, byte[] resultBytes, int index) {
		this.lastMatchedState = matchedState;
		this.bytes = resultBytes;
		this.lastIndex = index;
	}

	/** 
	 * Get all matched keywords of this search string
	 * @return outputs of the last matched state
	 */
	public Set<?> getOutputs() {
		// Every output of the state reached at this point.
		return lastMatchedState.getOutputs();
	}

	/**
	 * Get the last search index in its string.
	 * @return last search index in its string
	 */
	public int getLastIndex() {
		return lastIndex;
	}

}
