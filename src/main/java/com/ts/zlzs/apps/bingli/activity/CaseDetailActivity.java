/*
 * Shows one medical case in a web detail page and lets the user collect or uncollect it, reply to
 * it and share it. The case id is read from the "cid" intent extra in initVariable and then reused
 * by the page URL, the collect request, the reply screen and the share URL. Collecting sends one
 * GET request whose op depends on the current collected state, and a success flips that state.
 * Replies open CaseReplyActivity for result with request code 1, and a successful result rebuilds
 * the web view. Users who are not logged in are sent to the login screen instead.
 */
package com.ts.zlzs.apps.bingli.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ts.zlzs.R;
import com.ts.zlzs.activity.CommonDetailWebActivity;
import com.ts.zlzs.activity.CommonDetailWebFragment;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.config.AppConfig;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 诊疗病例
 * 
 */
public class CaseDetailActivity extends CommonDetailWebActivity {

	/**
	 * 病例的ID
	 */
	public String caseId;

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		
		tvTitle.setText(R.string.case_detail_title);
	}

	@Override
	public void initVariable() {
		super.initVariable();
		
		// Every later request and URL reads this field; it is null when the extra is absent.
		caseId = getIntent().getStringExtra("cid");
	}
	
	@Override
	protected void onReplyClick() {
		super.onReplyClick();
		
		// A reply from the detail page targets floor "1" and the article author with an empty
		// toId, so the reply screen receives no "toid" extra.
		onBingliReply(caseId, "1", articleAuthor, "");
	}

	@Override
	protected void onCollectClick() {
		super.onCollectClick();
		
		// Index 0 selects loadingFlags[0], the slot that guards the collect request.
		sendRequest(0, new Object[0]);
	}

	@Override
	public void sendRequest(int requestIndex, Object... args) {
		super.sendRequest(requestIndex, args);
		final String uid = AppConfig.getUid(this);
		// When not logged in, the request is not sent at all and the login screen opens instead.
		if (!ZlzsApplication.instance.isLoggedIn) {
			startActivity(new Intent(getApplicationContext(),
					UserLoginActivity.class));
			AnimationHelper.pushLeftInAndOut(this);
		} else {
			// The request is sent only when a uid exists and no request with the same index is in
			// flight. The flag is set before sending, so repeated taps are ignored.
			if (!TextUtils.isEmpty(uid)
					&& !loadingFlags[requestIndex]) {
				loadingFlags[requestIndex] = true;
				showLoadingDialog();

				HttpParams params = new HttpParams();
				params.put("uid", uid);
				params.put("ids", caseId);
				// The op comes from the state before the request: a collected case sends
				// "delcoll", any other sends "addcoll".
				if (isCollected) {
					params.put("op", "delcoll");
				} else {
					params.put("op", "addcoll");
				}
				HttpClient.get("https://api.caseapp.example/zlzs/v7/case/opertion/", params, requestIndex, this);
				Log.i("ZLZS", HttpClient.buildUrl("https://api.caseapp.example/zlzs/v7/case/opertion/", params));
			}
		}
	}

	@Override
	protected void onSuccessData(int requestType, String result) {
		super.onSuccessData(requestType, result);
		
		// 收藏或取消收藏成功
		if (isCollected) {
			showToast(getString(R.string.collect_cancel_success));
		} else {
			showToast(getString(R.string.collect_success));
		}
		// isCollected still holds the value from before the request, so the toast and the new
		// state both reflect the toggle. For example, a collected case shows the cancel toast and
		// gets "", while an uncollected one gets "1".
		setCollectState(isCollected ? "" : "1");
	}

	@Override
	public void handleNetErr(Call call, Response error, Exception e, int requestType) {
		// Every failure, whatever its requestType, gets the same generic network toast.
		dismissLoadingDialog();

		showToast(getString(R.string.net_connect_bad));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the reply screen started in onBingliReply, so the page reloads
		// only after a reply is posted. The catch absorbs a missing fragment or a failed cast.
		if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
			try {
				((CommonDetailWebFragment) getSupportFragmentManager().findFragmentById(R.id.activity_common_detail_webview_fragment_fragment)).setupWebView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBingliReply(String id, String floor, String toUsername,
			String toId) {
		super.onBingliReply(id, floor, toUsername, toId);

		if (ZlzsApplication.instance.isLoggedIn) {
			final String uid = AppConfig.getUid(getApplicationContext());
			// Being logged in is not enough; a null uid opens nothing.
			if (uid != null) {
				Intent reply = new Intent(getApplicationContext(),
						CaseReplyActivity.class);
				reply.putExtra("cid", id);
				reply.putExtra("uid", uid);
				// floor must be a decimal string, or Integer.valueOf throws. The reply screen
				// reads it back as an int.
				reply.putExtra("floor", Integer.valueOf(floor));
				reply.putExtra("tousername", toUsername);
				// 有被回复者ID时才传递
				if (!TextUtils.isEmpty(toId)) {
					reply.putExtra("toid", toId);
				}
				startActivityForResult(reply, 1);
				AnimationHelper.pushLeftInAndOut(this);
			}
		} else {
			startActivity(new Intent(getApplicationContext(),
					UserLoginActivity.class));
			AnimationHelper.pushLeftInAndOut(this);
		}
	}
	
	@Override
	public String getWebUrl() {
		final String uid = AppConfig.getUid(this);
        HttpParams params = new HttpParams();
        // The uid is added only when it is non-empty, so guests can still load the page.
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        params.put("cid", caseId);
        // 取文字大小
        int textsize = PreferenceEditor.make(this).getIntData("textSize", 3);
        params.put("textsize", String.valueOf(textsize));
        return HttpClient.buildUrl("https://api.caseapp.example/zlzs/v7/case/web_show", params);
	}
	
	@Override
	public String getShareUrl() {
		// Substitutes the case id into a string resource used as a format.
		String shareUrl = getString(R.string.bingli_article_share_url,caseId);
		return shareUrl;
	}
	
	@Override
	public String getShareText() {
		// Prefixes a case tag to the text built by the parent class.
		return "[诊疗病例]#"+super.getShareText();
	}
}
