/*
 * Builds the comment bar in code inside the RelativeLayout from the base class. The send button is
 * pinned to the right, and the EditText fills the space to its left. Tapping send reads the text,
 * clears the box, then reports the text to the listener from the base class. The emoji callbacks
 * edit the same EditText.
 */
package com.melroro.ycwy.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 评论输入条：左边输入框，右边"发送"按钮。点发送把输入的内容交给listener并清空输入框。
 */
public class CommentPrimaryMenu extends CommentPrimaryMenuBase {
    private EditText editText;

    public CommentPrimaryMenu(Context context) {
        super(context);
        Button buttonSend = new Button(context);
        // An id is needed so the EditText's LEFT_OF rule can refer to the button.
        buttonSend.setId(android.R.id.button1);
        buttonSend.setText("发送");
        RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sendParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonSend, sendParams);
        editText = new EditText(context);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Placing the text box left of the button stops the MATCH_PARENT width from running under
        // it.
        editParams.addRule(RelativeLayout.LEFT_OF, buttonSend.getId());
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(editText, editParams);
        buttonSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the box is cleared; reversing these two lines would send
                // an empty string.
                String content = editText.getText().toString();
                editText.setText("");
                if (listener != null) {
                    listener.onSendBtnClicked(content);
                }
            }
        });
    }

    @Override
    public void setEditHint(String hint) {
        editText.setHint(hint);
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        editText.append(emojiContent);
    }

    @Override
    public void onEmojiconDeleteEvent() {
        int end = editText.getSelectionEnd();
        // Guarded because with the cursor at 0 there is nothing before it, and delete(-1, 0) would
        // throw. Only the one char before the cursor end is removed.
        if (end > 0) {
            editText.getText().delete(end - 1, end);
        }
    }

    @Override
    public void onExtendMenuContainerHide() {
    }
}
