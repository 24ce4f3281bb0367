/*
 * Hosts a department's audio in three tabs, each a DocMusicDeptAudioListFragment for the same
 * department id with list type 1, 2 or 3. initVariable reads the id and name from the intent for
 * the fragments and the title. setViews wires the ViewPager to the tab strip and opens a loading
 * dialog. The dialog stays up until a fragment's successful load calls setImageUrl with the header
 * image.
 */
package com.ts.zlzs.ui.doctormusic;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.views.PagerSlidingTabStrip;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.views.RatioImageView;

/**
 * 类描述：科室精选
 */
public class DocMusicDeptAudioActivity extends BaseFragmentActivity {

    private String id;
    private String name;

    // Header
    private RatioImageView image;

    // Title
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * The number of titles also sets the number of pages in TabPagerAdapter.
     */
    private String[] tabTitles = new String[]{"推荐", "热门", "最新"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_docmusic_dept_audio_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            name = getIntent().getStringExtra("name");
        }
    }

    @Override
    protected void setTitleViews() {
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText(name);
    }

    @Override
    protected void setViews() {
        image = (RatioImageView) findViewById(R.id.act_docmusic_dept_audio_iv_img);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.act_docmusic_dept_audio_tab);
        viewPager = (ViewPager) findViewById(R.id.act_docmusic_dept_audio_viewpager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // With three pages, a limit of 2 keeps every tab within reach of the current one, so all
        // three fragments are built with the pager and stay alive across tab switches.
        viewPager.setOffscreenPageLimit(2);

        tabStrip.setViewPager(viewPager);
        initTabStrip();

        // Closed in setImageUrl; nothing else here dismisses it.
        showLoadingDialog();
    }

    private void initTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setUnderlineHeight(1);
        tabStrip.setTabPaddingLeftRight(0);
        // Indicator height and text size are converted from dp to pixels before they are passed to
        // the strip.
        tabStrip.setIndicatorHeight(DensityUtil.dip2px(this, 2.0F));
        tabStrip.setTextSize(DensityUtil.dip2px(this, 18.0F));
        tabStrip.setIndicatorColorResource(R.color.color_blue_368ecc);
        tabStrip.setSelectedTextColorResource(R.color.color_blue_368ecc);
        tabStrip.setTextColorResource(R.color.color_gray_text_666666);
        tabStrip.setTabBackground(0);
    }

    /**
     * Called by the tab fragments after each successful load; it closes the loading dialog and
     * shows the image, so whichever tab answers first ends the loading state.
     */
    public void setImageUrl(String imgUrl) {
        dismissLoadingDialog();
        ImageLoader.getInstance().displayImage(imgUrl, image, app.imageDisplayOptions);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to type 1, position 1 to type 2 and any other position to type 3,
            // lining up with the order of tabTitles.
            if (position == 0)
                return DocMusicDeptAudioListFragment.newInstance(id, "1");
            else if (position == 1)
                return DocMusicDeptAudioListFragment.newInstance(id, "2");
            else
                return DocMusicDeptAudioListFragment.newInstance(id, "3");
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
