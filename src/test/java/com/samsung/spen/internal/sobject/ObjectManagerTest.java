/*
 * Exercises the SObjectManager that a canvas owns: id numbering, drawing order, visibility,
 * lookup, selection, clipboard, grouping, depth changes, the content files written for images,
 * fills and video thumbnails, and logging. Setup wires the update, select and depth-change
 * listeners to dynamic proxies that append "method:id" entries to the calls list, so tests can
 * check which events fired and in what order. Builders make strokes, images and texts with fixed
 * rectangles, and ids() prints the list in drawing order with hidden objects in brackets.
 * ShadowImageBitmapFactory is installed as a Robolectric shadow.
 */
package com.samsung.spen.internal.sobject;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.samsung.samm.common.*;
import com.samsung.samm.lib.media.BitmapFiles;
import com.samsung.samm.lib.media.ShadowImageBitmapFactory;
import com.samsung.spen.canvas.StandInCanvas;
import com.samsung.spensdk.applistener.SObjectDepthChangeListener;
import com.samsung.spensdk.applistener.SObjectSelectListener;
import com.samsung.spensdk.applistener.SObjectUpdateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImageBitmapFactory.class)
public class ObjectManagerTest {
    /**
     * Temp-data key under which an object carries the id of its stored content file.
     */
    private static final String CONTENT_ID = "SAMM___LIBRARY___CONTENT___ID___KEY";
    private StandInCanvas canvas;
    private SObjectManager m;
    /**
     * Filled by the listener proxies; tests clear it wherever events from earlier steps must not
     * be counted.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void attach() {
        canvas = new StandInCanvas(RuntimeEnvironment.getApplication());
        m = canvas.getObjectManager();
        m.setUpdateListener(record(SObjectUpdateListener.class));
        m.setSelectListener(record(SObjectSelectListener.class));
        m.setDepthChangeListener(record(SObjectDepthChangeListener.class));
    }

    // Keeps "method:id,..." of each listener call.
    private <T> T record(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // The first argument is always looked up as an object; a second one is added
                    // after a comma only when it is also an object, as with the depth listener's
                    // pair.
                    calls.add(method.getName() + ":" + m.getObjectId((SObject) args[0])
                            + (args[1] instanceof SObject ? "," + m.getObjectId((SObject) args[1]) : ""));
                    return null;
                }));
    }

    private static SObjectStroke stroke(float x) {
        // A two-point diagonal from (x, x) to (x+10, x+10) with a matching rect, so stroke(0) and
        // stroke(5) overlap between 5 and 10.
        SObjectStroke stroke = new SObjectStroke();
        stroke.setPoints(new PointF[] {new PointF(x, x), new PointF(x + 10, x + 10)});
        stroke.setRect(new RectF(x, x, x + 10, x + 10));
        return stroke;
    }

    private static Bitmap bitmap(int color) {
        // A 40 x 40 bitmap of one colour; two calls with the same colour give the same pixels,
        // which is what lets blueAgain share blue's content.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static SObjectImage image(int color) {
        // Every image sits at 100..150 on both axes and every text at x 200..260, y 200..220.
        SObjectImage image = new SObjectImage();
        image.setStyle(2);
        image.setImageBitmap(bitmap(color));
        image.setRect(new RectF(100, 100, 150, 150));
        return image;
    }

    private static SObjectText text(String string) {
        SObjectText text = new SObjectText();
        text.setText(string);
        text.setRect(new RectF(200, 200, 260, 220));
        return text;
    }

    private static LinkedList<SObject> list(SObject... objects) {
        return new LinkedList<SObject>(Arrays.asList(objects));
    }

    // Ids in drawing order, hidden ones in brackets.
    private String ids() {
        StringBuilder ids = new StringBuilder();
        // The visible flag is 1 for shown objects; any other value, including a missing key (-1),
        // is printed in brackets, e.g. "(0) 1 2".
        for (SObject sObj : m.getObjectList(false))
            ids.append(sObj.getTempIntData("SObjectVisibleKey", -1) == 1 ? " " + m.getObjectId(sObj)
                    : " (" + m.getObjectId(sObj) + ")");
        return ids.toString().trim();
    }

    private boolean contentExists(String name) {
        return new File(canvas.getContentPath(), name).exists();
    }

    @Test
    public void addsAndInsertsWithContentFiles() throws Exception {
        // Ids go by order of arrival, not position: the text inserted in front of the stroke still
        // gets id 1.
        assertEquals(0, m.addObject(stroke(0)));
        assertEquals(1, m.insertObject(text("a"), 0));
        // Position 3 with only two objects is refused, and no id is used up: red gets 2 next.
        assertEquals(-1, m.insertObject(stroke(0), 3));
        SObjectImage red = image(Color.RED), blue = image(Color.BLUE), blueAgain = image(Color.BLUE);
        assertEquals(2, m.addObject(red));
        assertEquals(3, m.addObject(blue));
        assertEquals(4, m.addObject(blueAgain));
        // blueAgain has the same pixels as blue, so it reuses blue's content id 1 and no
        // image_2.png is written.
        assertEquals(1, blueAgain.getTempIntData(CONTENT_ID, -1));
        assertTrue(contentExists("image_1.png"));
        assertFalse(contentExists("image_2.png"));

        String png = canvas.getContentPath() + "../fill.png";
        // The PNG is written one level above the content folder, so adding fromPath must copy it
        // in as fill_0.png.
        BitmapFiles.saveAsPng(png, bitmap(Color.YELLOW));
        SObjectFilling fromPath = new SObjectFilling(), fromBitmap = new SObjectFilling();
        fromPath.setFillImagePath(png);
        fromBitmap.setFillBitmap(bitmap(Color.CYAN));
        assertEquals(5, m.addObject(fromPath));
        assertEquals(6, m.addObject(fromBitmap));
        // A fill given only as a bitmap is saved as fill_1.png, and its image path is rewritten to
        // point at that file.
        assertEquals(new File(canvas.getContentPath(), "fill_1.png").getPath(), fromBitmap.getFillImagePath());
        assertTrue(contentExists("fill_0.png"));

        String clip = canvas.getContentPath() + "../clip.mp4";
        new File(clip).createNewFile();
        // The shadow retriever must report a video MIME type for the empty clip file, or the video
        // objects could not be tested.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        SObjectVideo thumbPath = new SObjectVideo(), thumbBitmap = new SObjectVideo();
        thumbPath.setVideoPath(clip);
        thumbPath.setThumbnailImagePath(png);
        thumbBitmap.setVideoPath(clip);
        thumbBitmap.setThumbnailImageBitmap(bitmap(Color.GRAY));
        assertEquals(7, m.addObject(thumbPath));
        assertEquals(8, m.addObject(thumbBitmap));
        assertTrue(contentExists("thumbnail_0.png") && contentExists("thumbnail_1.png"));

        SObjectGroup group = new SObjectGroup();
        group.addSObjectList(list(stroke(1), stroke(2)));
        // Group members are numbered before the group: the children get 9 and 10 and the group
        // gets 11; an empty group is refused with -1.
        assertEquals(11, m.addObject(group));
        assertEquals(10, m.getObjectId(group.getGroupObjectList().get(1)));
        assertEquals(-1, m.addObject(new SObjectGroup()));
    }

    @Test
    public void looksUpShowsHidesAndReorders() {
        SObject a = stroke(0), b = text("b"), c = stroke(20);
        m.addObject(a);
        m.addObject(b);
        m.addObject(c);
        m.setVisible(a, false);
        assertEquals("(0) 1 2", ids());
        // With a hidden, visible-only index 0 is b, while index 0 over all objects is a.
        assertSame(b, m.getObjectAt(0, true));
        assertSame(a, m.getObjectAt(0, false));
        // A third argument of true returns a copy rather than the stored object.
        assertNotSame(b, m.getObjectAt(0, true, true));
        assertNull(m.getObjectAt(2, true));
        assertEquals(2, m.getObjectCount(true));
        assertEquals(3, m.getObjectCount(false));
        assertSame(c, m.getObjectById(2));
        assertEquals(0, m.indexOf(a));
        assertEquals(Arrays.asList(b, c), m.getObjectList(true));

        m.setVisible(a, true);
        // The int overload reorders: 3 puts a last, 1 puts it second, and an object the manager
        // does not hold is refused.
        assertTrue(m.setVisible(a, 3));
        assertEquals("1 2 0", ids());
        assertTrue(m.setVisible(a, 1));
        assertFalse(m.setVisible(stroke(5), 1));
        assertEquals("1 0 2", ids());
        m.hideAll();
        assertEquals(0, m.getObjectCount(true));
    }

    @Test
    public void changesRemovesAndClears() {
        SObject a = text("a"), b = stroke(0), c = stroke(9);
        m.addObject(a);
        m.addObject(b);
        m.addObject(c);
        // The content is copied into a, which keeps its id 0; a different type or an unknown
        // target is refused.
        assertTrue(m.changeObject2(a, text("changed")));
        assertEquals("changed", ((SObjectText) a).getText());
        assertEquals(0, m.getObjectId(a));
        assertFalse(m.changeObject2(a, stroke(1)));
        assertFalse(m.changeObject2(text("unknown"), text("x")));

        assertTrue(m.removeObject(b));
        assertFalse(m.removeObject(b));
        // Removes c, the last one added, leaving only a.
        m.removeLastObject();
        assertEquals("0", ids());
        m.selectAll();
        // Clearing also drops the selection made by selectAll.
        m.clearAll();
        assertEquals(0, m.getObjectCount(false));
        assertFalse(m.hasSelection());
    }

    @Test
    public void loadsAListRenumberingGroupsFirst() {
        m.addObject(stroke(0));
        SObjectGroup group = new SObjectGroup();
        group.addSObjectList(list(stroke(1), stroke(2)));
        SObjectImage stored = image(Color.RED);
        stored.putTempData(CONTENT_ID, 7);
        stored.putTempData("SAMM___LIBRARY___CONTENT___SIZE___KEY", 1);
        // The loaded list replaces the old stroke, and every loaded object starts hidden.
        assertTrue(m.setObjectList(list(stroke(3), group, stored)));
        // Unlike addObject, a loaded group is numbered before its members: stroke 1, group 2,
        // children 3 and 4, image 5.
        assertEquals("(1) (2) (5)", ids());
        assertEquals(3, m.getObjectId(group.getGroupObjectList().get(0)));
        SObjectImage added = image(Color.BLUE);
        m.addObject(added);
        // Content ids continue past the loaded image's 7, so the next image gets 8.
        assertEquals(8, added.getTempIntData(CONTENT_ID, -1));

        // This list is refused and the previous four objects stay in place.
        assertFalse(m.setObjectList(list(image(Color.RED))));
        assertEquals(4, m.getObjectCount(false));
    }

    @Test
    public void keepsTheSelection() {
        SObject a = stroke(0), b = stroke(20);
        m.addObject(a);
        m.addObject(b);
        assertFalse(m.hasSelection());
        // Selecting returns the object; selecting a again after b moves it behind b, so b is first
        // and a second.
        assertSame(a, m.setSelected(a, true));
        m.setSelected(b, true);
        m.setSelected(a, true);
        // An object the manager does not hold gives null.
        assertNull(m.setSelected(text("x"), false));
        assertTrue(m.hasSelection());
        assertSame(b, m.getSelectedObject(false));
        LinkedList<SObject> copies = m.getSelectedObjects(true);
        assertEquals(2, copies.size());
        // A copy of a, yet it still reports a's id 0.
        assertNotSame(a, copies.get(1));
        assertEquals(0, m.getObjectId(copies.get(1)));
        assertEquals(1, m.getSelectionType());
        m.addObject(text("t"));
        m.setSelected(m.getObjectById(2), true);
        // Type 1 with two strokes selected becomes 0xff once a text joins them.
        assertEquals(0xff, m.getSelectionType());
    }

    @Test
    public void copiesAndCutsToTheClipboard() {
        SObject a = image(Color.RED), b = image(Color.BLUE), c = stroke(0);
        m.addObject(a);
        m.addObject(b);
        m.addObject(c);
        // Nothing is selected yet, so copying fails and the clipboard stays null.
        assertFalse(m.copySelectedToClipboard(true));
        assertNull(m.getClipboardObjects());
        m.selectObjects(list(a, b), false);
        assertTrue(m.copySelectedToClipboard(true));
        assertTrue(m.hasClipboardObjects());
        assertEquals(2, m.getClipboardCount());
        assertNotSame(a, m.getClipboardObjects().get(0));

        assertTrue(m.cutSelected(true));
        assertEquals(2, m.getClipboardCount());
        // The cut objects have left the canvas, but the clipboard copies keep their bitmaps
        // usable.
        assertFalse(((SObjectImage) m.getClipboardObjects().get(0)).getImageBitmap().isRecycled());
        assertEquals("2", ids());
        assertFalse(m.hasSelection());
        m.clearClipboard();
        assertFalse(m.hasClipboardObjects());
    }

    @Test
    public void selectsOnTheCanvas() {
        SObject a = stroke(0), b = stroke(5), c = text("c");
        m.addObject(a);
        m.addObject(b);
        m.addObject(c);
        // (8, 8) lies in both a (0..10) and b (5..15); b, added later, is picked, and only its
        // select event fires.
        assertSame(b, m.selectObjectAt(8, 8));
        assertEquals(Arrays.asList("onSObjectSelected:1"), calls);
        assertNull(m.selectObjectAt(500, 500));
        // The rect holds all of a but only part of b, so only a is selected.
        assertTrue(m.selectObjectsInRect(new RectF(-1, -1, 12, 12), false));
        assertEquals(Arrays.asList(a), m.getSelectedObjects(false));
        // A copy of c is accepted where an unequal new stroke is refused, so matching does not
        // rely on the same instance.
        assertTrue(m.selectObject(c.copyObject()));
        assertEquals(Arrays.asList(c), m.getSelectedObjects(false));
        // true adds to the current selection of c instead of replacing it.
        assertTrue(m.selectObjects(list(a), true));
        assertEquals(2, m.getSelectedObjects(false).size());
        assertFalse(m.selectObject(stroke(0)));
        assertTrue(m.selectAll());
        assertEquals(3, m.getSelectedObjects(false).size());
        m.unselectAll();
        assertFalse(m.hasSelection());
    }

    @Test
    public void deletesUpdatesAndMovesOnTheCanvas() {
        SObject a = stroke(0), b = stroke(5), c = text("c");
        SObjectGroup group = new SObjectGroup();
        group.addSObjectList(list(stroke(40), stroke(50)));
        group.setRect(new RectF(40, 40, 60, 60));
        m.addObject(a);
        m.addObject(b);
        m.addObject(c);
        m.addObject(group);
        m.selectObject(a);
        // Clearing here leaves only the delete and change events in the final check.
        calls.clear();
        // Deleting through a copy works and also empties the selection.
        assertTrue(m.deleteObject(a.copyObject()));
        assertFalse(m.hasSelection());
        assertFalse(m.deleteObject(a));
        assertTrue(m.deleteObjects(list(b, c), true));
        // Ids were a 0, b 1, c 2, children 3 and 4, group 5; only the group is left.
        assertEquals("5", ids());

        SObject edit = group.copyObject();
        edit.setRect(new RectF(0, 0, 1, 1));
        assertTrue(m.updateObject(edit));
        assertEquals(new RectF(0, 0, 1, 1), group.getRect());
        // Moving shifts the group's own rect and each child's: stroke(40) goes from 40..50 to
        // 50..60 by 60..70, while updateObject above changed only the group's rect.
        assertTrue(m.moveObjects(list(group), 10, 20, false));
        assertEquals(new RectF(10, 20, 11, 21), group.getRect());
        assertEquals(new RectF(50, 60, 60, 70), group.getGroupObjectList().get(0).getRect());
        assertEquals(Arrays.asList("onSObjectDeleted:0", "onSObjectDeleted:1", "onSObjectDeleted:2",
                "onSObjectChanged:5", "onSObjectChanged:5"), calls);
    }

    @Test
    public void reordersTheSelection() {
        SObject a = stroke(0), b = stroke(5), c = stroke(10), d = stroke(15);
        for (SObject sObj : list(a, b, c, d))
            m.addObject(sObj);
        m.selectObjects(list(a, b), false);
        calls.clear();
        // The selected pair 0 1 moves together one step past 2.
        assertTrue(m.bringForward());
        assertEquals("2 0 1 3", ids());
        assertTrue(m.bringToFront());
        assertEquals("2 3 0 1", ids());
        assertTrue(m.sendBackward());
        assertEquals("2 0 1 3", ids());
        assertTrue(m.sendToBack());
        assertEquals("0 1 2 3", ids());
        // The first depth event carries ids 2 and 1.
        assertEquals("onSObjectDepthChanged:2,1", calls.get(0));
        m.unselectAll();
        // With nothing selected, reordering is refused.
        assertFalse(m.bringToFront());
    }

    @Test
    public void groupsAndUngroupsOnTheCanvas() {
        SObject a = stroke(0), b = image(Color.RED), c = stroke(30);
        m.addObject(a);
        m.addObject(b);
        m.addObject(c);
        m.selectObjects(list(a, b), false);
        // The new group gets id 3 and takes the place of its members ahead of 2.
        assertTrue(m.groupSelectedObjects());
        assertEquals("3 2", ids());
        SObjectGroup group = (SObjectGroup) m.getSelectedObject(false);
        // The group rect is the union of a (0..10) and the image (100..150).
        assertEquals(new RectF(0, 0, 150, 150), group.getRect());
        assertFalse(((SObjectImage) group.getGroupObjectList().get(1)).getImageBitmap().isRecycled());

        assertTrue(m.ungroupSelectedObjects());
        // Ungrouping restores the members with their old ids and leaves both selected.
        assertEquals("0 1 2", ids());
        assertEquals(2, m.getSelectedObjects(false).size());
        // A single object cannot be grouped.
        assertFalse(m.groupObjects(list(m.getObjectById(0)), true));
        assertTrue(m.groupObjects(list(m.getObjectById(2), m.getObjectById(0)), true));
        // The new group 4 is placed after 1, and the selection is left empty.
        assertEquals("1 4", ids());
        assertFalse(m.hasSelection());
        assertTrue(m.ungroupObject((SObjectGroup) m.getObjectById(4), true));
        // The members come back in drawing order 0 then 2, not in the order they were listed.
        assertEquals("1 0 2", ids());
    }

    @Test
    public void logsObjectsAndLists() {
        SObject a = stroke(0), b = text("b");
        m.addObject(a);
        m.addObject(b);
        m.setVisible(a, false);
        ShadowLog.clear();
        m.logAllObjects(false);
        m.logObject(b);
        m.logObjectList(list(a, text("unnumbered")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ObjectManager");
        // The tree line marks the hidden stroke in brackets with S and the text with T, each
        // followed by its id.
        assertEquals("<root>--(S0)--T1", logs.get(0).msg);
        assertEquals("SObject[1] SObjectText : Text : b", logs.get(1).msg);
        // The second object has no id, and it does not appear in the line.
        assertEquals("<root>--(S0)", logs.get(2).msg);
    }
}
