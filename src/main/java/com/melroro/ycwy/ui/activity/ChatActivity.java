package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.util.UserProvider;

/**
 * 单聊(环信),extra userId为对方的环信id
 */
public class ChatActivity extends BaseActivity {

    private TextView title_textview;
    private ListView lv_msg;
    private EditText et_content;
    String userId;
    EMConversation conversation;
    MsgAdapter adapter = new MsgAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        conversation = EMChatManager.getInstance().getConversation(userId);
        initView();
    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        MyEaseUser user = UserProvider.getUser(userId);
        title_textview.setText(user != null ? user.getNickName() : userId);
        lv_msg = (ListView) findViewById(R.id.lv_msg);
        lv_msg.setAdapter(adapter);
        lv_msg.setSelection(adapter.getCount() - 1);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    /**
     * 发送文字消息
     */
    public void send(View view) {
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, userId));
        et_content.setText("");
        adapter.notifyDataSetChanged();
        lv_msg.setSelection(adapter.getCount() - 1);
    }

    /**
     * 消息列表,自己发的靠右,对方的靠左
     */
    class MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversation.getAllMessages().size();
        }

        @Override
        public EMMessage getItem(int position) {
            return conversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_chat_msg, parent, false));
            EMMessage message = getItem(position);
            textView.setText(message.getBody().getMessage());
            textView.setGravity(userId.equals(message.getFrom()) ? Gravity.LEFT : Gravity.RIGHT);
            return textView;
        }
    }
}
