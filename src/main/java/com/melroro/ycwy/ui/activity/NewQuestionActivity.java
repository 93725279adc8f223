/*
 * Lets the user write and submit a question: a title with server-suggested completions, a body
 * that can hold inline images, and a comma-separated tag string. Typing in the title starts a
 * countdown on handler; once typing pauses, getTitleAutoCompleteList fills the suggestion list,
 * and the isItemClick and isClick flags keep a picked suggestion from starting a new request.
 * Images and tags come back through onActivityResult from the photo picker and the tag screen, and
 * each picked image is uploaded while an ImageSpan is put into the body. submit checks that title
 * and body are filled, then publishQuestion posts title, body and mTags and closes the screen on
 * success.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.model.GsonTitleListData;
import com.melroro.ycwy.ui.adapter.TitleListAdaper;
import com.melroro.ycwy.ui.widget.FlowLayout;
import com.melroro.ycwy.ui.widget.SmoothScrollView;
import com.melroro.ycwy.ui.widget.TagLayout;
import com.melroro.ycwy.util.DenisyUtil;
import com.melroro.ycwy.util.ImageUtil;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UploadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提问
 */
public class NewQuestionActivity extends BaseActivity {
    ListView mlv_list;
    TitleListAdaper titleListAdaper;
    EditText et_title;
    private EditText et_question_content;
    private Button btn_submit;
    private TextView titleView, title_right_text;
    private UploadUtils uploadUtils;
    ImageView iv_clear;
    private static final String TAG = "NewQuestionActivity";

    /**
     * Used both as the message code for a countdown step and as the number of extra steps, so the
     * chain is one step plus the final trigger, about two seconds in all.
     */
    private static final int MAX_WAIT_TIME = 1;
    /**
     * Count of countdown steps already run; onTextChanged resets it to 0 on each edit.
     */
    int waitTime = 0;

