/*
 * Trie node used by AhoCorasick. It holds byte-labelled edges to child nodes, a fail link set
 * during preparation, and an insertion-ordered set of outputs. extend() builds the trie, get() and
 * keys() let the matcher walk it, and getOutputs() hands out the live set so fail-state outputs
 * can be merged into it.
 */
package com.landalio.voice_assistant.keywords_analyse;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One node of the keyword trie: reached after depth bytes of some keyword. Its outputs are the
 * keywords that end here, including (after AhoCorasick.prepare) those ending at its fail states,
 * so getOutputs().toString() prints them as "[a, b]".
 */
public class State {

	/**
	 * Number of bytes from the root; extend() always creates a child one deeper.
	 */
	private int depth;
	private EdgeList edgeList;
	private State fail;
	private Set<Object> outputs;

	public State(int depth) {
		this.depth = depth;
		this.edgeList = new SparseEdgeList();
		this.fail = null;
		// The LinkedHashSet keeps insertion order and drops duplicates, so the same output added
		// twice is reported once.
		this.outputs = new LinkedHashSet<Object>();
	}

	/**
	 * The state reached from this one by b, creating it when it is not there yet.
	 */
	public State extend(byte b) {
		State next = edgeList.get(b);
		if (next == null) {
			next = new State(depth + 1);
			edgeList.put(b, next);
		}
		return next;
	}

	/**
	 * The state reached by b, or null when there is no such edge.
	 */
	public State get(byte b) {
		return edgeList.get(b);
	}

	public byte[] keys() {
		return edgeList.keys();
	}

	public State getFail() {
		return fail;
	}

	public void setFail(State fail) {
		this.fail = fail;
	}

	public void addOutput(Object output) {
		outputs.add(output);
	}

	/**
	 * Never null; empty when no keyword ends here.
	 */
	public Set<Object> getOutputs() {
		// Returns the set itself, not a copy; AhoCorasick.prepare adds fail-state outputs through
		// this reference.
		return outputs;
	}
}
