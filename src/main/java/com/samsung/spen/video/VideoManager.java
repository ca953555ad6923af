package com.samsung.spen.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.samm.common.SObjectVideo;
import com.samsung.spen.canvas.settings.ViewSettings;
import com.samsung.spen.canvas.layout.SCanvasLayout;
import com.samsung.spensdk.applistener.SObjectVideoListener;

/** Handles playback of video objects placed on the canvas. */
public class VideoManager implements VideoControl {
	/**List of parameters sent by the canvas*/
	private Context context = null;
	private ViewGroup container = null;
	private ViewSettings settings;
	private SCanvasLayout canvasLayout;
	/** Keeps track of the displayed video */
	private PlayableVideoView videoView = null;
	
	/** Keeps track of the displayed video placement */
	private RectF videoRect = null;
	
	/** Remembers whether the video is looping */
	private boolean looping = false;
	/** Canvas settings saved before a video file is played */
	private boolean savedCanvasInputEnabled = true;
	private boolean savedCanvasGestureEnabled = true;

	/**
	 * The container receives each video view. With a null container, playVideoFile always fails.
	 */
	public VideoManager(Context c, ViewGroup cont)
	{
		context = c;
		container = cont;
	}


	@Override
	public void bindLayout(ViewSettings s, SCanvasLayout canvas)
	{
		settings = s;
		canvasLayout = canvas;
		// bindLayout must run before any playback, because settings is used without a null check
		// in handleVideoObject, updateVideoRect and restoreAndStop.
		canvasLayout.onSetOnSCanvasLayoutVideoObjectListener(videoObjectListener);
	}
	
	/**Allow application to specify how to play the video. If the video should be played, 
	 * do it automatically in the SDK.*/
	private SObjectVideoListener videoListener = null;
	@Override
	public void setVideoListener(SObjectVideoListener listener)
	{
		videoListener = listener;
	}
	
	private SObjectVideoListener videoObjectListener = new SObjectVideoListener() {
		@Override
		public boolean onVideoObjectPlay(SObjectVideo videoObj) {
			// With no application listener, every play request is handled here. A listener
			// returning false keeps the SDK from playing. The canvas always gets true.
			if (videoListener == null || videoListener.onVideoObjectPlay(videoObj))
			{
				// Play the video object here
				handleVideoObject(videoObj);
			}
			return true;
		}
		
	};
	
	@Override
	/**Play the video object by way of handleVideoObject(videoObj).*/
	public boolean playVideoObject(SObjectVideo video) {
		return handleVideoObject(video);
	}

	private boolean handleVideoObject(SObjectVideo videoObj)
	{
		if (videoObj == null) {
			return false;
		}
		// The snapshot is taken on every request made while no video is shown, whatever the style,
		// so restoreAndStop restores the settings as they were before a video turned them off.
		if (videoView == null) {
			savedCanvasInputEnabled = settings.isCanvasInputEnabled();
			savedCanvasGestureEnabled = settings.isCanvasGestureEnabled();
		}
		switch (videoObj.getStyle()) {
		
		case SObjectVideo.SAMM_VIDEOSTYLE_NORMAL: {
			// Video file: played in place on the canvas, which takes no input while it is shown
			if (!playVideoFile(videoObj.getVideoPath(), videoObj.getRect())) {
				return false;
			}
			settings.setCanvasInputEnabled(false);
			settings.setCanvasGestureEnabled(false);
				return true;
			
		} 
		case SObjectVideo.SAMM_VIDEOSTYLE_URL: {
			// Video URL: opened by another application
			return openVideoUrl(videoObj.getVideoURL());
		} 
		// Style 100 is never played here and reports false, like any unknown style.
		case SObjectVideo.SAMM_VIDEOSTYLE_CUSTOM: {
			// Custom style: left to the application
			Log.e("VideoManager", "Lauch vido object as your preference");
			return false;
		} 
		}
		return false;
	}
	
