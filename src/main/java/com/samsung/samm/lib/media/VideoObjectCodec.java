/*
 * Encodes and decodes a video object's payload in a binary object stream, building on
 * ObjectCodec's header handling and shared fields. The payload is a 4-byte size, a 2-byte path
 * length, and the path or URL stored as one 2-byte value per character. writeTo takes the content
 * id from the object's temporary data, validates it through prepare, sizes the buffer from
 * getTotalSize, and writes the header and then the payload. readFrom parses the header, stores
 * contentId back into temporary data, and fills in the path or URL. getDataSize is recomputed from
 * the object's current path on every call.
 */
package com.samsung.samm.lib.media;

import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectVideo;

import java.io.IOException;

public class VideoObjectCodec extends ObjectCodec {
    public VideoObjectCodec() {
        this.setParent(null);

        // object type id of video objects
        objectType = 6;
    }

    /**
     * Binds the codec to the object it will encode or fill in; the methods below cast that object
     * to SObjectVideo.
     */
    public VideoObjectCodec(ObjectCodec parent, SObject object) {
        this.setParent(parent);

        objectType = 6;
        this.sObject = object;
    }

    /**
     * Validates the object before writing. The rect must be present and accepted by setRect, a
     * local-file style needs a path that getVideoFormat recognises, and a URL style needs a
     * non-null URL; any other style passes. The content id is recorded only when validation
     * succeeds.
     */
    public boolean prepare(int content_id) {
        SObjectVideo v_obj = (SObjectVideo) sObject;

        RectF rect = v_obj.getRect();

        if (rect == null) {
            Log.e("SAMMLibraryCore", "Video rect is null");
            return false;
        } else if (!setRect(rect)) {
            return false;
        } else {
            // style 0: local video file, style 1: video URL
            if (v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL) {
                if (getVideoFormat(v_obj.getVideoPath()) == 0) {
                    return false;
                }
            } else if (v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL) {
                if (v_obj.getVideoURL() == null) {
                    return false;
                }
            }
            setContentId(content_id);
            return true;
        }
    }

    private int getPathLength() {
        if (sObject == null) {
            return 0;
        }

        String path = null;

        if (sObject.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL) {
            // A positive content size stored under this key suppresses the local path, so a length
            // of 0 is written and readers see no path.
            int content_size = sObject.getTempIntData("SAMM___LIBRARY___CONTENT___SIZE___KEY", 0);
            if (content_size <= 0) {
                path = ((SObjectVideo) sObject).getVideoPath();
            }
        } else if (sObject.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL) {
            path = ((SObjectVideo) sObject).getVideoURL();
        }

        return path != null ? path.length() : 0;
    }

    /**
     * Unlike getPathLength, this ignores the stored content size, so writeTo calls it only after a
     * positive length was computed.
     */
    private char[] getPathChars() {
        String path = null;
        if (sObject.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL) {
            path = ((SObjectVideo) sObject).getVideoPath();
        } else if (sObject.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL) {
            path = ((SObjectVideo) sObject).getVideoURL();
        }

        return path != null ? path.toCharArray() : null;
    }

    @Override
    protected void reset() {
        super.reset();
    }

    /**
     * For example, the path "a.mp4" has 5 characters and gives 5*2+6 = 16 bytes.
     */
    @Override
    public int getDataSize() {
        // 4-byte payload size, 2-byte path length, 2 bytes per path character
        return 0 + (getPathLength() * 2 + 6);
    }

    /**
     * Returns the number of bytes consumed from offset, or -1. A payload size of zero ends right
     * after the size field and leaves the path untouched.
     */
    @Override
    public int readFrom(byte[] buffer, int offset) {
        if ((buffer == null) || (offset < 0)) {
            return -1;
        }

        if (sObject == null) {
            return -1;
        }

        int header_size = readHeader(buffer, offset);
        if (header_size < 0) {
            return -1;
        }
        int cnt = offset + header_size;

        SObjectVideo v_obj = (SObjectVideo) sObject;
        if (v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL
                || v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL) {
            // For the two video styles, the codec's contentId is kept in temporary data under the
            // same key that writeTo reads back.
            v_obj.putTempData("SAMM___LIBRARY___CONTENT___ID___KEY", contentId);
        }

        int[] payload = new int[1];
        cnt = BinaryUtil.readInt(buffer, cnt, payload);
        if (payload[0] == 0) {
            return cnt - offset;
        } else if (payload[0] < 0) {
            Log.e("SAMMLibraryCore", "SAMM Object Data is Invalid");
            return -1;
        }

        // end_seg bounds the character loop so that an oversized length cannot read past this
        // object's payload; fewer characters than announced returns -1.
        int end_seg = cnt + payload[0];

        cnt = BinaryUtil.readShort(buffer, cnt, payload);
        int len_path = payload[0];
        if (len_path > 0) {
            char[] str_path = new char[len_path];
            int i = 0;
            while (i < len_path && cnt < end_seg) {
                cnt = BinaryUtil.readShort(buffer, cnt, payload);
                str_path[i] = (char) payload[0];
                i++;
            }

            if (i < len_path) {
                return -1;
            }

            if (v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL) {
                v_obj.setVideoPath(String.copyValueOf(str_path));
            } else if (v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL) {
                v_obj.setVideoURL(String.copyValueOf(str_path));
            }
        }

        // Runs after the path is stored, so getDataSize reflects the decoded length; a 5-character
        // path must have consumed 4+2+10 = 16 bytes.
        if (cnt - (offset + header_size) != this.getDataSize()) {
            return -1;
        }

        return end_seg - offset;
    }

