/*
 * Runs three independent checks in one Robolectric test and prints each result. The gesture engine
 * is opened before gestures are registered and closed once recognition is done. A stroke and a
 * text object are grouped, and the group is added to a canvas's object manager. A video object is
 * encoded to bytes and decoded into a fresh object.
 */
package com.samsung.spen;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectGroup;
import com.samsung.samm.common.SObjectStroke;
import com.samsung.samm.common.SObjectText;
import com.samsung.samm.common.SObjectVideo;
import com.samsung.samm.lib.media.VideoObjectCodec;
import com.samsung.spen.lib.gesture.SPenGestureInfo;
import com.samsung.spen.canvas.StandInCanvas;
import com.samsung.spen.internal.sobject.SObjectManager;
import com.samsung.spen.lib.gesture.SPenGestureLibrary;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The S Pen SDK parts as a library: registers and recognises a gesture, adds a group of objects to
 * the object manager of a canvas, and writes and reads back a video object. Run by the README's command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class SPenRun {
	/**
	 * Builds a one-stroke gesture of 40 points on a circle; the angle step divides by 39, so the
	 * last point, at angle 2π, lands on the first and closes the loop.
	 */
	private static PointF[][] circle(float x, float y, float r) {
		PointF[] stroke = new PointF[40];
		for (int i = 0; i < stroke.length; i++) {
			double a = 2 * Math.PI * i / (stroke.length - 1);
			stroke[i] = new PointF(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a));
		}
		return new PointF[][] { stroke };
	}

	/**
	 * A one-stroke check mark scaled by s: with x and y at 0 and s at 150, the points are (0, 75),
	 * (50, 150), (75, 120) and (150, 0).
	 */
	private static PointF[][] check(float x, float y, float s) {
		return new PointF[][] { { new PointF(x, y + s / 2), new PointF(x + s / 3, y + s),
				new PointF(x + s / 2, y + s * 0.8f), new PointF(x + s, y) } };
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();

		SPenGestureLibrary gestures = new SPenGestureLibrary(context);
		gestures.openSPenGestureEngine();
		gestures.registerSPenGesture("circle", circle(200, 200, 100));
		gestures.registerSPenGesture("check", check(0, 0, 150));
		for (SPenGestureInfo found : gestures.recognizeSPenGesture(circle(60, 80, 30)))
			System.out.println("small circle drawn: " + found.mName + " scores " + found.mScore);
		gestures.closeSPenGestureEngine();

		SObjectStroke stroke = new SObjectStroke();
		stroke.setPoints(new PointF[] { new PointF(20, 20), new PointF(120, 80) });
		stroke.setRect(new RectF(20, 20, 120, 80));
		SObjectText text = new SObjectText();
		text.setText("Allegro");
		text.setRect(new RectF(20, 90, 160, 120));
		SObjectGroup group = new SObjectGroup();
		group.addSObject(stroke);
		group.addSObject(text);
		// The value addObject returns is printed as the group's id, and the members' ids are then
		// looked up from the same manager.
		SObjectManager objects = new StandInCanvas(context).getObjectManager();
		System.out.println("group added as object " + objects.addObject(group) + "; objects on the canvas: "
				+ objects.getObjectCount(true));
		for (SObject member : group.getGroupObjectList())
			System.out.println("  member " + objects.getObjectId(member) + ": " + member.getObjectInfo());

		// The clip's type, as a device's media retriever would read it from the file
		File clip = new File(context.getFilesDir(), "clip.mp4");
		// An empty file is enough, because the mime type comes from the metadata registered next
		// for this path.
		clip.createNewFile();
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(),
				MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
		SObjectVideo video = new SObjectVideo();
		video.setVideoPath(clip.getPath());
		video.setRect(new RectF(40, 60, 360, 300));
		video.putTempData("SAMM___LIBRARY___CONTENT___ID___KEY", 1);
		// writeTo returns the encoded object as a byte array, and readFrom decodes it from offset
		// 0 into a new, empty video object, so the printed info and rect show what survived the
		// round trip.
		byte[] data = new VideoObjectCodec(null, video).writeTo(null, 0, 0);
		SObjectVideo read = new SObjectVideo();
		new VideoObjectCodec(null, read).readFrom(data, 0);
		System.out.println("video object written in " + data.length + " bytes, read back: "
				+ read.getObjectInfo() + " at " + read.getRect());
	}
}
