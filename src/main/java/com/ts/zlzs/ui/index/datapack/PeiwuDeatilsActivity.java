/*
 * Shows the compatibility details of one medicine, read from the local PeiwuDatabase, and lets a
 * logged-in user favourite or unfavourite it. The medicine id, title and type come from the Intent
 * in initVariable, and these fields drive both the database queries and the favourite requests.
 * onCreate builds the list header and starts LoadDetailTask, which builds the section lists off
 * the main thread and hands them to showDetail to bind. A title-icon click picks addCollect or
 * removeCollect from the collected flag. The server answer for request id 0 or 1 arrives in
 * showDataView or showNetworkToast, which write the local CollectDao row, swap the icon and flip
 * collected.
 */
package com.ts.zlzs.ui.index.datapack;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.AnimatedExpandableListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.details.PeiwuDetailsAdapter;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.drug.ContentItem;
import com.ts.zlzs.drug.Medicine;
import com.ts.zlzs.ui.index.datapack.database.PeiwuDatabase;

import java.util.ArrayList;
import java.util.List;

public class PeiwuDeatilsActivity extends BaseActivity {
    private TextView nameCnView;
    private TextView nameEnView;
    private TextView nickNameView;
    private CollectDao collectDbHelper;
    private AnimatedExpandableListView detailList;
    private String title;
    private int medicineId;
    /**
     * Stays -1 when the Intent has no "type" extra; it is sent unchanged as the "type" parameter
     * and stored in the favourite row.
     */
    private int type = -1;
    /**
     * Set once in initVariable from the local favourites table, then flipped only after a
     * favourite request answers, so it decides whether the next icon click adds or removes.
     */
    private boolean collected;
    private PeiwuDetailsAdapter detailAdapter;
    /**
     * The position of each string here is the section index i used in loadDetail: 0 and 1 come
     * from cursors, 2 to 5 from single text fields of the Medicine.
     */
    int[] sectionTitleIds = new int[]{
            R.string.peiwu_ok,
            R.string.peiwu_forbid,
            R.string.peiwu_ph,
            R.string.peiwu_used,
            R.string.peiwu_instruction,
            R.string.peiwu_adverse_reaction
    };
    /**
     * 分组内容标题
     */
    private List<String> groupTitles;
    /**
     * 当前药物的详情
     */
    private Medicine peiwuDetail;
    /**
     * 分组的子item数据
     */
    private List<List<ContentItem>> childItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_peiwu_deatils_layout);

        setViews();
        // The header views must exist before the task runs, because showDetail writes the names
        // into them.
        new LoadDetailTask().execute();

    }

    @Override
    protected void initVariable() {
        // Both missing-extra defaults are -1, so a missing id queries the database with "-1".
        medicineId = getIntent().getIntExtra("medicine_id", -1);
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type",-1);

        collectDbHelper = CollectDao.getInstance(this.getApplicationContext());
        // Without a login there is no uid to look up, so the icon starts in the not-favourited
        // state.
        if (application.isLoggedIn) {
            collected = collectDbHelper.isCollect(String.valueOf(medicineId),application.userInfo.uid ,type);
        } else {
            collected = false;
        }
    }

    @Override
    protected void setTitleViews() {
        titleText.setText(title);
        // Reads collected, so it shows the right icon only if initVariable has already run.
        if (collected) {
            titleRightIcon.setImageResource(R.drawable.ic_title_collected);
        } else {
            titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
        }
    }

    @Override
    protected void setViews() {
        // The header is added as a list header, so it scrolls with the expandable groups instead
        // of staying fixed.
        detailList = (AnimatedExpandableListView) findViewById(R.id.act_incompatibility_details_aelv);


        View headerView = new View(this);
        headerView = getLayoutInflater().inflate(R.layout.view_peiwu_details_top, null);
        nameCnView = (TextView) headerView.findViewById(R.id.view_peiwu_details_top_tv_name);
        nickNameView = (TextView) headerView.findViewById(R.id.view_peiwu_details_top_tv_nick_name);
        nameEnView = (TextView) headerView.findViewById(R.id.view_peiwu_details_top_tv_english_name);

        //添加头部信息
        detailList.addHeaderView(headerView);
    }

    private void addCollect() {
        // Does nothing while requestFlags[0] is set; index 0 matches the request id passed to
        // HttpClient.post below.
        if (!requestFlags[0]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type", String.valueOf(type), new boolean[0]);
            params.put("itemid", String.valueOf(medicineId), new boolean[0]);
            params.put("itemname", title, new boolean[0]);
            // The request id 0 passed here comes back as the id in showDataView or
            // showNetworkToast, where case 0 handles the add.
            HttpClient.post("https://app.example/api/v9/application/collect_add", params, 0, this);
        }
    }


    private void removeCollect() {
        // Index 1 and the request id 1 below are matched by case 1 in the response handlers.
        if (!requestFlags[1]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type", String.valueOf(type), new boolean[0]);
            params.put("itemid", String.valueOf(medicineId), new boolean[0]);
            HttpClient.post("https://app.example/api/v9/application/collect_del", params, 1, this);
        }
    }


    @Override
    protected void showDataView(int id, String jsonObj) {
        super.showDataView(id, jsonObj);
        // The ids are the request ids given in addCollect (0) and removeCollect (1).
        switch (id) {
            case 0:
                //添加收藏数据库
                showShortToast("收藏成功");
                // The row is stored with synchronous and effective both 1, and dateline is the
                // current time in milliseconds as a decimal string.
                SyncItem collect = new SyncItem();
                collect.setItemid(String.valueOf(medicineId));
                collect.setItemname(title);
                collect.setDateline("" + System.currentTimeMillis());
                collect.setType(type);
                collect.setSynchronous(1);
                collect.setEffective(1);
                collectDbHelper.addOneCollect(collect,application.userInfo.uid);
                //修改为已收藏状态
                titleRightIcon.setImageResource(R.drawable.ic_title_collected);
                collected = true;
                break;
            case 1:
                //删除收藏数据库
                collectDbHelper.deleteOnCollect(String.valueOf(medicineId),application.userInfo.uid);
                showShortToast("取消收藏成功");
                //修改为未收藏状态
                titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
                collected = false;
                break;
        }
    }

    @Override
    protected void showNetworkToast(Response error, int id) {
        super.showNetworkToast(error, id);
        // The same ids as in showDataView: 0 still stores the favourite locally and shows the
        // collected icon, while 1 keeps the row and calls updateCollect instead of
        // deleteOnCollect.
        switch (id) {
            case 0:
                //添加收藏数据库
                SyncItem collect = new SyncItem();
                collect.setItemid(String.valueOf(medicineId));
                collect.setItemname(title);
                collect.setDateline("" + System.currentTimeMillis());
                collect.setType(type);
                collect.setSynchronous(1);
                collect.setEffective(1);
                collectDbHelper.addOneCollect(collect,application.userInfo.uid);
                //修改为已收藏状态
                showShortToast("收藏成功");
                titleRightIcon.setImageResource(R.drawable.ic_title_collected);
                collected = true;
                break;
            case 1:
                //更新收藏数据库
                collectDbHelper.updateCollect(String.valueOf(medicineId),application.userInfo.uid ,type);
                showShortToast("取消收藏成功");
                //修改为未收藏状态
                titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
                collected = false;
                break;
        }
    }


    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_iv_right:
                // Without a login the icon click starts no request, and collected keeps its value.
                if (application.isLoggedIn) {
                    if (collected) {
                        removeCollect();
                    } else {
                        addCollect();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询得到当前配伍合用药物详情
     *
     */
    class LoadDetailTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // Runs on the worker thread; the Medicine it returns is what onPostExecute passes to
            // showDetail.
            return loadDetail(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDetail((Medicine) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Fills groupTitles and childItems as two parallel lists, adding a title and its child
         * list together, so group n of the adapter uses groupTitles[n] and childItems[n]. Empty
         * sections are skipped, so a group position is not the section index. For example, with no
         * suitable drugs and an empty ph, group 0 is the forbidden list. Each ContentItem keeps
         * the section index i in its type.
         */
        protected Medicine loadDetail(Object... objects) {
            // The detail is loaded first because every case below reads peiwuDetail, either its id
            // for the cursor queries or its text fields.
            peiwuDetail = PeiwuDatabase.getInstance().
                    getPeiwuMedicineDetail(medicineId + "");

            groupTitles = new ArrayList<>();
            childItems = new ArrayList<>();
            // Cases 0 and 1 may yield many rows, one per related drug; cases 2 to 5 yield at most
            // one item holding a single text field.
            for (int i = 0; i < sectionTitleIds.length; i++) {
                switch (i) {
                    case 0://0:适合合用 无禁忌
                        try {
                            Cursor okCursor = PeiwuDatabase.getInstance().getMedicineList(0, peiwuDetail.id);
                            // A title is added only when the cursor has rows, so a drug with no
                            // matches gets no empty group.
                            if (okCursor.getCount() > 0) {
                                List<ContentItem> contentItems = new ArrayList<>();
                                // The title is added before the rows are read, and the child list
                                // is added after the loop, keeping the two lists the same length.
                                groupTitles.add(getString(sectionTitleIds[i]));
                                while (okCursor.moveToNext()) {
                                    ContentItem contentItem = new ContentItem();
                                    // Each row gives one child, with Name_cn as content1 and
                                    // Name_en as content2.
                                    contentItem.setType(i);
                                    contentItem.setContent1(okCursor.getString(okCursor.getColumnIndex("Name_cn")));
                                    contentItem.setContent2(okCursor.getString(okCursor.getColumnIndex("Name_en")));

                                    contentItems.add(contentItem);
                                }
                                // Any exception in this case is caught below and only printed, so
                                // the task goes on with the next section.
                                childItems.add(contentItems);
                            }
                            okCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 1://1：禁忌合用
                        try {
                            Cursor forbidCursor = PeiwuDatabase.getInstance().getMedicineList(1, peiwuDetail.id);
                            if (forbidCursor.getCount() > 0) {
                                List<ContentItem> contentItems = new ArrayList<>();
                                groupTitles.add(getString(sectionTitleIds[i]));
                                while (forbidCursor.moveToNext()) {
                                    ContentItem contentItem = new ContentItem();
                                    contentItem.setType(i);
                                    contentItem.setContent1(forbidCursor.getString(forbidCursor.getColumnIndex("Name_cn")));
                                    contentItem.setContent2(forbidCursor.getString(forbidCursor.getColumnIndex("Name_en")));
                                    contentItems.add(contentItem);
                                }
                                childItems.add(contentItems);
                            }
                            forbidCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2://2：药液配伍 酸碱性
                        // TextUtils.isEmpty treats both null and "" as empty, so a missing field
                        // leaves out its group.
                        if (!TextUtils.isEmpty(peiwuDetail.ph)) {
                            groupTitles.add(getString(sectionTitleIds[i]));
                            ContentItem contentItem = new ContentItem();
                            contentItem.setContent1(peiwuDetail.ph);
                            contentItem.setType(i);
                            List<ContentItem> contentItems = new ArrayList<>();
                            contentItems.add(contentItem);
                            childItems.add(contentItems);
                        }

                        break;
                    case 3://使用
                        if (!TextUtils.isEmpty(peiwuDetail.use)) {
                            groupTitles.add(getString(sectionTitleIds[i]));
                            ContentItem contentItem = new ContentItem();
                            contentItem.setContent1(peiwuDetail.use);
                            contentItem.setType(i);
                            List<ContentItem> contentItems = new ArrayList<>();
                            contentItems.add(contentItem);
                            childItems.add(contentItems);
                        }

                        break;
                    case 4://说明書
                        if (!TextUtils.isEmpty(peiwuDetail.instructions)) {
                            groupTitles.add(getString(sectionTitleIds[i]));
                            ContentItem contentItem = new ContentItem();
                            contentItem.setContent1(peiwuDetail.instructions);
                            contentItem.setType(i);
                            List<ContentItem> contentItems = new ArrayList<>();
                            contentItems.add(contentItem);
                            childItems.add(contentItems);
                        }
                        break;
                    case 5://不良反应
                        if (!TextUtils.isEmpty(peiwuDetail.adr)) {
                            groupTitles.add(getString(sectionTitleIds[i]));
                            ContentItem contentItem = new ContentItem();
                            contentItem.setContent1(peiwuDetail.adr);
                            contentItem.setType(i);
                            List<ContentItem> contentItems = new ArrayList<>();
                            contentItems.add(contentItem);
                            childItems.add(contentItems);
                        }
                        break;
                }
            }
            // The detail is queried a second time for the return value; showDetail then stores
            // this second object in peiwuDetail.
            return PeiwuDatabase.getInstance().
                    getPeiwuMedicineDetail(medicineId + "");
        }

        protected void showDetail(Medicine o) {
            super.onPostExecute(o);
            dismissLoading();

            // Runs on the main thread after loadDetail has finished filling groupTitles and
            // childItems, so the adapter gets complete lists.
            peiwuDetail = o;
            // A new adapter is built on each load, taking the parallel title and child lists that
            // loadDetail filled.
            detailAdapter = new PeiwuDetailsAdapter(PeiwuDeatilsActivity.this, groupTitles, childItems);
            detailList.setAdapter(detailAdapter);

            nameCnView.setText(o.name_cn);
            // An empty English name or alias hides its view with GONE instead of showing a blank
            // line; name_cn is always set.
            if (!TextUtils.isEmpty(o.name_en)) {
                nameEnView.setText(o.name_en);
            } else {
                nameEnView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(o.anOtherName_cn)) {
                nickNameView.setText(o.anOtherName_cn);
            } else {
                nickNameView.setVisibility(View.GONE);
            }
        }
    }
}
