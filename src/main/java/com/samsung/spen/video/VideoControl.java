package com.samsung.spen.video;

import com.samsung.samm.common.SObjectVideo;
import com.samsung.spen.canvas.layout.SCanvasLayout;
import com.samsung.spen.canvas.settings.ViewSettings;
import com.samsung.spensdk.applistener.SObjectVideoListener;

/** What the canvas asks of its video player: binding, playing a video object, and its controls. */
public interface VideoControl {
	public void bindLayout(ViewSettings settings, SCanvasLayout canvas);

	public void setVideoListener(SObjectVideoListener listener);

	public boolean playVideoObject(SObjectVideo video);

	public boolean restoreAndStop();

	public boolean hasVideo();

	public boolean isVideoPlaying();

	public boolean resumeVideo();

	public boolean pauseVideo();
}
