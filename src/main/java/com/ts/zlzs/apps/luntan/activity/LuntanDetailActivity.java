/*
 * Shows one forum thread in the shared web detail screen, loading a page built from the thread id,
 * the user id when known and the saved text size. Replying opens the reply screen for result with
 * request code 1, and an OK result that carries data reloads the web fragment so the new reply
 * appears. Collecting toggles the thread's saved state through a single GET request whose action
 * follows the current isCollected value. Users who are not logged in are sent to the login screen
 * instead of either action.
 */
package com.ts.zlzs.apps.luntan.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.CommonDetailWebActivity;
import com.ts.zlzs.activity.CommonDetailWebFragment;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.PreferenceEditor;

import okhttp3.Call;
import okhttp3.Response;

public class LuntanDetailActivity extends CommonDetailWebActivity {
    /**
     * Thread id taken from the tid extra; the page URL, share URL, reply and collect requests all
     * use it.
     */
    public String threadId;

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        tvTitle.setText(R.string.luntan_iiyi_tiezi_detail);
    }

    @Override
    public void initVariable() {
        super.initVariable();
        threadId = this.getIntent().getStringExtra("tid");
    }

    /**
     * A reply from the toolbar targets the thread itself: an empty post id and floor 1.
     */
    @Override
    protected void onReplyClick() {
        super.onReplyClick();
        onLuntanReply(threadId, "", "1");
    }

    @Override
    protected void onCollectClick() {
        super.onCollectClick();
        sendRequest(0);
    }

    /**
     * Only the collect request is built here, whatever the method. A logged-in user with an empty
     * stored uid gets nothing, and loadingFlags[method] drops a repeat tap while that request's
     * flag is set. isCollected decides between remove and add.
     */
    @Override
    public void sendRequest(final int method, Object... params) {
        super.sendRequest(method, params);
        String uid = AppConfig.getUid(this);
        if (!ZlzsApplication.instance.isLoggedIn) {
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            AnimationHelper.pushLeftInAndOut(this);
        } else {
            if (!TextUtils.isEmpty(uid)) {
                if (loadingFlags[method])
                    return;
                loadingFlags[method] = true;
                showLoadingDialog();

                HttpParams p = new HttpParams();
                p.put("uid", uid);
                p.put("tid", threadId);
                if (isCollected)
                    p.put("action", "remove");
                else
                    p.put("action", "add");
                HttpClient.get("https://api.forum.example/zlzs/v7/med/collect", p, method, this);
            }
        }
    }

    /**
     * The toast text follows the state before the change, then the state flips: collected becomes
     * "" and not collected becomes "1".
     */
    @Override
    protected void onSuccessData(int method, String response) {
        super.onSuccessData(method, response);
        if (isCollected)
            showToast(getString(R.string.collect_cancel_success));
        else
            showToast(getString(R.string.collect_success));
        setCollectState(isCollected ? "" : "1");
    }

    /**
     * Does not call the superclass. It closes the loading dialog and always shows the network
     * error toast.
     */
    @Override
    public void handleNetErr(Call call, Response error, Exception e, int method) {
        dismissLoadingDialog();
        showToast(getString(R.string.net_connect_bad));
    }

    /**
     * If the fragment is missing or of another type, the exception is printed and the page is not
     * reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                try {
                    CommonDetailWebFragment fragment = (CommonDetailWebFragment) getSupportFragmentManager().findFragmentById(R.id.activity_common_detail_webview_fragment_fragment);
                    fragment.setupWebView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * floor arrives as text and is parsed into an int extra, so it must be numeric: "1" becomes 1.
     * A null uid means the reply screen is not opened.
     */
    @Override
    public void onLuntanReply(String threadId, String postId, String floor) {
        super.onLuntanReply(threadId, postId, floor);
        if (ZlzsApplication.instance.isLoggedIn) {
            String uid = AppConfig.getUid(getApplicationContext());
            if (uid != null) {
                Intent intent = new Intent(getApplicationContext(), LuntanReplyActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("tid", threadId);
                intent.putExtra("floor", Integer.valueOf(floor));
                intent.putExtra("pid", postId);
                startActivityForResult(intent, 1);
                AnimationHelper.pushLeftInAndOut(this);
            }
        } else {
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            AnimationHelper.pushLeftInAndOut(this);
        }
    }

    /**
     * textsize falls back to 3 when no preference is stored, and uid is left out when none is
     * stored.
     */
    @Override
    public String getWebUrl() {
        String uid = AppConfig.getUid(this);
        HttpParams params = new HttpParams();
        if (!TextUtils.isEmpty(uid))
            params.put("uid", uid);
        params.put("tid", threadId);
        params.put("textsize", "" + PreferenceEditor.make(this).getIntData("textSize", 3));
        return HttpClient.buildUrl("https://api.forum.example/zlzs/v7/med/web_threads", params);
    }

    @Override
    public String getShareUrl() {
        return getString(R.string.luntan_tiezi_article_share_url, threadId);
    }

    /**
     * Prefixes a fixed bracketed tag and a hash sign to the share text from the superclass.
     */
    @Override
    public String getShareText() {
        return "[\u5065\u5eb7\u8bba\u575b]#" + super.getShareText();
    }
}
