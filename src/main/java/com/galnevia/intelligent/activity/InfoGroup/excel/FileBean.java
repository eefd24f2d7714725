package com.galnevia.intelligent.activity.InfoGroup.excel;

/**
 * A file found by the search: its name and size in bytes.
 */
public class FileBean {
    private String name = "";
    private long size = 0;

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
