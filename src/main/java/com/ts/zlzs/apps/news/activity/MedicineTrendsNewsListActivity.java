/*
 * Shows the news list for one drug-news category chosen by the caller. The category id and name
 * arrive as intent extras, and the id goes into both the cache key and the request parameters. The
 * response is parsed by NewsDataManager, and tapping a data row opens the detail screen for that
 * item.
 */
package com.ts.zlzs.apps.news.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.news.data.NewsDataManager;
import com.ts.zlzs.task.NewsItem;
import com.ixvivel.libs.util.AnimationHelper;

import java.util.List;

import org.json.JSONException;

/**
 * 药讯
 */
public class MedicineTrendsNewsListActivity extends BaseNewsListActivity {

    /**
     * sort id<br>
     * 用于服务器取数分类
     */
    private String sid;
    /**
     * 分类名称
     */
    private String sortName;

    @Override
    public void initVariable() {
        super.initVariable();
        sid = getIntent().getStringExtra("sid");
        sortName = getIntent().getStringExtra("sortName");
        // Each category gets its own key, so sid "3" gives "news_list_menhu_3"; a missing extra
        // yields "news_list_menhu_null".
        requestKey = "news_list_menhu_" + sid;
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        if (!TextUtils.isEmpty(sortName)) {
            titleText.setText(sortName);
        } else {
            titleText.setText(R.string.medicine_trends_news);
        }
    }

    @Override
    protected String getUrl(int pageIndex) {
        return "https://iapp.news-api.example/zlzs/v7/med/getnews";
    }

    @Override
    protected HttpParams createRequestParams(int pageIndex) {
        HttpParams params = new HttpParams();
        params.put("sid", sid);
        return params;
    }

    @Override
    protected List<NewsItem> parseList(String json, int pageIndex) throws JSONException {
        List<NewsItem> list = NewsDataManager.getInstance().parseMedicineTrendsList(json);
        return list;
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Only rows whose position is below totalCount open a detail page; any row at or past
            // it is ignored.
            if (position < totalCount) {
                Intent intent = new Intent(this, MedicineTrendsNewsDetailActivity.class);
                // The row id is passed to the detail screen as the text extra fid, so id 42 is
                // sent as "42".
                intent.putExtra("fid", String.valueOf(id));
                startActivity(intent);
                AnimationHelper.pushLeftInAndOut(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
