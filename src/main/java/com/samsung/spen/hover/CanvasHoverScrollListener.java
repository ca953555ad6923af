package com.samsung.spen.hover;

/**
 * Told by the canvas when hover scrolling starts in a direction and when it ends.
 */
public interface CanvasHoverScrollListener {
	void onHoverScroll(int direction);

	void onHoverScrollMove();
}
