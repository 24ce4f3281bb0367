/*
 * Shows the compatibility details of one medicine, named by the "medicine_id" extra, as an
 * expandable list under a header with its names, and lets a logged-in user mark it as a favorite
 * of type 4. setViews builds the header and starts DetailLoadTask, which reads the medicine and
 * its related drug lists from PeiwuDatabase off the main thread and fills groupTitles and
 * groupItems. Back on the main thread it binds them to PeiwuDetailsAdapter and fills the header.
 * The favorite flag, first read in initVariable, picks the title-bar icon, is re-read and flipped
 * on each tap, and decides whether exitWithAnimation sets RESULT_OK.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.yingyong.db.FavoriteManager;
import com.ts.zlzs.adapter.details.PeiwuDetailsAdapter;
import com.ts.zlzs.ui.index.datapack.database.PeiwuDatabase;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugBean;
import com.ts.zlzs.drug.ContentItem;
import com.ts.zlzs.drug.Medicine;
import com.ixvivel.libs.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:配伍禁忌查看详细列表数据信息
 */
public class PeiwuDetailActivity extends BaseZlzsLoadingActivity {
    /**
     * Taken from the "title" extra; shown in the title bar and saved as the favorite's title.
     */
    private String title;
    /**
     * Key for the detail query and for every favorite lookup and removal.
     */
    private String medicineId;
    /**
     * Written by loadDetail on the background thread, then replaced in showDetail; its id is what
     * a new favorite stores.
     */
    private Medicine medicineBean;
    private ExpandableListView listView;
    private TextView nameView;
    private TextView enNameView;
    private TextView otherNameView;
    /**
     * The Chinese name uses this size and the other two names use 2 less, so a stored size of 16
     * gives 16, 14 and 14.
     */
    private float textSize;
    private FavoriteManager favoriteManager;
    private boolean favorite = false;
    private View headerView;
    /**
     * Index i is both the group's label and the type passed to getMedicineList and set on each
     * ContentItem, so this order fixes the group order. Groups with no data are skipped, so a
     * group's position in groupTitles can be lower than i.
     */
    int[] groupLabelIds = new int[]{
            R.string.peiwu_ok,
            R.string.peiwu_forbid,
            R.string.peiwu_ph,
            R.string.peiwu_used,
            R.string.peiwu_instruction,
            R.string.peiwu_adverse_reaction};
    /**
     * Parallel with groupItems: entry k of groupItems holds the children shown under entry k here.
     * Both are rebuilt by loadDetail and read by showDetail only after the task finishes.
     */
    private List<String> groupTitles;
    private List<List<ContentItem>> groupItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_peiwujinji_detail_layout);
        setViews();
    }

    @Override
    public void initVariable() {
        super.initVariable();
        textSize = StorageUtils.getTextSize(this);
        medicineId = getIntent().getStringExtra("medicine_id");
        title = getIntent().getStringExtra("title");
        favoriteManager = FavoriteManager.getInstance(this);
        // Without a login there is no uid to look up, so the flag stays false.
        if (ZlzsApplication.instance.isLoggedIn) {
            favorite = favoriteManager.isFavorite(medicineId, 4, ZlzsApplication.instance.userInfo.uid);
        } else {
            favorite = false;
        }
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(title);
        if (favorite) {
            Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_cancel_normal_new);
            // setCompoundDrawables uses the drawable's own bounds, so they are fixed at 42 by 42
            // pixels here; without bounds the icon would not show.
            drawable.setBounds(0, 0, 42, 42);
            titleRightText.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_normal_new);
            drawable.setBounds(0, 0, 42, 42);
            titleRightText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void setViews() {
        super.setViews();
        listView = (ExpandableListView) findViewById(R.id.activity_pwiwujinji_layout_elv);
        // Inflated with no parent and added as a list header here, before showDetail sets the
        // adapter, since older Android versions reject headers added after setAdapter.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_peiwu_header_layout, null);
        nameView = (TextView) headerView.findViewById(R.id.view_peiwu_detail_name);
        enNameView = (TextView) headerView.findViewById(R.id.view_peiwu_detail_en_name);
        otherNameView = (TextView) headerView.findViewById(R.id.view_peiwu_detail_other_name);
        nameView.setTextSize(textSize);
        enNameView.setTextSize(textSize - 2);
        otherNameView.setTextSize(textSize - 2);
        // The header sits at flat position 0, above the groups that the task later supplies.
        listView.addHeaderView(headerView);// 头
        // 加载详细信息
        new DetailLoadTask().execute();
    }

    /**
     * onPreExecute shows the loading view, doInBackground runs loadDetail, and onPostExecute hands
     * the result to showDetail on the main thread.
     */
    class DetailLoadTask extends AsyncTask<Object, Integer, Medicine> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Medicine doInBackground(Object... params) {
            return loadDetail(params);
        }

        @Override
        protected void onPostExecute(Medicine medicineBean) {
            showDetail(medicineBean);
        }

        /**
         * Walks the six group indexes and adds a group only when it has data. Example: cursor 0
         * has 3 rows, cursor 1 has none, ph is empty, use is set, instructions is empty and adr is
         * set. That gives titles [ok, used, adverse reaction] with child counts [3, 1, 1].
         */
        protected Medicine loadDetail(Object... params) {
            medicineBean = PeiwuDatabase.getInstance().getPeiwuMedicineDetail(medicineId);
            groupTitles = new ArrayList<String>();
            groupItems = new ArrayList<List<ContentItem>>();
            List<ContentItem> children;
            Cursor cursor;
            for (int i = 0, len = groupLabelIds.length; i < len; i++) {
                switch (i) {
                    case 0:
                        // If a cursor read throws, the error is printed and the loop moves on to
                        // the next index.
                        try {
                            cursor = PeiwuDatabase.getInstance().getMedicineList(i, medicineBean.id);
                            // An empty cursor adds no title, so no empty group header appears.
                            if (cursor.getCount() > 0) {
                                children = new ArrayList<ContentItem>();
                                groupTitles.add(getString(groupLabelIds[i]));
                                while (cursor.moveToNext()) {
                                    ContentItem drugBean = new ContentItem();
                                    drugBean.setType(i);
                                    // The Chinese name goes in content1 and the English name in
                                    // content2.
                                    drugBean.setContent1(cursor.getString(cursor.getColumnIndex("Name_cn")));
                                    drugBean.setContent2(cursor.getString(cursor.getColumnIndex("Name_en")));
                                    children.add(drugBean);
                                }
                                groupItems.add(children);
                            }
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Same as case 0, but for index 1 and its query type.
                    case 1:
                        try {
                            cursor = PeiwuDatabase.getInstance().getMedicineList(i, medicineBean.id);
                            if (cursor.getCount() > 0) {
                                children = new ArrayList<ContentItem>();
                                groupTitles.add(getString(groupLabelIds[i]));
                                while (cursor.moveToNext()) {
                                    ContentItem drugBean = new ContentItem();
                                    drugBean.setType(i);
                                    drugBean.setContent1(cursor.getString(cursor.getColumnIndex("Name_cn")));
                                    drugBean.setContent2(cursor.getString(cursor.getColumnIndex("Name_en")));
                                    children.add(drugBean);
                                }
                                groupItems.add(children);
                            }
                            cursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Text groups 2 to 5 each give one child holding the field text in
                        // content1; content2 is left unset.
                        if (!TextUtils.isEmpty(medicineBean.ph)) {
                            groupTitles.add(getString(groupLabelIds[i]));
                            ContentItem drugBean = new ContentItem();
                            drugBean.setContent1(medicineBean.ph);
                            drugBean.setType(i);
                            children = new ArrayList<ContentItem>();
                            children.add(drugBean);
                            groupItems.add(children);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(medicineBean.use)) {
                            groupTitles.add(getString(groupLabelIds[i]));
                            ContentItem drugBean = new ContentItem();
                            drugBean.setContent1(medicineBean.use);
                            drugBean.setType(i);
                            children = new ArrayList<ContentItem>();
                            children.add(drugBean);
                            groupItems.add(children);
                        }
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(medicineBean.instructions)) {
                            groupTitles.add(getString(groupLabelIds[i]));
                            ContentItem drugBean = new ContentItem();
                            drugBean.setContent1(medicineBean.instructions);
                            drugBean.setType(i);
                            children = new ArrayList<ContentItem>();
                            children.add(drugBean);
                            groupItems.add(children);
                        }
                        break;
                    case 5:
                        if (!TextUtils.isEmpty(medicineBean.adr)) {
                            groupTitles.add(getString(groupLabelIds[i]));
                            ContentItem drugBean = new ContentItem();
                            drugBean.setContent1(medicineBean.adr);
                            drugBean.setType(i);
                            children = new ArrayList<ContentItem>();
                            children.add(drugBean);
                            groupItems.add(children);
                        }
                        break;
                }
            }
            // The Medicine returned here is what onPostExecute passes to showDetail.
            return PeiwuDatabase.getInstance().getPeiwuMedicineDetail(medicineId);
        }

        /**
         * Hides the loading view, keeps the medicine for later favorite adds, binds the groups,
         * then fills the header. An empty English name or alias is set to GONE, so it takes no
         * space.
         */
        protected void showDetail(Medicine medicineBean) {
            super.onPostExecute(medicineBean);
            dismissLoading();
            PeiwuDetailActivity.this.medicineBean = medicineBean;
            PeiwuDetailsAdapter adapter = new PeiwuDetailsAdapter(PeiwuDetailActivity.this, groupTitles, groupItems);
            listView.setAdapter(adapter);
            nameView.setText(medicineBean.name_cn);
            if (!TextUtils.isEmpty(medicineBean.name_en)) {
                enNameView.setText(medicineBean.name_en);
            } else {
                enNameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(medicineBean.anOtherName_cn)) {
                otherNameView.setText(medicineBean.anOtherName_cn);
            } else {
                otherNameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The left title icon exits. The right title text toggles the favorite, or opens the login
     * screen when no user is logged in.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_iv_left:
                exitWithAnimation();
                break;
            case R.id.title_tv_right:
                if (ZlzsApplication.instance.isLoggedIn) {
                    // The state is read again before toggling because the stored flag may be
                    // stale, for example false from a time when no user was logged in.
                    favorite = favoriteManager.isFavorite(medicineId, 4, ZlzsApplication.instance.userInfo.uid);
                    if (favorite) {// 取消收藏
                        // Removal passes the type as the string "4" while the lookups pass the int
                        // 4. The icon, flag and toast change only when the call returns true, so a
                        // failure leaves everything as it was.
                        if (favoriteManager.removeFavorite(medicineId, String.valueOf(4))) {
                            Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_normal_new);
                            drawable.setBounds(0, 0, 42, 42);
                            titleRightText.setCompoundDrawables(null, null, drawable, null);
                            favorite = !favorite;
                            showShortToastRes(R.string.title_favorite_cancle);
                        }
                    } else {// 收藏
                        FavoriteDrugBean fDrugBean = new FavoriteDrugBean();
                        // Built from the loaded medicine's id and the screen title.
                        fDrugBean.id = medicineBean.id;
                        fDrugBean.title = title;
                        if (favoriteManager.addFavorite(fDrugBean, 4, ZlzsApplication.instance.userInfo.uid)) {
                            Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_collect_cancel_normal_new);
                            drawable.setBounds(0, 0, 42, 42);
                            titleRightText.setCompoundDrawables(null, null, drawable, null);
                            favorite = !favorite;
                            showShortToastRes(R.string.title_favorite_suceess);
                        }
                    }
                } else {
                    // No toggle happens here; the user must come back after logging in and tap
                    // again.
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                    AnimationHelper.pushLeftInAndOut(this);
                }
                break;
        }
    }

    @Override
    protected void exitWithAnimation() {
        // The caller gets RESULT_OK only when the medicine is not a favorite at exit, whether it
        // was removed or never added.
        if (!this.favorite) {
            setResult(RESULT_OK);
        }
        super.exitWithAnimation();
    }
}
