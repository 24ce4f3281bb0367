package com.ts.zlzs.adapter.docmusic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.a.k;
import com.ixvivel.libs.util.ScreenInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.supercwn.banner.SuperBanner;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.catalog.LinkItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.adapter.CommonViewHolder;

import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter<CommonViewHolder> {
    private Activity activity;
    private SuperBanner banner;
    private List<LinkItem> banners;
    private ZlzsApplication app;
    private LayoutInflater inflater;

    public BannerAdapter(Activity activity, List<LinkItem> banners, ZlzsApplication app) {
        this.activity = activity;
        this.banners = banners;
        this.app = app;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<LinkItem> banners) {
        this.banners = banners;
        this.notifyDataSetChanged();
    }

    public void startAutoPlay() {
        if(this.banner != null) {
            this.banner.startAutoPlay();
        }

    }

    public void stopAutoPlay() {
        if(this.banner != null) {
            this.banner.stopAutoPlay();
        }

    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new k();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.adapter_docmusic_index_adbanner_layout, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        this.banner = (SuperBanner)holder.getView(R.id.docmusic_index_adbanner);
        int screenWidth = ScreenInfo.getInstance(this.activity).screenWidth;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.banner.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = (int)(screenWidth * 0.38);
        this.banner.setLayoutParams(layoutParams);
        this.banner.setPages(this.banners, new com.supercwn.banner.b.b_2<com.supercwn.banner.b.a_2>() {
            @Override
            public com.supercwn.banner.b.a_2 createViewHolder() {
                return new BannerAdapter.BannerViewHolder();
            }
        }).setBannerAnimation(com.supercwn.banner.c.b_2.class).setBannerStyle(1).setDelayTime(5000).start();
        this.banner.setOnBannerListener(new com.supercwn.banner.a.a_2() {
            @Override
            public void OnBannerClick(int index) {
                LinkItem item = BannerAdapter.this.banners.get(index);
                if(TextUtils.equals(item.getType(), "1")) {
                    ActivityNavigator.toDocMusicAllTopicsActivity(BannerAdapter.this.activity, item.getLink(), item.getTitle());
                } else if(TextUtils.equals(item.getType(), "2")) {
                    ActivityNavigator.toDocMusicDeptAudioActivity(BannerAdapter.this.activity, item.getLink(), item.getTitle());
                } else if(TextUtils.equals(item.getType(), "3")) {
                    ActivityNavigator.toAPPWeb(BannerAdapter.this.activity, BannerAdapter.this.banners.get(index).getLink(), "");
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return this.banners == null?0:1;
    }

    private class BannerViewHolder implements com.supercwn.banner.b.a_2<LinkItem> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_base_banner_layout, null);
            this.imageView = (ImageView)view.findViewById(R.id.view_base_banner_iv_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, LinkItem item) {
            ImageLoader.getInstance().displayImage(item.getImg(), this.imageView, BannerAdapter.this.app.imageDisplayOptions);
        }
    }
}
