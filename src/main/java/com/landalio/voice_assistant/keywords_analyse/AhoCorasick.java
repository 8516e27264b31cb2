/*
 * Builds a byte-level keyword automaton and scans text with it in a single pass. add() grows a
 * trie of State nodes from the root. prepare() links each node to the longest proper suffix that
 * is also in the trie and merges outputs along those links. The search methods walk the text and
 * follow fail links on mismatches. The prepared flag enforces the call order: all add() calls,
 * then prepare(), then any number of searches. search() wraps the first result in a Searcher that
 * resumes from each result's state and index.
 */
package com.landalio.voice_assistant.keywords_analyse;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Aho-Corasick matcher over bytes: add every keyword, call prepare() once, then search() finds
 * every keyword in a text in one pass, overlapping ones included. Each SearchResult is one
 * position of the text where at least one keyword ends, with all keywords ending there.
 */
public class AhoCorasick {

	/**
	 * Depth-0 node; after prepare() its fail link points to itself.
	 */
	private State root;
	private boolean prepared;

	public AhoCorasick() {
		this.root = new State(0);
		this.prepared = false;
	}

	/**
	 * Adds a keyword and the object reported when it is found. Empty keys are ignored. Not
	 * allowed after prepare().
	 */
	public void add(byte[] keyword, Object output) {
		if (prepared) {
			throw new IllegalStateException("can't add keywords after prepare() is called");
		}
		if (keyword == null || keyword.length == 0) {
			return;
		}
		State state = root;
		for (byte b : keyword) {
			state = state.extend(b);
		}
		state.addOutput(output);
	}

	/**
	 * Sets the fail link of every state (breadth first, so a fail state is always done before the
	 * states that point to it) and copies the outputs of each fail state into the state.
	 */
	public void prepare() {
		LinkedList<State> queue = new LinkedList<State>();
		for (byte b : root.keys()) {
			State child = root.get(b);
			child.setFail(root);
			queue.add(child);
		}
		root.setFail(root);
		while (!queue.isEmpty()) {
			State state = queue.removeFirst();
			for (byte b : state.keys()) {
				State child = state.get(b);
				queue.add(child);
				State f = state.getFail();
				// Walks up fail links until a suffix state has an edge on b or the root is
				// reached. With keywords "he" and "she", the 'e' child of "sh" starts from
				// sh.fail, which is "h". "h" has an edge 'e', so the fail of "she" becomes "he".
				while (f.get(b) == null && f != root) {
					f = f.getFail();
				}
				State target = f.get(b);
				// No suffix continues with b, so the child falls back to the root.
				if (target == null) {
					target = root;
				}
				child.setFail(target);
				// Target is shallower than the child, so it was linked earlier in breadth-first
				// order and already holds its own fail chain's outputs; one copy is enough. In the
				// example above, "she" gains "he".
				child.getOutputs().addAll(target.getOutputs());
			}
		}
		prepared = true;
	}

	/**
	 * Iterator of SearchResult, computed lazily.
	 */
	public Iterator<Object> search(byte[] bytes) {
		return new Searcher(this, startSearch(bytes));
	}

	/**
	 * First result in bytes, or null when no keyword occurs.
	 */
	SearchResult startSearch(byte[] bytes) {
		if (!prepared) {
			throw new IllegalStateException("can't start search until prepare()");
		}
		return continueSearch(new SearchResult(root, bytes, 0));
	}

	/**
	 * The next result after lastResult, or null at the end of its bytes.
	 */
	SearchResult continueSearch(SearchResult lastResult) {
		byte[] bytes = lastResult.bytes;
		State state = lastResult.lastMatchedState;
		// Resumes at lastIndex with the state reached there, so each call continues exactly where
		// the previous result ended.
		for (int i = lastResult.lastIndex; i < bytes.length; i++) {
			byte b = bytes[i];
			while (state.get(b) == null && state != root) {
				state = state.getFail();
			}
			State next = state.get(b);
			// A byte that not even the root has an edge for restarts matching at the root.
			state = next == null ? root : next;
			if (!state.getOutputs().isEmpty()) {
				// lastIndex is one past the matching byte. In "ushers", "she" ends at index 3, so
				// the result has lastIndex 4 and outputs {she, he}.
				return new SearchResult(state, bytes, i + 1);
			}
		}
		return null;
	}
}
