/*
 * A text object adds its string to the SObject fields, and copies, takes and describes it like the
 * other kinds.
 */
package com.samsung.samm.common;

/**
 * A text object: the text shown in its rect.
 */
public class SObjectText extends SObject {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public SObject copyObject() {
        SObjectText newObject = new SObjectText();
        copyObjectGeneral(newObject);
        newObject.setText(text);
        return newObject;
    }

    @Override
    public boolean changeObject(SObject object) {
        // A null or non-text object is refused here, and a negative style stops
        // changeObjectGeneral before the text is taken.
        if (!(object instanceof SObjectText))
            return false;
        if (!changeObjectGeneral(object))
            return false;
        setText(((SObjectText) object).getText());
        return true;
    }

    @Override
    public String getObjectInfo() {
        return "Text : " + text;
    }
}
