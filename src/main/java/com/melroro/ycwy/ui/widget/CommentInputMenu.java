/*
 * Hosts a single text input bar and passes its send events on to the page's listener. init creates
 * the CommentPrimaryMenu, registers this class as its listener and adds it full width. When the
 * inner bar reports a send, onSendBtnClicked forwards the text to
 * ChatInputMenuListener.onSendMessage. The voice, extend, emoji and edit-click callbacks are left
 * empty.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.easemob.easeui.domain.EaseEmojicon;

import java.util.List;

/**
 * 问题详情页底部的评论输入菜单，里面放一个CommentPrimaryMenu（输入框+发送）。
 */
public class CommentInputMenu extends LinearLayout implements CommentPrimaryMenuBase.CommentPrimaryMenuListener {
    /**
     * Null until init runs, so init must come before setEditHint.
     */
    private CommentPrimaryMenuBase primaryMenu;
    private ChatInputMenuListener listener;

    public CommentInputMenu(Context context) {
        super(context);
    }

    public CommentInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 建好输入条。
     * @param emojiconList 表情面板的表情；本应用只传null，不带表情面板
     */
    public void init(List<EaseEmojicon> emojiconList) {
        // The bar is built in code here, not inflated from XML, so any constructor leaves the menu
        // empty until init is called.
        primaryMenu = new CommentPrimaryMenu(getContext());
        primaryMenu.setChatPrimaryMenuListener(this);
        addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void setEditHint(String hint) {
        primaryMenu.setEditHint(hint);
    }

    @Override
    public void onSendBtnClicked(String content) {
        // With no listener set, the send text is dropped. The inner bar has still cleared its box
        // by then.
        if (listener != null) {
            listener.onSendMessage(content);
        }
    }

    @Override
    public void onToggleVoiceBtnClicked() {
    }

    @Override
    public void onToggleExtendClicked() {
    }

    @Override
    public void onToggleEmojiconClicked() {
    }

    @Override
    public void onEditTextClicked() {
    }

    @Override
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        // Yields false when no listener is set, which reports the touch as not handled.
        return listener != null && listener.onPressToSpeakBtnTouch(v, event);
    }

    /**
     * Callbacks from the menu to the hosting page. Only onSendMessage and onPressToSpeakBtnTouch
     * are called from this class.
     */
    public interface ChatInputMenuListener {
        /**
         * 点发送，content为输入框里的内容
         */
        void onSendMessage(String content);

        /**
         * 点了大表情
         */
        void onBigExpressionClicked(EaseEmojicon emojicon);

        /**
         * 按住说话
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
}
