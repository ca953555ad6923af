/*
 * Describes a video object by its style, a video source (a local path or a URL) and a thumbnail
 * held either as a bitmap or as an image path. Setters are gated by mStyle: thumbnail setters need
 * NORMAL or URL style, setVideoPath needs NORMAL and setVideoURL needs URL, so the style must be
 * set before them. A path-backed thumbnail is decoded on each get and may be scaled down according
 * to qualityOption. isValidVideoData combines the source and thumbnail checks, and copyObject and
 * changeObject rebuild their target by replaying the same setters.
 */
package com.samsung.samm.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.samsung.samm.lib.media.BitmapFiles;
import com.samsung.samm.lib.media.VideoObjectCodec;

public class SObjectVideo extends SObject {
    public final static byte SAMM_VIDEOSTYLE_NORMAL = 0;
    public final static byte SAMM_VIDEOSTYLE_URL    = 1;
    public final static byte SAMM_VIDEOSTYLE_CUSTOM = 100;
    
    /**
     * Selects how thumbnails are decoded and scaled. A value of 3 decodes through
     * decodeWithOrientation with explicit options. Other values load through loadScaledBitmap with
     * 800 as both width and height. Values 0, 1 and 2 also choose the scaling box used in
     * scaleThumbnail.
     */
    private int qualityOption;
    
    /**
     * Each thumbnail setter clears the other field, so only one of thumbnailBitmap and
     * thumbnailPath is set through the setters. The getters check the bitmap first.
     */
    private Bitmap thumbnailBitmap;
    private String thumbnailPath;
    private String videoPath;
    private String videoUrl;
    
    public SObjectVideo() {
        mStyle = SAMM_VIDEOSTYLE_NORMAL;
        videoPath = null;
        videoUrl = null;
        qualityOption = 1;
    }
   
    /**
     * Unlike the no-argument constructor, this one leaves videoPath and videoUrl at their Java
     * default of null.
     */
    public SObjectVideo(int qualityOption) {
        mStyle = SAMM_VIDEOSTYLE_NORMAL;
        this.qualityOption = qualityOption;
    }
    @Override
    public boolean setStyle(int style) {
        if (style == SAMM_VIDEOSTYLE_NORMAL 
            || style == SAMM_VIDEOSTYLE_URL 
            || style == SAMM_VIDEOSTYLE_CUSTOM) {
            mStyle = style;
            return true;
        }
        
        Log.e("SAMMLibrary", "Undefined Video Style : " + style);
        return false;
    }
    
    /**
     * Rejects a null bitmap or one with a non-positive side. An accepted bitmap is kept by
     * reference, and the path is cleared.
     */
    public boolean setThumbnailImageBitmap(Bitmap bitmap) {
        if (mStyle != SAMM_VIDEOSTYLE_NORMAL && mStyle != SAMM_VIDEOSTYLE_URL) {
            Log.e("SAMMLibrary", "Video style is not applicable. Set style as " +
                    "SAMM_VIDEOSTYLE_NORMAL or SAMM_VIDEOSTYLE_URL.");
            return false;
        }
        
        if (bitmap == null) {
            return false;
        }
        
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return false;
        }
        
