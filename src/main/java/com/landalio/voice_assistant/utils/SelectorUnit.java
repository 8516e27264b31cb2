/*
 * Immutable holder of three drawable resource ids, set once in the constructor and only read
 * afterwards, with no check that they are valid.
 */
package com.landalio.voice_assistant.utils;

/**
 * The three drawables of a button selector (see SelectorUtil): normal, selected (focused) and
 * pressed.
 */
public class SelectorUnit {
	private int normalImageId;
	private int selectedImageId;
	private int pressedImageId;

	public SelectorUnit(int normalImageId, int selectedImageId, int pressedImageId) {
		this.normalImageId = normalImageId;
		this.selectedImageId = selectedImageId;
		this.pressedImageId = pressedImageId;
	}

	public int getNormalImageId() {
		return normalImageId;
	}

	public int getSelectedImageId() {
		return selectedImageId;
	}

	public int getPressedImageId() {
		return pressedImageId;
	}
}
