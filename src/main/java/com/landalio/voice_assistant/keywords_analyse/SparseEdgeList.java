/*
 * Stores a state's outgoing edges as a singly linked list of byte-to-State pairs. Each lookup is a
 * linear scan, which suits states with few edges.
 */
package com.landalio.voice_assistant.keywords_analyse;

/**
 * SparseEdgeList uses list to store the edges.
 */
class SparseEdgeList implements EdgeList {

	private static class Cons {
		public byte b;
		public State s;
		public Cons next;

		public Cons(byte b, State s, Cons next) {
			this.b = b;
			this.s = s;
			this.next = next;
		}
	}

	private Cons head = null;
	public SparseEdgeList() {
	}

	public State get(byte b) {
		for (Cons c = head; c != null; c = c.next) {
			// Scans from the newest entry, so after a repeated put the latest State for a byte
			// wins; an absent byte gives null.
			if (c.b == b) {
				return c.s;
			}
		}
		return null;
	}

	public void put(byte b, State s) {
		// Prepends without checking whether the byte is already present, so a repeated byte is
		// stored twice.
		head = new Cons(b, s, head);
	}

	/**
	 * @return the keys
	 */
	public byte[] keys() {
		// Two passes, one to count and one to fill, giving newest-first order: put(1) then put(2)
		// yields [2, 1], and a repeated byte appears twice.
		int length = 0;
		for (Cons c = head; c != null; c = c.next) {
			length++;
		}
		byte[] result = new byte[length];
		int j = 0;
		for (Cons c = head; c != null; c = c.next) {
			result[j] = c.b;
			j++;
		}
		return result;
	}

}
