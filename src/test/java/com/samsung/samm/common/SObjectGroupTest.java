/*
 * Checks SObjectGroup's membership rules. Only complete objects can join, and a list is
 * all-or-nothing. copyObject gives the group its own copies of each member. changeObject takes
 * another group's style and copied members, or takes nothing if any member fails the check.
 */
package com.samsung.samm.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class SObjectGroupTest {
    /**
     * Two points and a matching rect make a stroke complete enough to join; a new empty stroke is
     * refused.
     */
    private static SObjectStroke stroke() {
        SObjectStroke stroke = new SObjectStroke();
        stroke.setPoints(new PointF[] { new PointF(1, 1), new PointF(2, 3) });
        stroke.setRect(new RectF(1, 1, 2, 3));
        return stroke;
    }

    private static LinkedList<SObject> list(SObject... objects) {
        return new LinkedList<SObject>(Arrays.asList(objects));
    }

    @Test
    public void addsRemovesCopiesAndChangesMembers() {
        SObjectGroup group = new SObjectGroup();
        SObjectStroke stroke = stroke();
        stroke.setRotateAngle(30);
        stroke.putTempData("SObjectIDKey", 4);
        assertTrue(group.addSObject(stroke));
        SObjectImage image = new SObjectImage();
        image.setStyle(2);
        image.setRect(new RectF(0, 0, 8, 8));
        image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The empty stroke spoils the list, so neither member is added, and the image joins only
        // on its own.
        assertFalse(group.addSObjectList(list(image, new SObjectStroke())));
        assertEquals(1, group.getGroupObjectList().size());
        assertTrue(group.addSObjectList(list(image)));

        // Members are copied too: the stroke copy is a new object with the same rect, angle and
        // temp data.
        SObjectGroup copy = (SObjectGroup) group.copyObject();
        SObject strokeCopy = copy.getGroupObjectList().get(0);
        assertNotSame(stroke, strokeCopy);
        assertEquals(new RectF(1, 1, 2, 3), strokeCopy.getRect());
        assertEquals(30, strokeCopy.getRotateAngle(), 0);
        assertEquals(4, strokeCopy.getTempIntData("SObjectIDKey", -1));
        ((SObjectImage) copy.getGroupObjectList().get(1)).getImageBitmap().recycle();
        // Recycling the copy's bitmap leaves the original image valid, so the bitmap was not
        // shared.
        assertTrue(image.isValidImage());
        // removeSObject hands back the object it removed.
        assertSame(stroke, group.removeSObject(stroke));

        SObjectGroup other = new SObjectGroup();
        other.setStyle(SObjectGroup.SAMM_GROUPSTYLE_CUSTOM);
        other.addSObject(stroke);
        // Style 5 is refused, while the custom style set on other reads back as 100.
        assertFalse(group.setStyle(5));
        assertTrue(group.changeObject(other));
        assertEquals(100, group.getStyle());
        // The group now holds a copy of other's stroke, not the stroke itself.
        assertNotSame(stroke, group.getGroupObjectList().get(0));
    }

    @Test
    public void refusesEachKindThatIsNotComplete() {
        SObjectGroup group = new SObjectGroup();
        assertFalse(group.addSObject(new SObjectStroke()));

        SObjectText text = new SObjectText();
        // Text without a rect and a rect without text are both refused.
        text.setText("score");
        assertFalse(group.addSObject(text));
        SObjectText empty = new SObjectText();
        empty.setRect(new RectF(0, 0, 1, 1));
        assertFalse(group.addSObject(empty));

        SObjectImage image = new SObjectImage();
        image.setRect(new RectF(0, 0, 1, 1));
        // A plain image with only a rect is accepted, but style 2 also needs a bitmap, which the
        // first test supplies.
        assertTrue(group.addSObject(image));
        image.setStyle(2);
        assertFalse(group.addSObject(image));

        // A default filling is refused, as is a video with no rect, a video with a rect and
        // thumbnail but no source, and an empty group.
        assertFalse(group.addSObject(new SObjectFilling()));
        SObjectVideo video = new SObjectVideo();
        assertFalse(group.addSObject(video));
        video.setRect(new RectF(0, 0, 1, 1));
        video.setThumbnailImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertFalse(group.addSObject(video));
        assertFalse(group.addSObject(new SObjectGroup()));

        SObjectGroup bad = new SObjectGroup();
        bad.addSObject(stroke());
        // The filling goes straight into the list, bypassing addSObject's check; changeObject
        // still finds it, refuses, and keeps the old members.
        bad.getGroupObjectList().add(new SObjectFilling());
        SObject before = group.getGroupObjectList().get(0);
        assertFalse(group.changeObject(bad));
        assertSame(before, group.getGroupObjectList().get(0));
    }
}
