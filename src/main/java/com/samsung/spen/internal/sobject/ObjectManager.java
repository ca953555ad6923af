package com.samsung.spen.internal.sobject;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectFilling;
import com.samsung.samm.common.SObjectGroup;
import com.samsung.samm.common.SObjectImage;
import com.samsung.samm.common.SObjectStroke;
import com.samsung.samm.common.SObjectText;
import com.samsung.samm.common.SObjectVideo;
import com.samsung.samm.lib.CanvasInfo;
import com.samsung.samm.lib.media.BitmapFiles;
import com.samsung.samm.lib.media.ContentPaths;
import com.samsung.samm.lib.media.FileUtils;
import com.samsung.spen.internal.canvas.SCanvasController;
import com.samsung.spensdk.applistener.SObjectDepthChangeListener;
import com.samsung.spensdk.applistener.SObjectSelectListener;
import com.samsung.spensdk.applistener.SObjectUpdateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

/**
 * Object IDs, visibility and content IDs live only in each object's temp data under the TEMP_*
 * keys, so there is no separate index and every lookup by ID scans the list.
 */
public class ObjectManager implements SObjectManager {

    /**
     * Null until attach; every forwarding method and every selection query dereferences it.
     */
    private SCanvasController  controller       = null;
    /**
     * Null until attach; supplies the content path that content files are written under and the
     * canvas width and height used to render image and thumbnail bitmaps.
     */
    private CanvasInfo         canvasInfo       = null;
    
    /**
     * Next object ID to hand out. It is reset to 0 only when insertObjectWithFlag finds no list,
     * so IDs keep rising across repeated setObjectList calls.
     */
    protected int              nextObjectId     = 0;
    /**
     * Next content IDs for images, fillings and videos. Each register method first raises its
     * counter past every content ID held by a top-level object, so a new file never takes a number
     * already in use there.
     */
    protected int              nextImageId      = 0;
    protected int              nextFillingId    = 0;
    protected int              nextVideoId      = 0;
    
    /**
     * Holds every object, hidden ones included; a list position is the depth used by insertObject,
     * setVisible(object, depth) and indexOf.
     */
    protected LinkedList<SObject> objectList      = null;

    /**
     * Holds copies made by addToClipboard, which this manager owns: clearing the clipboard
     * recycles their bitmaps.
     */
    protected LinkedList<SObject> clipboardList;
    /**
     * Holds the very references passed to setSelected, not copies.
     */
    protected LinkedList<SObject> selectedList;
    
    
    
    //---- Listeners ----//

    private SObjectUpdateListener updateListener = null;
    /**
     * Registered with the controller once, in attach. Each callback reads updateListener at event
     * time and forwards only when it is set, so the application listener can be swapped or cleared
     * without registering again.
     */
    private SObjectUpdateListener internalUpdateListener = new SObjectUpdateListener() {

        @Override
        public void onSObjectInserted(SObject sObj, boolean isOnSAMMCanvas, boolean isDrawing) {
            if (updateListener != null)
                updateListener.onSObjectInserted(sObj, isOnSAMMCanvas, isDrawing);
        }

        @Override
        public void onSObjectInserted(SObject sObj, boolean isOnSAMMCanvas, boolean isDrawing, boolean isLastItemOfBunchOperations) {
            if (updateListener != null)
                updateListener.onSObjectInserted(sObj, isOnSAMMCanvas, isDrawing, isLastItemOfBunchOperations);
        }

        @Override
        public void onSObjectDeleted(SObject sObj, boolean isRemovingForEditing, boolean isOnSAMMCanvas, boolean isDrawing) {
            if (updateListener != null)
                updateListener.onSObjectDeleted(sObj, isRemovingForEditing, isOnSAMMCanvas, isDrawing);
        }

        @Override
        public void onSObjectDeleted(SObject sObj, boolean isRemovingForEditing, boolean isOnSAMMCanvas, boolean isDrawing,
                boolean isLastItemOfBunchOperations) {
            if (updateListener != null)
                updateListener.onSObjectDeleted(sObj, isRemovingForEditing, isOnSAMMCanvas, isDrawing, isLastItemOfBunchOperations);
        }

        @Override
        public void onSObjectChanged(SObject sObj, boolean isOnSAMMCanvas, boolean isDrawing) {
            if (updateListener != null)
                updateListener.onSObjectChanged(sObj, isOnSAMMCanvas, isDrawing);
        }

        @Override
		public boolean onSObjectStrokeInserting(SObjectStroke strokeSObj) {
        	// With no application listener the answer is false.
        	return (updateListener != null)? updateListener.onSObjectStrokeInserting(strokeSObj) : false;
		}

        @Override
		public void onSObjectSelected(SObject selInfo, boolean isOnSAMMCanvas) {
            if (updateListener != null)
            	updateListener.onSObjectSelected(selInfo, isOnSAMMCanvas);
		}
        
        @Override
        public void onSObjectClearAll(boolean isClearing) {
            if (updateListener != null)
            	updateListener.onSObjectClearAll(isClearing);
        }
    };
    
    @Override
    public void setUpdateListener(SObjectUpdateListener updateListener) {
        // Takes effect from the next event, since the internal wrapper reads this field on every
        // callback; null stops forwarding.
        this.updateListener = updateListener;
    }
    
    private SObjectSelectListener selectListener = null;
    /**
     * Same relay pattern as internalUpdateListener: registered once in attach, forwarding to
     * selectListener only while it is non-null.
     */
    private SObjectSelectListener internalSelectListener = new SObjectSelectListener() {

		@Override
		public void onSObjectSelected(SObject pointInfo, boolean isStartPointer) {
			if (selectListener != null)
				selectListener.onSObjectSelected(pointInfo, isStartPointer);
		}
    	
    };
    
    @Override
    public void setSelectListener(SObjectSelectListener selectListener) {
        this.selectListener = selectListener;
    }
    
    private SObjectDepthChangeListener depthChangeListener = null;
    /**
     * Relays depth changes to depthChangeListener when one is set, in the same way as the other
     * internal listeners.
     */
    private SObjectDepthChangeListener internalDepthChangeListener = new SObjectDepthChangeListener() {
        
        @Override
        public void onSObjectDepthChanged(SObject referencedSObj, SObject changedSObj) {
            if (depthChangeListener != null) {
                depthChangeListener.onSObjectDepthChanged(referencedSObj, changedSObj);
            }
        }
        
    };
    @Override
    public void setDepthChangeListener(SObjectDepthChangeListener depthChangeListener) {
        this.depthChangeListener = depthChangeListener;
    }
    
