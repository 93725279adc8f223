package com.melroro.ycwy.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;

public class MyImageLoader extends d_2{
    private d_2 imageLoader;
    private c_2 options;

    public MyImageLoader(int defaultImgId){
        imageLoader = d_2.getInstance();

        // These options are built once and passed on every displayImage and loadImage call, so
        // defaultImgId stays fixed for the instance.
        options =//图片显示配置
                new c_2.a_2()
                .a(defaultImgId)
                .b(defaultImgId)
                .a(true)
                .b(true)
                .a(com.b.a.b.a.d_2.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .c(100)
                .a();
    }

    @Override
    public void displayImage(String url, ImageView view){
        imageLoader.displayImage(url, view, options);
    }

    @Override
    public void loadImage(String url, com.b.a.b.f.a_2 listener){
        imageLoader.loadImage(url, options, listener);
    }

    /**
     * Returns the instance from getInstance, not this object.
     */
    public d_2 getImageLoader(){
        return imageLoader;
    }
}
