/*
 * Displays one article page inside the article pager. The content is read from the host activity's
 * local database on a worker thread and then rendered on the main thread. position selects the
 * article id through the activity's getAid. loadArticle fills contentData with the title and body
 * and builds the ContentViewBuilder, after which the handler calls renderArticle. A click opens a
 * BigImageDialog over the renderer's image list.
 */
package com.ts.zlzs.ui.index;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.download.StorageUtils;

@SuppressLint("HandlerLeak")
public class ArticleContentFragment extends BaseFragment {
	private DocumentArticleContentActivity articleActivity = null;
	private ContentViewBuilder renderer = null;
	/**
	 * Index 0 holds the title and index 1 the body, as read by the handler.
	 */
	private String[] contentData = new String[2];
	private View rootView;
	public int position = 0;

	public static ArticleContentFragment newIntance(int position){
		ArticleContentFragment f = new ArticleContentFragment();
		f.position = position;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built and loading is started only once. When the pager asks for the
		// view again, the cached rootView is returned without reloading.
		if(rootView == null){
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			setContentLayout(R.layout.act_document_content_layout);
			setViews();
			startToGetData();
		}
		return rootView;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setViews() {


	}

	private void renderArticle(long time, String title, String content) {
		final String prefix = "<img>";
		final String suffix = "</img>";
		float textSize = StorageUtils.getTextSize(getActivity());
		TextView tvTitle = (TextView) rootView.findViewById(R.id.activity_yingyong_document_content_tv_title);
		TextView tvTime = (TextView) rootView.findViewById(R.id.activity_yingyong_document_content_tv_time);
		TextView tvAuthor = (TextView) rootView.findViewById(R.id.activity_yingyong_document_content_tv_author);
		tvAuthor.setVisibility(TextView.GONE);

		// Only sizes above 2 change the defaults: a stored size of 16 gives a title of 18 and a
		// time of 14.
		if (textSize > 2.0F) {
			tvTitle.setTextSize(textSize + 2);
			tvTime.setTextSize(textSize - 2);
		}
		tvTitle.setText(title);
		tvTime.setText(articleActivity.getResources().getString(R.string.yingyong_document_publish_time) + TimeUtil.getSeriousTime(time));
		LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.activity_yingyong_document_body_layout);
		// The <img> and </img> strings are passed to caculateMixedView as the image markers for
		// the body text.
		renderer.caculateMixedView(mainLayout, content, prefix, suffix, true);
	}

	private void loadArticle() {
		articleActivity = (DocumentArticleContentActivity) getActivity();
		// Runs on the worker thread. The article id is the entry of the activity's id list at this
		// fragment's position.
		contentData = articleActivity.getLocalDbHelper().queryDocumentContentByAid(articleActivity.getAid(position));
		renderer = new ContentViewBuilder(articleActivity, LayoutInflater.from(articleActivity), this, articleActivity.getDbPath());
	}


	private class LoadDataRunnable implements Runnable {
		public void run() {
			loadArticle();
			// Runs after loadArticle has finished on the worker thread. The message moves
			// rendering onto the thread that created the handler, because views may only be
			// touched there.
			handler.sendEmptyMessage(0);
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			renderArticle(articleActivity.getTime(), contentData[0], contentData[1]);
		}
	};

	public void startToGetData() {
		new Thread(new LoadDataRunnable()).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		new BigImageDialog(activity, renderer.getImageUrlList());
	}

}
