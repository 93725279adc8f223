/*
 * Prepares downscaled copies of local pictures in an app folder on external storage. getNewPath
 * names the copy with a timestamp, and save decodes the source at a power-of-two sample size until
 * its longer side is at most 1080 px. It then writes the result as PNG or JPEG at quality 80.
 */
package com.melroro.ycwy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 本地图片压缩
 */
public class ImageUtil {
    private static final int MAX_SIZE = 1080;//压缩后最长边

    // 相册目录,以"/"结尾
    public static String getAlbumDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ycwy/image");
        // The directory is created on each call if it is missing.
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    // 压缩图的新路径:相册目录+时间戳+原扩展名
    public static String getNewPath(String srcPath) {
        int dot = srcPath.lastIndexOf(".");
        // The dot counts only if it comes after the last slash. So "/a/b.png" keeps ".png", while
        // "/a.x/file" gets ".jpg".
        String ext = dot > srcPath.lastIndexOf("/") ? srcPath.substring(dot) : ".jpg";
        return getAlbumDir() + System.currentTimeMillis() + ext;
    }

    // 读取原图,缩小并压缩后保存到dstPath
    public static void save(String srcPath, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the image size into options, without loading any pixels.
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample until the longer side fits. For 4000x3000 the steps are 4000, then
        // 2000 (still too big), then 1000, so sample is 4 and the result is 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        // The output format follows dstPath's extension, so keeping the source extension in
        // getNewPath keeps PNG as PNG.
        Bitmap.CompressFormat format = dstPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            bitmap.compress(format, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            // Recycled after the write, so the bitmap cannot be used again by anything here.
            bitmap.recycle();
        }
    }

    // 缩放到指定宽高
    public static Bitmap resize(Bitmap bitmap, float width, float height) {
        // Fractional sizes are truncated toward zero, and true turns on filtering for smoother
        // scaling.
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }
}
