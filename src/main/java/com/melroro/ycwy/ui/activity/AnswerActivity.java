/*
 * Lets a logged-in user write an answer to a question, mixing text with images that are kept in
 * the text as img tags hidden behind image spans. onCreate reads the question id, title, earlier
 * content and target user from the intent, and showContent rebuilds that content with thumbnails.
 * Picking a photo saves a small local copy, starts its upload and inserts a tag at the cursor.
 * Leaving with non-blank text saves a draft on a background thread, keyed by user and question.
 * Submitting posts the trimmed text, tags included, and on success returns a result and finishes.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroro.ycwy.Constants;
import com.melroro.ycwy.MyApplication;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.AnswerDraft;
import com.melroro.ycwy.model.BaseData;
import com.melroro.ycwy.ui.widget.SmoothScrollView;
import com.melroro.ycwy.util.ImageUtil;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;
import com.melroro.ycwy.util.UploadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerActivity extends BaseActivity {

    private TextView title_right_text;
    private TextView titleView;
    private SmoothScrollView sv_container;
    private EditText et_answer;
    private ImageView iv_pic;
    private Button btn_submit;
    String mQuestionId, mQuestionTitle, mAnswerContent, mTargetUserId;

    private static final String TAG = "AnswerActivity";  // log tag

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drafts and requests need the user's id, so with no user the activity closes before any
        // layout is set.
        if(MyApplication.userData == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_answer);
        // Must come before showContent, which appends into et_answer.
        initView();
        mQuestionId = getIntent().getStringExtra("questionId");
        mQuestionTitle = getIntent().getStringExtra("questionTitle");
        mAnswerContent = getIntent().getStringExtra("answerContent");
        showContent();
        mTargetUserId = getIntent().getStringExtra("targetUserId");
        // Created once here; onActivityResult uses it to upload each picked image.
        uploadUtils = new UploadUtils();
        uploadUtils.initOss(AnswerActivity.this);
    }

    /**
     * Rebuilds saved content tag by tag. For "hi<img src='a/b/x.jpg'/>bye", "hi" is appended, the
     * tag becomes a span showing the thumbnail of album/small_x.jpg, and "bye" is appended after
     * the loop.
     */
    private void showContent(){

        if(!TextUtils.isEmpty(mAnswerContent)){
            String content = mAnswerContent;
            while (true){
                // Only this exact prefix is recognised as an image tag.
                int imgIndex = content.indexOf("<img src=");
                if (imgIndex >= 0){
                    // 开始分割
                    et_answer.append(content.substring(0,imgIndex));    // 分割前面的文本
                    // On a malformed tag, such as one with no quotes, a substring call throws,
                    // parsing stops, and the text from that tag on is appended as plain text
                    // below.
                    try {
                        content = content.substring(imgIndex);      // 截取字符串
                        // The +2 keeps the closing "/>" inside imgStr.
                        int imgEndIndex = content.indexOf("/>")+2;   // 图片字符串结束位置
                        String imgStr = content.substring(0,imgEndIndex);
                        // 获取图片url
                        int urlStart = imgStr.indexOf("'") + 1;
                        int urlEnd = imgStr.lastIndexOf("'");
                        String imgUrl = imgStr.substring(urlStart,urlEnd);   // 图片的网络地址url
                        // Offset within imgStr: the url's start plus the position just after the
                        // url's last slash, so only the file name is taken.
                        int picNameStart = urlStart + imgUrl.lastIndexOf("/") + 1;
                        int picNameEnd = urlEnd;
                        String shortPath = imgStr.substring(picNameStart, picNameEnd);  // 图片名

                        // 开始插入图片
                        // 创建ImageSpan
                        SpannableString ss = new SpannableString(imgStr);
                        ImageSpan span = null;
                        // Uses the small_ copy that onActivityResult saves under the same file
                        // name, and falls back to the default picture when that file cannot be
                        // decoded.
                        Bitmap bm = BitmapFactory.decodeFile(ImageUtil.getAlbumDir() + "/small_" + shortPath);
                        if(bm == null){
                            bm = BitmapFactory.decodeResource(getResources(),R.mipmap.pic_default);
                        }
                        // Same 300 by 300 resize as for newly inserted images, so old and new
                        // images look alike.
                        bm = ImageUtil.resize(bm,300f,300f);
                        span = new ImageSpan(this,bm);
                        // The span covers the whole tag, so the tag text stays in the Editable and
                        // is what drafts and submissions contain, while only the image is drawn.
                        ss.setSpan(span, 0, imgStr.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 插入spannableString
                        et_answer.getEditableText().append(ss);
                        // 截取剩余字符串
                        content = content.substring(content.indexOf("/>")+2);
                    } catch (Exception e){
                        e.printStackTrace();
                        break;
                    }
                } else {
                    break;
                }
            }
            // Appends the text after the last tag, or everything left once parsing stopped.
            et_answer.append(content);
        }
    }

    @Override
    protected void initView(){

        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText("回答");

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

        sv_container = (SmoothScrollView) findViewById(R.id.sv_container);
        // windowWidth and windowHeight are not set in this class, and these layout calls depend on
        // them.
        sv_container.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        et_answer = (EditText) findViewById(R.id.et_answer);
        et_answer.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // Integer division runs first: a 1920-pixel window gives 1920/7 = 274, times 3 = 822, used
        // as both the minimum and the maximum height.
        et_answer.setMaxHeight(windowHeight / 7 * 3);
        et_answer.setMinimumHeight(windowHeight / 7 * 3);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AnswerActivity.this, SelectPhotoActivity.class);
                intent.putExtra("isHeadImg", false);         //判断是不是打开相册为了修改头像
                intent.putExtra("isNight", true);
                intent.putExtra("isMulitSeleted", true);     //true：多选
                // With maxSize 1 and nowSize 0 the picker allows one image; onActivityResult reads
                // only the first path of the returned list.
                intent.putExtra("maxSize", 1);
                intent.putExtra("nowSize", 0);
                startActivityForResult(intent, Constants.REQUEST_IMAGE);
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);

    }

    /**
     * The title-bar back action and the system back key both save a draft only when there is
     * non-blank text, so blank drafts are never written.
     */
    @Override
    public void goBack(View view){
        hideKeyboard();
        if(judgeSubmitState()){
            saveDraft();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        if(judgeSubmitState()){
            saveDraft();
        }
        super.onBackPressed();
    }


    /**
     * The text is read into mAnswerContent on the UI thread before the worker starts, so the
     * thread never touches the view. The toast appears before the save has finished.
     */
    private void saveDraft(){

        // 保存草稿
        mAnswerContent = et_answer.getText().toString();
        MyApplication.getInstance().showToast(getString(R.string.draft_save));

        new Thread() {
            @Override
            public void run() {
                // One draft per user and question: the first match is updated in place with new
                // content and time; otherwise a new draft is created, which also stores the title
                // and target user.
                List<AnswerDraft> draftList = AnswerDraft.find(AnswerDraft.class, "user_id = ? and question_id = ?",
                        MyApplication.userData.getId(), mQuestionId);
                if (draftList == null || draftList.size() == 0) {
                    // 保存草稿
                    AnswerDraft answerDraft = new AnswerDraft(MyApplication.userData.getId(),
                            mQuestionId, mQuestionTitle, mAnswerContent, mTargetUserId,
                            System.currentTimeMillis() + "");
                    answerDraft.save();
                } else {
                    AnswerDraft answerDraft = draftList.get(0);
                    answerDraft.setAnswerContent(mAnswerContent);
                    answerDraft.setTime(System.currentTimeMillis() + "");
                    answerDraft.save();
                }
            }
        }.start();
    }

    public void submit(View view){
        submit();
    }

    /**
     * Hides the keyboard only when a request is actually sent.
     */
    final void submit(){
        if (judgeSubmitState()) {
            hideKeyboard();
            replyQuestion();
        } else {
            ToastUtils.show("请填写回答内容");
        }
    }

    private boolean judgeSubmitState(){
        // The request sends the text trimmed, so whitespace-only text counts as empty.
        return !TextUtils.isEmpty(et_answer.getText().toString().trim());
    }

    /**
     * 答题
     */
    private void replyQuestion(){

        showProgressDialog();

        Map<String,String> params = new HashMap<>();
        params.put("questionId",mQuestionId);
        Log.d(TAG, "Content === " + et_answer.getText().toString().trim());
        params.put("content",et_answer.getText().toString().trim());
        params.put("targetUserId",mTargetUserId);
        params.put("parentId","");
        OkHttpUtils.sendPostParam(tagName, "http://app.example/api/question/reply",params,
                new HttpResponseJsonListener<BaseData>(progressDialog){
                    @Override
                    public void onResponseResult(BaseData response) {

                        dismissProgressDialog();
                        if (response.isSuccess()) {

                            ToastUtils.show("回答成功");
                            AnswerActivity.this.setResult(Constants.REQUEST_CODE_HAS_NEW, AnswerActivity.this.getIntent());
                            finish();
                            return;
                        }
                        ToastUtils.show(response.getRetmsg());
                    }
                });

    }

    /**
     * Copies the chosen image to album/small_<name>, where showContent later looks for it. For
     * "/sdcard/DCIM/a.jpg" that is small_a.jpg, and the upload uses the name "a.jpg".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 如果是直接从相册获取
            case Constants.REQUEST_IMAGE:
                // A cancelled picker may return no data, so data is read only when the result is
                // not RESULT_CANCELED.
                if (resultCode != RESULT_CANCELED) {
                    List<String> list = data.getStringArrayListExtra("data");
                    // 本地图片路径
                    String imagePath = list.get(0);
                    // 图片名
                    String shortPath = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                    // 新的小图片的地址
                    String smallImgPath = ImageUtil.getAlbumDir() + "/small_" + shortPath;
                    // 把原图压缩后，生成小图保存本地
                    ImageUtil.save(imagePath, smallImgPath);
                    Bitmap bitmap = BitmapFactory.decodeFile(smallImgPath);
                    // 将小图缩小成300*300并赋值给ImageSpan
                    Bitmap stampBm = ImageUtil.resize(bitmap, 300f, 300f);
                    uploadUtils.startUpload(shortPath, smallImgPath, uploadHandler);
                    ImageSpan span = new ImageSpan(this, stampBm);
                    String imgStr = "<img src='http://files.example/"+shortPath+"'/>";
                    SpannableString ss = new SpannableString(imgStr);
                    ss.setSpan(span, 0, imgStr.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int index = et_answer.getSelectionStart();     //获取光标所在位置
                    Editable edit_text = et_answer.getEditableText();
                    // No cursor, or a cursor at the very end, appends newline, image, newline.
                    if (index < 0 || index >= edit_text.length()) {
                        edit_text.append("\n");  //末尾追加换行
                        edit_text.append(ss);
                        edit_text.append("\n");
                    } else {
                        // Both inserts use the same index, so the image lands before the two
                        // newlines: text "ab" with the cursor at 1 becomes "a", image, "\n\n",
                        // "b".
                        edit_text.insert(index,"\n\n");    //光标所在位置插入换行
                        edit_text.insert(index, ss);    //光标所在位置插入图片
                    }
                    System.out.println("插入的图片：" + ss.toString());
                    Log.e("et_answer",et_answer.getText().toString());
                }
                break;
            default:
                break;
        }

        // Called for every request code, after this class's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    UploadUtils uploadUtils;

    /**
     * Runs on the main looper so upload messages can touch the dialog. msg.what 0 and 1 both just
     * dismiss the progress dialog, and other values are ignored.
     */
    Handler uploadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    break;
                case 1:
                    dismissProgressDialog();

                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing, so none stays attached to the destroyed activity.
        super.onDestroy();
        dismissProgressDialog();
    }
}
