/*
 * Walks the Aho-Corasick matches of a search one at a time. It holds the next SearchResult and, on
 * each next, hands that result out and asks AhoCorasick.continueSearch for the one after. A null
 * result ends the iteration, and removal is unsupported.
 */
package com.landalio.voice_assistant.keywords_analyse;

import java.util.Iterator;
import java.util.NoSuchElementException;

class Searcher implements Iterator<Object> {

	private AhoCorasick tree;
	private SearchResult currentResult;

	Searcher(AhoCorasick tree, SearchResult result) {
		this.tree = tree;
		this.currentResult = result;
	}

	public boolean hasNext() {
		return currentResult != null;
	}

	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		SearchResult result = currentResult;
		// The following result is computed eagerly, so hasNext needs no search; the search after
		// the last match runs during the final next call.
		currentResult = tree.continueSearch(currentResult);
		return result;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
