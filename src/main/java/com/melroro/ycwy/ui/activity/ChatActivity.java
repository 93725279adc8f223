/*
 * Shows one single-chat conversation and sends text messages into it. onCreate reads the peer id,
 * looks up the peer's profile and the conversation, and registers for the app's message-refresh
 * broadcast. The adapter reads the conversation's message list on every count and bind, so
 * showLast only has to notify it and scroll to the end. Sending and incoming broadcasts both go
 * through showLast. The receiver is unregistered in onDestroy.
 */
package com.melroro.ycwy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.MyEaseUser;
import com.melroro.ycwy.ui.widget.CircleImageView;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.UserProvider;

/**
 * 单聊(环信),extra userId为对方的环信id
 */
public class ChatActivity extends BaseActivity {

    private TextView title_textview;
    private RecyclerView recyclerView;
    private EditText et_msg;
    String userId;
    MyEaseUser peer;//对方资料,发起聊天的页面已保存
    EMConversation conversation;
    /**
     * Built when the field is initialized, before conversation is set. It only reads conversation
     * when asked for a count or a row, which first happens in initView after onCreate has filled
     * conversation.
     */
    MsgAdapter adapter = new MsgAdapter();
    private MyImageLoader myImageLoader = new MyImageLoader(R.mipmap.head_user);
    //收到新消息时刷新列表
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        // May be null. The title and the peer's rows then fall back to the raw userId as the name
        // and to no avatar.
        peer = UserProvider.getUser(userId);
        conversation = EMChatManager.getInstance().getConversation(userId);
        initView();
        // Registered after initView, so a broadcast that arrives calls showLast with recyclerView
        // already set.
        registerReceiver(refreshReceiver, new IntentFilter("com.melroro.ycwy.MESSAGE_REFRESH"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText(peer != null ? peer.getNickName() : userId);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Opens on the newest message; for example, with 20 messages this scrolls to position 19.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        et_msg = (EditText) findViewById(R.id.et_msg);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * 发送文字消息
     */
    private void send() {
        String content = et_msg.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // No send callback is attached, so this screen does not react to success or failure. The
        // list is simply read again below.
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, userId));
        et_msg.setText("");
        showLast();
    }

    private void showLast() {
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * 消息列表:对方的消息显示对方的昵称头像,自己的显示自己的
     */
    class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgHolder> {
        @Override
        public int getItemCount() {
            // Read again on every call, so the count follows whatever the conversation holds at
            // that moment.
            return conversation.getAllMessages().size();
        }

        @Override
        public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgHolder(getLayoutInflater().inflate(R.layout.item_chat_msg, parent, false));
        }

        @Override
        public void onBindViewHolder(MsgHolder holder, int position) {
            // The position indexes straight into the conversation's current message list, the same
            // list getItemCount measured.
            EMMessage message = conversation.getAllMessages().get(position);
            String name, avatar;
            // Any sender other than the peer id, including a null sender, is drawn as the current
            // user.
            if (userId.equals(message.getFrom())) {
                name = peer != null ? peer.getNickName() : userId;
                avatar = peer != null ? peer.getAvatar() : null;
            } else {
                // With no logged-in user the name is empty and the avatar is null.
                name = MyApplication.userData != null ? MyApplication.userData.getNickName() : "";
                avatar = MyApplication.userData != null ? MyApplication.userData.getHeadPicUrl() : null;
            }
            holder.tv_name.setText(name);
            holder.tv_msg.setText(message.getBody().getMessage());
            // 头像为数字时是图片资源id(客服)
            myImageLoader.displayImage(avatar != null && avatar.matches("\\d+") ? "drawable://" + avatar : avatar, holder.civ_headpic);
        }

        class MsgHolder extends RecyclerView.ViewHolder {
            CircleImageView civ_headpic;
            TextView tv_name, tv_msg;

            MsgHolder(View itemView) {
                super(itemView);
                civ_headpic = (CircleImageView) itemView.findViewById(R.id.civ_headpic);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_msg = (TextView) itemView.findViewById(R.id.tv_msg);
            }
        }
    }
}
