/*
 * Maps an input byte to the next State for one state's outgoing edges.
 */
package com.landalio.voice_assistant.keywords_analyse;

interface EdgeList {
	
	public State get(byte b);

	public void put(byte b, State s);
	
	public byte[] keys();

}
