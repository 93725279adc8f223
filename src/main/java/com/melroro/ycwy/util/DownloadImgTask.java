/*
 * Loads one image by URL off the main thread through the shared ImageLoader, puts it into a
 * PhotoView, and then sends what=1 to the handler.
 */
package com.melroro.ycwy.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * 下载大图(存入磁盘缓存)并显示,完成后发送1隐藏进度条
 */
public class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {
    private Handler handler;
    private PhotoView photoView;

    public DownloadImgTask(Handler handler, PhotoView photoView) {
        this.handler = handler;
        this.photoView = photoView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first URL argument is used, and the call blocks, which is fine on the
        // background thread.
        return ImageLoader.getInstance().loadImageSync(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        }
        // Sent even when loading failed and the bitmap is null, so the progress bar is hidden
        // either way.
        handler.sendEmptyMessage(1);
    }
}