    /**
     * Starts with empty object, clipboard and selection lists; controller and canvasInfo stay null
     * until attach.
     */
    public ObjectManager() {
        objectList = new LinkedList<SObject>();
        nextObjectId = 0;
        nextImageId = 0;
        nextFillingId = 0;
        nextVideoId = 0;
        clipboardList = new LinkedList<SObject>();
        selectedList = new LinkedList<SObject>();
    }

    @Override
    public void attach(CanvasInfo canvasInfo, SCanvasController controller) {
        // Both references are stored before the internal listeners are registered, so events that
        // arrive later find the manager ready.
        this.canvasInfo = canvasInfo;
        this.controller = controller;
        this.controller.onSetSCanvasSObjectUpdateListener(internalUpdateListener);
        this.controller.onSetSCanvasSObjectSelectListener(internalSelectListener);
        this.controller.onSetSCanvasSObjectDepthChangeListener(internalDepthChangeListener);
    }

    @Override
    public int getObjectCount(boolean isOnSAMMCanvas) {
        return countVisibleObjects(isOnSAMMCanvas);
    }
   
    @Override
    public SObject getObjectAt(int index, boolean isOnSAMMCanvas) {
        // With isOnSAMMCanvas true the index counts only visible objects, so one index can name
        // different objects in the two modes.
        return getObjectAtIndex(index, isOnSAMMCanvas);
    }

    @Override
    public SObject getObjectAt(int index, boolean isOnSAMMCanvas, boolean isWantCopy) {
        return getObjectAtIndex(index, isOnSAMMCanvas, isWantCopy);
    }
    
	@Override
    public SObject getObjectById(int objectId) {
        // Matches only top-level objects; children inside a group are not searched.
        return findObjectById(objectId);
    }
   
    @Override
    public LinkedList<SObject> getObjectList(boolean isOnSAMMCanvas) {
        // With isOnSAMMCanvas false this hands back the manager's own list, so changes to it
        // change the manager.
        return getVisibleObjects(isOnSAMMCanvas);
    }

    @Override
    public int addObject(SObject object) {
        // Appending runs assignObjectId, which writes content files and always gives a fresh ID.
        return appendObject(object);
    }
    
    @Override
    public int insertObject(SObject object, int index) {
        // Inserting keeps an ID the object already carries, writes no content files and marks the
        // object visible.
        return insertObjectWithFlag(object, true, index);
    }

    @Override
    public boolean setVisible(SObject object, int depth) {
        // Repositions an object in the list rather than changing its visibility flag.
        return moveObjectInList(object, depth);
    }

    @Override
    public boolean removeObject(SObject object) {
        return unregisterObject(object);
    }
    
    @Override
    public int getObjectId(SObject sObj) {
        return readObjectId(sObj);
    }
    
    @Override
    public boolean changeObject2(SObject oldObj, SObject newSObj) {
        return applyChange(oldObj, newSObj);
    }
    
    
    @Override
    public void clearAll() {
        clearObjects();
    }
    
    @Override
    public void removeLastObject() {
        popLastObject();
    }
    
    @Override
    public boolean setObjectList(LinkedList<SObject> newSObjList) {
        return validateObjectList(newSObjList);
    }
    
    @Override
    public void hideAll() {
        hideAllObjects();
    }
    
    //---- Hierarchical Relativeness ----//
    
    @Override
    public int indexOf(SObject oneSObj) {
        // Position in the full list, hidden objects included; -1 when the object is absent.
        return (objectList == null)? -1 : objectList.indexOf(oneSObj);
    }
    
    
    //---- Selection ----//
    
	@Override
    public final SObject setSelected(SObject sObj, boolean isSelect) {
        // Adding first removes any earlier entry, so an object never appears twice.
        return updateSelectedList(sObj, isSelect);
    }
    
    @Override
    public boolean hasSelection() {
        return hasSelectedObjects();
    }

    @Override
    public SObject getSelectedObject(boolean isWantCopy) {
        return getFirstSelectedObject(isWantCopy);
    }
    
    @Override
    public LinkedList<SObject> getSelectedObjects(boolean isWantCopy) {
        return copySelectedList(isWantCopy);
    }
    
    @Override
    public int getSelectionType() {
        return computeSelectionType();
    }

    @Override
    public void setVisible(SObject sObj, boolean isVisible) {
        // Only the flag is written; the object need not be in the list, and the flag matters only
        // to lookups made with isOnSAMMCanvas true.
        if(isVisible)
            sObj.putTempData(TEMP_VISIBLE,FL_VISIBLE);
        else
            sObj.putTempData(TEMP_VISIBLE,FL_INVISIBLE);        
    }

    @Override
    public void unselectAll() {
        // This and the following commands are carried out entirely by the controller; the manager
        // passes the arguments through and returns the controller's result.
        controller.onUnselectAll();
    }

    @Override
    public boolean selectAll() {
        return controller.onSelectAll();
   }

    @Override
    public SObject selectObjectAt(int x, int y) {
        return controller.onSelectSObject(x, y);
    }

    @Override
    public boolean selectObjectsInRect(RectF rf, boolean isAdding) {
        return controller.onSelectObject(rf, isAdding);
   }

    @Override
    public boolean selectObject(SObject sobj) {
        return controller.onSelectObject(sobj);
    }

    @Override
    public boolean selectObjects(LinkedList<SObject> sobjList, boolean isAdding) {
        return controller.onSelectObject(sobjList, isAdding);
    }

    @Override
    public boolean deleteObject(SObject sobj) {
        return controller.onDeleteObject(sobj);
    }

    @Override
    public boolean deleteObjects(LinkedList<SObject> removingList, boolean isRemovingForEditing) {
        return controller.onDeleteObjectList(removingList, isRemovingForEditing);
    }

    @Override
    public boolean updateObject(SObject sObj) {
        return controller.onChangeObject(sObj);
    }

    @Override
    public boolean updateObjects(LinkedList<SObject> oldList, boolean isFromEdit) {
        return controller.onUpdateSObjectList(oldList, isFromEdit);
    }

    @Override
    public boolean moveObjects(LinkedList<SObject> sobjList, float offsetX, float offsetY, boolean isFromEdit) {
        return controller.onMoveSObjectList(sobjList, offsetX, offsetY, isFromEdit);
    }

    //---- Clipboard ----//
    
    @Override
    public boolean hasClipboardObjects() {
        return isClipboardNotEmpty();
    }

    @Override
    public LinkedList<SObject> getClipboardObjects() {
        return getClipboardListOrNull();
    }

