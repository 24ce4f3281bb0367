/*
 * Shows the detail page for one item read from a local database, with the kind of item chosen by
 * the "type" intent extra, and lets a logged-in user add it to or remove it from their favorites.
 * onCreate builds the list header and then starts one of four AsyncTasks for type 5, 6, 9 or 10.
 * Each task fills the shared titles and groups lists on a worker thread, then binds them to the
 * expandable list through WesternDetailsAdapter on the UI thread. The favorite toggle posts to the
 * server with request code 0 or 1. Both showDataView and showNetworkToast record the outcome in
 * CollectDao and flip the title icon and the collected flag.
 */
package com.ts.zlzs.ui.index.datapack;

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
import com.ts.zlzs.adapter.details.WesternDetailsAdapter;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.drug.DrugNote;
import com.ts.zlzs.drug.LabDetail;
import com.ts.zlzs.drug.Procedure;
import com.ts.zlzs.drug.WesternDetail;
import com.ts.zlzs.database.CollectDao;
import com.ts.zlzs.ui.index.datapack.database.ChineseDiagnosisDatabase;
import com.ts.zlzs.ui.index.datapack.database.LabDatabase;
import com.ts.zlzs.ui.index.datapack.database.OperationDatabase;
import com.ts.zlzs.ui.index.datapack.database.WesternDiagnosisDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：西医诊断详情
 */
public class WesternDeatilsActivity extends BaseActivity {

    /**
     * Read from the "type" extra, or -1 when it is missing. It selects the loader task and is also
     * sent as the favorite type and used in CollectDao lookups.
     */
    private int type;

    /**
     * Read from the "medicine_id" extra, or -1 when it is missing. It is turned into a string for
     * the database lookups and for the itemid of the collect requests.
     */
    private int medicineId;

    /**
     * Decides whether a title click removes or adds the favorite. It changes only when a collect
     * request finishes, whether it succeeds or fails.
     */
    private boolean collected;

    private String title;

    private AnimatedExpandableListView listView;

    /**
     * Holds the three name rows. Every task except SegmentedDetailTask fills it; that task removes
     * it from the list.
     */
    private View headerView;

    private CollectDao collectDao;

    private TextView cnameView;

    private TextView onameView;

    private TextView enameView;

    private WesternDetailsAdapter adapter;

    /**
     * Parallel to titles: groups.get(i) is the body under titles.get(i). Every section appended
     * here holds exactly one string. The tasks append to both lists in step and never clear them.
     */
    private List<List<String>> groups = new ArrayList<>();

    /**
     * Section headers in display order, one for each entry in groups.
     */
    private List<String> titles = new ArrayList<>();

    private WesternDetail westernDetail;

    private DrugNote drugNote;

    private LabDetail labDetail;

