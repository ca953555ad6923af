package com.samsung.spen.canvas.layout;

import com.samsung.spensdk.applistener.SObjectVideoListener;

/** The canvas layout: it tells the video object listener when a video object is to be played. */
public interface SCanvasLayout {
	public void onSetOnSCanvasLayoutVideoObjectListener(SObjectVideoListener listener);
}
