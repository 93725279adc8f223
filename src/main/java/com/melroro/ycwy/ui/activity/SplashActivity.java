/*
 * Shows a start image that fades in over three seconds, then opens NavigationActivity on the first
 * launch or MainActivity after that. The image URL and its update time are cached in shared
 * preferences, and a bundled drawable URI is used when no URL is cached. A request for the
 * server's start image runs during the animation. If the server's update time is missing or not
 * newer than the cached one, the cached image is shown; otherwise the new URL and time are stored
 * and the image is fetched for a later launch. Navigation waits only for the animation, not for
 * the request.
 */
package com.melroro.ycwy.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melroro.ycwy.Constants;
import com.melroro.ycwy.R;
import com.melroro.ycwy.http.HttpResponseJsonListener;
import com.melroro.ycwy.model.GsonImageData;
import com.melroro.ycwy.model.ImageData;
import com.melroro.ycwy.util.DateUtils;
import com.melroro.ycwy.util.MyImageLoader;
import com.melroro.ycwy.util.OkHttpUtils;
import com.melroro.ycwy.util.ToastUtils;

public class SplashActivity extends BaseActivity {

  /**
   * Length of the fade-in in milliseconds, and so how long the splash stays.
   */
  private static final int sleepTime = 3000;

  ImageView imageView;

  SharedPreferences preferences;
  String url;
  String date;
  MyImageLoader myImageLoader;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    preferences = getSharedPreferences(Constants.SHAREDPREFERENCES_OTHER, MODE_PRIVATE);
    // Both read back what getStartUrl stored on an earlier launch, and are null on the first.
    url = preferences.getString("start_url",null);
    date = preferences.getString("start_url_date",null);

    myImageLoader = new MyImageLoader(R.mipmap.pic_default);
    setContentView(R.layout.activity_splash);
    imageView = (ImageView) findViewById(R.id.img);
    // With no cached URL, a resource URI is passed to the image loader like any other URL.
    if(url == null){
      url = "drawable://2130903262";

    }
    getStartUrl();
    // post puts the animation on the UI thread's queue, so it starts after the view is attached.
    imageView.post(new Runnable() {
      @Override public void run() {

        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(sleepTime);
        imageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {

          }

          @Override public void onAnimationEnd(Animation animation) {
            SharedPreferences sharedPreferencesStart =
                getSharedPreferences(Constants.SHAREDPREFERENCES_OTHER,
                    MODE_PRIVATE);
            Intent intent;
            // A missing flag reads as true, so the first launch goes to NavigationActivity and
            // stores false for later launches.
            if (sharedPreferencesStart.getBoolean(Constants.FIRST_START, true)) {
              intent = new Intent(SplashActivity.this, NavigationActivity.class);
              sharedPreferencesStart.edit().putBoolean(Constants.FIRST_START, false).commit();
            } else {
              intent = new Intent(SplashActivity.this, MainActivity.class);
            }
            startActivity(intent);
            // Finishing takes the splash off the back stack.
            SplashActivity.this.finish();
          }

          @Override public void onAnimationRepeat(Animation animation) {

          }
        });
      }
    });
  }

  private void getStartUrl() {
    OkHttpUtils.sendGet(tagName, "http://api.example/api/start", new HttpResponseJsonListener<GsonImageData>() {
      @Override public void onResponseResult(GsonImageData result) {
        if(result.isSuccess()){
          ImageData data = result.getExtra().getStartImg();
          // With no update time from the server, the cached or bundled image stays in use.
          if(data.getUpdateDate() ==null || data.getUpdateDate().equals("")){
            myImageLoader.displayImage(url,imageView);
          }else{

            if(date !=null ){
              // Both times are parsed with the same pattern; an equal or later cached time means
              // the cached URL is still current.
              long write_time = DateUtils.transferStringDateToLong(
                  "yyyy-MM-dd HH:mm:ss", date);
              long now_time = DateUtils.transferStringDateToLong(
                  "yyyy-MM-dd HH:mm:ss", data.getUpdateDate());
              if (write_time >= now_time) {
                myImageLoader.displayImage(url,imageView);
                return;
              }
            }

            // The new URL and time are saved before loading, so the next launch reads them
            // whatever this load does.
            preferences.edit().putString("start_url", data.getPicUrl()).commit();
            preferences.edit().putString("start_url_date", data.getUpdateDate()).commit();
            // loadImage fetches the image without putting it into imageView, and every listener
            // callback is empty.
            myImageLoader.loadImage(data.getPicUrl(), new ImageLoadingListener() {
              @Override public void onLoadingStarted(String imageUri, View view) {

              }

              @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

              }

              @Override public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
              }

              @Override public void onLoadingCancelled(String imageUri, View view) {

              }
            });

          }


        }else{
          // On failure this request shows nothing in imageView.
          ToastUtils.show(result.getRetmsg());
        }
      }
    });
  }
}