    private Procedure procedure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViews, because setViews looks up the list view inside
        // it.
        setContentLayout(R.layout.act_peiwu_deatils_layout);
        setViews();
        // type must already hold the intent value here. Any value other than 5, 6, 9 or 10,
        // including the -1 default, starts no task and sets no adapter, so only the header is
        // shown.
        switch (type) {
            case 5:
                new WesternDetailTask().execute();
                break;
            case 6:
                new SegmentedDetailTask().execute();
                break;
            case 9:
                new LabDetailTask().execute();
                break;
            case 10:
                new ChineseDetailTask().execute();
                break;
        }
    }

    @Override
    protected void initVariable() {
        type = getIntent().getIntExtra("type", -1);
        medicineId = getIntent().getIntExtra("medicine_id", -1);
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void setTitleViews() {
        // The favorite state comes from the local CollectDao, keyed by item id, user uid and type.
        // A logged-out user always sees the un-collected icon.
        collectDao = CollectDao.getInstance(getApplicationContext());
        if (application.isLoggedIn) {
            collected = collectDao.isCollect(String.valueOf(medicineId),
                    application.userInfo.uid,
                    type);
        } else {
            collected = false;
        }
        titleText.setText(title);
        if (collected) {
            titleRightIcon.setImageResource(R.drawable.ic_title_collected);
        } else {
            titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
        }
    }

    @Override
    protected void setViews() {
        listView = (AnimatedExpandableListView) findViewById(R.id.act_incompatibility_details_aelv);
        headerView=new View(this);
        // The header is inflated with no parent, so it only becomes part of the list through
        // addHeaderView.
        headerView=getLayoutInflater().inflate(R.layout.view_western_diagnosis_details_top,null);
        // Despite the view ids, each task's showResult writes the English name into onameView and
        // the alias into enameView.
        cnameView=(TextView)headerView.findViewById(R.id.view_details_top_tv_cname);
        enameView=(TextView)headerView.findViewById(R.id.view_details_top_tv_ename);
        onameView=(TextView)headerView.findViewById(R.id.view_details_top_tv_oname);
        // The header is added before any adapter is set. SegmentedDetailTask later removes it
        // again.
        listView.addHeaderView(headerView);
    }

    /**
     * 添加收藏接口
     */
    private void addCollect() {
        // Does nothing while requestFlags[0] is true. Index 0 matches the request code 0 passed to
        // HttpClient.post and the case 0 branches of the result callbacks.
        if (!requestFlags[0]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type",String.valueOf(type),new boolean[]{});
            params.put("itemid",String.valueOf(medicineId),new boolean[]{});
            params.put("itemname",title,new boolean[]{});
            // Request code 0 sends the response to case 0 of showDataView on success, or of
            // showNetworkToast on failure.
            HttpClient.post("https://api.example/zlzs/v9/application/collect_add",params,0,this);

        }
    }

    /**
     * 取消收藏接口
     */
    private void removeCollect() {
        // Same guard as addCollect, but on index 1, which matches request code 1.
        if (!requestFlags[1]) {
            showLoading();
            HttpParams params = new HttpParams();
            params.put("type",String.valueOf(type),new boolean[]{});
            params.put("itemid",String.valueOf(medicineId),new boolean[]{});
            // Unlike the add request, no itemname is sent; only type and itemid identify the
            // favorite.
            HttpClient.post("https://api.example/zlzs/v9/application/collect_del",params,1,this);
        }
    }

    @Override
    protected void showDataView(int request, String result) {
        super.showDataView(request, result);
        // Server confirmed the change: code 0 stores a local favorite marked synchronous 1, and
        // code 1 deletes the local row by item id and uid alone, without type.
        switch (request) {
            case 0:
                showShortToast("收藏成功");
                SyncItem item = new SyncItem();
                item.setItemid(String.valueOf(medicineId));
                item.setItemname(title);
                // The dateline is the current time in milliseconds, stored as a decimal string.
                item.setDateline(System.currentTimeMillis() + "");
                item.setType(type);
                item.setSynchronous(1);
                item.setEffective(1);
                collectDao.addOneCollect(item, application.userInfo.uid);
                titleRightIcon.setImageResource(R.drawable.ic_title_collected);
                collected = true;
                break;
            case 1:
                collectDao.deleteOnCollect(String.valueOf(medicineId),
                        application.userInfo.uid);
                showShortToast("取消收藏成功");
                titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
                collected = false;
                break;

        }
    }

    @Override
    protected void showNetworkToast(Response error, int request) {
        super.showNetworkToast(error, request);
        // The request failed, yet the change is still applied locally and the user sees the same
        // success toast. An add is stored with synchronous 2 instead of 1. A removal calls
        // updateCollect instead of deleting the row, so entries whose change the server has not
        // confirmed stay apart from confirmed ones.
        switch (request) {
            case 0:
                SyncItem item = new SyncItem();
                item.setItemid(String.valueOf(medicineId));
                item.setItemname(title);
                item.setDateline(System.currentTimeMillis() + "");
                item.setType(type);
                item.setSynchronous(2);
                item.setEffective(1);
                collectDao.addOneCollect(item, application.userInfo.uid);
                showShortToast("收藏成功");
                titleRightIcon.setImageResource(R.drawable.ic_title_collected);
                collected = true;
                break;
            case 1:
                collectDao.updateCollect(String.valueOf(medicineId),
                        application.userInfo.uid,
                        type);
                showShortToast("取消收藏成功");
                titleRightIcon.setImageResource(R.drawable.ic_title_un_collect);
                collected = false;
                break;
        }
    }

    @Override
    protected void handleTitleClick(int resourceId) {
        super.handleTitleClick(resourceId);
        switch (resourceId) {
            // Only the right title icon toggles the favorite. Clicks by a logged-out user are
            // ignored.
            case R.id.title_iv_right:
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
     * 西医疾病详情
     */
    class WesternDetailTask extends AsyncTask<Object, Void, WesternDetail> {

        @Override
        protected WesternDetail doInBackground(Object... params) {
            // Runs on the worker thread. All real work is in loadInBackground, and showResult runs
            // later on the UI thread with its return value.
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(WesternDetail westernDetail) {
            showResult(westernDetail);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Stores the record in the westernDetail field and turns each non-empty text field into
         * one section, in a fixed order. isEmpty treats null and "" alike, so missing fields add
         * nothing. Example: if only outline and treatment are set, titles becomes [概述, 治疗] and
         * groups becomes [[outline], [treatment]].
         */
        protected WesternDetail loadInBackground(Object... args) {
            // The lookup result is dereferenced directly, so the database must return a record for
            // this id.
            westernDetail = WesternDiagnosisDatabase.getInstance().getWesternDiagnosisDetials(medicineId + "");
            if (!TextUtils.isEmpty(westernDetail.outline)) {
                titles.add("概述");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.outline);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.epidemiology)) {
                titles.add("流行病学");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.epidemiology);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.etiology)) {
                titles.add("病因");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.etiology);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.pathogenesis)) {
                titles.add("发病机制");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.pathogenesis);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.clinicalManifestation)) {
                titles.add("临床表现");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.clinicalManifestation);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.complication)) {
                titles.add("并发症");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.complication);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.labExamination)) {
                titles.add("实验室检查");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.labExamination);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.otherExamination)) {
                titles.add("其他辅助检查");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.otherExamination);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.diagnosis)) {
                titles.add("诊断");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.diagnosis);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.differentialDiagnosis)) {
                titles.add("鉴别诊断");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.differentialDiagnosis);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.treatment)) {
                titles.add("治疗");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.treatment);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.prognosis)) {
                titles.add("预后");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.prognosis);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(westernDetail.prevention)) {
                titles.add("预防");
                List<String> content = new ArrayList<>();
                content.add(westernDetail.prevention);
                groups.add(content);
            }
            return westernDetail;
        }

        /**
         * Runs on the UI thread, after loadInBackground has finished writing to titles and groups.
         * The adapter is built only then, so it sees the complete lists.
         */
        protected void showResult(WesternDetail result) {
            super.onPostExecute(result);
            dismissLoading();
            // A name row with no text is hidden with GONE instead of showing just its label.
            if (!TextUtils.isEmpty(result.chineseName)) {
                cnameView.setText("中文名："+result.chineseName);
            } else {
                cnameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(result.englishName)) {
                onameView.setText("英文名："+result.englishName);
            } else {
                onameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(result.othername)) {
                enameView.setText("别名："+result.othername);
            } else {
                enameView.setVisibility(View.GONE);
            }
            // All four tasks hand the same titles and groups lists to a new adapter, so the list
            // shows exactly what the loader appended.
            adapter = new WesternDetailsAdapter(WesternDeatilsActivity.this, titles, groups);
            listView.setAdapter(adapter);
        }
    }

    /**
     *实验室检查
     */
    class LabDetailTask extends AsyncTask<Object, Void, LabDetail> {

        @Override
        protected LabDetail doInBackground(Object... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(LabDetail labDetail) {
            showResult(labDetail);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Works like the western loader but builds seven sections from the lab record. Note that
         * the "contents" field is the one shown under the 注意事项 header.
         */
        protected LabDetail loadInBackground(Object... args) {
            labDetail = LabDatabase.getInstance().getChineseDiagnosisDetials(medicineId + "");
            if (!TextUtils.isEmpty(labDetail.introduction)) {
                titles.add("概述");
                List<String> content = new ArrayList<>();
                content.add(labDetail.introduction);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(labDetail.principle)) {
                titles.add("检验原理");
                List<String> content = new ArrayList<>();
                content.add(labDetail.principle);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(labDetail.reagents)) {
                titles.add("试剂");
                List<String> content = new ArrayList<>();
                content.add(labDetail.reagents);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(labDetail.operation)) {
                titles.add("操作方法");
                List<String> content = new ArrayList<>();
                content.add(labDetail.operation);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(labDetail.normalValue)) {
                titles.add("正常值");
                List<String> content = new ArrayList<>();
                content.add(labDetail.normalValue);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(labDetail.clinicalSignificance)) {
                titles.add("临床意义");
                List<String> content = new ArrayList<>();
                content.add(labDetail.clinicalSignificance);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(labDetail.contents)) {
                titles.add("注意事项");
                List<String> content = new ArrayList<>();
                content.add(labDetail.contents);
                groups.add(content);
            }
            return labDetail;
        }

        /**
         * Same header handling as the western task: each empty name row is hidden.
         */
        protected void showResult(LabDetail result) {
            super.onPostExecute(result);
            dismissLoading();
            if (!TextUtils.isEmpty(result.chineseName)) {
                cnameView.setText("中文名："+result.chineseName);
            } else {
                cnameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(result.englishName)) {
                onameView.setText("英文名："+result.englishName);
            } else {
                onameView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(result.othername)) {
                enameView.setText("别名："+result.othername);
            } else {
                enameView.setVisibility(View.GONE);
            }
            adapter = new WesternDetailsAdapter(WesternDeatilsActivity.this, titles, groups);
            listView.setAdapter(adapter);
        }
    }


    /**
     * 按【标题】分段显示的详情
     */
    class SegmentedDetailTask extends AsyncTask<Object, Void, DrugNote> {

        @Override
        protected DrugNote doInBackground(Object... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(DrugNote drugNote) {
            showResult(drugNote);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * The DrugNote has no separate fields; its summary text is split into sections at each 【…】
         * marker, with splitSegments writing straight into the shared lists.
         */
        protected DrugNote loadInBackground(Object... args) {
            drugNote = ChineseDiagnosisDatabase.getInstance().getChineseDiagnosisDetials(medicineId + "");
            splitSegments(drugNote.summary, titles, groups);
            return drugNote;
        }

        protected void showResult(DrugNote result) {
            super.onPostExecute(result);
            dismissLoading();
            // This view shows no name rows, so the whole header is removed before the adapter is
            // set.
            listView.removeHeaderView(headerView);
            adapter = new WesternDetailsAdapter(WesternDeatilsActivity.this, titles, groups);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 操作技术详情
     */
    class ChineseDetailTask extends AsyncTask<Object, Void, Procedure> {

        @Override
        protected Procedure doInBackground(Object... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Procedure procedure) {
            showResult(procedure);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Builds up to five sections from the procedure record, using the same skip-if-empty rule
         * as the other loaders.
         */
        protected Procedure loadInBackground(Object... args) {
            procedure = OperationDatabase.getInstance().getChineseDiagnosisDetials(medicineId + "");
            if (!TextUtils.isEmpty(procedure.outline)) {
                titles.add("概述");
                List<String> content = new ArrayList<>();
                content.add(procedure.outline);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(procedure.attending)) {
                titles.add("适应症");
                List<String> content = new ArrayList<>();
                content.add(procedure.attending);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(procedure.taboo)) {
                titles.add("禁忌症");
                List<String> content = new ArrayList<>();
                content.add(procedure.taboo);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(procedure.step)) {
                titles.add("操作步骤演示");
                List<String> content = new ArrayList<>();
                content.add(procedure.step);
                groups.add(content);
            }
            if (!TextUtils.isEmpty(procedure.notes)) {
                titles.add("注意事项");
                List<String> content = new ArrayList<>();
                content.add(procedure.notes);
                groups.add(content);
            }
            return procedure;
        }

        protected void showResult(Procedure result) {
            super.onPostExecute(result);
            dismissLoading();
            if (!TextUtils.isEmpty(result.name)) {
                cnameView.setText("中文名："+result.name);
            } else {
                cnameView.setVisibility(View.GONE);
            }
            // A procedure record has only a name, so the English name and alias rows are always
            // hidden.
            onameView.setVisibility(View.GONE);
            enameView.setVisibility(View.GONE);
            adapter = new WesternDetailsAdapter(WesternDeatilsActivity.this, titles, groups);
            listView.setAdapter(adapter);
        }
    }


    /**
     * 按【标题】拆分内容：标题放入titles，标题之后到下一个标题之前的正文放入groups
     */
    private void splitSegments(String content, List<String> titles, List<List<String>> groups) {
        // Stores a start index and an end index for each marker, so even positions are marker
        // starts and odd positions are marker ends.
        List<Integer> indexs = new ArrayList<>();
        // The reluctant .+? stops at the first closing bracket, so "【A】x【B】" gives two markers
        // instead of one that spans both. Empty brackets 【】 do not match, because at least one
        // character is required.
        final Pattern p = Pattern.compile("【(.+?)】");
        final Matcher m = p.matcher(content);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // Each bracket is one char, so dropping one char from each end leaves just the title
            // text.
            titles.add(content.substring(start + 1, end - 1));
            indexs.add(start);
            indexs.add(end);
        }
        // number is the index of the last marker's end, or -1 when no marker was found.
        int number = indexs.size() - 1;
        // For each odd i, the body runs from the end of one marker to the start of the next.
        // Example: "【A】xx【B】y" gives indexs [0,3,5,8] and number 3, so i=1 yields
        // substring(3,5)="xx".
        for (int i = 1; i < number; i += 2) {
            List<String> segment = new ArrayList<>();
            segment.add(content.substring(indexs.get(i), indexs.get(i + 1)));
            groups.add(segment);
        }
        // The last marker's body runs to the end of the string. In the example, substring(8) gives
        // "y", so titles=[A,B] and groups=[[xx],[y]]. Text before the first marker is never kept,
        // and text with no markers adds nothing.
        if (number >= 0) {
            List<String> segment = new ArrayList<>();
            segment.add(content.substring(indexs.get(number)));
            groups.add(segment);
        }
    }
}
