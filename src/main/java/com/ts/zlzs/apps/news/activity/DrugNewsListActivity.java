/*
 * Builds the drug news list on the paged base list. It sets the cache key, uses one list URL for
 * every mode, adds "type"="flash" to each request and parses with NewsDataManager, and a tapped
 * row opens the detail screen.
 */
package com.ts.zlzs.apps.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.news.data.NewsDataManager;
import com.ts.zlzs.task.NewsItem;
import com.ixvivel.libs.util.AnimationHelper;

import java.util.List;

import org.json.JSONException;

public class DrugNewsListActivity extends BaseNewsListActivity {

	@Override
	public void initVariable() {
		super.initVariable();
		// Set after super.initVariable, so the base caching uses "news_list_drug" as the file key.
		requestKey = "news_list_drug";
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.drugnews);
	}

	@Override
	protected String getUrl(int requestMode) {
		return "https://app.example/zlzs/v7/safe/list/";
	}

	@Override
	protected HttpParams createRequestParams(int requestMode) {
		HttpParams requestParams = new HttpParams();
		requestParams.put("type", "flash");
		return requestParams;
	}

	@Override
	protected List<NewsItem> parseList(String data, int resultCode) throws JSONException {
		return NewsDataManager.getInstance().parseNewsList(data);
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Only positions below totalCount open a detail; the adapter's row id is passed on as
			// the "id" extra.
			if (position < totalCount) {
				Intent intent = new Intent(this, DrugNewsDetailActivity.class);
				intent.putExtra("id", String.valueOf(id));
				startActivity(intent);
				AnimationHelper.pushLeftInAndOut(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
