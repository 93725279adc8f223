/*
 * Abstract base for a comment input bar. Every constructor stores the hosting Activity and the
 * InputMethodManager, which hideKeyboard uses. Subclasses implement the emoji input, emoji delete
 * and extend-menu-hide hooks, and report user actions through the CommentPrimaryMenuListener set
 * with setChatPrimaryMenuListener.
 */
package com.melroro.ycwy.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public abstract class CommentPrimaryMenuBase extends RelativeLayout  {
    protected InputMethodManager inputManager;
    protected CommentPrimaryMenuListener listener;
    protected Activity activity;

    public CommentPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CommentPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentPrimaryMenuBase(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context){
        // The view must be created with an Activity as its Context; any other Context makes this
        // cast throw a ClassCastException during construction.
        activity = (Activity) context;
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    
    public void setChatPrimaryMenuListener(CommentPrimaryMenuListener listener) {
        this.listener = listener;
    }
    
    /**
     * Empty default so that subclasses without a hint field need not override it.
     */
    public void setEditHint(String hint){}

    
    /**
     * 点击emoji表情，选择后回调此函数
     */
    public abstract void onEmojiconInputEvent(CharSequence emojiContent);
    
    /**
     * 点击emoji表情面板上的删除键，回调此函数
     */
    public abstract void onEmojiconDeleteEvent();

    /**
     * extend menu container hide
     */
    public abstract void onExtendMenuContainerHide();
    
    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // The whole softInputMode value is compared, so a mode that combines STATE_HIDDEN with an
        // adjust flag does not match, and hiding still goes ahead.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // The window token comes from the focused view, so nothing is hidden when no view has
            // focus; HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
            if(activity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * Callbacks from the input bar to its owner; only onPressToSpeakBtnTouch returns a value,
     * which tells whether the touch was consumed.
     */
    public interface CommentPrimaryMenuListener {

        /**
         * 点击发送按钮后，此方法被调回，content为输入框里的内容
         */
        void onSendBtnClicked(String content);

        /**
         * 点击切换语音输入按钮
         */
        void onToggleVoiceBtnClicked();

        /**
         * 点击切换扩展菜单按钮
         */
        void onToggleExtendClicked();

        /**
         * 点击切换表情输入按钮
         */
        void onToggleEmojiconClicked();

        /**
         * 当输入框被点击后
         */
        void onEditTextClicked();
        
        /**
         * 当"按住说话"按钮被点击
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
    
}
