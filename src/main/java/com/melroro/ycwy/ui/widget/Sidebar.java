/*
 * Draws A to Z and # as 27 equal cells down the view. On a press or drag, the touched cell's
 * letter is matched by name against the attached ListView's SectionIndexer sections. The list then
 * jumps to the first row of that section. setListView must be called, and the adapter must
 * implement SectionIndexer; otherwise touches do nothing.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 列表右侧的字母索引条。按住或滑到某个字母时，列表跳到适配器(SectionIndexer)里同名分组的第一项。
 */
public class Sidebar extends View {
    private static final String[] SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * 唯一用到的类型是"complete"（完整的A-Z和#），也是这里画的唯一一种，所以不用另外区分。
     */
    public void setType(String type) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell height is the view height over 27 letters. The text size is 80% of the smaller of
        // cell height and view width, so letters fit both ways.
        float height = (float) getHeight() / SECTIONS.length;
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(height * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < SECTIONS.length; i++) {
            // The baseline sits 20% of a cell above that cell's bottom, leaving room for descent.
            canvas.drawText(SECTIONS[i], getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Maps the touch y to a cell. With a 540 px view, y = 100 gives 100 / 540 * 27 = 5,
            // which is F.
            int index = (int) (event.getY() / getHeight() * SECTIONS.length);
            // Clamping means dragging above the top selects A and below the bottom selects #.
            selectSection(SECTIONS[Math.max(0, Math.min(index, SECTIONS.length - 1))]);
        }
        // Returns true on every event so the view keeps receiving the moves of a drag.
        return true;
    }

    private void selectSection(String letter) {
        if (listView == null || !(listView.getAdapter() instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) listView.getAdapter();
        Object[] sections = indexer.getSections();
        for (int i = 0; i < sections.length; i++) {
            // A section matches only when it equals the letter as a String. A letter the adapter
            // does not have leaves the list where it is.
            if (letter.equals(sections[i])) {
                listView.setSelection(indexer.getPositionForSection(i));
                return;
            }
        }
    }
}
