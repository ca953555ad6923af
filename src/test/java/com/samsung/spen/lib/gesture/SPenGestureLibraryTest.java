/*
 * Tests SPenGestureLibrary, and in one case its GestureEngine directly, by registering drawn
 * shapes, recognizing other drawings against them, and checking limits, deletion, saving, loading
 * and persistence. Each test starts from a new library whose engine setup has opened, so gesture
 * data lives in a folder beside the app files directory. The builders produce strokes as point
 * arrays: straight lines, a closed circle and a two-stroke cross, so that shapes can be drawn at
 * any size or place and still be recognized.
 */
package com.samsung.spen.lib.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.samsung.spen.engine.gesture.GestureEngine;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPenGestureLibraryTest {
    private Context context;
    private SPenGestureLibrary library;

    /**
     * Points are spaced evenly from start to end, with f running from 0 to 1; n must be at least
     * 2, since n of 1 makes f 0/0, which is NaN.
     */
    private static PointF[] line(float x0, float y0, float x1, float y1, int n) {
        PointF[] s = new PointF[n];
        for (int i = 0; i < n; i++) {
            float f = i / (float) (n - 1);
            s[i] = new PointF(x0 + f * (x1 - x0), y0 + f * (y1 - y0));
        }
        return s;
    }

    private static PointF[][] circle(float x, float y, float r) {
        PointF[] s = new PointF[30];
        for (int i = 0; i < s.length; i++) {
            // The angle runs from 0 to 2π inclusive, so the 30th point lands on the first and
            // closes the loop.
            double a = 2 * Math.PI * i / (s.length - 1);
            s[i] = new PointF(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a));
        }
        return new PointF[][] { s };
    }

    private static PointF[][] cross(float o, float size) {
        // The two diagonals of a square with side size and top-left corner (o, o), each 12 points.
        return new PointF[][] { line(o, o, o + size, o + size, 12), line(o + size, o, o, o + size, 12) };
    }

    private String bestName(PointF[][] drawn) {
        // Takes the top-ranked match; recognize returns null when nothing is registered, so this
        // is only called after a registration.
        return library.recognizeSPenGesture(drawn).get(0).mName;
    }

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        library = new SPenGestureLibrary(context);
        assertTrue(library.openSPenGestureEngine());
    }

    @Test
    public void openFailsWhenTheGestureFolderCannotBeMadeAndUnopenedCallsAreRefused() throws Exception {
        // Before open, every call is refused: false, or null for recognize.
        SPenGestureLibrary other = new SPenGestureLibrary(context);
        assertFalse(other.closeSPenGestureEngine());
        assertNull(other.recognizeSPenGesture(circle(0, 0, 10)));
        assertFalse(other.registerSPenGesture("circle", circle(0, 0, 10)));
        assertFalse(other.deleteSPenGesture(0));
        File folder = new File(context.getFilesDir().getParent(), "SPenGesture");
        // Setup's open created the folder; replacing it with a plain file leaves open unable to
        // make its directory.
        assertTrue(folder.delete() && folder.createNewFile());
        assertFalse(other.openSPenGestureEngine());
    }

    @Test
    public void registerKeepsTheFirstGestureAndRefusesBadInput() {
        assertTrue(library.registerSPenGesture("circle", circle(300, 300, 100)));
        assertEquals(1, library.getRegisteredSPenGestureNumber());
        // A circle of radius 20 elsewhere still matches one of radius 100, so position and size do
        // not matter.
        assertEquals("circle", bestName(circle(50, 60, 20)));

        // Refused in turn: an empty name, 11 strokes, a 2-point stroke and a 1000-point stroke;
        // none of them is added.
        assertFalse(library.registerSPenGesture("", circle(0, 0, 10)));
        PointF[][] eleven = new PointF[11][];
        for (int i = 0; i < eleven.length; i++) eleven[i] = line(i, 0, i, 50, 5);
        assertFalse(library.registerSPenGesture("strokes", eleven));
        assertFalse(library.registerSPenGesture("few", new PointF[][] { line(0, 0, 10, 10, 2) }));
        assertFalse(library.registerSPenGesture("many", new PointF[][] { line(0, 0, 10, 10, 1000) }));
        assertEquals(1, library.getRegisteredSPenGestureNumber());
    }

    @Test
    public void registerStopsAtFiftyGestures() {
        for (int i = 0; i < 50; i++) assertTrue(library.registerSPenGesture("g" + i, circle(0, 0, 10 + i)));
        // The 51st registration is refused and the count stays at 50.
        assertFalse(library.registerSPenGesture("g50", circle(0, 0, 5)));
        assertEquals(50, library.getRegisteredSPenGestureNumber());
    }

    @Test
    public void recognizeRanksTheSameShapeFirst() {
        assertNull(library.recognizeSPenGesture(circle(0, 0, 10)));
        library.registerSPenGesture("circle", circle(300, 300, 100));
        library.registerSPenGesture("cross", cross(10, 200));
        ArrayList<SPenGestureInfo> found = library.recognizeSPenGesture(cross(100, 50));
        assertEquals(2, found.size());
        assertEquals(1, found.get(0).mIndex);
        assertEquals("cross", found.get(0).mName);
        // The matching cross scores above 90 and the circle below 0; each result carries a
        // 100-pixel preview.
        assertTrue(found.get(0).mScore > 90);
        assertTrue(found.get(1).mScore < 0);
        assertEquals(100, found.get(0).mImage.getWidth());
    }

    @Test
    public void listGivesIdNamePointsAndPreviews() {
        library.registerSPenGesture("circle", circle(300, 300, 100));
        library.registerSPenGesture("cross", cross(10, 200));
        assertEquals(2, library.getRegisteredSPenGestureNumber());
        assertEquals("cross", library.getRegisteredSPenGestureName(1));
        assertEquals(1, library.getRegisteredSPenGestureID(1));
        // Index 2 is past the two registered gestures, so the id is -1.
        assertEquals(-1, library.getRegisteredSPenGestureID(2));
        PointF[][] points = library.getRegisteredSPenGesturePosition(1);
        assertEquals(2, points.length);
        // Stored points are normalized: cross(10, 200) begins at (10, 10) and becomes (40, 40),
        // the corner of the 140 box placed 40 in from the origin.
        assertEquals(new PointF(40, 40), points[0][0]);
        ArrayList<SPenGestureInfo> all = library.getRegisteredSPenGesture();
        assertEquals(2, all.size());
        assertEquals("circle", all.get(0).mName);
        // Listed gestures carry no recognition score, only -1.
        assertEquals(-1, all.get(1).mScore);
        assertEquals(100, all.get(1).mImage.getHeight());
    }

    @Test
    public void normalizeCentresTheLongerSideOn140() {
        // The longer side, 70, is scaled by 2 to 140 and starts at 40: x goes 0 to 40 and 70 to
        // 180; the height 35 becomes 70 and is centred with (140 - 70) / 2 = 35, giving y 75 to
        // 145.
        PointF[][] p = library.normalizePosition(new PointF[][] { line(0, 0, 70, 35, 3) });
        assertEquals(new PointF(40, 75), p[0][0]);
        assertEquals(new PointF(180, 145), p[0][2]);
    }

    @Test
    public void deleteOneRemovesItFromListAndRecognizer() {
        library.registerSPenGesture("circle", circle(300, 300, 100));
        library.registerSPenGesture("cross", cross(10, 200));
        // Deleting index 0 shifts cross down to index 0, so index 1 no longer exists.
        assertTrue(library.deleteSPenGesture(0));
        assertFalse(library.deleteSPenGesture(1));
        assertEquals("cross", library.getRegisteredSPenGestureName(0));
        ArrayList<SPenGestureInfo> found = library.recognizeSPenGesture(circle(0, 0, 10));
        assertEquals(1, found.size());
        assertEquals("cross", found.get(0).mName);
    }

    @Test
    public void deleteAllEmptiesTheLibrary() {
        library.registerSPenGesture("circle", circle(300, 300, 100));
        library.registerSPenGesture("cross", cross(10, 200));
        assertTrue(library.deleteAllSPenGesture());
        assertEquals(0, library.getRegisteredSPenGestureNumber());
        assertNull(library.recognizeSPenGesture(circle(0, 0, 10)));
        // Deleting all a second time fails because the library is already empty.
        assertFalse(library.deleteAllSPenGesture());
    }

    @Test
    public void userDataSavedThenLoadedReplacesTheRecognizerSet() {
        library.registerSPenGesture("circle", circle(300, 300, 100));
        String path = new File(context.getFilesDir(), "user.dat").getPath();
        assertTrue(library.saveUserSPenGestureData(path));
        library.registerSPenGesture("cross", cross(10, 200));
        assertEquals("cross", bestName(cross(0, 50)));
        assertTrue(library.loadUserSPenGestureData(path));
        // Loading replaced the recognizer's set with the saved one, so the cross registered later
        // is no longer found.
        assertEquals("circle", bestName(cross(0, 50)));
        assertFalse(library.loadUserSPenGestureData(path + ".missing"));
    }

    @Test
    public void aRecognizedIdWithNoTemplateHasNoNameAndCannotBeDeleted() {
        library.registerSPenGesture("circle", circle(300, 300, 100));
        String path = new File(context.getFilesDir(), "user.dat").getPath();
        library.saveUserSPenGestureData(path);
        library.deleteAllSPenGesture();
        library.registerSPenGesture("cross", cross(10, 200));
        library.loadUserSPenGestureData(path);
        SPenGestureInfo found = library.recognizeSPenGesture(circle(0, 0, 10)).get(0);
        // The recognizer matches the circle from the loaded file, but the library's list holds
        // only the cross, so the result has index -1 and no name.
        assertEquals(-1, found.mIndex);
        assertNull(found.mName);
        assertFalse(library.deleteSPenGesture(found.mIndex));
    }

    @Test
    public void theEngineAtItsOwnLimitsTakes1023PointsAndRefusesAStrokeItCannotReload() {
        GestureEngine engine = new GestureEngine();
        assertTrue(engine.openEngine(context.getFilesDir().getPath() + "/"));
        // The engine alone also refuses a 1000-point stroke at registration, yet it recognizes an
        // input of 1023 points.
        assertFalse(engine.registerGesture("long", new PointF[][] { line(0, 0, 10, 10, 1000) }));
        assertTrue(engine.registerGesture("circle", circle(300, 300, 100)));
        assertEquals("circle", engine.recognize(new PointF[][] { line(0, 0, 10, 10, 1023) }).get(0).mName);
    }

    @Test
    public void defaultDataLeavesNothingToRecognize() {
        library.registerSPenGesture("circle", circle(300, 300, 100));
        // Loading the default data succeeds but leaves no gesture to match.
        assertTrue(library.loadDefaultSPenGestureData());
        assertNull(library.recognizeSPenGesture(circle(0, 0, 10)));
    }

    @Test
    public void gesturesOutlastCloseAndReopen() {
        library.registerSPenGesture("circle", circle(300, 300, 100));
        library.registerSPenGesture("cross", cross(10, 200));
        assertTrue(library.closeSPenGestureEngine());
        library = new SPenGestureLibrary(context);
        assertTrue(library.openSPenGestureEngine());
        // A new library opened after close finds both gestures on disk.
        assertEquals(2, library.getRegisteredSPenGestureNumber());
        assertEquals("cross", bestName(cross(0, 50)));
    }

    @Test
    public void bitmapFromPointsIsA100PixelSquare() {
        // A cross spanning 140 units is drawn into a 100 x 100 bitmap; null points give a null
        // bitmap.
        Bitmap b = library.tempMakeBitmapFromPoint(cross(40, 140));
        assertEquals(100, b.getWidth());
        assertEquals(100, b.getHeight());
        assertNull(library.tempMakeBitmapFromPoint(null));
    }
}
