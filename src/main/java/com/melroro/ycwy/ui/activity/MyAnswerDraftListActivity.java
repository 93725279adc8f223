/*
 * Lists the current user's locally stored answer drafts. Each onResume runs getAnswerList, which
 * queries the drafts on a background thread and hands the list to the adapter on the UI thread.
 * The title button switches the adapter in and out of edit mode. In edit mode a delete click
 * removes the stored record and its row. Tapping a draft reopens it in AnswerActivity. If no user
 * is logged in, the activity finishes without setting a layout.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.model.AnswerDraft;
import com.melroro.ycwy.ui.adapter.MyAnswerDraftListAdapter;
import com.melroro.ycwy.ui.widget.DividerItemDecoration;

import java.util.List;

public class MyAnswerDraftListActivity extends BaseActivity {
    TextView title_right_text;
    RelativeLayout noResult;
    private RecyclerView recyclerView;
    private TextView titleView;

    MyAnswerDraftListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.userData == null) {
            // Calling finish() inside onCreate makes the system skip onStart and onResume, so
            // getAnswerList never runs with a null userData.
            finish();
        } else {
            setContentView(R.layout.activity_my_answer_draft_list);
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded each time the screen comes to the front, so it matches the stored
        // drafts at that moment.
        getAnswerList();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("草稿箱");

        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("编辑");
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label always names the action the next tap will perform: "编辑" while not
                // editing and "取消" while editing.
                if (adapter.isEdit()) {
                    title_right_text.setText("编辑");
                    adapter.setIsEdit(false);
                } else {
                    title_right_text.setText("取消");
                    adapter.setIsEdit(true);
                }
            }
        });

        noResult = (RelativeLayout) findViewById(R.id.no_result);
        noResult.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        adapter = new MyAnswerDraftListAdapter(this,false);
        adapter.setOnItemClickLitener(new MyAnswerDraftListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(AnswerDraft answerDraft) {
                // The draft's question id, title, saved content and target user are passed on, so
                // AnswerActivity can continue the draft.
                Intent intent = new Intent(MyAnswerDraftListActivity.this, AnswerActivity.class);
                intent.putExtra("questionId", answerDraft.getQuestionId());
                intent.putExtra("questionTitle", answerDraft.getQuestionTitle());
                intent.putExtra("answerContent", answerDraft.getAnswerContent());
                intent.putExtra("targetUserId", answerDraft.getTargetUserId());
                startActivity(intent);
            }

            @Override
            public void onItemDelClick(AnswerDraft answerDraft, int position) {
                // The row is removed only if deleting the stored record returns true; position is
                // the index the adapter passed for that row.
                if (answerDraft.delete()) {
                    adapter.getData().remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void getAnswerList() {
        showProgressDialog();
        // The query runs off the main thread, and the progress dialog stays up until the UI-thread
        // runnable dismisses it.
        new Thread() {
            @Override
            public void run() {
                // Only drafts whose user_id column equals the current user's id are loaded.
                final List<AnswerDraft> list = AnswerDraft.find(AnswerDraft.class, "user_id = ?", MyApplication.userData.getId());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Clearing before addAll stops repeated resumes from duplicating rows, and
                        // an empty result shows the noResult placeholder instead.
                        adapter.clear();
                        if (list.size() > 0) {
                            noResult.setVisibility(View.GONE);
                        } else {
                            noResult.setVisibility(View.VISIBLE);
                        }
                        adapter.addAll(list);
                    }
                });
            }
        }.start();
    }
}
