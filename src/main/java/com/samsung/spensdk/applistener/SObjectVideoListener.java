package com.samsung.spensdk.applistener;

import com.samsung.samm.common.SObjectVideo;

/** Told when a video object is to be played; returns whether the SDK may play it. */
public interface SObjectVideoListener {
	public boolean onVideoObjectPlay(SObjectVideo video);
}