	/** Plays the video specified by the path and location.
	 *  Null path or rectangle is not accepted.*/
	public boolean playVideoFile(String videoPath, RectF videoRect) {
		// Dismiss previous video
		if (container == null) {
			Log.e("VideoManager", "Invalid video Layout");  
			return false;
		}else if (videoPath == null || videoRect == null) { 
			Log.e("VideoManager", "Invalid video Object");  
			return false;
		} else {
			// Only one video view exists at a time, so the previous one is stopped and removed
			// first.
			stopVideo();
		}
		
		// Create new videoView and set OnPrepared listener
		videoView = new PlayableVideoView(context);
		container.addView(videoView);
		// The rect is kept in canvas coordinates and mapped again on each update.
		this.videoRect = new RectF(videoRect);
		updateVideoRect();
		videoView.setOnPreparedListener(preparedListener);

		// Start the playback
		videoView.setVideoPath(videoPath);
		videoView.requestFocus();
		// VideoView defers start until the player is prepared, so it is called right after setting
		// the path.
		videoView.start();
		return true;
	}

	/**
	 * This recomputes the view placement from the stored canvas rect and the current canvas
	 * matrix. It can be called again whenever that matrix changes.
	 */
	public boolean updateVideoRect() {
		if(container != null && videoView != null && videoRect != null) {

			// Prepare destination rect
			float[] corners = new float[] {videoRect.left,
					videoRect.top,
					videoRect.right,
					videoRect.bottom};
			
			// Convert x1,y1,x2,y2 to local coordinates
			Matrix mtx = settings.getCanvasMatrix(false);
			if (mtx == null) {
				return false;
			} else {
				// Only two corners are mapped, so the result is the mapped box only for matrices
				// without rotation or skew.
				mtx.mapPoints(corners);
			}
			RectF mappedRect = new RectF();
			mappedRect.left = corners[0];
			mappedRect.top = corners[1];
			mappedRect.right = corners[2];
			mappedRect.bottom = corners[3];
			
			// Prepare both rectangles for the VideoView
			videoView.setPrimaryRect(mappedRect);
			Rect localVisible = new Rect();
			// getLocalVisibleRect returns false when no part of the container is visible. The
			// alternate rect then falls back to the mapped video rect.
			if(!container.getLocalVisibleRect(localVisible)) {
				videoView.setAlternateRect(mappedRect);
			} else {
				videoView.setAlternateRect(new RectF(localVisible));
			}
		
			return videoView.applyCurrentRect();
		} else {
			return false;
		}
	}
	
	/** Logs changes of the video size */
	private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = 
		new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.w("VideoManager", "ViewView Size Changed");
		}
		
	};
	
	private MediaPlayer.OnPreparedListener preparedListener = 
		new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setOnVideoSizeChangedListener(sizeChangedListener);
			// Looping can only be set once the MediaPlayer exists, which is at prepare time.
			mp.setLooping(looping);
			// The view may have been cleared by stopVideo before preparation finishes.
			if(videoView != null) {
				videoView.applyCurrentRect();
			}
		}
	};
	
	/** Restores the saved canvas settings, then stops the playback*/
	@Override
	public boolean restoreAndStop() {
		// Settings are restored even when no video exists, and stopVideo then returns false.
		settings.setCanvasInputEnabled(savedCanvasInputEnabled);
		settings.setCanvasGestureEnabled(savedCanvasGestureEnabled);
		return stopVideo();
	}
	
	private boolean stopVideo() {
		if (container != null) {
			if (videoView != null) {
				videoView.stopPlayback();
				videoView.setVisibility(View.GONE);
				container.removeView(videoView);
				// Clearing the reference makes hasVideo false and every playback control return
				// false.
				videoView = null;
				return true;
			}
		}
		return false;
	}
	
	/** Returns true if there is a video view */
	@Override
	public boolean hasVideo() {
		if (videoView == null) {
			return false;
		} else {
			return true;
		}
	}
	/** Returns true if there is a video and it is playing */
	@Override
	public boolean isVideoPlaying() {
		if (videoView == null) {
			return false;
		} else if (videoView.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}
	
	/** Starts the video if it is not playing */
	@Override
	public boolean resumeVideo() {
		if (videoView == null) {
			return false;
		} else if (videoView.isPlaying()) {
			return false;
		} else {			
			videoView.start();
		}
		return true;
	}
	
	/** Pauses the video if it is playing */
	@Override
	public boolean pauseVideo() {
		if (videoView == null) {
			return false;
		} else if (videoView.isPlaying()) {
			videoView.pause();
		} else {			
			return false;
		}
		return true;
	}

	/** Opens the given url with a view intent; false for a null url or one no application handles */
	public boolean openVideoUrl(String url) {
		if (url == null) {
			return false;
		}
		Intent defaultIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		// startActivity throws ActivityNotFoundException when no application handles the URI.
		try {
			context.startActivity(defaultIntent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
