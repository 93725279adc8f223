/*
 * Supplies drawables for images in Html text: each getDrawable returns an empty placeholder at
 * once and fills it when the image loader finishes. The text view is then re-set so the loaded
 * image appears at its scaled size.
 */
package com.melroro.ycwy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html中的网络图片:先返回空占位,加载完成后替换并刷新TextView
 */
public class URLImageGetter implements Html.ImageGetter {
    private Context context;
    private TextView textView;

    public URLImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();
                // Before layout the view's width is 0, so 300 dip converted by DenisyUtil.dip2px
                // is used as the limit instead.
                int maxWidth = textView.getWidth() > 0 ? textView.getWidth() : DenisyUtil.dip2px(300);
                if (width > maxWidth) {
                    // Scales down keeping the aspect ratio, multiplying before dividing so integer
                    // division loses little: 1200x800 with a 600 limit becomes 600x400. Narrower
                    // images keep their own size.
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                urlDrawable.drawable = new BitmapDrawable(context.getResources(), loadedImage);
                urlDrawable.drawable.setBounds(0, 0, width, height);
                // The outer bounds are what Html layout reserves; the inner ones are where the
                // bitmap is drawn.
                urlDrawable.setBounds(0, 0, width, height);
                // Setting the same text again makes the view lay out anew and pick up the new
                // bounds.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    /**
     * Draws nothing until the loaded drawable is set, so the placeholder shows as empty space.
     */
    static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