    @Override
    public int getClipboardCount() {
        // Reads the list directly; the constructor always creates it.
        return clipboardList.size();
    }
    
    @Override
    public void clearClipboard() {
        clearClipboardObjects();
    }

    @Override
    public boolean copySelectedToClipboard(boolean clearClipboard) {
        return copySelectionToClipboardInternal(clearClipboard);
    }
    
    @Override
    public boolean cutSelected(boolean clearClipboard) {
        return cutSelectionInternal(clearClipboard);
    }
    
    //---- Miscellaneous ----//
    
    @Override
    public boolean bringToFront() {
        return controller.onBringObjectsFront();
    }
    
    @Override
    public boolean bringForward() {
        return controller.onBringObjectsForward();
    }
    
    @Override
    public boolean sendToBack() {
        return controller.onSendObjectsBack();
    }
    
    @Override
    public boolean sendBackward() {
        return controller.onSendObjectsBackward();
    }
    
    @Override
    public boolean groupSelectedObjects() {
        return controller.onGroupSelectedObjects();
   }

    @Override
    public boolean groupObjects(LinkedList<SObject> groupList, boolean clearSelectedList) {
        return controller.onGroupSObjectList(groupList, clearSelectedList);
    }

    @Override
    public boolean ungroupSelectedObjects() {
        return controller.onUngroupSelectedObjects();
    }

    @Override
    public boolean ungroupObject(SObjectGroup groupSObj, boolean clearSelectedList) {
        return controller.onUngroupSObject(groupSObj, clearSelectedList);
    }
    
    
    /**
     * Returns null for an empty list as well as a missing one. In canvas mode it builds a new list
     * of objects flagged FL_VISIBLE and skips objects flagged otherwise or carrying no flag (-1);
     * in the other mode it returns objectList itself.
     */
    public final LinkedList<SObject> getVisibleObjects(boolean isOnSAMMCanvas) {
        if (objectList == null)
            return null;

        if (objectList.size() <= 0) {
            return null;
        }

        LinkedList<SObject> sobjList = new LinkedList<SObject>();
        if (isOnSAMMCanvas)
        {
            for (SObject sobj : objectList) {
                // A single null element makes the whole result null instead of being skipped.
                if (sobj == null)
                    return null;
                else if (sobj.getTempIntData(TEMP_VISIBLE, -1) == FL_VISIBLE)
                    sobjList.add(sobj);
            }
        }
        else
            sobjList = objectList;
            
        return sobjList;
    }


    //---- Implementation ----//
    
    public boolean validateObjectList(LinkedList<SObject> newSObjList) {
        // objectList is replaced only when every object passes. On failure the objects checked so
        // far keep the IDs and hidden flags already written to them.
        if (validateObjectListInternal(newSObjList)) {
            objectList = newSObjList;
            return true;
        } else
            return false;
    }
    
    /**
     * Walks the list in order, giving each object the next object ID and marking it invisible
     * before checking its content. For example, with nextObjectId at 0 and the list [A, G(B, C)],
     * A gets 0, group G gets 1, then B gets 2 and C gets 3, because a group's own ID is written
     * before its children are visited.
     */
    boolean validateObjectListInternal(LinkedList<SObject> sobjList) {
        if (sobjList == null) {
            return false;
        }

        for (SObject sobj : sobjList) {
            sobj.putTempData(TEMP_ID_KEY, nextObjectId);
            sobj.putTempData(TEMP_VISIBLE,FL_INVISIBLE);
            nextObjectId++;
            
            // Style 2 images must already carry a content ID; one without it fails the whole list.
            if (sobj instanceof SObjectImage && sobj.getStyle() == 2) {
                
                int useImageId = sobj.getTempIntData(TEMP_SAMM_CONTENT_ID_KEY, -1);
                if (useImageId < 0) {
                    return false;
                }
            
                if (nextImageId <= useImageId)
                    nextImageId = useImageId + 1;
            }
            
            // A filling without a content ID passes, because -1 can never raise a counter that
            // starts at 0 and only grows.
            if (sobj instanceof SObjectFilling) {
                int useFillingId = sobj.getTempIntData(TEMP_SAMM_CONTENT_ID_KEY, -1);
                if (nextFillingId <= useFillingId)
                    nextFillingId = useFillingId + 1;
            }
            
            // Normal and URL videos, like style 2 images, must carry a content ID or the list is
            // rejected.
            if (sobj instanceof SObjectVideo && (sobj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL || sobj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL)) {
               
                int useVideoId = sobj.getTempIntData(TEMP_SAMM_CONTENT_ID_KEY, -1);
                
                if (useVideoId < 0) {
                    return false;
                }
            
                if (nextVideoId <= useVideoId)
                    nextVideoId = useVideoId + 1;
            }
            
            if (sobj instanceof SObjectGroup) {                    
                    // A group whose child list is null fails here, as the recursive call returns
                    // false for null.
                    if (!validateObjectListInternal(((SObjectGroup) sobj).getGroupObjectList()))
                        return false;
            }
            
        }

        return true;
    }
    
    //---- Count ----//
    
    public int countVisibleObjects(boolean isOnSAMMCanvas) {
        // Any case where getVisibleObjects returns null, including an empty list or a null
        // element, counts as 0.
        int objCount = -1;
        if (objectList == null) {
            objCount = 0;
        } else {
            LinkedList<SObject> list = getVisibleObjects(isOnSAMMCanvas);
            if (list == null) {
                objCount = 0;
            } else {
                objCount = list.size();
            }
        }
        return objCount;
    }
    
    //---- by Object ----//
    
    private boolean registerObjectId(SObject sObj, int objId) {
        // Rejects null objects and negative IDs so that applyChange can report failure.
        if (sObj == null || objId < 0) {
            return false;
        }
        sObj.putTempData(TEMP_ID_KEY, objId);
        return true;
    }
    
    /**
     * -1 means either a null object or one that has never been given an ID.
     */
    private int readObjectId(SObject sObj) {
        if (sObj == null)
            return -1;
        else
            return sObj.getTempIntData(TEMP_ID_KEY, -1);
    }
    
    //---- by Index ----//
    
    public final SObject getObjectAtIndex(int index, boolean isOnSAMMCanvas) {
        return getObjectAtIndex(index, isOnSAMMCanvas, false);
    }
    
