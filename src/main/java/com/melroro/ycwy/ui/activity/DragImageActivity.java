/*
 * Shows a list of image URLs, passed in the intent, as a swipeable full-screen pager that starts
 * at the chosen index. Each page is a PhotoView loaded through the shared ImageLoader, and a tap
 * on a page or on the pager closes the screen. When the first page is created, or a page is
 * selected whose image is not yet in the disk cache, a message goes to handler, which starts a
 * DownloadImgTask and shows the progress bar. A separate save path downloads the image at
 * curIndex, writes it as a JPEG to the app's external DCIM folder and reports the outcome through
 * messageHandler as a toast.
 */
package com.melroro.ycwy.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melroro.ycwy.R;
import com.melroro.ycwy.ui.widget.ScalePhotoViewPager;
import com.melroro.ycwy.util.DownloadImgTask;
import com.melroro.ycwy.util.ToastUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DragImageActivity extends BaseActivity {

    /**
     * Intent extra keys: POSITION holds the start page index and LIST holds the ArrayList of image
     * URLs that onCreate reads.
     */
    public static final String POSITION = "selectPosition";

    public static final String LIST = "imgList";

    ScalePhotoViewPager viewPager;
    ProgressBar progressBar;
    /**
     * Index into imgList of the image that saveFileRunnable downloads and that getName takes its
     * extension from.
     */
    int curIndex;
    int selectItem;//当前选中的哪一页
    TextView indexTextView;
    /**
     * Stays true until onPageSelected runs for a page whose view exists; while it is true,
     * instantiateItem may post the single initial download.
     */
    boolean isFirstLoad = true;
    List<String> imgList = new ArrayList<>();
    ImageLoader loader;
    private DisplayImageOptions options;
    private static final String TAG = "DragImageActivity";
    private boolean needLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_image);
        loader=ImageLoader.getInstance();
        // The loading and failure placeholders are the same icon, and disk caching lets the later
        // disk-cache lookups find images that were already displayed.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_my)
                .showImageOnFail(R.mipmap.icon_my)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The caller must supply LIST: without it imgList is null, and the size call below throws.
        imgList = getIntent().getStringArrayListExtra(LIST);
        selectItem = getIntent().getIntExtra(POSITION, 0);
        findView();
        // The indicator is 1-based, so selectItem 0 with 5 images passes 1 and 5 to the
        // viewpager_indicator format.
        indexTextView.setText(getString(R.string.viewpager_indicator, selectItem + 1, imgList.size()));

        // The adapter must be set before setCurrentItem, or there are no pages to jump to.
        viewPager.setAdapter(new MyAdapter());
        viewPager.setCurrentItem(selectItem);

        viewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectItem = position;
                indexTextView.setText(getString(R.string.viewpager_indicator, position + 1, imgList.size()));
                Log.e("TAG","onPageSelected");
                // This lookup works because instantiateItem gives each PhotoView its page index as
                // its id; it returns null when that page has not been created.
                if(viewPager.findViewById(position)!=null){
                    isFirstLoad = false;
                    // This lookup uses the URL as given, size markers included, while
                    // instantiateItem strips them before its own lookup.
                    if(loader.getDiskCache().get(imgList.get(position)) == null){
                        Log.e("TAG","onPageSelected null");
                        // A message with what 0 carries the page view in obj and the index in
                        // arg1; handler turns these into a download.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = viewPager.findViewById(position);
                        message.arg1 = position;
                        handler.sendMessage(message);
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Creates one PhotoView per URL and returns that view as the page key, so isViewFromObject is
     * an identity check and destroyItem just removes the view.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(DragImageActivity.this);
            // The page index becomes the view id, which both findViewById calls on the pager
            // depend on.
            photoView.setId(position);
            // Any exception while loading is swallowed, and the PhotoView is still returned,
            // possibly without an image or a tap listener.
            try {
                File file = null;
                // look up the cached file without the thumbnail size marker
                if ( imgList.get( position ).contains( "50_50" ) )
                    file = loader.getDiskCache().get( imgList.get( position ).replace( "50_50","" ) );
                else if ( imgList.get( position ).contains( "100_100" ) )
                    file = loader.getDiskCache().get( imgList.get( position ).replace( "100_100","" ) );
                else if ( imgList.get( position ).contains( "150_150" ) )
                    file = loader.getDiskCache().get( imgList.get( position ).replace( "150_150","" ) );
                else if ( imgList.get( position ).contains( "300_300" ) )
                    file = loader.getDiskCache().get( imgList.get( position ).replace( "300_300","" ) );
                else
                    file = loader.getDiskCache().get( imgList.get( position ) );
                // On a disk-cache miss the URL is shown as given; on a hit the stripped URL is
                // shown so the cached file is used. For example, ".../p50_50.jpg" is looked up as
                // ".../p.jpg", and if that is cached, ".../p.jpg" is displayed.
                if ( file == null
                        ) {
                    loader.displayImage( imgList.get( position ), photoView,options );

                } else {
                    Log.e("TAG","not null");
                    if ( imgList.get( position ).contains( "50_50" ) )
                        loader.displayImage( imgList.get( position ).replace( "50_50","" ), photoView, options);
                    else if ( imgList.get( position ).contains( "100_100" ) )
                        loader.displayImage( imgList.get( position ).replace( "100_100","" ), photoView, options);
                    else if ( imgList.get( position ).contains( "150_150" ) )
                        loader.displayImage( imgList.get( position ).replace( "150_150","" ), photoView, options);
                    else if ( imgList.get( position ).contains( "300_300" ) )
                        loader.displayImage( imgList.get( position ).replace( "300_300","" ), photoView, options);
                    else
                        loader.displayImage( imgList.get( position ), photoView, options);
                }
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // click event
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });

                // Only the first page created while isFirstLoad is true posts a download: count
                // goes to 1, so neighbouring pages created in the same pass do not. The view was
                // already added to the container, so the pager lookup can find it.
                if(isFirstLoad){
                    if(count == 0){
                        Message message = new Message();
                        message.what = 0;
                        message.obj = viewPager.findViewById(position);
                        message.arg1 = position;
                        handler.sendMessage(message);
                        count ++;
                    }
                }
            } catch (Exception e) {
            }
            return photoView;
        }
    }
    String mSaveMessage;

    /**
     * Blocking network read, so it must run off the main thread. It returns null for a malformed
     * URL, an I/O error or data that does not decode.
     */
    public Bitmap getHttpBitmap(String url) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            InputStream is = iconUrl.openStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Runs the download and the save, then posts to messageHandler. mSaveMessage is written before
     * the post so the handler reads the current outcome. A null bitmap makes savePicture throw,
     * which is reported as failure.
     */
    private Runnable saveFileRunnable = new Runnable(){
        @Override
        public void run() {
            try {
                Bitmap bitmap = getHttpBitmap( imgList.get(curIndex));
                savePicture(bitmap);
                mSaveMessage = "图片保存成功！";

            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    };

    /**
     * Always encodes JPEG at quality 100, whatever extension getName chose. A file that cannot be
     * opened or written and a null bitmap (at compress) both throw to the caller.
     */
    public void savePicture(Bitmap bitmap) {
        // getExternalFilesDir returns null when shared storage is unavailable; getPath then
        // throws, and saveFileRunnable reports failure.
        String rootPath = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath();
        String path = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + File.separator + getName();
        File destFile = new File( path );
        File destDir = new File( rootPath);
        // The folder is created before the stream is opened, because opening a file in a missing
        // directory fails.
        if( !destDir.exists() )
            destDir.mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream( destFile );
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, fos );
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Seconds timestamp plus the extension of the URL path's last segment, if it has one. For
     * example, 1700000000123 ms and ".../a.jpg?x=1" give "1700000000.jpg". Two saves in the
     * same second with the same extension share a name, and the later one overwrites.
     */
    private String getName() {
        String seconds = System.currentTimeMillis() / 1000 + "";
        String fileName = Uri.parse(imgList.get(curIndex)).getPath();
        int dot = fileName.lastIndexOf( "." );
        // Comparing the dot with the last slash keeps dots in directory names out of the
        // extension: "/a.b/c" has its dot at 2 and its slash at 3, so no extension is added.
        fileName = seconds + (dot > fileName.lastIndexOf( "/" ) ? fileName.substring(dot, fileName.length()) : "");
        return fileName;
    }

    /**
     * Created during field initialisation on the main thread, so the toast is shown on the UI
     * thread even though the save runs elsewhere.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d( TAG, mSaveMessage );
            ToastUtils.show(mSaveMessage);
        }
    };

    private void findView() {
        viewPager = (ScalePhotoViewPager) findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        indexTextView = (TextView) findViewById(R.id.index);
    }

    /**
     * what 0 starts a DownloadImgTask that loads the URL at arg1 into the PhotoView in obj and
     * shows the progress bar; what 1 hides the bar. The task is given this handler to report back.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 0:
                    new DownloadImgTask( handler, (PhotoView) msg.obj ).execute(
                            imgList.get( msg.arg1 ) );
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
            }

        }
    };

    /**
     * Limits the initial download from instantiateItem to one, counted across all page creations.
     */
    private int count =0;
    @Override
    protected void onDestroy() {
        // Detaching the adapter lets the pager tear down its pages before the activity is
        // destroyed.
        viewPager.setAdapter(null);
        super.onDestroy();
    }
}
