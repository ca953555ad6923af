/*
 * Holds an ordered list of drawing objects as one group object, along with a quality option that
 * is passed on to its copies. Members enter through addSObject, addSObjectList or changeObject,
 * and each one must pass isValidObject first. addSObject and addSObjectList store the references
 * they are given. copyObject and changeObject store copies made by each member's own copyObject.
 * setStyle accepts only the normal and custom group constants.
 */
package com.samsung.samm.common;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

public class SObjectGroup extends SObject {
    /**
     * Both constructors create this list. The null checks in the add methods recreate it if it is
     * ever null.
     */
    private LinkedList<SObject> objectList     = null;
    /**
     * Each copy receives this value through its constructor. This class itself only reads it back
     * in getContentsQualityOption.
     */
    private int qualityOption;

    public final static byte SAMM_GROUPSTYLE_NORMAL   = 0;
    public final static byte SAMM_GROUPSTYLE_CUSTOM   = 100;

    public SObjectGroup() {
        objectList = new LinkedList<SObject>();
        qualityOption = 1;
    }
    public SObjectGroup(int qualityOption) {
        objectList = new LinkedList<SObject>();
        this.qualityOption = qualityOption;
    }
    /**
     * Stores the given reference, not a copy. Returns false without adding anything when
     * isValidObject rejects the object.
     */
    public boolean addSObject(SObject obj) {
        if (!isValidObject(obj))
            return false;
        
        if (objectList == null)
            objectList = new LinkedList<SObject>();
        return objectList.add(obj);
    }
    /**
     * The two passes make the add all-or-nothing. The first pass rejects the whole list if any
     * member fails isValidObject, including a null member. Only after that does the second pass
     * append every member in order. A null or empty list returns false.
     */
    public boolean addSObjectList(LinkedList<SObject> list) {
        if (list == null || list.size() <= 0)
            return false;
        
        if (objectList == null)
            objectList = new LinkedList<SObject>();
        
        SObject object;
        Iterator<SObject> iterator = list.iterator();
        while(iterator.hasNext()) {
            object = iterator.next();
            if (!isValidObject(object))
                return false;
        }

        iterator = list.iterator();
        while(iterator.hasNext()) {
            object = iterator.next();
            objectList.add(object);
        }

        return true;
    }
    /**
     * LinkedList.remove matches by equals and removes only the first match. Returns the argument
     * on success and null when it was not in the list.
     */
    public SObject removeSObject(SObject object) {
        if (objectList == null)
            return null;
        
        if (objectList.remove(object))
            return object;
        else
            return null;
    }
    
    /**
     * A null object fails. Strokes need at least one point. Text needs a rect and non-null text.
     * Images need a rect, and images of style 2 also need a valid bitmap. Fillings need a fill
     * point. Videos need a rect and must pass isValidVideoData. Groups need a non-empty list, and
     * their members are not re-checked here. Any other subtype passes.
     */
    private boolean isValidObject(SObject object) {
        if (object == null)
            return false;
        
        if (object instanceof SObjectStroke) {
            if (((SObjectStroke)object).getPointNum() <= 0) {
                Log.e("SAMMLibrary", "Invalid Stroke point num");
                return false;
            }
        } else if (object instanceof SObjectText) {
            if (((SObjectText)object).getRect() == null) {
                Log.e("SAMMLibrary", "Invalid Text Area");
                return false;
            }
            
            if (((SObjectText)object).getText() == null) {
                Log.e("SAMMLibrary", "Text Data is null");
                return false;
            }
        }  else if (object instanceof SObjectImage) {
            if (((SObjectImage)object).getRect() == null) {
                Log.e("SAMMLibrary", "Invalid Image Area");
                return false;
            }
            
            if (((SObjectImage)object).getStyle() == 2
                && !((SObjectImage)object).isValidImage()) {
                Log.e("SAMMLibrary", "Invalid Image Bitmap");
                return false;
            }
        } else if (object instanceof SObjectFilling) {
            if (((SObjectFilling)object).getFillPoint() == null) {
                Log.e("SAMMLibrary", "Fill Point is null");
                return false;
            }
        } else if (object instanceof SObjectVideo) {
            if (((SObjectVideo)object).getRect() == null) {
                Log.e("SAMMLibrary", "Invalid Video Area");
                return false;
            }
            if (!((SObjectVideo)object).isValidVideoData()) {
                Log.e("SAMMLibrary", "Invalid Video source");
                return false;
            }
        } else if (object instanceof SObjectGroup) {
            if (((SObjectGroup)object).getGroupObjectList() == null 
                || ((SObjectGroup)object).getGroupObjectList().size() <= 0) {
                Log.e("SAMMLibrary", "Invalid Group object list");
                return false;
            }
        }
        
        return true;
    }

    public LinkedList<SObject> getGroupObjectList() {
        return objectList;
    }
    
    public int getContentsQualityOption() {
        return  qualityOption;
    }

    /**
     * Makes a deep copy by sending each member's copyObject result through addSObject. A null
     * member, a null copy or a copy that fails validation makes the method return null instead of
     * a partial group.
     */
    @Override
    public SObject copyObject() {
        SObject object;
        SObjectGroup newGroup = new SObjectGroup(qualityOption);
        
        copyObjectGeneral(newGroup);
        
        if (objectList != null) {
            Iterator<SObject> iterator = objectList.iterator();

            while(iterator.hasNext()) {
                object = iterator.next();
                if (object != null) {
                    if (!newGroup.addSObject(object.copyObject())) {
                        return null;
                    }
                } else
                    return null;
            }    
        }
        
        return newGroup;
    }

    /**
     * Checks every member of the source list before changeObjectGeneral runs, so a bad member
     * leaves this group untouched. After that, the old members are dropped and replaced with
     * copies of the source's members.
     */
    @Override
    public boolean changeObject(SObject object){
        if (!(object instanceof SObjectGroup))
            return false;
        
        SObject member = null;
        LinkedList<SObject> list = ((SObjectGroup)object).getGroupObjectList();
        if (list == null || list.size() <= 0)
            return false;
        
        Iterator<SObject> iterator = list.iterator();
        while(iterator.hasNext()) {
            if (!isValidObject(iterator.next()))
                return false;
        }
        
        if (!super.changeObjectGeneral(object))
            return false;
        
        objectList.clear();
        Iterator<SObject> copyIterator = list.iterator();
        while(copyIterator.hasNext()) {
            member = copyIterator.next();
            if (!objectList.add(member.copyObject()))
                return false;
        }
        
        return true;
    }
    
    /**
     * Relies on objectList being non-null, which both constructors ensure.
     */
    @Override
    public String getObjectInfo() {
        return "Number of Objects in Group = " + objectList.size();
    }
    
    @Override
    public boolean setStyle(int style) {
        if (style == SAMM_GROUPSTYLE_NORMAL 
            || style == SAMM_GROUPSTYLE_CUSTOM) {
            mStyle = style;
            return true;
        }
        
        Log.e("SAMMLibrary", "Undefined Group Style : " + style);
        return false;
    }
}
