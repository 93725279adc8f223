/*
 * Shows a swipeable guide of four full-screen images, each page built in code by MyAdapter. The
 * last page adds a 立即体验 button that calls goMain, which opens MainActivity and finishes this
 * activity so Back does not return to the guide.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.R;
import com.melroro.ycwy.util.DenisyUtil;

public class NavigationActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView goTextView;
    /**
     * One page per entry; getCount and the last-page check are both derived from its length.
     */
    private static final int[] imgs = {R.mipmap.start_1, R.mipmap.start_2, R.mipmap.start_3, R.mipmap.start_4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        goTextView = (TextView) findViewById(R.id.go);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setAdapter(new MyAdapter());
    }

    /**
     * finish() removes the guide from the back stack once MainActivity has been started.
     */
    public void goMain() {
        Intent intent = new Intent(NavigationActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's FrameLayout itself as the key, so an identity
            // comparison matches each page to its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same FrameLayout that instantiateItem added for this position.
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            FrameLayout layout = new FrameLayout(NavigationActivity.this);
            ImageView image = new ImageView(NavigationActivity.this);
            try
            {
                image.setImageResource(imgs[position]);
                image.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // FIT_XY stretches the image to fill the whole page without keeping its aspect
                // ratio.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                //为每个图片控件设置宽高都是充满父控件
                layout.addView(image);
                // Only the last page, index 3 with four images, gets the entry button.
                if (position == (imgs.length - 1)) {
                    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The button sits at the bottom center, lifted by the margin that
                    // DenisyUtil.dip2px(60) returns.
                    llp.setMargins(0, 0, 0, DenisyUtil.dip2px(60));
                    llp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    TextView button = new TextView(NavigationActivity.this);
                    button.setGravity(Gravity.CENTER);
                    button.setBackgroundResource(R.mipmap.rectangle);
                    button.setText("立即体验");
                    button.setTextColor(getResourcesColor(R.color.main_color));
                    button.setClickable(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goMain();
                        }
                    });
                    button.setLayoutParams(llp);
                    layout.addView(button);
                }
                // The page is added to the container before it is returned, because ViewPager
                // expects instantiateItem to attach the view it returns.
                container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Exception ex) {
            }
            return layout;
        }
    }
}
