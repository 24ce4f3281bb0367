/*
 * Shows one family-doctor question with its replies and lets the user post a reply. sendRequest
 * picks the call by code: 0 loads the detail with a loading indicator, 1 reloads it on pull-down,
 * and 2 posts the reply text. Each of these calls sets its own requestFlags slot before posting,
 * so another call with the same code does nothing while that slot is set. Responses for codes 0
 * and 1 re-parse the whole question, refill the reply list and refresh the header, images and
 * reply bar. A successful post appends a local copy of the reply instead of reloading. The header
 * view is inflated once in setViews and filled again on each detail load.
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ts.zlzs.download.StorageUtils;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.QuestionAdapter;
import com.ts.zlzs.apps.yingyong.bean.QuestionDetail;
import com.ts.zlzs.apps.yingyong.bean.Reply;
import com.ts.zlzs.apps.yingyong.parser.JsonParser;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase.OnPullDownListener;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

public class FamilyDocQuestionDetailActivity extends
		BaseZlzsRefreshListActivity {

	private RelativeLayout replyLayout;
	private Button sendButton;
	private EditText replyInput;
	private TextView closeView;
	// ---------------------------------------------------------------显示数据
	private String replyContent;
	private String qid;
	private int type;
	HorizontalScrollView headerScroll;
	TextView headTitle = null;
	TextView headInfo = null;
	TextView headTime = null;
	TextView headContent = null;
	TextView headFrom = null;
	LinearLayout imageLayout = null;
	private QuestionDetail detail = new QuestionDetail();
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	private QuestionAdapter adapter;

	private ImageCache imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_family_doc_question_datail_layout);
		setViews();
		sendRequest(0);
		// imageLoader is the small-image cache. showImages, the image dialog and the
		// onResume/onPause calls use it.
		imageLoader = ImageCacheManager.getInstance(getApplicationContext()).getCache("img_small");
	}

	@Override
	public void initVariable() {
		super.initVariable();
		qid = getIntent().getStringExtra("qid");
		// The type extra arrives as a string. If it is missing or not a number, Integer.valueOf
		// throws NumberFormatException.
		type = Integer.valueOf(getIntent().getStringExtra("type"));
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText("问题详情");
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	public void setViews() {
		super.setViews();
		// The content stays hidden until a detail or reply response reaches showDataView, which
		// shows it.
		findViewById(R.id.activity_family_doc_question_detail_layout)
				.setVisibility(View.GONE);
		refreshList = (PullToRefreshListView) findViewById(R.id.activity_family_doc_question_detail_layout_listview);
		setupRefreshList(refreshList);
		listView.setDivider(null);
		sendButton = (Button) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_btn);
		replyInput = (EditText) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_ed);
		closeView = (TextView) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_tv_close);
		replyLayout = (RelativeLayout) findViewById(R.id.activity_family_doc_question_detail_layout_bottom_replay);
		// The header is inflated and added before the adapter is set; older ListView versions
		// allowed addHeaderView only before setAdapter.
		setupHeader(0);
		// replies is only cleared and refilled, never replaced. detail is replaced on each parse,
		// so it is handed over again through setDetail.
		adapter = new QuestionAdapter(this, replies, detail);
		listView.setAdapter(adapter);

		refreshList.setOnPullDownListener(new OnPullDownListener() {

			// Pull-up does nothing. The page has no more replies to load.
			public void onPullUpToRefresh() {

			}

			@Override
			public void onPullDown() {
				sendRequest(1);
			}
		});
		sendButton.setOnClickListener(this);
	}

	@Override
	public void sendRequest(int reqcode, Object... objects) {
		super.sendRequest(reqcode, objects);
		switch (reqcode) {
		case 0:
			requestDetail();
			break;
		case 1:
			requestDetailRefresh();
			break;
		case 2:
			postReply();
			break;
		default:
			break;
		}
	}

	private void requestDetail() {
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("id",qid);
			params.put("uid", AppConfig.getUid(getApplicationContext()));
			// The request code passed here comes back to showDataView or handleNetErr, which tell
			// the three calls apart by it.
			HttpClient.post("https://app.example/zlzs/v7/reply/detail", params, 0, this);
		}
	}

	private void requestDetailRefresh() {
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			HttpParams params = new HttpParams();
			params.put("id", qid);
			params.put("uid", AppConfig.getUid(getApplicationContext()));
			HttpClient.post("https://app.example/zlzs/v7/reply/detail", params, 1, this);
		}
	}

	private void postReply() {
		if (!requestFlags[2]) {
			requestFlags[2] = true;
			showLoading();

			HttpParams params = new HttpParams();
			params.put("qid", qid);
			params.put("uid", AppConfig.getUid(getApplicationContext()));
			params.put("content", replyContent);
			HttpClient.post("https://app.example/zlzs/v7/reply/add", params, 2, this);
		}
	}

	@Override
	protected void showDataView(int requestCode, String t) {
		super.showDataView(requestCode, t);
		findViewById(R.id.activity_family_doc_question_detail_layout)
				.setVisibility(View.VISIBLE);
		switch (requestCode) {
		case 0:
		case 1:
			// Only a pull-down reload has to end the pull state and record the refresh time.
			if (requestCode == 1) {
				refreshList.resetScroll();
				updateLastRefreshTime(refreshList);
			}
			try {
				replies.clear();
				// A JSONException is only printed. The header and bar are not updated in that
				// case.
				detail = JsonParser.getInstance().parseQuestionDetail(t);
				replies.addAll(detail.replies);
				setupHeader(1);
				// The image row is shown only when there is at least one image, and otherwise
				// removed from the layout.
				if (detail.images != null && detail.images.size() > 0) {
					headerScroll.setVisibility(View.VISIBLE);
					showImages(imageLayout, detail.images);
				} else {
					headerScroll.setVisibility(View.GONE);
				}
				adapter.setDetail(detail);
				adapter.notifyDataSetChanged();
				// Status "1" hides the reply input and shows the closed notice. Any other status,
				// null included, shows the input, because "1".equals handles null.
				if ("1".equals(detail.status)) {
					replyLayout.setVisibility(View.GONE);
					closeView.setVisibility(View.VISIBLE);
				} else {
					replyLayout.setVisibility(View.VISIBLE);
					closeView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			showShortToast("回复成功");
			// The new reply is added locally instead of fetched again.
			addLocalReply();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleNetErr(Call call, Response state, Exception object, int requestCode) {
		// Code 0 uses the base error screen. Code 1 shows a toast and ends the pull. Code 2 shows
		// only a toast.
		switch (requestCode) {
		case 0:
			super.handleNetErr(call, state, object, requestCode);
			break;
		case 1:
			showNetworkToast(state, requestCode);
			refreshList.resetScroll();
			updateLastRefreshTime(refreshList);
			break;
		case 2:
			showNetworkToast(state, requestCode);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_family_doc_question_detail_layout_bottom_btn:
			// The text is trimmed, so input of only spaces counts as empty and sends nothing.
			replyContent = replyInput.getText().toString().trim();
			if (!TextUtils.isEmpty(replyContent)) {
				KeyboardUtils.hideKeyBoard(this);
				sendRequest(2);
			} else {
				showShortToast("请输入回复内容");
			}
			break;
		case R.id.net_error_btn:
			sendRequest(0);
			break;
		case R.id.title_iv_left:
			super.exitWithAnimation();
			break;
		default:
			break;
		}
	}

	/**
	 * Case 0 inflates the header and adds it to the list, so it must run once, before any case 1.
	 * Case 1 fills those views from the current detail.
	 */
	private void setupHeader(int header) {
		switch (header) {
		case 0:
			View headerView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.view_family_doc_question_detail_head,
							null);
			headTitle = (TextView) headerView
					.findViewById(R.id.view_famile_doc_question_detail_hean_tv_title);
			headInfo = (TextView) headerView
					.findViewById(R.id.view_famile_doc_question_detail_hean_tv_infor);
			headTime = (TextView) headerView
					.findViewById(R.id.view_famile_doc_question_detail_hean_tv_time);
			headContent = (TextView) headerView
					.findViewById(R.id.view_famile_doc_question_detail_hean_tv_content);
			headFrom = (TextView) headerView
					.findViewById(R.id.view_famile_doc_question_detail_hean_tv_from);
			imageLayout = (LinearLayout) headerView
					.findViewById(R.id.view_famile_doc_question_detail_hean_ll_img);
			headerScroll = (HorizontalScrollView) headerView
					.findViewById(R.id.view_famile_doc_question_detail_hean_hsc);
			listView.addHeaderView(headerView);
			break;
		case 1:
			headTitle.setText(detail.title);
			headInfo.setText("患者信息： " + detail.gender + " " + detail.age + "岁     "
					+ detail.province + detail.city);
			headTime.setText(TimeUtil.timeFormat(
					KeyboardUtils.string2long(detail.time) * 1000L, "yyyy-MM-dd HH:mm:ss"));
			headContent.setText(detail.content);
			// The question body follows the user's text size setting. The other header lines keep
			// their layout size.
			headContent
					.setTextSize(StorageUtils.getTextSize(getApplicationContext()));
			headFrom.setText(detail.source);
			break;
		default:
			break;
		}

	}

	/**
	 * 添加图层
	 */
	public synchronized void showImages(LinearLayout layout,
			final ArrayList<String> images) {
		// Old images are removed first, so a refresh does not add the row twice.
		layout.removeAllViews();
		int size = images.size();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			// The tag stores the image's index. The click listener uses it to pick the matching
			// URL.
			imageView.setTag(i);
			imageView.setPadding(2, 0, 2, 0);
			imageView.setAdjustViewBounds(true);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageLoader.display(imageView, images.get(i), R.drawable.ic_default_img_small);
			imageView.setOnClickListener(new QuestionImageClickListener(this, images));
			layout.addView(imageView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The image cache pauses and resumes along with the activity's lifecycle.
		imageLoader.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}

	/**
	 * 添加本地回复
	 */
	private void addLocalReply(){
		Reply reply = new Reply();
		// This reads the input again, which still holds the sent text because it is cleared only
		// at the end of this method.
		reply.content = replyInput.getText().toString().trim();
		reply.type = "2";
		reply.replyUser = detail.replyUser;
		// The time is stored in seconds as a string, the same unit as detail.time, so it formats
		// the same way.
		reply.time = System.currentTimeMillis()/1000+"";
		replies.add(reply);
		adapter.notifyDataSetChanged();
		replyInput.setText("");
	}

	/** 点击问题的图片: 显示大图 */
	private static class QuestionImageClickListener implements View.OnClickListener {
		/**
		 * The class is static, so it holds the activity in a field to reach its imageLoader.
		 */
		private final FamilyDocQuestionDetailActivity activity;
		private final ArrayList<String> images;

		QuestionImageClickListener(FamilyDocQuestionDetailActivity activity, ArrayList<String> images) {
			this.activity = activity;
			this.images = images;
		}

		@Override
		public void onClick(View v) {
			ImageView big = new ImageView(activity);
			// The tapped view's tag index selects the URL, shown with the large placeholder while
			// it loads.
			activity.imageLoader.display(big, images.get((Integer) v.getTag()), R.drawable.ic_default_img_big);
			android.app.Dialog dialog = new android.app.Dialog(activity);
			dialog.setContentView(big);
			// The large image closes when the user taps outside the dialog.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
}
