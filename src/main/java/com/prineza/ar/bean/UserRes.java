/*
 * Holds one item's six string attributes, all set together in the only constructor, plus a
 * selection flag that starts false and changes only through setSelect. It has no Gson annotations
 * and is not Serializable, unlike the two JSON models.
 */
package com.prineza.ar.bean;

public class UserRes {
    private String urId;
    private String urName;
    private String urImage;
    private String urPath;
    private String urType;
    private String urSize;
    /**
     * Not a constructor argument; it is false for every new instance and changes only through
     * setSelect.
     */
    private boolean isSelect;

    /**
     * No empty constructor exists, so every instance needs all six values up front; null arguments
     * are stored as given.
     */
    public UserRes(String urId, String urName, String urImage, String urPath, String urType, String urSize) {
        this.urId = urId;
        this.urName = urName;
        this.urImage = urImage;
        this.urPath = urPath;
        this.urType = urType;
        this.urSize = urSize;
    }

    public String getUrId() {
        return urId;
    }

    public void setUrId(String urId) {
        this.urId = urId;
    }

    public String getUrName() {
        return urName;
    }

    public void setUrName(String urName) {
        this.urName = urName;
    }

    public String getUrImage() {
        return urImage;
    }

    public void setUrImage(String urImage) {
        this.urImage = urImage;
    }

    public String getUrPath() {
        return urPath;
    }

    public void setUrPath(String urPath) {
        this.urPath = urPath;
    }

    public String getUrType() {
        return urType;
    }

    public void setUrType(String urType) {
        this.urType = urType;
    }

    /**
     * The size is kept as a string, so any arithmetic needs parsing by the caller.
     */
    public String getUrSize() {
        return urSize;
    }

    public void setUrSize(String urSize) {
        this.urSize = urSize;
    }

    /**
     * Reports the current selection state that setSelect last stored.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