    /**
     * Resolves the index through getVisibleObjects, so the same rules for empty lists, null
     * elements and hidden objects apply; out-of-range indices give null.
     */
    SObject getObjectAtIndex(int index, boolean isOnSAMMCanvas, boolean isWantCopy) {
        LinkedList<SObject> sobjList = getVisibleObjects(isOnSAMMCanvas);
        if (sobjList == null) {
            return null;
        }

        if (index < 0 || index >= sobjList.size()) {
            return null;
        }

        SObject sobj = sobjList.get(index);
        if (sobj == null) {
            return null;
        }

        if (isWantCopy) {
            // The copy is made with copyObject, so callers that change it leave the listed object
            // untouched.
            sobj = sobj.copyObject();
        }

        return sobj;
        
    }

    //---- by ID ----//
    
    public final SObject findObjectById(int objId) {
        // Returns the first top-level object whose stored ID equals objId; objects without an ID
        // read as -1 and so match a request for -1.
        if (objectList == null) {
            return null;
        }

        if (objectList.size() < 0) {
            Log.e(TAG, "Invalid SObjectList(getSObject) ID " + objId);
            return null;
        }

        for (SObject sobj : objectList) {
            int objectId = readObjectId(sobj);
            if (objectId == objId) {
                return sobj;
            }
        }

        return null;
    }
    
    //---- Add ----//
    
    public int appendObject(SObject sObj) {
        // Depth equal to the list size places the object last; with no list it is 0, and
        // insertObjectWithFlag then creates the list.
        return insertObjectWithFlag(sObj, false, (objectList == null ? 0 : objectList.size()));
    }

    /**
     * needRegister true reuses an ID the object already carries (or takes the next one) and marks
     * it visible without touching files. needRegister false goes through assignObjectId, which
     * registers content files and always hands out a new ID. Returns the object's ID, or -1 when
     * nothing was inserted.
     */
    public int insertObjectWithFlag(SObject sObj, boolean needRegister, int depth) {

        if (sObj == null) {
            return -1;
        }

        // A fresh list starts all four counters over at 0.
        if (objectList == null) {
            objectList = new LinkedList<SObject>();
            nextObjectId = 0;
            nextImageId = 0;
            nextFillingId = 0;
            nextVideoId = 0;
        }

        if (objectList == null) {
            return -1;
        }

        // Valid depths run from 0 to size inclusive; size appends.
        if (depth < 0 || depth > objectList.size()) {
            return -1;
        }

        int objectId = -1;
        if (needRegister) {
            objectId = sObj.getTempIntData(TEMP_ID_KEY, -1);
            if (objectId < 0) {
                objectId = nextObjectId;
                nextObjectId++;
                sObj.putTempData(TEMP_ID_KEY, objectId);
            }

            sObj.putTempData(TEMP_VISIBLE,FL_VISIBLE);
        } else {
            objectId = assignObjectId(sObj);
            if (objectId < 0) {                
                return -1;
            }
        }

        // The object enters the list only after its ID, and any content files, were set up.
        objectList.add(depth, sObj);
        return objectId;        
    }
    
    
    /**
     * depth is the position before the object is taken out, from 0 to the list size; an object not
     * in the list makes the removal fail and returns false.
     */
    public boolean moveObjectInList(SObject sObj, int depth) {
        
        if (sObj == null || objectList == null) {
            return false;
        }        
        if (depth < 0 || depth > objectList.size()) {
            return false;
        }
        
        // Removing an object in front of the target shifts the target one place down
        int curIndex = objectList.indexOf(sObj);        
        // For example, in [A, B, C, D] moving A (index 0) to depth 3 gives a target of 2, so after
        // removal [B, C, D] becomes [B, C, A, D]; moving D (index 3) to depth 1 keeps 1 and gives
        // [A, D, B, C].
        int dstIndex = (curIndex < depth)? depth - 1 : depth;
        if (!objectList.remove(sObj)) {
           return false;
        } else {
            objectList.add(dstIndex, sObj);
            return true;
        }
    }    

    //---- Sub ----//
    private int assignObjectId(SObject sObj) {

        // Needs attach first, since content objects dereference canvasInfo. Style 2 images,
        // fillings and normal or URL videos get a content file and content ID before the object ID
        // is handed out; any failure returns -1 and no object ID is used up.
        if (sObj instanceof SObjectImage && sObj.getStyle() == 2) {
            
            // The register methods read the content path back from temp data, so it has to be
            // stored first.
            sObj.putTempData(TEMP_CONTENT_PATH_KEY, canvasInfo.getContentPath());
            
            // true asks registerImage to look for an identical stored image and share its content
            // ID.
            int imgId = registerImage(sObj, true);
            if (imgId < 0) {
                return -1;
            }
            sObj.putTempData(TEMP_SAMM_CONTENT_ID_KEY, imgId);
            
        }

        if (sObj instanceof SObjectFilling) {
            
            sObj.putTempData(TEMP_CONTENT_PATH_KEY, canvasInfo.getContentPath());
            int fillingId = registerFilling(sObj);
            if (fillingId < 0) {
                return -1;
            }
            
            sObj.putTempData(TEMP_SAMM_CONTENT_ID_KEY, fillingId);
        }
        
        if (sObj instanceof SObjectVideo && (sObj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL || sObj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL)) {
            
            sObj.putTempData(TEMP_CONTENT_PATH_KEY, canvasInfo.getContentPath());
            
            int vidId = registerVideo((SObjectVideo) sObj);
            if (vidId < 0) {
                return -1;
            }
            
            sObj.putTempData(TEMP_SAMM_CONTENT_ID_KEY, vidId);
            
        }
 
        // Children are numbered before the group, the reverse of validateObjectListInternal: with
        // nextObjectId at 5, group G holding B and C gives B 5, C 6 and G 7. An empty or missing
        // child list fails.
        if (sObj instanceof SObjectGroup) {
            
                LinkedList<SObject> childList = ((SObjectGroup) sObj).getGroupObjectList();
                if( childList == null || childList.size() <= 0){
                    return -1;
                }
                for (SObject childObj : childList) {
                    int childId = assignObjectId( childObj );
                    if( childId < 0 ){
                        return -1;
                    }
                }
            
            }
        
        int objectId = nextObjectId;
        nextObjectId++;
        sObj.putTempData(TEMP_ID_KEY, objectId);
        // Objects added this way become visible at once.
        sObj.putTempData(TEMP_VISIBLE,FL_VISIBLE);

        return objectId;        
    }

