/*
 * Holds one row of the folder browser as plain mutable fields. The strings start empty rather than
 * null, so readers need no null check, and the row starts unchecked.
 */
package com.galnevia.intelligent.utils;

/**
 * One row of the folder browser: a folder, a file or the "..." row (empty path).
 */
public class FolderInfo {
    /**
     * An int icon value, which stays 0 until it is set.
     */
    private int folderIcon;
    private String folderName = "";
    private String folderPath = "";
    /**
     * folderToTal and folderTime are strings shown as they stand, empty until they are set.
     */
    private String folderToTal = "";
    private String folderTime = "";
    /**
     * The selection flag, exposed through getIsChecked and setIsChecked.
     */
    private boolean isChecked = false;

    public int getFolderIcon() {
        return folderIcon;
    }

    public void setFolderIcon(int folderIcon) {
        this.folderIcon = folderIcon;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderToTal() {
        return folderToTal;
    }

    public void setFolderToTal(String folderToTal) {
        this.folderToTal = folderToTal;
    }

    public String getFolderTime() {
        return folderTime;
    }

    public void setFolderTime(String folderTime) {
        this.folderTime = folderTime;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
