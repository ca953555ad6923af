package com.samsung.spen.video;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/** VideoView that can be positioned freely within its container */
public class PlayableVideoView extends VideoView {
	
	/** Allows tapping to start and pause the video */
	GestureDetector gestureDetector;
	
	/** Creates the view together with its tap detector */
	public PlayableVideoView(Context context) {
		super(context);
		gestureDetector =
			new GestureDetector(context, new TapToggleListener());
	}
	
	/** Toggles the playback on tap */
	private class TapToggleListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// onDown fires on every touch-down, before a tap is confirmed, so playback toggles as
			// soon as the finger lands. Returning true is what lets the detector receive the rest
			// of the gesture.
			togglePlayback();
			Log.w("SPenVideoView", "VideoView" + " onDown()");
			return true;
		}

		/**
		 * Each of the two touch-downs of a double tap still reaches onDown and toggles playback.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are consumed without further action
			return true;
		}
	}
	/** Default video size */
	protected int videoWidth = 480;
	protected int videoHeight = 360;
	
	/** Forces the measured size to the current video size */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This replaces whatever super measured, so the view always takes videoWidth x videoHeight
		// whatever the parent's spec.
		setMeasuredDimension(videoWidth, videoHeight);
		Log.w("SPenVideoView", "VideoView" + " onMeasure(" + videoWidth + "," + videoHeight + ")");
	}
	
	/** Video position on the canvas */
	private RectF primaryRect = new RectF();
	
	/** Video position within the visible area of the container */
	private RectF alternateRect = new RectF();
	private boolean useAlternateRect = false;
	
	/** Sets the location of the Video on the canvas */
	public boolean setPrimaryRect(RectF newRect) {
		if (newRect != null) {
			// The rect is copied, so later changes to the caller's rect do not move the video.
			primaryRect = new RectF(newRect);
		} else {
			return false;
		}
		return true;
	}
	
	/** Sets the location of the Video within the visible container area */
	public boolean setAlternateRect(RectF newRect) {
		if (newRect != null) {
			alternateRect = new RectF(newRect);
		} else {
			return false;
		}
		return true;
	}
	
	/** Sets video size and position to what is given in the rect */
	public boolean applyCurrentRect() {
		// While the flag keeps its initial false, the primary rect is applied.
		if (useAlternateRect) {
			return applyRect(alternateRect);
		} else {
			return applyRect(primaryRect);
		}
	}
	
	/** Modifies video size and position according to the given rect */
	private boolean applyRect(RectF rect) {
		// Configure rectangle size
		final int width = (int)(rect.right-rect.left+1);
		final int height = (int)(rect.bottom-rect.top+1);

		// Video container layout parameters
		final RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(width, height);
	    final String osVersion = Build.VERSION.RELEASE;
	    if (osVersion != null) {
	    	// Only the first character is checked, so any release not starting with '2', such as
	    	// "4.0.3" or "6.0", counts. 2.x releases other than 2.3 get resized but not positioned.
	    	if(osVersion.length() > 0 && osVersion.charAt(0) != '2') {
	    		// Android 3.0 and later: position by view translation
				setTranslationX(rect.left);
				setTranslationY(rect.top);
	    	} else if(osVersion.startsWith("2.3")) {
	    		// Android 2.3: position by layout margins
				videoLayoutParams.leftMargin = (int)rect.left;
				videoLayoutParams.topMargin = (int)rect.top;
				this.setLayoutParams(videoLayoutParams);
			}
	    } else {
	    	// A null release leaves both size and position unchanged.
	    	return false;
	    }

		// Apply new dimensions
		resizeVideo(width, height);
		return true;
	}
	
	/** Stores the new video size and requests a new layout */
	private void resizeVideo(int w, int h) {
		videoHeight = h;
		videoWidth  = w;
		getHolder().setFixedSize(videoWidth, videoHeight);
		// requestLayout makes onMeasure run again and pick up the new videoWidth and videoHeight.
		requestLayout();
		invalidate();
		Log.w("SPenVideoView", "VideoView" + " resizeVideo(" + w + "," + h + ")");
	}
	
	/** Allows tapping the video to start and stop */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every touch goes to the detector, so a down returns onDown's true.
		return gestureDetector.onTouchEvent(e);
	}
	
	/** Pauses the video if it is playing, starts if it is paused */
	public boolean togglePlayback() {
		if (this.isPlaying()) {
			Log.w("SPenVideoView", "VideoView" + " pause()");
			this.pause();
		} else {
			Log.w("SPenVideoView", "VideoView" + " start()");
			this.start();
		}
		return true;
	}
}