    /**
     * Renders the image at canvas size into a temporary PNG, then scans the top-level style 2
     * images; when needSameCheck is true and one has the same file size and identical bytes, its
     * content ID is returned and no new file is kept. Otherwise the temporary file is renamed to
     * the next image path.
     */
    private int registerImage(SObject sObj, boolean needSameCheck) {

        if (sObj == null) {
            return -1;
        }

        String contentPath = sObj.getTempStringExtra(TEMP_CONTENT_PATH_KEY, null);
        if (contentPath == null) {
            return -1;
        }

        // Temporary file named from the content path; it is renamed into place only if the image
        // turns out to be unique.
        String inputPath = contentPath + "_.png";

        Bitmap inputImage = ((SObjectImage)sObj).getImageBitmap(canvasInfo.getCanvasWidth(), canvasInfo.getCanvasHeight());
        if (inputImage == null) {
            return -1;
        }

        if (!BitmapFiles.saveAsPng(inputPath, inputImage)) {
            return -1;
        }

        File inputImageFile = new File(inputPath);
        long inputSize = inputImageFile.length();
        // An empty or missing file is treated as a failed save.
        if (inputSize <= 0) {
            return -1;
        }

        boolean isUnique = true;
        int imageId = -1;
        RandomAccessFile objectStream = null;
        RandomAccessFile fileStream = null;
        try {
            fileStream = new RandomAccessFile(inputImageFile, "r");

            // Only top-level objects are scanned, so images inside groups are neither compared nor
            // counted toward nextImageId.
            for (SObject sobj : objectList) {
                if (sobj instanceof SObjectImage && sobj.getStyle() == 2) {
                    imageId = sobj.getTempIntData(TEMP_SAMM_CONTENT_ID_KEY, -1);
                    if (imageId < 0) {
                        return -1;
                    }
                    // The counter is raised past every content ID in the list even when
                    // needSameCheck is false. In that case no comparison runs, isUnique stays true
                    // and a new file is always made.
                    if (nextImageId <= imageId) {
                        nextImageId = imageId + 1;
                    }
                    if (!needSameCheck)
                        continue;

                    // The stored byte size, written by an earlier registration, lets files of a
                    // different size be skipped without reading them.
                    int orgSize = sobj.getTempIntData(TEMP_CONTENT_SIZE_KEY, -1);
                    if (orgSize <= 0) {
                        return -1;
                    }
                    if (orgSize != inputSize)
                        continue;

                    String orgPath = ContentPaths.imagePath(contentPath, imageId);

                    File objectFile = new File(orgPath);
                    if (!objectFile.exists()) {
                        return -1;
                    }

                    objectStream = new RandomAccessFile(objectFile, "r");

                    // The whole stored file and the whole new file are read into memory for a
                    // byte-by-byte comparison; the sizes are already known to be equal.
                    byte[] objectBuffer = new byte[orgSize];
                    objectStream.read(objectBuffer);

                    byte[] inputBuffer = new byte[(int) inputSize];
                    fileStream.seek(0);
                    fileStream.read(inputBuffer);

                    int samePos = 0;
                    // samePos stops at the first differing byte, so it reaches inputSize only when
                    // the files match completely.
                    while (samePos < inputSize && objectBuffer[samePos] == inputBuffer[samePos]) {
                        samePos++;
                    }
                    objectStream.close();

                    // An identical image is already stored: reuse its ID
                    if (samePos == inputSize) {
                        isUnique = false;
                        // imageId still holds the matching object's content ID, which becomes the
                        // return value.
                        break;
                    }
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "getImageID FileNotFoundException : " + e);
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            Log.e(TAG, "getImageID IOException : " + e);
            e.printStackTrace();
            return -1;
        } finally {            
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "getImageID IOException : " + e);
                    e.printStackTrace();
                }
            }
            
