/*
 * Shows an identity-verification screen: a title plus a swipeable pager over the two bundled
 * example photos. The adapter builds one full-size ImageView per page from imgs and removes it
 * when the pager discards the page.
 */
package com.melroro.ycwy.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melroro.ycwy.R;

/**
 * 身份认证
 * 
 */
public class AuthExampleActivity extends BaseActivity {
	private TextView titleView;
	private ViewPager viewPager;
	/**
	 * Its length sets the page count, so adding an entry adds a page.
	 */
	private static final int[] imgs = {R.mipmap.photo_1,R.mipmap.photo_2};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_example);
		titleView = (TextView) findViewById(R.id.title_textview);
		titleView.setText("身份认证");
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyAdapter());
	}


    public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh ImageView stretched with FIT_XY to fill the pager, and any
			// exception during setup is ignored.
			ImageView iv = new ImageView(AuthExampleActivity.this);
			try{
				iv.setImageResource(imgs[position]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} catch (Exception e){

			}
			return iv;
		}
	}
	
}
