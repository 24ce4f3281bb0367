/*
 * Full-screen image viewer that pages through the URLs given in the "img" extra, starting at
 * "position". Pages come from ImagePagerAdapter; they take the cache from getImageCache and
 * register their LoadingImageView through addImageView. For remote images the cache reports
 * progress to onProgress and load results to BrowseImgLoadCallback. Both are turned into messages
 * for BrowseImgHandler, which updates the registered view and records finished ids that
 * isImageLoaded reports. With "loadLocalImage" set, the local cache is used and every image counts
 * as loaded.
 */
package com.ts.zlzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.pager.ImagePagerAdapter;
import com.ts.zlzs.utils.ProgressTracker;
import com.ts.zlzs.view.LoadingImageView;
import com.ts.zlzs.view.zoomimg.callback.ZoomImageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BrowseImgActivity extends BaseZlzsFragmentActivity implements ProgressTracker.ProgressListener,
        ZoomImageCallback {
    private Intent intent;
    private ViewPager viewPager;
    private List<String> imageUrls = new ArrayList<String>();
    private int position = 0;
    private boolean loadLocalImage = false;
    private ImageCache imageLoader;
    /**
     * Both fields are static, so every instance shares them; initVariable replaces them with empty
     * collections, and the handler checks for null before using them.
     */
    static Set<String> loadedImageUrls = null;
    static HashMap<String, LoadingImageView> imageViewCache = null;

    private Handler handler = new BrowseImgHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置window的flag
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The local cache is used without progress tracking. The remote cache gets a progress
        // tracker and a load callback attached before init.
        if (loadLocalImage) {
            imageLoader = ImageCacheManager.getInstance(getApplicationContext())
                    .getCache("img_local");
        } else {
            imageLoader = ImageCacheManager.getInstance(getApplicationContext())
                    .getCache("img_xbig");
            ProgressTracker progressTracker = new ProgressTracker();
            progressTracker.setProgressListener(this);
            this.imageLoader.setProgressTracker(progressTracker);
            this.imageLoader.setLoadCallback(new BrowseImgLoadCallback(this));
            this.imageLoader.init();
        }
        setViews();
    }

    @Override
    public void initVariable() {
        intent = getIntent();
        // The extra must hold a List of strings; setViews reads its size.
        imageUrls = (List<String>) intent.getSerializableExtra("img");
        position = intent.getIntExtra("position", 0);
        loadLocalImage = intent.getBooleanExtra("loadLocalImage", false);
        loadedImageUrls = new HashSet<String>();
        imageViewCache = new HashMap<String, LoadingImageView>();
    }

    @Override
    public void setTitleViews() {
        //隐藏标题栏
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void setViews() {
        setContentView(R.layout.activity_browselmg_layout);
        viewPager = (ViewPager) findViewById(R.id.activity_browsimg_layout_vp);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Keeps one page on each side of the current one loaded.
        viewPager.setOffscreenPageLimit(1);

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this,
                getSupportFragmentManager(), imageUrls, this);
        viewPager.setAdapter(imagePagerAdapter);
        // A position at or past the end of the list is ignored, leaving the pager on its default
        // page.
        if (position < imageUrls.size()) {
            viewPager.setCurrentItem(position);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onImageTap() {
        finish();
    }

    /**
     * The id must match the one later carried by onProgress messages, or the view never gets
     * progress updates.
     */
    public void addImageView(String uniqueImageId, LoadingImageView imgView) {
        BrowseImgActivity.imageViewCache.put(uniqueImageId, imgView);
    }

    @Override
    public void finishPage() {
        finish();
    }

    public ImageCache getImageCache() {
        return this.imageLoader;
    }

    @Override
    public void onProgress(String uniqueImageId, long result, boolean allDone) {
        android.os.Message message = handler.obtainMessage();
        message.arg1 = (int) result;
        message.obj = uniqueImageId;
        message.what = allDone ? 1 : 0;
        handler.sendMessage(message);
    }

    public boolean isImageLoaded(String url) {
        // True for every URL when loading local images; otherwise true only for ids that received
        // a finished (what 1) message.
        return loadedImageUrls.contains(url) || loadLocalImage;
    }


    /** 下载进度到了主线程: 显示在图片上, 下载完的图片记为已加载 */
    static class BrowseImgHandler extends Handler {
        private final BrowseImgActivity activity;

        BrowseImgHandler(BrowseImgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            String uniqueImageId = (String) msg.obj;
            LoadingImageView imgView = imageViewCache == null ? null : imageViewCache.get(uniqueImageId);
            if (imgView != null) {
                // A finished message sets the view to 100 whatever arg1 says; other messages show
                // arg1.
                imgView.setProgress(msg.what == 1 ? 100 : msg.arg1);
            }
            if (msg.what == 1 && loadedImageUrls != null) {
                loadedImageUrls.add(uniqueImageId);
            }
        }
    }

    /** 一张图加载完: 记为已加载, 隐藏进度; 失败时提示 */
    static class BrowseImgLoadCallback implements ImageCache.LoadCallback {
        private final BrowseImgActivity activity;

        BrowseImgLoadCallback(BrowseImgActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoaded(String url, boolean success) {
            // Success goes through onProgress with 100 and allDone, so it takes the same path that
            // marks the image as loaded; failure only shows a toast and leaves the progress view
            // as it is.
            if (success) {
                activity.onProgress(url, 100, true);
            } else {
                activity.showToast("图片加载失败");
            }
        }
    }
}
