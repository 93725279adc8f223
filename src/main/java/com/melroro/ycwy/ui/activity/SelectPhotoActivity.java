/*
 * Lets the user pick up to a computed number of images from the device's media store and returns
 * their file paths. onCreate works out the limit from the intent extras before building the title
 * bar, then loads every image path, newest first, into photoList. Each grid tap toggles one path
 * in selectedList, updates the "done (n/max)" counter and redraws the grid, whose checkboxes are
 * read from selectedList. The done button sends selectedList back as the "data" string-list extra
 * with RESULT_OK and closes the screen.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图片,最多选maxSize-nowSize张,返回图片路径列表(extra data)
 */
public class SelectPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView title_textview, title_right_text;
    private GridView gv_photo;
    /**
     * Paths of all images in the order the grid shows them, so grid positions index straight into
     * it.
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * Chosen paths in tap order; this is the list handed back as the result.
     */
    private ArrayList<String> selectedList = new ArrayList<>();
    private MyImageLoader myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    int maxSize;
    PhotoAdapter adapter = new PhotoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        // Limit left for this pick: maxSize 9 and nowSize 3 gives 6. With both extras absent it is
        // 1. If nowSize reaches maxSize the limit is 0 or less, and every tap ends in the "at
        // most" toast. It is computed before initView because the title counter shows it.
        maxSize = getIntent().getIntExtra("maxSize", 1) - getIntent().getIntExtra("nowSize", 0);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        title_textview = (TextView) findViewById(R.id.title_textview);
        title_textview.setText("选择图片");
        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setTextColor(getResourcesColor(R.color.main_color));
        title_right_text.setText("完成(0/" + maxSize + ")");
        title_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the screen open instead of returning an empty result.
                if (selectedList.size() == 0) {
                    ToastUtils.show("请选择图片");
                    return;
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("data", selectedList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        gv_photo = (GridView) findViewById(R.id.gv_photos);
        gv_photo.setAdapter(adapter);
        gv_photo.setOnItemClickListener(this);
    }

    /**
     * 读取手机里的图片,新的在前
     */
    @Override
    protected void initData() {
        // Only the DATA column (the file path) is read, and DATE_ADDED DESC puts the newest images
        // first; a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photoList.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The adapter was attached in initView while the list was still empty, so it must be told
        // about the loaded paths.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = photoList.get(position);
        // A second tap on a chosen image removes it even when the limit is reached; only new picks
        // are capped.
        if (selectedList.contains(path)) {
            selectedList.remove(path);
        } else if (selectedList.size() < maxSize) {
            selectedList.add(path);
        } else {
            ToastUtils.show("最多选择" + maxSize + "张图片");
            return;
        }
        title_right_text.setText("完成(" + selectedList.size() + "/" + maxSize + ")");
        // Redraws so the checkbox of the tapped cell reflects the change.
        adapter.notifyDataSetChanged();
    }

    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public String getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
            }
            String path = getItem(position);
            myImageLoader.displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv_pic));
            ((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(selectedList.contains(path));
            return convertView;
        }
    }
}
