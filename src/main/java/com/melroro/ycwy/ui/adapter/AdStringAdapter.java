/*
 * Pages a ViewPager through banner images that are given directly as strings for the image loader,
 * with one full-size ImageView per item and no tap action. R.mipmap.banner is the loader's default
 * picture.
 */
package com.melroro.ycwy.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melroro.ycwy.R;
import com.melroro.ycwy.util.MyImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdStringAdapter<T> extends PagerAdapter {
    private List<T> list = new ArrayList<T>();
    private Context context;
    private MyImageLoader myImageLoader;

    public AdStringAdapter(Context context){
        this.context = context;
        myImageLoader = new MyImageLoader(R.mipmap.banner);
    }

    public void addAll(Collection<? extends T> collection){
        if(collection != null){
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public List<T> getData(){
        return list;
    }

    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page view returned by instantiateItem is itself the key object, so identity is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int i) {
        ImageView imageView = new ImageView(context);
        try{
            // Each item must be a String. If the cast or the load throws, the exception is ignored
            // and the image view is returned anyway.
            myImageLoader.displayImage((String) list.get(i),imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }catch(Exception e){

        }
        return imageView;
    }
}
