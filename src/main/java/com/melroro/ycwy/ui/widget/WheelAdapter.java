/*
 * Source of indexed text items: their count, the text at each index and a maximum length.
 */
package com.melroro.ycwy.ui.widget;

public interface WheelAdapter {
    public int getItemsCount();
    public String getItem(int index);
    public int getMaximumLength();
}