    /**
     * True when the current text change must not request suggestions, as after clearing the title
     * or picking a suggestion.
     */
    boolean isItemClick = false;
    /**
     * Set by a suggestion click so that the onTextChanged caused by its setText is treated as a
     * pick and not as typing; it is reset in that same call.
     */
    boolean isClick = false;
    private ImageView iv_pic;
    private RelativeLayout ll_tags;
    private FlowLayout fgl_tag_container;
    private TextView tv_tag_hint;
    private SmoothScrollView sv_container;
    /**
     * Comma-separated tags from the tag screen; an empty string means no tags, and it is sent as
     * keyWord.
     */
    String mTags = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadUtils = new UploadUtils();
        // initView must run after the layout is set, because every findViewById in it reads this
        // layout.
        this.setContentView(R.layout.activity_new_question);
        initView();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("提问");

        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("提交");
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        et_title = (EditText) findViewById(R.id.et_title);
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke drops any pending countdown step (what == MAX_WAIT_TIME) and the
                // final trigger (what 0), and restarts the count from zero, so suggestions are
                // requested only once typing pauses.
                handler.removeMessages(MAX_WAIT_TIME);
                handler.removeMessages(0);
                if (et_title.getText().toString().equals("")) {
                    iv_clear.setVisibility(View.GONE);

                    isItemClick = true;
                    clearTitleList();
                } else {
                    iv_clear.setVisibility(View.VISIBLE);

                    // A suggestion click sets the text, so this branch takes the flag, leaves
                    // isItemClick true and sends no request for the picked text.
                    if (isClick) {
                        isItemClick = true;
                        isClick = false;
                    } else {
                        isItemClick = false;
                    }
                }
                if (!isItemClick) {
                    Message message = new Message();
                    waitTime = 0;
                    message.what = MAX_WAIT_TIME;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") goes through onTextChanged, which hides the button and clears and
                // hides the list.
                et_title.setText("");

                titleListAdaper.getData().clear();
                titleListAdaper.notifyDataSetChanged();
            }
        });

        mlv_list = (ListView) findViewById(R.id.mlv_list);
        mlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isItemClick = true;
                isClick = true;

                // isClick is set before this setText, because setText calls onTextChanged at once.
                et_title.setText((String) titleListAdaper.getData().get(position));
                et_title.setSelection(et_title.getText().length());

                clearTitleList();
            }
        });
        titleListAdaper = new TitleListAdaper(this);
        mlv_list.setAdapter(titleListAdaper);

        sv_container = (SmoothScrollView) findViewById(R.id.sv_container);
        // windowWidth and windowHeight come from the base class; the body editor below gets a
        // fixed height of one third of the window, e.g. 640 px on a 1920 px screen.
        sv_container.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        et_question_content = (EditText) findViewById(R.id.et_question_content);
        et_question_content.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, FrameLayout.LayoutParams.MATCH_PARENT));
        et_question_content.setMaxHeight(windowHeight / 3);
        et_question_content.setMinimumHeight(windowHeight / 3);
        et_question_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the body hides any open title suggestions.
                    clearTitleList();
                }
            }
        });

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewQuestionActivity.this, SelectPhotoActivity.class);
                intent.putExtra("isHeadImg", false);
                intent.putExtra("isNight", true);
                intent.putExtra("isMulitSeleted", true);
                // One image is picked per visit, and the result comes back under REQUEST_IMAGE.
                intent.putExtra("maxSize", 1);
                intent.putExtra("nowSize", 0);
                startActivityForResult(intent, Constants.REQUEST_IMAGE);
            }
        });

        ll_tags = (RelativeLayout) findViewById(R.id.ll_tags);
        ll_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewQuestionActivity.this, TagsActivity.class);
                // The current tag string and title are passed on, and the new tags come back under
                // REQUEST_CODE_CHANGE_TAGS.
                intent.putExtra("curTags", mTags);
                intent.putExtra("title", et_title.getText().toString());
                startActivityForResult(intent, Constants.REQUEST_CODE_CHANGE_TAGS);
            }
        });
        tv_tag_hint = (TextView) findViewById(R.id.tv_tag_hint);
        fgl_tag_container = (FlowLayout) findViewById(R.id.fgl_tag_container);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }


    /**
     * Empties the adapter, redraws it and hides the list, so an empty or picked title shows no
     * suggestions.
     */
    final void clearTitleList() {
        titleListAdaper.getData().clear();
        titleListAdaper.notifyDataSetChanged();
        mlv_list.setVisibility(View.GONE);
    }

    // Debounces title input: requests suggestions after the wait time has passed
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MAX_WAIT_TIME:
                    Message message = new Message();
                    // With waitTime 0 the first step sets it to 1 and sends another step after one
                    // second; that step sends code 0 one second later, and code 0 starts the
                    // request. A keystroke in between removes both codes, so the count starts
                    // over.
                    if (waitTime < MAX_WAIT_TIME) {
                        waitTime++;
                        message.what = MAX_WAIT_TIME;
                    } else {
                        message.what = 0;
                    }
                    handler.sendMessageDelayed(message, 1000);
                    break;
                default:
                    getTitleAutoCompleteList();
                    break;
            }
        }

    };

    public void submit(View view) {
        submit();
    }

    /**
     * Both entry points run the same check, so a body or title that is only blanks never reaches
     * the server.
     */
    final void submit() {
        if (judgeSubmitState()) {
            hideKeyboard();
            publishQuestion();
        }
    }

    /**
     * 判断发布提问的状态
     */
    private boolean judgeSubmitState() {
        boolean isResult = false;
        // The title is checked first, so when both fields are empty only the title message is
        // shown.
        if (et_title.getText().toString().trim().equals("")) {
            ToastUtils.show("请填写问题标题");
        } else if (et_question_content.getText().toString().trim().equals("")) {
            ToastUtils.show("请填写问题内容");
        } else {
            isResult = true;
        }
        return isResult;

    }

    final void getTitleAutoCompleteList() {
        Map<String, String> map = new HashMap<>();
        // The title is percent-encoded with Uri.encode before it goes into the query.
        map.put("title", Uri.encode(et_title.getText().toString(), "utf-8"));
        OkHttpUtils.sendGetWithParam(tagName, "http://server.example/api/question/titleAutoCompleteList", map, new HttpResponseJsonListener<GsonTitleListData>() {
            @Override
            public void onResponseResult(GsonTitleListData result) {
                if (result.isSuccess()) {
                    if (result.getExtra().size() > 0) {
                        mlv_list.setVisibility(View.VISIBLE);
                    } else {
                        mlv_list.setVisibility(View.GONE);
                    }

                    titleListAdaper.getData().clear();
                    titleListAdaper.addAll(result.getExtra());

                    int listVewHeight = 0;
                    // The list is sized for at most five rows, so longer suggestion lists scroll
                    // inside it.
                    int maxSize = titleListAdaper.getCount() <= 5 ? titleListAdaper.getCount() : 5;
                    for (int i = 0; i < maxSize; i++) {
                        View listItem = titleListAdaper.getView(i, null, mlv_list);
                        listItem.measure(0, 0);
                        listVewHeight += listItem.getMeasuredHeight();
                    }

                    ViewGroup.LayoutParams params = mlv_list.getLayoutParams();
                    // Row heights plus the dividers between rows, e.g. three rows of 40 px with 2
                    // px dividers give 120 + 2 × 2 = 124 px.
                    params.height = listVewHeight + mlv_list.getDividerHeight() * (maxSize - 1);
                    ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
                    mlv_list.setLayoutParams(params);
                } else {
                    ToastUtils.show(result.getRetmsg());
                }
            }
        });
    }


    private void publishQuestion() {
        showProgressDialog();
        Map<String, String> map = new HashMap<>();
        // The title is sent as typed and the body is trimmed; the body text holds the img tag
        // markup of any inserted images.
        map.put("title", et_title.getText().toString());
        map.put("content", et_question_content.getText().toString().trim());
        map.put("keyWord", mTags);
        OkHttpUtils.sendPostParam(tagName, "http://server.example/api/question/publish", map, new HttpResponseJsonListener<BaseData>(progressDialog) {
            @Override
            public void onResponseResult(BaseData result) {
                dismissProgressDialog();
                if (result.isSuccess()) {
                    MyApplication.getInstance().showToast("发布问题成功");
                    // Result code REQUEST_CODE_HAS_NEW tells the caller that a question was
                    // posted.
                    setResult(Constants.REQUEST_CODE_HAS_NEW, getIntent());
                    NewQuestionActivity.this.finish();
                } else {
                    ToastUtils.show(result.getRetmsg());
                }
            }
        });
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread sends to
     * it; message codes 1 and 0 both just dismiss the progress dialog.
     */
    Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissProgressDialog();
                    break;
                case 0:
                    dismissProgressDialog();
                    break;
            }
        }
    };
    private int picIndex = 0;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case Constants.REQUEST_IMAGE:
                    picIndex++;
                    ArrayList<String> list = data.getStringArrayListExtra("data");
                    //上传图片
                    uploadUtils.initOss(NewQuestionActivity.this);
                    String filePath = list.get(0);
                    // Takes the part after the last slash, e.g. /sdcard/DCIM/a.jpg gives a.jpg,
                    // and the copy is written to the album dir as small_a.jpg.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    String smallFilePath = ImageUtil.getAlbumDir() + "small_" + fileName;
                    ImageUtil.save(filePath, smallFilePath);
                    Bitmap bmp = BitmapFactory.decodeFile(smallFilePath);
                    // The 300 by 300 bitmap is only used for display in the editor; the upload
                    // reads the file at smallFilePath.
                    Bitmap smallBmp = ImageUtil.resize(bmp, 300, 300);
                    uploadUtils.startUpload(fileName, smallFilePath, uploadHandler);

                    ImageSpan imageSpan = new ImageSpan(NewQuestionActivity.this, smallBmp);
                    String imgTag = "<img src='" + "http://files.example/" + fileName + "'/>";
                    SpannableString spanString = new SpannableString(imgTag);
                    // The span covers the whole img tag, so the editor shows the bitmap while
                    // getText() still returns the tag markup that publishQuestion sends.
                    spanString.setSpan(imageSpan, 0, imgTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // 获取光标所在位置
                    int index = et_question_content.getSelectionStart();
                    Editable edit_text = et_question_content.getEditableText();
                    // With no cursor or the cursor at the end, the image is appended between two
                    // newlines.
                    if (index < 0 || index >= edit_text.length()) {
                        et_question_content.append("\n");
                        edit_text.append(spanString);
                        et_question_content.append("\n");
                    } else {
                        edit_text.insert(index, "\n\n");
                        // Two newlines go in at the cursor and the span goes between them, e.g.
                        // cursor 5 puts newlines at 5 and 6, and the span at 6 pushes the second
                        // newline after it.
                        edit_text.insert(index + 1, spanString);
                    }
                    System.out.println("插入的图片：" + spanString.toString());
                    Log.e("et_answer", et_question_content.getText().toString());

                    break;
                case Constants.REQUEST_CODE_CHANGE_TAGS:
                    mTags = data.getExtras().getString("tags");
                    // An empty tag string clears the shown tags, shows the hint again and returns
                    // here, so super.onActivityResult is not reached.
                    if (mTags.equals("")) {
                        fgl_tag_container.removeAllViews();
                        tv_tag_hint.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Each comma-separated tag gets its own TagLayout, e.g. "a,b" gives two tag
                    // views.
                    List<String> tempStrings = Arrays.asList(mTags.split(","));
                    fgl_tag_container.removeAllViews();
                    // The container is narrowed by 30 dp and kept left of the next arrow so the
                    // tags wrap before reaching it.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowWidth - DenisyUtil.dip2px(30), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.LEFT_OF, R.id.iv_tag_next);
                    if (tempStrings.size() > 0) {
                        tv_tag_hint.setVisibility(View.GONE);
                        for (String s : tempStrings) {
                            TagLayout tagLayout = new TagLayout(NewQuestionActivity.this);
                            tagLayout.setBgColor(getResourcesColor(R.color.main_color));
                            tagLayout.setName(s);
                            tagLayout.setLarge(false);
                            tagLayout.setPadding(10, 10, 10, 10);
                            FlowLayout.LayoutParams params1 = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tagLayout.setLayoutParams(params1);
                            fgl_tag_container.addView(tagLayout);
                        }
                    } else {
                        tv_tag_hint.setVisibility(View.VISIBLE);
                        params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_tag_hint);
                    }
                    fgl_tag_container.setLayoutParams(params);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
