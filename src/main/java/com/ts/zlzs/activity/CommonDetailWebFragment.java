package com.ts.zlzs.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ts.zlzs.BaseZlzsWebFragment;
import com.ts.zlzs.BaseZlzsWebFragmentActivity;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.apps.luntan.activity.LunTanListActivity;
import com.ts.zlzs.apps.luntan.activity.LuntanDetailActivity;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.PreferenceEditor;

import java.util.ArrayList;
import java.util.Arrays;

public class CommonDetailWebFragment extends BaseZlzsWebFragment {
    /**
     * Message codes shared by the DiCeng methods and the handler's switch; each code pairs one
     * script call with one case.
     */
    private static final int MSG_LUNTAN_REPLY = 1;
    private static final int MSG_BINGLI_REPLY = 2;
    private static final int MSG_ARTICLE_INFO = 3;
    private static final int MSG_PERSONAL_PAGE = 4;
    private static final int MSG_VIEW_PICTURE = 5;

    protected String url;

    protected ZlzsApplication app;
    protected PreferenceEditor cacheManager;

    @Override
    public void onAttachActivity() {
        super.onAttachActivity();
        activity = getActivity();
        app = (ZlzsApplication) activity.getApplication();
        cacheManager = PreferenceEditor.make(activity.getApplicationContext());
    }

    @Override
    public void setupWebView() {
        super.setupWebView();
        // Clears the back and forward list after setup, so pages from before a refresh are not
        // reached with the back key.
        webView.clearHistory();
    }

    @Override
    protected void initWebSettings(WebView webView) {
        super.initWebSettings(this.webView);
        // Page script reaches the methods marked @JavascriptInterface under the name "DiCeng".
        webView.addJavascriptInterface(new DiCeng(), "DiCeng");
    }

