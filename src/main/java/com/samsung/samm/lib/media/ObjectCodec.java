package com.samsung.samm.lib.media;

import android.graphics.RectF;
import android.util.Log;

import com.samsung.samm.common.SObject;

/**
 * Base of the object codecs. Every object starts with the same header: object type and style
 * (shorts), content id (int) and the rect's left, top, right and bottom (float bits, ints). The
 * kind's own data (getDataSize bytes) follows.
 */
public abstract class ObjectCodec {
    protected static final int HEADER_SIZE = 24;

    protected int objectType;
    protected SObject sObject;
    protected int contentId = -1;
    protected ObjectCodec parent;
    private RectF rect;

    public abstract int getDataSize();

    public abstract int readFrom(byte[] buffer, int offset);

    public abstract byte[] writeTo(int[] id, int fixedWidth, int fixedHeight);

    public void setParent(ObjectCodec parent) {
        this.parent = parent;
    }

    /**
     * Refuses a null rect and one whose right or bottom lies before its left or top.
     */
    public boolean setRect(RectF rect) {
        if (rect == null || rect.right < rect.left || rect.bottom < rect.top) {
            Log.e("SAMMLibraryCore", "Invalid object rect");
            return false;
        }
        this.rect = new RectF(rect);
        return true;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getTotalSize() {
        return HEADER_SIZE + getDataSize();
    }

    /**
     * Takes the header's rect from the object again; a refused one leaves the last.
     */
    protected void reset() {
        if (sObject != null)
            setRect(sObject.getRect());
    }

    /**
     * Returns the offset after the header, or -1 without a rect or room. The header stores the
     * rect as given: fixedWidth and fixedHeight do not change it.
     */
    protected int writeHeader(byte[] buffer, int offset, int fixedWidth, int fixedHeight) {
        if (buffer == null || sObject == null || rect == null
                || offset < 0 || offset + HEADER_SIZE > buffer.length) {
            return -1;
        }
        int cnt = BinaryUtil.writeShort(buffer, offset, objectType);
        cnt = BinaryUtil.writeShort(buffer, cnt, sObject.getStyle());
        cnt = BinaryUtil.writeInt(buffer, cnt, contentId);
        cnt = BinaryUtil.writeInt(buffer, cnt, Float.floatToIntBits(rect.left));
        cnt = BinaryUtil.writeInt(buffer, cnt, Float.floatToIntBits(rect.top));
        cnt = BinaryUtil.writeInt(buffer, cnt, Float.floatToIntBits(rect.right));
        return BinaryUtil.writeInt(buffer, cnt, Float.floatToIntBits(rect.bottom));
    }

    /**
     * Gives the object the header's style and rect and keeps its content id. Returns the header's
     * size, or -1 for a short buffer, another object type or a style or rect the object refuses.
     */
    protected int readHeader(byte[] buffer, int offset) {
        if (buffer == null || sObject == null || offset < 0 || offset + HEADER_SIZE > buffer.length)
            return -1;
        int[] value = new int[1];
        int cnt = BinaryUtil.readShort(buffer, offset, value);
        if (value[0] != objectType) {
            Log.e("SAMMLibraryCore", "Object type " + value[0] + " is not " + objectType);
            return -1;
        }
        cnt = BinaryUtil.readShort(buffer, cnt, value);
        if (!sObject.setStyle(value[0]))
            return -1;
        cnt = BinaryUtil.readInt(buffer, cnt, value);
        contentId = value[0];
        float[] sides = new float[4];
        for (int i = 0; i < 4; i++) {
            cnt = BinaryUtil.readInt(buffer, cnt, value);
            sides[i] = Float.intBitsToFloat(value[0]);
        }
        RectF read = new RectF(sides[0], sides[1], sides[2], sides[3]);
        if (!setRect(read) || !sObject.setRect(read))
            return -1;
        return cnt - offset;
    }
}
