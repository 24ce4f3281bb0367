/*
 * Inflates several app layouts with the application's LayoutInflater and checks that each id the
 * code looks up exists as the expected view class. The base-page test puts a page together step by
 * step: a content layout goes into base_data, then the hint ViewStub is inflated. The other tests
 * check three things: the loading dialog's drawable runs as an animation, the prompt and share
 * layouts are reached through literal numeric ids, and a fragment layout has a RecyclerView and an
 * empty view.
 */
package com.ts.zlzs.res;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ts.zlzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts inflate with the views, classes and ids their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LayoutInflater inflater = LayoutInflater.from(context);

    /** BaseActivity's page: title views, a content layout put into base_data, the hint stub inflated on demand. */
    @Test
    public void basePageTakesContentLayoutAndInflatesHintStub() {
        // The layout is inflated with a null root, so no parent supplies layout params. That is
        // why the content added below is given explicit params.
        View page = inflater.inflate(R.layout.act_base_layout, null);
        ViewGroup titleLayout = (ViewGroup) page.findViewById(R.id.base_title_layout);
        assertTrue(titleLayout.findViewById(R.id.title_tv_text) instanceof TextView);
        assertTrue(titleLayout.findViewById(R.id.title_iv_left) instanceof ImageView);
        assertTrue(titleLayout.findViewById(R.id.title_tv_right) instanceof TextView);
        assertTrue(titleLayout.findViewById(R.id.title_iv_right) instanceof ImageView);
        // For title_layout_text only its presence is checked, not its class.
        assertTrue(titleLayout.findViewById(R.id.title_layout_text) != null);

        ViewGroup dataLayout = (ViewGroup) page.findViewById(R.id.base_data);
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.act_register_layout, null);
        // The content fills base_data in both directions. From here on, its ids are found from the
        // page root.
        dataLayout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        assertTrue(page.findViewById(R.id.act_register_tv_phone) instanceof TextView);
        assertTrue(page.findViewById(R.id.act_register_tv_pline) instanceof ImageView);
        assertTrue(page.findViewById(R.id.act_register_viewpager) instanceof ViewPager);

        // Until the stub is inflated its layout is not in the tree, so page_tv_hint is null.
        // inflate() returns the root of the inflated hint layout.
        assertNull(page.findViewById(R.id.page_tv_hint));
        ViewGroup hint = (ViewGroup) ((ViewStub) page.findViewById(R.id.base_hint)).inflate();
        assertTrue(hint.findViewById(R.id.page_tv_hint) instanceof TextView);
    }

    /** The loading dialog's image is the AnimationDrawable that BaseActivity.showLoading casts and starts. */
    @Test
    public void loadingDialogImageIsAnAnimation() {
        View view = inflater.inflate(R.layout.dialog_loading, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_loading_imageview);
        // The cast throws ClassCastException if the drawable is not an AnimationDrawable. Starting
        // it and checking isRunning confirms that it animates.
        AnimationDrawable loading = (AnimationDrawable) imageView.getDrawable();
        loading.start();
        assertTrue(loading.isRunning());
    }

    /** The share layouts keep the numeric ids that com.ixvivel.libs.share.ResourceIds writes (PromptDialog's). */
    @Test
    public void shareLayoutsKeepTheirNumericIds() {
        // Literal ids are used instead of R constants, so this test fails if resource ids stop
        // matching these numbers.
        View prompt = inflater.inflate(2130968957, null);
        assertTrue(prompt.findViewById(2131625832) instanceof TextView);
        assertTrue(prompt.findViewById(2131625834) instanceof TextView);
        // For this view only its presence is checked, not its class.
        assertTrue(prompt.findViewById(2131625755) != null);

        View share = inflater.inflate(R.layout.dialog_share_selector_layout, null);
        assertTrue(share.findViewById(R.id.dialog_share_selector_gv_selector) instanceof GridView);
        assertTrue(share.findViewById(R.id.dialog_share_selector_btn_cancle) != null);
    }

    /** A fragment layout with a RecyclerView (TaskCenterFragment). */
    @Test
    public void fragmentLayoutHoldsRecyclerView() {
        View root = inflater.inflate(R.layout.frag_taskcenter_layout, null);
        // The empty view only needs to be some ViewGroup, not a particular class.
        assertTrue(root.findViewById(R.id.frag_taskcenter_rv_main) instanceof RecyclerView);
        assertTrue(root.findViewById(R.id.frag_taskcenter_ll_emptyview) instanceof ViewGroup);
    }
}
