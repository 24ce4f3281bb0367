/*
 * Shows a guide article read from the local GuideDatabase by its "gid" extra and lets a logged-in
 * user toggle it as a favourite from the title icon. The collected flag is read from CollectDao at
 * start and drives the icon. A tap posts an add with tag 0 or a remove with tag 1. On success
 * showDataView writes the change locally with synchronous set to 1. On a network failure
 * showNetworkToast still records it locally, so the icon and the collected flag change either way.
 * LoadGuideTask reads the article on a background thread, and fillGuide shows it.
 */
package com.ts.zlzs.ui.index.datapack;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.drug.Article;
import com.ts.zlzs.ui.index.datapack.database.GuideDatabase;

public class MedicateGuideDetailActivity extends BaseActivity {
    private int guideId;
    private String guideTitle;
    private TextView titleView, authorsView, contentView, sourceView, dateView;
    private LinearLayout container;
    private CollectDao collectDao;
    private boolean collected;
    /**
     * Favourite category from the "type" extra, defaulting to -1; it is sent to the server and
     * passed to every CollectDao call.
     */
    private int collectType = -1;
    private boolean pendingRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_medicine_guide_detail_layout);
        setViews();
        new LoadGuideTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initVariable() {
        // Defaults to -1 when the extra is missing; loadGuide then queries with the id "-1".
        guideId = getIntent().getIntExtra("gid", -1);
        guideTitle = getIntent().getStringExtra("title");
        collectType = getIntent().getIntExtra("type", -1);
        collectDao = CollectDao.getInstance(getApplicationContext());
        // userInfo is touched only when logged in; a logged-out user always starts as not
        // collected.
        if (application.isLoggedIn) {
            collected = collectDao.isCollect(String.valueOf(guideId), application.userInfo.uid, collectType);
        } else {
            collected = false;
        }
    }

    @Override
    public void setTitleViews() {
        titleText.setText(guideTitle);
        // Reads collected, so this depends on initVariable having already set it from the DAO.
        if (collected) {
            titleRightIcon.setImageResource(R.drawable.ic_title_collected);
        } else {
            titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
        }
    }

    @Override
    public void setViews() {
        container = (LinearLayout) findViewById(R.id.act_medicate_guide_detail_layout_ll_conrainer);
        titleView = (TextView) findViewById(R.id.act_medicate_guide_detail_layout_tv_title);
        authorsView = (TextView) findViewById(R.id.act_medicate_guide_detail_layout_tv_authors);
        contentView = (TextView) findViewById(R.id.act_medicate_guide_detail_layout_tv_content);
        sourceView = (TextView) findViewById(R.id.act_medicate_guide_detail_layout_tv_provenance);
        dateView = (TextView) findViewById(R.id.act_medicate_guide_detail_layout_tv_publish_date);

    }

    private void addCollect() {
        // Skips while requestFlags[0], the add request's flag, is set; showLoading only runs when
        // a request is actually sent.
        if (!requestFlags[0]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type", String.valueOf(collectType), new boolean[0]);
            params.put("itemid", String.valueOf(guideId), new boolean[0]);
            params.put("itemname", guideTitle, new boolean[0]);
            // Tag 0 routes the reply to case 0 of showDataView, or of showNetworkToast on failure.
            HttpClient.post("https://api.example/zlzs/v9/application/collect_add", params, 0, this);
        }
    }

    private void removeCollect() {
        if (!requestFlags[1]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type", String.valueOf(collectType), new boolean[0]);
            params.put("itemid", String.valueOf(guideId), new boolean[0]);
            // The remove request omits the item name and uses tag 1.
            HttpClient.post("https://api.example/zlzs/v9/application/collect_del", params, 1, this);
        }
    }

    @Override
    protected void showDataView(int tag, String _info) {
        super.showDataView(tag, _info);
        switch (tag) {
            case 0:
                showShortToast("收藏成功");
                // The local record stores the current time in milliseconds as a string, with
                // synchronous 1 marking it as confirmed by the server.
                SyncItem item = new SyncItem();
                item.setItemid(String.valueOf(guideId));
                item.setItemname(guideTitle);
                item.setDateline("" + System.currentTimeMillis());
                item.setType(collectType);
                item.setSynchronous(1);
                item.setEffective(1);
                collectDao.addOneCollect(item, application.userInfo.uid);
                titleRightIcon.setImageResource(R.drawable.ic_title_collected);
                collected = true;
                break;
            case 1:
                // A confirmed removal deletes the local row outright, keyed by item id and user.
                collectDao.deleteOnCollect(String.valueOf(guideId), application.userInfo.uid);
                showShortToast("取消收藏成功");
                titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
                collected = false;
                break;
        }
    }

    // on a failed request the change is kept locally and marked for later synchronisation
    @Override
    protected void showNetworkToast(Response error, int tag) {
        super.showNetworkToast(error, tag);
        switch (tag) {
            case 0:
                SyncItem item = new SyncItem();
                item.setItemid(String.valueOf(guideId));
                item.setItemname(guideTitle);
                item.setDateline("" + System.currentTimeMillis());
                item.setType(collectType);
                // The value 2 rather than 1 distinguishes this unsent add from a confirmed one.
                item.setSynchronous(2);
                item.setEffective(1);
                collectDao.addOneCollect(item, application.userInfo.uid);
                showShortToast("收藏成功");
                titleRightIcon.setImageResource(R.drawable.ic_title_collected);
                collected = true;
                break;
            case 1:
                // The row is updated rather than deleted, so the pending removal stays on record.
                collectDao.updateCollect(String.valueOf(guideId), application.userInfo.uid, collectType);
                showShortToast("取消收藏成功");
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
                // A logged-out user's tap is ignored, with no prompt and no redirect.
                if (application.isLoggedIn) {
                    if (collected) {
                        removeCollect();
                    } else {
                        addCollect();
                    }
                }
                break;
        }
    }

    /**
     * Each empty field hides its view, the source line is always hidden, and content is set as
     * plain text rather than parsed HTML. The container is made visible only after all fields are
     * filled.
     */
    private void fillGuide(Article articleDetail) {
        if (TextUtils.isEmpty(articleDetail.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(articleDetail.title);
        }
        if (TextUtils.isEmpty(articleDetail.publishdate)) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setText(String.format(getResources().getString(R.string.guide_publish_date), articleDetail.publishdate));
        }
        if (TextUtils.isEmpty(articleDetail.authors)) {
            authorsView.setVisibility(View.GONE);
        } else {
            authorsView.setText(String.format(getResources().getString(R.string.guide_authors), articleDetail.authors));
        }
        sourceView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(articleDetail.content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText((articleDetail.content));
        }
        container.setVisibility(View.VISIBLE);
    }

    class LoadGuideTask extends AsyncTask<Object, Integer, Article> {
        @Override
        protected Article doInBackground(Object... params) {
            return loadGuide(params);
        }

        @Override
        protected void onPostExecute(Article result) {
            showGuide(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        protected void showGuide(Article result) {
            super.onPostExecute(result);
            fillGuide(result);
            // The loading indicator opened in onPreExecute closes only after the views are filled.
            dismissLoading();
        }

        /**
         * Ignores params and queries by the guideId field turned into a string, so id 42 becomes
         * "42".
         */
        protected Article loadGuide(Object... params) {
            String guide_id = guideId + "";
            GuideDatabase db = GuideDatabase.getInstance();
            return db.getGuideInfo(guide_id);
        }
    }
}