    @Override
    protected void configureWebView(WebView webView) {
        url = ((BaseZlzsWebFragmentActivity) getActivity()).getWebUrl();
        // An empty or null URL loads nothing and only shows a toast.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            showToast("链接地址为空");
        }
    }

    @Override
    protected boolean handleUrlOverride(WebView wv, String url) {
        System.out.println(url);
        boolean handleOverride = false;
        if (!TextUtils.isEmpty(url) && url.startsWith("zlzs://")) {
            handleOverride = true;

            if (url.startsWith("zlzs://bbs/tiezi/")) {
                String tieziId = "";
                try {
                    tieziId = url.substring(url.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println(tieziId);
                if (!TextUtils.isEmpty(tieziId)) {
                    Intent intent = new Intent(getActivity(), LuntanDetailActivity.class);
                    intent.putExtra("tid", tieziId);
                    getActivity().startActivity(intent);
                    AnimationHelper.pushLeftInAndOut(getActivity());
                } else {
                    showToast("链接错误: " + url);
                }
            } else if (url.startsWith("zlzs://bbs/forum/")) {
                String forumId = "";
                try {
                    forumId = url.substring(url.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(forumId)) {
                    Intent intent = new Intent(getActivity(), LunTanListActivity.class);
                    intent.putExtra("fid", forumId);
                    getActivity().startActivity(intent);
                    AnimationHelper.pushLeftInAndOut(getActivity());
                } else {
                    showToast("链接错误: " + url);
                }
            } else {
                showToast("暂不支持该类型的链接: " + url);
            }
        }
        return handleOverride;
    }

    /**
     * 供网页 JS 调用的接口，调用结果通过 handler 转到主线程处理
     */
    class DiCeng {
        @Override
        public String toString() {
            return "DiCeng";
        }

        /**
         * Script-interface methods are called off the main thread, so each one only posts a
         * message and leaves the UI work to handler.
         */
        @JavascriptInterface
        public void luntanReply(String tid, String pid, String floor) {
            Message msg = handler.obtainMessage(MSG_LUNTAN_REPLY, new LuntanReplyBean(tid, pid, floor));
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void bingliReply(String cid, String floor, String tousername, String toid) {
            Message msg = handler.obtainMessage(MSG_BINGLI_REPLY, new BingliReply(cid, floor, tousername, toid));
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void setArticleInfo(String title, String author, String collectflag) {
            Message msg = handler.obtainMessage(MSG_ARTICLE_INFO, new ArticleInfo(title, author, collectflag));
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void goPersonalPage(String fid) {
            Message msg = handler.obtainMessage(MSG_PERSONAL_PAGE, fid);
            handler.sendMessage(msg);
        }

        /**
         * imgStr is a comma-separated list of image URLs, and imgSrc is matched against the part
         * of each URL after its last slash. The first match sets the start position; with no match
         * it stays 0. For example, "p/x.jpg,q/y.jpg" with imgSrc "y.jpg" gives position 1. An
         * empty imgStr posts nothing.
         */
        @JavascriptInterface
        public void viewPicture(String imgSrc, String imgStr) {
            try {
                if (!TextUtils.isEmpty(imgStr)) {
                    String[] imgArr = imgStr.split(",");
                    if (imgArr != null && imgArr.length > 0) {
                        int position = 0;
                        if (!TextUtils.isEmpty(imgSrc)) {
                            for (int i = 0, len = imgArr.length; i < len; i++) {
                                if (!TextUtils.isEmpty(imgArr[i])) {
                                    if (imgSrc.equals(imgArr[i].substring(imgArr[i].lastIndexOf("/") + 1))) {
                                        position = i;
                                        break;
                                    }
                                }
                            }
                        }

                        Message msg = handler.obtainMessage(MSG_VIEW_PICTURE);
                        // Copied into an ArrayList because putStringArrayListExtra needs one.
                        msg.obj = new ArrayList<>(Arrays.asList(imgArr));
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the arguments of one script call while its message waits in the queue.
     */
    class LuntanReplyBean {
        String tid, pid, floor;

        public LuntanReplyBean(String tid, String pid, String floor) {
            this.tid = tid;
            this.pid = pid;
            this.floor = floor;
        }
    }

    class BingliReply {
        String cid, floor, tousername, toid;

        public BingliReply(String cid, String floor, String tousername, String toid) {
            this.cid = cid;
            this.floor = floor;
            this.tousername = tousername;
            this.toid = toid;
        }
    }

    class ArticleInfo {
        String title, author, collectflag;

        public ArticleInfo(String title, String author, String collectflag) {
            this.title = title;
            this.author = author;
            this.collectflag = collectflag;
        }
    }

    /**
     * Created with the looper of the thread that builds the fragment; it casts msg.obj according
     * to the code chosen by the sending DiCeng method.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LUNTAN_REPLY:
                    LuntanReplyBean bean = (LuntanReplyBean) msg.obj;
                    CommonDetailWebFragment.this.onLuntanReply(bean.tid, bean.pid, bean.floor);
                    break;
                case MSG_BINGLI_REPLY:
                    BingliReply reply = (BingliReply) msg.obj;
                    CommonDetailWebFragment.this.onBingliReply(reply.cid, reply.floor, reply.tousername, reply.toid);
                    break;
                case MSG_ARTICLE_INFO:
                    ArticleInfo articleInfo = (ArticleInfo) msg.obj;
                    CommonDetailWebFragment.this.setArticleInfo2(articleInfo.title, articleInfo.author,
                            articleInfo.collectflag);
                    break;
                case MSG_PERSONAL_PAGE:
                    try {
                        // String.valueOf turns a null id into the text "null" rather than
                        // throwing.
                        String fid = String.valueOf(msg.obj);
                        CommonDetailWebFragment.this.openPersonalPage(fid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("出错了");
                    }

                    break;
                case MSG_VIEW_PICTURE:
                    ArrayList<String> imgUrls = (ArrayList<String>) msg.obj;
                    int position = msg.arg1;
                    CommonDetailWebFragment.this.openBrowseImage(position, imgUrls);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Casts without a check; the host must be a CommonDetailWebActivity.
     */
    public void onLuntanReply(String tid, String pid, String floor) {
        ((CommonDetailWebActivity) getActivity()).onLuntanReply(tid, pid, floor);
    }

    public void onBingliReply(String cid, String floor, String tousername, String toid) {
        ((CommonDetailWebActivity) getActivity()).onBingliReply(cid, floor, tousername, toid);
    }

    /**
     * The null check and catch cover a detached fragment or a host of another type; either way the
     * info is dropped.
     */
    public void setArticleInfo2(String title, String author, String collectflag) {
        try {
            CommonDetailWebActivity hostActivity = (CommonDetailWebActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.setArticleInfo(title, author, collectflag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPersonalPage(String fid) {
        try {
            CommonDetailWebActivity hostActivity = (CommonDetailWebActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.openPersonalPage(fid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the list and start index under the "img" and "position" extras that BrowseImgActivity
     * reads in initVariable.
     */
    public void openBrowseImage(int position, ArrayList<String> imgUrls) {

        Intent intent = new Intent(getActivity(), BrowseImgActivity.class);
        intent.putStringArrayListExtra("img", imgUrls);
        intent.putExtra("position", position);
        startActivity(intent);

    }
}
