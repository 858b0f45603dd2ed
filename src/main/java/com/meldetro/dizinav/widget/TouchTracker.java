/*
 * Holds a method-less listener, start coordinates at zero, and from/to positions set to -1.
 */
package com.meldetro.dizinav.widget;

public class TouchTracker {
	public static interface Listener {

	}

	private final Listener listener;

	private float startX = 0, startY = 0;

	private int fromPosition, toPosition;

	public TouchTracker(Listener listener) {
		this.listener = listener;

		fromPosition = toPosition = -1;
	}
}