    /**
     * Returns null for a missing object, a negative or absent content id, failed validation, a
     * header error, or a byte count that differs from getTotalSize.
     */
    @Override
    public byte[] writeTo(int[] id, int fixedWidth, int fixedHeight) {
        if (sObject == null) {
            return null;
        }
        SObjectVideo v_obj = (SObjectVideo) sObject;
        if (v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL
                || v_obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL) {
            int content_id = v_obj.getTempIntData("SAMM___LIBRARY___CONTENT___ID___KEY", -1);
            if (content_id < 0) {
                Log.e("SAMMLibraryCore", "Image ID < 0");
                return null;
            }
            if (!prepare(content_id)) {
                return null;
            }
        }
        reset();
        byte[] buffer = new byte[this.getTotalSize()];
        int cnt = writeHeader(buffer, 0, fixedWidth, fixedHeight);
        if (cnt < 0) {
            return null;
        }

        // the payload size does not count its own 4 bytes
        cnt = BinaryUtil.writeInt(buffer, cnt, this.getDataSize() - 4);

        int len_path = getPathLength();
        cnt = BinaryUtil.writeShort(buffer, cnt, len_path);

        if (len_path > 0) {
            char[] chars = getPathChars();
            if (chars == null) {
                return null;
            }

            for (int i = 0; i < len_path; i++) {
                cnt = BinaryUtil.writeShort(buffer, cnt, chars[i]);
            }
        }

        if (cnt != this.getTotalSize()) {
            buffer = null;
        }

        return buffer;
    }

    /**
     * Maps the extension case-insensitively to a code: 3gp gives 3, mp4 4, ts 5, webm 6 and mkv 7.
     * An unplayable file or any other extension gives 0. Without a dot, lastIndexOf returns -1, so
     * the whole path is compared.
     */
    public static int getVideoFormat(String file_path) {
        if (!isValidVideo(file_path)) {
            Log.e("SAMMLibraryCore", "Invalid Video File");
            return 0;
        }

        int video_format_type = 0;
        String ext_str = file_path.substring(file_path.lastIndexOf(".") + 1);
        if (ext_str.compareToIgnoreCase("3gp") == 0) {
            video_format_type = 3;
        } else if (ext_str.compareToIgnoreCase("mp4") == 0) {
            video_format_type = 4;
        } else if (ext_str.compareToIgnoreCase("ts") == 0) {
            video_format_type = 5;
        } else if (ext_str.compareToIgnoreCase("webm") == 0) {
            video_format_type = 6;
        } else if (ext_str.compareToIgnoreCase("mkv") == 0) {
            video_format_type = 7;
        } else {
            video_format_type = 0;
            Log.e("SAMMLibraryCore", "Unsupported video file format");
        }
        return video_format_type;
    }

    /**
     * The finally block releases the retriever on every path, including the early return on old
     * API levels.
     */
    public static boolean isValidVideo(String file_path) {
        boolean is_valid = false;

        if (file_path == null) {
            return false;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(file_path);
            // no MIME type check on API level 10 and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                return true;
            }
            String mime_type = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // the MIME type must start with "video/" and name a subtype
            String type_str = "video/";
            int type_str_len = type_str.length();
            // For example, "video/mp4" passes, while "video/" alone and "audio/mp4" fail.
            if ((mime_type == null) || (mime_type.indexOf(type_str) != 0)) {
                is_valid = false;
            } else if (mime_type.length() <= type_str_len) {
                is_valid = false;
            } else {
                is_valid = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            is_valid = false;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            is_valid = false;
        } catch (RuntimeException e) {
            // setDataSource throws this for a file the media framework cannot open
            e.printStackTrace();
            is_valid = false;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return is_valid;
    }
}
