/*
 * Mutable tag record with a name and an integer type, built empty by the no-argument constructor
 * and then filled through its setters.
 */
package com.melroro.ycwy.model;

/**
 * Description:标签
 */
public class TagData {
    private String tagName;
    private int type;

    public TagData() {
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
