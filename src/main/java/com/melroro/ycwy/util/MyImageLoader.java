/*
 * Wraps the Universal Image Loader singleton with one fixed set of display options, so callers
 * pass only a URL and a view or listener. Although it subclasses ImageLoader, both overrides
 * forward to ImageLoader.getInstance(), and the default image serves as both loading and failure
 * placeholder.
 */
package com.melroro.ycwy.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyImageLoader extends ImageLoader{
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MyImageLoader(int defaultImgId){
        imageLoader = ImageLoader.getInstance();

        // Caches in memory and on disk, scales to the target size, and uses RGB_565 at two bytes
        // per pixel instead of four for ARGB_8888, waiting 100 ms before each load.
        options =//图片显示配置
                new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImgId)
                .showImageOnFail(defaultImgId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    @Override
    public void displayImage(String url, ImageView view){
        imageLoader.displayImage(url, view, options);
    }

    @Override
    public void loadImage(String url, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener){
        imageLoader.loadImage(url, options, listener);
    }

    public ImageLoader getImageLoader(){
        return imageLoader;
    }
}