            if (objectStream != null) {
                try {
                    objectStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "getImageID IOException : " + e);
                    e.printStackTrace();
                }
            }
        }

        if (isUnique) {
            imageId = nextImageId;
            String newImagePath = ContentPaths.imagePath(contentPath, imageId);
            // Any leftover file at the target path is removed so the rename can take its place.
            FileUtils.deleteFile(newImagePath);
            if (!inputImageFile.renameTo(new File(newImagePath))) {
                return -1;
            }
            nextImageId++;
        }

        // Records the byte size on the new object so later registrations can compare against it.
        sObj.putTempData(TEMP_CONTENT_SIZE_KEY, (int) inputSize);
        return imageId;
        
    }

    /**
     * Stores the filling's image under the next filling content ID, by copying the file it names
     * or by saving its bitmap as PNG. Unlike images, identical fillings are not shared.
     */
    private int registerFilling(SObject sObj)
    {   
        int fillingId = -1;
        if (sObj == null) {
            return -1;
        }
       
        String contentPath = sObj.getTempStringExtra(TEMP_CONTENT_PATH_KEY, null);
        if (contentPath == null) {
            return -1;
        }
       
        // Raises nextFillingId past every top-level filling's content ID; a missing ID (-1) has no
        // effect.
        for (SObject obj : objectList) {
            if (obj instanceof SObjectFilling) {
                fillingId = obj.getTempIntData(TEMP_SAMM_CONTENT_ID_KEY, -1);

                if (nextFillingId <= fillingId) {
                    nextFillingId = fillingId + 1;
                }
            }
        }
       
        fillingId = nextFillingId;

        SObjectFilling objFilling = (SObjectFilling) sObj;
        String objectPath = objFilling.getFillImagePath();
        String fillingPath = ContentPaths.fillPath(contentPath, fillingId);

        if (objectPath != null) {
            if (!FileUtils.copyFile(objectPath, fillingPath, true)) {
                return -1;
            }
        } else {
            Bitmap fillingBitmap = objFilling.getFillBitmap();
            if (fillingBitmap == null) {
                return -1;
            }
            if (!BitmapFiles.saveAsPng(fillingPath, fillingBitmap)) {
                return -1;
            }
            // Points the object at the stored file, so a later copy or registration uses the file
            // instead of the bitmap.
            objFilling.setFillImagePath(fillingPath);
        }

        // The stored path is also kept in temp data under its own key.
        sObj.putTempData(TEMP_FILL_IMAGE_PATH_KEY, fillingPath);
        nextFillingId++;
       
        return fillingId;
    } 


    /**
     * Stores a video's thumbnail under the next video content ID, copying the thumbnail file when
     * one is named and otherwise rendering the thumbnail bitmap at canvas size and saving it as
     * PNG.
     */
    private int registerVideo(SObjectVideo sObj)
    {
        int videoId = -1;
        if (sObj == null) {
            return -1;
        }
        
        String contentPath = sObj.getTempStringExtra(TEMP_CONTENT_PATH_KEY, null);
        if (contentPath == null) {
            return -1;
        }

        int width = canvasInfo.getCanvasWidth();
        int height = canvasInfo.getCanvasHeight();
        Bitmap bitmap = null;
        
        // Any top-level normal or URL video without a content ID fails the registration, just as
        // in validateObjectListInternal.
        for (SObject obj : objectList) {
            if (obj instanceof SObjectVideo && (obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_NORMAL || obj.getStyle() == SObjectVideo.SAMM_VIDEOSTYLE_URL)) {
                videoId = obj.getTempIntData(TEMP_SAMM_CONTENT_ID_KEY, -1);
                
                if (videoId < 0) {
                    return -1;
                }

                if (nextVideoId <= videoId)
                    nextVideoId = videoId + 1;
            }
        }
        
        videoId = nextVideoId;
        String objectPath = sObj.getThumbnailImagePath();
        String thumbnailPath = ContentPaths.thumbnailPath(contentPath, videoId);
        
        if (objectPath != null) {
            if (!FileUtils.copyFile(objectPath, thumbnailPath, true)) {
                return -1;
            }
        } else {
            bitmap = sObj.getThumbnailImageBitmap(width, height);
            if (bitmap == null) {
                return -1;
            }
            
            if (!BitmapFiles.saveAsPng(thumbnailPath, bitmap)) {
                return -1;
            }
        }
        
        nextVideoId++;
        
        return videoId;
    }

    
    /**
     * Removes the object at the highest index after recycling its bitmaps; an empty list is logged
     * and reported as false.
     */
    private boolean popLastObject() {
        if (objectList == null) {
            return false;
        }

        int lastIndex = objectList.size() - 1;
        if (lastIndex < 0) {
            Log.e(TAG, "No SObject in SObjectList");
            return false;
        } else {    
            recycleBitmaps(objectList.get(lastIndex));
            objectList.remove(lastIndex);
            return true;
        }
    }

    /**
     * Bitmaps are recycled before removal; the return value only tells whether the list held the
     * object.
     */
    private boolean unregisterObject(SObject sObj) {
        if (objectList == null) {
            return false;
        }        
        recycleBitmaps(sObj);
        return objectList.remove(sObj);
    }

    /**
     * Frees in-memory bitmaps that belong only to the object: image and video bitmaps are recycled
     * only when no file path backs them, filling bitmaps always, and groups recurse into their
     * children. Strokes, text and other types are left alone.
     */
    private void recycleBitmaps(SObject sObj){
        if( sObj == null )
            return;
        
        if (sObj instanceof SObjectImage) {
            
            Bitmap bitmap = null;

            if ((((SObjectImage) sObj).getImagePath()) == null) {
                bitmap = ((SObjectImage) sObj).getImageBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

        } else if (sObj instanceof SObjectFilling) {

            Bitmap bitmap = ((SObjectFilling) sObj).getFillBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }

        } else if (sObj instanceof SObjectVideo) {

            Bitmap bitmap = null;

            if ((((SObjectVideo) sObj).getThumbnailImagePath()) == null) {
                bitmap = ((SObjectVideo) sObj).getThumbnailImageBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

        } else if (sObj instanceof SObjectGroup) {
            
            LinkedList<SObject> childList = ((SObjectGroup) sObj).getGroupObjectList();
            if( childList == null || childList.size() <= 0){
                return ;
            }
            for (SObject childObj : childList) {
                recycleBitmaps( childObj );
            }
            
        }
        
    }

    /**
     * Copies changeSObj's content into oldSObj, which stays in place in the list. Both must be the
     * same kind, and oldSObj must already have an ID and a visibility flag; otherwise nothing
     * changes and false is returned. No content files are registered for the new content.
     */
    private boolean applyChange(SObject oldSObj, SObject changeSObj) {

        if (oldSObj == null || changeSObj == null) {
            return false;
        }

        int objectId = readObjectId(oldSObj);
        if (objectId < 0) {
            return false;
        }

        // A missing flag reads as -1 and rejects the change, so unregistered objects cannot be
        // changed this way.
        int flagVisible = oldSObj.getTempIntData(TEMP_VISIBLE, -1);
        if (flagVisible == -1) {
            return false;
        }
        
        // Each branch needs both objects to be of the same type; a mixed pair, such as a stroke
        // and an image, falls through to the error branch.
        if ((changeSObj instanceof SObjectStroke) && (oldSObj instanceof SObjectStroke)) {
            if (!((SObjectStroke) oldSObj).changeObject((SObjectStroke) changeSObj))
                return false;
        } else if ((changeSObj instanceof SObjectImage) && (oldSObj instanceof SObjectImage)) {
            if (!((SObjectImage) oldSObj).changeObject((SObjectImage) changeSObj))
                return false;
        } else if ((changeSObj instanceof SObjectText) && (oldSObj instanceof SObjectText)) {
            if (!((SObjectText) oldSObj).changeObject((SObjectText) changeSObj))
                return false;
        } else if ((changeSObj instanceof SObjectFilling) && (oldSObj instanceof SObjectFilling)) {
            if (!((SObjectFilling) oldSObj).changeObject((SObjectFilling) changeSObj))
                return false;
        } else if ((changeSObj instanceof SObjectVideo) && (oldSObj instanceof SObjectVideo)) {
            if (!((SObjectVideo) oldSObj).changeObject((SObjectVideo) changeSObj))
                return false;
        } else if ((changeSObj instanceof SObjectGroup) && (oldSObj instanceof SObjectGroup)) {
            if (!((SObjectGroup) oldSObj).changeObject((SObjectGroup) changeSObj))
                return false;
        } else {
            
            Log.e(TAG, "changeSObject : Invalid Input SObject");
            return false;
        }

        // Restore the visibility flag and ID of the changed object
        if (oldSObj.putTempData(TEMP_VISIBLE,flagVisible)) {
            if (!registerObjectId(oldSObj, objectId)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Recycles bitmaps and empties the object list, then the selection list; the counters are not
     * reset, so later IDs keep rising.
     */
    private void clearObjects() {
        if (objectList != null) {
            for (SObject object : objectList) {
                recycleBitmaps(object);
            }
            objectList.clear();
        }
    
        // hasSelectedObjects asks the controller to update the selection first, so clearing needs
        // attach.
        if (hasSelectedObjects()) {
            if (selectedList != null) {                
              
                for(SObject sobj : selectedList){
                    recycleBitmaps(sobj);
                }
    
                selectedList.clear();
            }
        }
    }

    /**
     * Hidden objects stay in the list, so getVisibleObjects(true) then returns an empty list
     * rather than null and counts become 0.
     */
    private void hideAllObjects() {
        if (objectList != null) {
            for (SObject object : objectList) {
                object.putTempData(TEMP_VISIBLE,FL_INVISIBLE);
            }
        }
    }
    
    // Returns the common type code of the list, 0 for an empty list and 0xff for mixed types
    private static int getObjectTypeMask(LinkedList<SObject> list) {
        if (list == null)
            return 0x0;
        // For example, [stroke, stroke] gives MASK_STROKE (1), [stroke, text] gives 0xff as soon
        // as the text is reached, and an empty or null list gives 0. Every type code is non-zero,
        // so 0 means nothing has been seen yet.
        int result = 0;
        for (SObject obj : list) {
            if (obj instanceof SObjectStroke) {
                switch (result) {
                    case 0:
                        result = MASK_STROKE;
                        break;
                    case MASK_STROKE:
                        break;
                    default:
                        return 0xff;
                }
            } else if (obj instanceof SObjectImage) {
                switch (result) {
                    case 0:
                        result = MASK_IMAGE;
                        break;
                    case MASK_IMAGE:
                        break;
                    default:
                        return 0xff;
                }
            } else if (obj instanceof SObjectText) {
                switch (result) {
                    case 0:
                        result = MASK_TEXT;
                        break;
                    case MASK_TEXT:
                        break;
                    default:
                        return 0xff;
                }
            } else if (obj instanceof SObjectFilling) {
                switch (result) {
                    case 0:
                        result = MASK_FILL;
                        break;
                    case MASK_FILL:
                        break;
                    default:
                        return 0xff;
                }
            } else if (obj instanceof SObjectVideo) {
                switch (result) {
                    case 0:
                        result = MASK_VIDEO;
                        break;
                    case MASK_VIDEO:
                        break;
                    default:
                        return 0xff;
                }                
            } else if (obj instanceof SObjectGroup) {
                switch (result) {
                    case 0:
                        result = MASK_GROUP;
                        break;
                    case MASK_GROUP:
                        break;
                    default:
                        return 0xff;
                }
            } else {
                // An object of any other type makes the list count as mixed.
                return 0xff;
            }
        }
        return result;
    }
    
    //---- Log ----//
    
    @Override
    public void logObject(SObject sObj) {
        // Objects without an ID are not logged at all; registered objects of an unlisted type log
        // only a generic line.
        if (sObj != null) {
            int objectId = sObj.getTempIntData(TEMP_ID_KEY, -1);
            if (objectId != -1) {
                if (sObj instanceof SObjectImage) {
                    Log.i(TAG, "SObject[" + objectId + "] SObjectImage : "
                            + sObj.getObjectInfo());
                } else if (sObj instanceof SObjectText) {
                    Log.i(TAG, "SObject[" + objectId + "] SObjectText : "
                            + sObj.getObjectInfo());
                } else if (sObj instanceof SObjectStroke) {
                    Log.i(TAG, "SObject[" + objectId + "] SObjectStroke: "
                            + sObj.getObjectInfo());
                } else if (sObj instanceof SObjectFilling) {
                    Log.i(TAG, "SObject[" + objectId + "] SObjectFilling: "
                            + sObj.getObjectInfo());
                } else if (sObj instanceof SObjectVideo) {
                    Log.i(TAG, "SObject[" + objectId + "] SObjectVideo: "
                            + sObj.getObjectInfo());
                } else if (sObj instanceof SObjectGroup) {
                    Log.i(TAG, "SObject[" + objectId + "] SObjectGroup: "
                            + sObj.getObjectInfo());
                } else 
                    Log.i(TAG, "Unknown SObject");
            }
        }
    }

    @Override
    public void logObjectList(LinkedList<SObject> list) {
        if (list == null)
            return;
        // Builds one line of tokens, a type letter plus ID, with hidden objects in parentheses;
        // for a visible stroke with ID 0 followed by a hidden image with ID 1 the line is
        // "<root>--S0--(I1)". Null entries and objects missing either the ID or the flag are left
        // out.
        StringBuffer temp = new StringBuffer("<root>");
        for (SObject obj : list) {
            if (obj == null)
                continue;
            int objectId = obj.getTempIntData(TEMP_ID_KEY, -1);
            int visibleValue = obj.getTempIntData(TEMP_VISIBLE, -1);
            boolean visibleFlag;
            if (objectId != -1 && visibleValue != -1) {
                visibleFlag = visibleValue == FL_VISIBLE;
                if (obj instanceof SObjectImage) {
                    if (visibleFlag)
                        temp.append("--I" + objectId);
                    else
                        temp.append("--(I" + objectId + ")");
                } else if (obj instanceof SObjectText) {
                    if (visibleFlag)
                        temp.append("--T" + objectId);
                    else
                        temp.append("--(T" + objectId + ")");
                } else if (obj instanceof SObjectStroke) {
                    if (visibleFlag)
                        temp.append("--S" + objectId);
                    else
                        temp.append("--(S" + objectId + ")");
                } else if (obj instanceof SObjectFilling) {
                    if (visibleFlag)
                        temp.append("--F" + objectId);
                    else
                        temp.append("--(F" + objectId + ")");
                } else if (obj instanceof SObjectVideo) {
                    if (visibleFlag)
                        temp.append("--V" + objectId);
                    else
                        temp.append("--(V" + objectId + ")");                    
                } else if (obj instanceof SObjectGroup) {
                    if (visibleFlag)
                        temp.append("--G" + objectId);
                    else
                        temp.append("--(G" + objectId + ")");
                } else {
                    if (visibleFlag)
                        temp.append("--U" + objectId);
                    else
                        temp.append("--(U" + objectId + ")");                    
                }
        }
    }
        
        Log.i(TAG, temp.toString());
        temp.delete(0, temp.length());
    }

    @Override
    public void logAllObjects(boolean isOnSAMMCanvas) {
        // With isOnSAMMCanvas true only visible objects are passed, so no token has parentheses;
        // an empty list yields null and nothing is logged.
        logObjectList(getObjectList(isOnSAMMCanvas));
    }
    
    
    /**
     * Every selection read below calls this first, so those reads need attach and the controller
     * gets the chance to update the selection before the list is read.
     */
    void notifySelectionChanged() {
	 controller.onUpdateSelectedObjectList();	
    }
    
    //---- Selection ----//

    public boolean hasSelectedObjects() {
        notifySelectionChanged();
        return selectedList == null ? false : (selectedList.size() > 0);
    }
    public SObject getFirstSelectedObject(boolean isWantCopy) {
        notifySelectionChanged();
        // Index 0 is the object whose current entry is oldest, because updateSelectedList moves a
        // re-added object to the end.
        return (selectedList == null || selectedList.size() <= 0) ? null
                : isWantCopy ? selectedList.get(0).copyObject() : selectedList.get(0);
    }
    public LinkedList<SObject> copySelectedList(boolean isWantCopy) {
        notifySelectionChanged();
        // With isWantCopy the caller gets independent copies; otherwise it gets the live selection
        // list.
        if (isWantCopy) {
            LinkedList<SObject> newList = new LinkedList<SObject>();
            for(SObject sobj : selectedList)
                newList.add(sobj.copyObject());
            return newList;
        }
        else
            return selectedList;
    }
    public int computeSelectionType() {
        notifySelectionChanged();
        return getObjectTypeMask(selectedList);
    }
    
    /**
     * Succeeds with nothing to do when the selection is empty. Otherwise it deletes copies of the
     * selected objects through the controller after emptying the selection, stopping at the first
     * failed deletion; objects already deleted stay deleted.
     */
    private boolean deleteSelectedObjects() {
        if (!hasSelectedObjects()) {
            return true;
        }
        // The copies are taken before clearSelection empties the live list, which the loop would
        // otherwise find empty.
        LinkedList<SObject> selectedSObjs = getSelectedObjects(true);
        if (selectedSObjs == null || selectedSObjs.isEmpty()) {
            Log.e(TAG, "There is no selected object");
            return false;
        }
        clearSelection();
        for (SObject obj : selectedSObjs) {
            if (!controller.onDeleteObject(obj)){
              return false;
            }
        }
        return true;
    }

    /**
     * Adding removes any earlier entry first, so the object appears once and moves to the end.
     * Returns the object on success; removing an object that was not selected returns null.
     */
    private final SObject updateSelectedList(SObject oneSObj, boolean isAdding) {
        if (selectedList == null)
            selectedList = new LinkedList<SObject>();

        boolean success = false;
        if (isAdding) {
            selectedList.remove(oneSObj);
            success = selectedList.add(oneSObj);
        } else {
            success = selectedList.remove(oneSObj);
        }

        return success ? oneSObj : null;
    }

    
    public void clearSelection() {
        // The emptiness check goes through the controller notification like every other selection
        // read.
        if (hasSelectedObjects())
            selectedList.clear();
    }

    // -----

    public boolean isClipboardNotEmpty() {
        return clipboardList == null ? false
                : (clipboardList.size() > 0);
    }

    public LinkedList<SObject> getClipboardListOrNull() {
        // Returns the manager's own clipboard list, or null when it holds nothing.
        return (clipboardList.size() <= 0) ? null : clipboardList;
    }

    public int getClipboardType() {
        // Same type code as getSelectionType: 0 when empty, 0xff when mixed.
        return getObjectTypeMask(clipboardList);
    }

    /**
     * Clipboard entries are copies owned by the manager, so their bitmaps are recycled before they
     * are dropped.
     */
    public void clearClipboardObjects() {
        if (clipboardList != null) {
            for(SObject obj : clipboardList)
            {
                recycleBitmaps(obj);
            }
            
            clipboardList.clear();
        }
    }

    public boolean addToClipboard(SObject oneSObj, boolean clearBeforeAdd) {
        if (clipboardList == null)
            clipboardList = new LinkedList<SObject>();

        boolean success = false;
        // The copy is made before any clearing, so adding an object that is itself a clipboard
        // entry still copies it before its bitmaps are recycled. A null copy adds nothing and
        // returns false.
        SObject clone = oneSObj.copyObject();
        if (clone == null) {
            success = false;
        } else {
            if (clearBeforeAdd)
                clearClipboardObjects();
            success = clipboardList.add(clone);

        }
        return success;
    }

    /**
     * Clears the clipboard once up front when asked, then adds a copy of each selected object, in
     * selection order, without further clearing. A failed copy stops the loop and leaves the
     * entries added so far in place.
     */
    public boolean copySelectionToClipboardInternal(boolean clearBeforeAdd) {
        if (!hasSelectedObjects()) {
            Log.e(TAG, "There is no selected object");
            return false;
        }

        if (clearBeforeAdd)
            clearClipboardObjects();
        
        // The live selection list is enough here because addToClipboard copies each object itself.
        LinkedList<SObject> list = copySelectedList(false);

        if (list != null) {
            for (SObject sobj : list) {
                if (!addToClipboard(sobj, false)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Deletion runs only after every selected object reached the clipboard, so a failed copy
     * deletes nothing.
     */
    public boolean cutSelectionInternal(boolean clearClipboardBeforeCopy) {
        if (!copySelectionToClipboardInternal(clearClipboardBeforeCopy))
            return false;
        else
            return deleteSelectedObjects();
    }

    
    // -------- Class Members --------

    private static final String TAG = "ObjectManager";

    /**
     * Values stored under TEMP_VISIBLE; an object with neither value reads as -1, which
     * getVisibleObjects treats as hidden and applyChange rejects.
     */
    private static final int FL_INVISIBLE     = 0;
    private static final int FL_VISIBLE        = 1;

    // Type codes returned for lists holding a single kind of object
    private static final int MASK_STROKE = 1;
    private static final int MASK_TEXT   = 2;
    private static final int MASK_IMAGE  = 3;
    private static final int MASK_FILL   = 4;
    private static final int MASK_GROUP  = 5;
    private static final int MASK_VIDEO  = 6;

    /**
     * Temp-data keys for the object ID and visibility flag that this manager writes and reads.
     */
    private static final String TEMP_ID_KEY = "SObjectIDKey";
    private static final String TEMP_VISIBLE = "SObjectVisibleKey";

    /**
     * Temp-data keys for content ID, content path, fill image path and content byte size, written
     * by the register methods and read back when later objects are registered.
     */
    private static final String TEMP_SAMM_CONTENT_ID_KEY = "SAMM___LIBRARY___CONTENT___ID___KEY";
    private static final String TEMP_CONTENT_PATH_KEY = "SAMM___LIBRARY___CONTENT___PATH___KEY";
    private static final String TEMP_FILL_IMAGE_PATH_KEY = "SAMM___LIBRARY___FILL___IMAGE___PATH___KEY";
    private static final String TEMP_CONTENT_SIZE_KEY = "SAMM___LIBRARY___CONTENT___SIZE___KEY";

}
