/*
 * init ignores strKey, returning true; start and stop only set started.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager: the engine handle the map screen creates once,
 * initialises with a key and starts / stops with the screen. The stand-in's map and search work
 * locally, so it only keeps its state.
 */
public class BMapManager {
	private Context context;
	private MKGeneralListener listener;
	private boolean started;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}
}