        thumbnailBitmap = bitmap;
        thumbnailPath = null;
        return true;
    }
    
    /**
     * A path-backed thumbnail is decoded again on every call, so each call returns a newly decoded
     * bitmap.
     */
    public Bitmap getThumbnailImageBitmap() {
        if (thumbnailBitmap != null) {
            return thumbnailBitmap;
        }
        else if (thumbnailPath != null) {
            Bitmap bitmap;
            if (qualityOption == 3) {
                bitmap = decodeThumbnail(thumbnailPath, 1, null);
            } else {
                bitmap = decodeThumbnail(thumbnailPath, 800, null);
            }
            return bitmap;
        }
        
        return null;
    }
    
    /**
     * Decodes the same way as the getter without a size, then fits the result to the given box
     * through scaleThumbnail.
     */
    public Bitmap getThumbnailImageBitmap(int width, int height) {
        if (thumbnailBitmap != null) {
            return scaleThumbnail(thumbnailBitmap, qualityOption, width, height);
        }
        else if (thumbnailPath != null) {
            Bitmap bitmap;
            if (qualityOption == 3) {
                bitmap = decodeThumbnail(thumbnailPath, 1, null);
            } else {
                bitmap = decodeThumbnail(thumbnailPath, 800, null);
            }
            return scaleThumbnail(bitmap, qualityOption, width, height);
        }
        
        return null;
    }
    
    public boolean setThumbnailImagePath(String imagePath) {
        if (mStyle != SAMM_VIDEOSTYLE_NORMAL && mStyle != SAMM_VIDEOSTYLE_URL) {
            Log.e("SAMMLibrary", "Video style is not applicable. Set style as " +
                    "SAMM_VIDEOSTYLE_NORMAL or SAMM_VIDEOSTYLE_URL.");
            return false;
        }
        
        // The path is stored only when BitmapFiles.isImage returns true. The old bitmap is then
        // recycled and dropped, leaving the path as the only thumbnail source.
        if (BitmapFiles.isImage(imagePath)) {
            thumbnailPath = imagePath;
            if (thumbnailBitmap != null)
                thumbnailBitmap.recycle();
            thumbnailBitmap = null;
            return true;
        }
        
        return false;
    }
    
    public String getThumbnailImagePath() {
        return thumbnailPath;
    }
    
    private boolean isThumbnailValid() {
        if (mStyle == SAMM_VIDEOSTYLE_NORMAL 
            || mStyle == SAMM_VIDEOSTYLE_URL) {
            if (thumbnailBitmap == null 
                && thumbnailPath == null) {
                Log.e("SAMMLibrary", "Invalid thumbnail image!");
                return false;
            }
            
            if (thumbnailBitmap != null 
                && (thumbnailBitmap.getWidth() <= 0 || thumbnailBitmap.getHeight() <= 0)) {
                Log.e("SAMMLibrary", "Invalid thumbnail image!");
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * A size of 1 marks a decode with explicit ARGB_8888, non-dithered and purgeable options. Any
     * other size is passed as both width and height to BitmapFiles.loadScaledBitmap. When the
     * caller supplies opt, both of those branches are skipped.
     */
    private Bitmap decodeThumbnail(String path, int size, BitmapFactory.Options opt) {
        Bitmap bitmap;
        if (opt == null) {
            if (size == 1) {
                opt = new BitmapFactory.Options();
                opt.inDither = false;
                opt.inJustDecodeBounds = false;
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inPurgeable = true;
                bitmap = BitmapFiles.decodeWithOrientation(path, opt, true);
            } else {
                bitmap = BitmapFiles.loadScaledBitmap(path, size, size, true);
            }
        } else {
            bitmap = BitmapFiles.decodeWithOrientation(path, opt, true);
        }

        return bitmap;
    }
    
    /**
     * Shrinks the target box according to quality. Quality 0 uses the box as given, 1 halves each
     * side and 2 quarters it. For example, 400 by 300 at quality 1 becomes a 200 by 150 box by
     * integer division. Any other quality, or a non-positive width or height, returns the bitmap
     * unchanged.
     */
    private Bitmap scaleThumbnail(Bitmap bitmap, int qualityoption, int maxWidth, int maxHeight) {
        if (maxWidth > 0 && maxHeight > 0) {
            if (qualityoption == 0) {
                bitmap = BitmapFiles.scaleToFit(bitmap, maxWidth, maxHeight);
            } else if (qualityoption == 1) {
                bitmap = BitmapFiles.scaleToFit(bitmap, maxWidth/2, maxHeight/2);
            } else if (qualityoption == 2) {
                bitmap = BitmapFiles.scaleToFit(bitmap, maxWidth/4, maxHeight/4);
            }
            
            return bitmap;
        }
        else {
            return bitmap;
        }
    }
    
    
    /**
     * Allowed only in NORMAL style. Clears videoUrl, so the setters never leave both sources set.
     * The path is not checked here; isVideoSourceValid does that.
     */
    public boolean setVideoPath(String videoPath) {
        if (mStyle != SAMM_VIDEOSTYLE_NORMAL) {
            Log.e("SAMMLibrary", "Video Style is not Normal. setStyle as SAMM_VIDEOSTYLE_NORMAL.");
            return false;
        }
        
        this.videoPath = videoPath;
        this.videoUrl = null;
        
        return true;
    }
    
    public String getVideoPath() {
        return videoPath;
    }
    
    /**
     * CUSTOM style has no source requirement and passes. NORMAL needs a path for which
     * VideoObjectCodec.getVideoFormat does not return 0. URL needs a non-null URL.
     */
    private boolean isVideoSourceValid() {
        if ((mStyle == SAMM_VIDEOSTYLE_NORMAL &&
                videoPath == null) ||
            (mStyle == SAMM_VIDEOSTYLE_URL &&
                videoUrl == null)) {
            Log.e("SAMMLibrary", "Invalid video source!");
            return false;
        }
        
        if (mStyle == SAMM_VIDEOSTYLE_NORMAL) {
            // Even with a path set, a NORMAL source is rejected when getVideoFormat returns 0.
            if (VideoObjectCodec.getVideoFormat(videoPath) == 0) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * SObjectGroup.isValidObject calls this before a video may join a group.
     */
    public boolean isValidVideoData() {
        if (isVideoSourceValid() && isThumbnailValid())
            return true;
        
        return false;
    }
    
    /**
     * Allowed only in URL style. Clears videoPath and stores the URL string as given.
     */
    public boolean setVideoURL(String videoUrl) {
        if (mStyle != SAMM_VIDEOSTYLE_URL) {
            Log.e("SAMMLibrary", "Video Style is not Normal. setStyle as SAMM_VIDEOSTYLE_URL.");
            return false;
        }
        
        this.videoUrl = videoUrl;
        this.videoPath = null;
        
        return true;
    }
    
    public String getVideoURL() {
        return videoUrl;
    }
    
    /**
     * Builds the copy by replaying the setters, so they run against whatever style
     * copyObjectGeneral gives newObject. A thumbnail path is used in preference to a bitmap. A
     * bitmap is duplicated as a mutable ARGB_8888 copy. Any rejected setter makes the method
     * return null.
     */
    @Override
    public SObject copyObject() {
        SObjectVideo newObject = new SObjectVideo(qualityOption);
        
        copyObjectGeneral(newObject);
        if (thumbnailPath == null) {
            if (thumbnailBitmap != null) {
                if (!newObject.setThumbnailImageBitmap(thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, true)))
                    return null;
            }       
        }
        else {
            if (!newObject.setThumbnailImagePath(thumbnailPath))
                return null;
        }
        
        if (videoPath != null) {
            if (!newObject.setVideoPath(videoPath))
                newObject = null;
        }
        else if (videoUrl != null) {
            if (!newObject.setVideoURL(videoUrl))
                newObject = null;
        }
        return newObject;
    }
    
    /**
     * Common fields change first through changeObjectGeneral. The thumbnail is then copied the
     * same way as in copyObject.
     */
    @Override
    public boolean changeObject(SObject object) {
        if (!(object instanceof SObjectVideo))
            return false;
        
        SObjectVideo newObject = (SObjectVideo)object;
        
        if (!super.changeObjectGeneral(object))
            return false;
        
        if (newObject.getThumbnailImagePath() == null) {
            Bitmap thumb = newObject.getThumbnailImageBitmap();
            if (thumb != null) {
                if (!setThumbnailImageBitmap(thumb.copy(Bitmap.Config.ARGB_8888, true)))
                    return false;
            }
        }
        else {
            if (!setThumbnailImagePath(newObject.getThumbnailImagePath()))
                return false;
        }
        
        // Both setters run and their return values are ignored. Only the one matching the current
        // style, if any, stores its value and clears the other field. The other setter logs an
        // error and changes nothing.
        setVideoPath(newObject.getVideoPath());
        setVideoURL(newObject.getVideoURL());
        
        return true;
    }
    
    /**
     * Reports only the path, so this text does not include a URL set through setVideoURL.
     */
    @Override
    public String getObjectInfo() {
        return "Path : " + getVideoPath();
    }
}
