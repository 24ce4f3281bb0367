package com.ts.zlzs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.util.Md5Util;
import com.ixvivel.libs.share.ShareManager;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.AppUtils;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.ChannelUtil;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.QQUtil;
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.ToastUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.service.WebCacheService;
import com.ts.zlzs.ui.account.LoginActivity;
import com.ts.zlzs.ui.clinic.ImChatActivity;
import com.ts.zlzs.ui.common.AddCommentActivity;
import com.ts.zlzs.utils.ChatRoomHelper;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.utils.ShareHelper;
import com.ts.zlzs.utils.alipay.AlipayManager;
import com.ts.zlzs.utils.alipay.PayResult;
import com.ts.zlzs.wxapi.WxPayManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * APP内置浏览器
 */
@Instrumented
public class APPWebActivity extends BaseActivity {

  /**
   * Fallback title shown when the intent carries no title; the bottom share button also uses it as
   * the share title when the page has given no share url.
   */
  private final String defaultTitle = "诊疗助手";
  /**
   * Default share text, link and image, used by the bottom share button when the page has not
   * reported a share url through onLoadFinished or onShareParams.
   */
  private final String defaultShareText = "让您随身携带 诊疗方案，医学病例。";
  private final String defaultShareUrl = "http://app.clinicnet.example/tuiguang/assist";
  private final String defaultShareImage = "http://www.medsite.example/images/applogov9.png";
  /**
   * Public picture folder that saveImage downloads into; the media scanner is then pointed at the
   * saved file so that it shows in the gallery.
   */
  private static final String dcimDir = Environment.getExternalStorageDirectory() + "/DCIM";

  // 静态资源匹配
  final String staticResourceRegex = "^http[^\\?]+\\.(js|JS|css|CSS|gif|GIF|png|PNG|jpg|JPG|jpeg|JPEG|ico|ICO)(\\?.*)?$";
  Pattern resourcePattern;
  /**
   * Disk cache folder for static resources; each file is named by the MD5 of the full resource
   * url, is written by WebCacheService and is read back in shouldInterceptRequest.
   */
  final String webCacheDir = Environment.getExternalStorageDirectory().toString() + "/zhenliaozhushou/webcache/";

  // js通讯消息辨识码
  private final int msgShowBigImage = 1;
  /**
   * Message codes for messageHandler. Each bridge method in JavaScriptInterfaceImage sets one as
   * Message.what and handleMessage branches on it, so the values must stay distinct from each
   * other.
   */
  private final int msgBigImage = 11;
  private final int msgSaveImage = 12;
  private final int msgCopyText = 13;

  private final int msgShare = 2;
  private final int msgShowPhotoPicker = 3;
  private final int msgShowVideoPicker = 4;
  private final int msgReply = 5;
  private final int msgCollectState = 6;
  private final int msgForumList = 7;
  private final int msgVisitGuest = 8;
  private final int msgCookie = 9;
  private final int msgOpenQq = 10;
  private final int msgPayAlipay = 20;
  private final int msgPayWechat = 21;
  private final int msgPreviewFile = 30;

  /**
   * Path fragments that mark forum and case detail pages; only those pages show the bottom bar,
   * and collect and openCommentActivity read the tid or cid query parameter from them.
   */
  private final String forumShowPrefix = "/v9/forum/show?";
  private final String caseShowPrefix = "/v9/case/show?";

  // 请求码
  protected final int requestPhotoAction = 20000;
  /**
   * The camera is started with the base code, while the gallery or video picker gets pickType + 2,
   * so 20000 becomes 20002, 20001 becomes 20003, 20010 becomes 20012 and 20011 becomes 20013.
   * onActivityResult pairs each code with its base code, so that spacing of 2 has to be kept.
   */
  protected final int requestVideoAction = 20001;
  protected final int requestPhotoCapture = 20002;
  protected final int requestVideoCapture = 20003;

  /**
   * Codes at or above 20010 belong to the WebView file-chooser flows; onActivityResult uses that
   * bound to hand null back to the chooser when a pick returns without RESULT_OK.
   */
  protected final int requestFileChooser = 20010;
  protected final int requestVideoChooser = 20011;
  protected final int requestFileChooserCapture = 20012;
  protected final int requestVideoChooserCapture = 20013;

  /**
   * Login result codes: Goal loads goalUrl or reloads the current url, Action replays the saved
   * specified_action url, Reload reloads the page; each first appends the user agent markers
   * again.
   */
  protected final int requestLoginGoal = 10000;
  protected final int requestLoginAction = 10001;
  protected final int requestLoginReload = 10002;

  /**
   * Result code for AddCommentActivity; a successful comment reloads the page so the new reply
   * shows.
   */
  protected final int requestComment = 15000;

  /**
   * File names under application.storageDir for camera output. openCamera and openVideoCamera
   * replace them with timestamped names before each capture, and onActivityResult rebuilds the
   * expected path from them when the result carries no data uri.
   */
  private String tmpImageName = "web_image_tmp.jpg";
  private String tmpVideoName = "web_video_tmp.mp4";

  /**
   * Start url read from the intent extra "link"; onCreate either consumes it natively through
   * handleUrl or loads it.
   */
  private String linkUrl;

  private boolean shouldFinish;
  /**
   * Set when the user picks camera or gallery in the pick dialog, so the dismiss listener knows
   * not to answer the pending chooser callback with null; reset after each dismiss.
   */
  protected boolean pickActionTaken;
  /**
   * Image url list from the intent; the page's showBigImage call opens a viewer over it at the
   * given index.
   */
  private List<String> originalImages;
  private WebView webView;
  private View progressView;
  private LinearLayout errorView;
  private RelativeLayout bottomBar;
  private ImageView collectImage;
  private int screenWidth;
  private MyWebChromeClient chromeClient;
  /**
   * Set by onReceivedError and cleared in onPageStarted; while it is set, progress above 60 does
   * not swap the error view back for the page.
   */
  private boolean loadFailed;
  private String currentUrl;
  private boolean wentBack;
  /**
   * Decoded goal_url from a zlzs login link; it is loaded after a successful login, and the
   * current url is reloaded instead when it is null or empty.
   */
  private String goalUrl;
  /**
   * The whole specified_action url, kept while the user logs in so onActivityResult can rebuild
   * and start the target activity afterwards.
   */
  private String specifiedActionUrl;
  /**
   * Upload endpoint passed by page script; uploadImage uses it once instead of its default url and
   * then clears it. pendingVideoUrl is the video endpoint and is not cleared after use.
   */
  private String pendingImageUrl;
  private String pendingVideoUrl;
  /**
   * Share data reported by the page; when shareUrl is empty the bottom share button falls back to
   * the default share fields.
   */
  private String shareUrl;
  private String shareTitle;
  private String shareDescription;
  private String shareImage;
  /**
   * Page url reported by the page's onLoadFinished call; collect reads the tid or cid from it.
   */
  private String pageUrl;
  /**
   * Collect flag kept as a string: "1" means collected and any other value means not; it is set
   * from onLoadFinished and from the results of collect requests.
   */
  private String collectState;
  /**
   * True between onPageStarted and onPageFinished; the comment, collect and share buttons refuse
   * to act while it is set.
   */
  private boolean pageLoading;
  /**
   * Guards the lazy registration of payResultReceiver, so it is registered at most once and
   * unregistered in onDestroy only if it was registered.
   */
  private boolean payReceiverRegistered;
  /**
   * Time of the last onPageStarted; onPageFinished only logs the difference as the load time.
   */
  long pageStartTime;

  /**
   * Id of the item sent with the last collect request.
   */
  private String collectTargetId;

  // 选择图片/视频对话框
  private Dialog pickDialog;
  /**
   * The pick dialog and its views are built on the first showPickDialog and then reused; the
   * button labels are reset for photo or video on every show.
   */
  private View pickDialogView;
  private Button cameraButton;
  private Button galleryButton;
  /**
   * Request code of the current pick. It is set before showPickDialog and read again inside the
   * permission callbacks, so its value at that moment decides camera or video and the code the
   * result returns with.
   */
  private int pickType;
  /**
   * True for WebView chooser flows, where closing the dialog without a choice must answer the
   * chooser callback with null; false for pickers started by page script, which have no callback
   * waiting.
   */
  private boolean cancelOnDismiss;

  // 右上角菜单
  private int rightMenuMode;
  /**
   * Together with rightMenuMode above: mode 1 calls show_filter() and mode 2 calls choBtn() in the
   * page, 101 opens the single item's link and 102 shows a popup list. Each item holds its title
   * in msg and its link in data.
   */
  private List<ApiResult> rightMenuItems;
  private PopupWindow rightMenuPopup;


  /**
   * Runs on the main thread. Bridge methods are called on a WebView thread, so they only post
   * here, and all view, dialog, clipboard and navigation work happens in handleMessage.
   */
  @SuppressLint("HandlerLeak")
  Handler messageHandler = new Handler() {

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {

      // obj is the image index into originalImages; nothing opens when the intent gave no list.
      if (msg.what == msgShowBigImage) {

        int index = (Integer) msg.obj;
        if (originalImages != null) {
          new BigImageDialog(APPWebActivity.this, originalImages, index, "save", null);
        }

      } else if (msg.what == msgBigImage) {

        String url = (String) msg.obj;
        new BigImageDialog(APPWebActivity.this, url, "save", null);

      } else if (msg.what == msgSaveImage) {

        String url = (String) msg.obj;
        saveImage(url);

      } else if (msg.what == msgShare) {

        Bundle bundle = msg.getData();

        String title = bundle.getString("title");
        String shareURL = bundle.getString("url");
        String content = bundle.getString("content");
        String imgurl = bundle.getString("imgurl");
        // The share helper is given the current page url and a fixed share type string before
        // ShareManager shows the dialog with the values the page sent.
        ShareHelper.getInstance().setShareUrl(webView.getUrl());
        ShareHelper.getInstance().setShareType("12:1:3:4:2:5:6");
        ShareManager.getInstance().showShareDialog(APPWebActivity.this, shareURL, title, content, imgurl);

      } else if (msg.what == msgReply) {

        Bundle bundle = msg.getData();

        String toid = bundle.getString("toid");
        String placeholder = bundle.getString("placeholder");

        openCommentActivity(toid, placeholder);

      } else if (msg.what == msgCopyText) {

        String text = (String) msg.obj;

        // Above API 11 the content ClipboardManager is used; lower levels fall back to the older
        // text ClipboardManager.
        if (Build.VERSION.SDK_INT > 11) {
          ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          cbm.setText(text);
        } else {
          android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          cbm.setText(text);
        }
        ToastUtil.showToastShort(getApplicationContext(), "内容已复制到剪切板上");

      } else if (msg.what == msgShowPhotoPicker) {
        // 选择图片
        showPhotoPicker();

      } else if (msg.what == msgShowVideoPicker) {
        // 选择视频
        showVideoPicker();

      } else if (msg.what == msgCollectState) {
        // 收藏状态
        if ("1".equals(collectState)) {
          collectImage.setImageResource(R.drawable.ic_common_detail_bottom_collect_pressed);
        } else {
          collectImage.setImageResource(R.drawable.ic_common_detail_bottom_collect_normal);
        }

      } else if (msg.what == msgForumList) {

        Bundle bundle = msg.getData();
        String fid = bundle.getString("fid");

        ActivityNavigator.toBBSList(APPWebActivity.this, fid);

      } else if (msg.what == msgVisitGuest) {

        String json = (String) msg.obj;

        // obj is the JSON the page passed to visitGuest, parsed into a ConversationItem; arg1 is
        // the page's what value and only chooses the toast text when consultations are not open.
        ConversationItem conversation = JSONObject.parseObject(json, ConversationItem.class);
        if (application.isClinicConnected()) {
          // 已开启接诊

          boolean isChatWith = false;
          if (application.conversationList != null) {
            // Searches the known conversations for the same openid; an exception on any entry,
            // such as one with no openid, is swallowed and the search moves on.
            for (int i = 0; i < application.conversationList.size(); i++) {
              try {
                if (application.conversationList.get(i).getOpenid().equals(conversation.getOpenid())) {
                  isChatWith = true;
                  break;
                }
              } catch (Exception e) {
              }
            }
          }

          if (isChatWith) {

            // 聊过的患者，跳转到ImChatActivity
            ActivityNavigator.toImChatActivity(APPWebActivity.this, conversation);

          } else {

            // 未聊过的患者，调取聊天留言记录接口
            ActivityNavigator.toChatHistoryActivity(APPWebActivity.this, conversation, true, true);

          }

        } else {

          // Only arg1 values 2 and 3 show a message; other values do nothing.
          if (msg.arg1 == 2) {
            ToastUtil.showToastLong(getApplicationContext(), "您还未开启接诊，不能接诊患者");
          } else if (msg.arg1 == 3) {
            ToastUtil.showToastLong(getApplicationContext(), "您还未开启接诊，不能回访患者");
          }
        }

      } else if (msg.what == msgCookie) {
        try {
          String json = (String) msg.obj;
          // obj is a JSON array of script strings; each runs in the page as a javascript: url in
          // array order, and a parse failure stops the remaining entries.
          JSONArray array = new JSONArray(json);
          for (int i = 0; i < array.length(); i++) {
            String javascript = array.getString(i);
            WebView webView = APPWebActivity.this.webView;
            String url = "javascript: " + javascript;
            // The instanceof test sends the url through WebviewInstrumentation.loadUrl whenever
            // the field holds a WebView; the same pattern recurs everywhere this class loads a
            // url.
            if (!(webView instanceof WebView)) {
              webView.loadUrl(url);
            } else {
              WebviewInstrumentation.loadUrl(webView, url);
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

      } else if (msg.what == msgOpenQq) {

        String qq = (String) msg.obj;
        boolean qqInstalled = QQUtil.isQQClientAvailable(APPWebActivity.this);
        if (qqInstalled == false) {
          showShortToast("您还未安装QQ客户端，无法咨询客服");
        } else {
          // Opens a QQ chat with the given number through the mqqwpa scheme; the client check
          // before it keeps this intent from being started when the QQ client is not found.
          String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

      } else if (msg.what == msgPayAlipay) {

        String payInfo = (String) msg.obj;

        // payHandler receives the payment outcome from AlipayManager and reports it back to the
        // page.
        AlipayManager.getInstance(APPWebActivity.this).pay(payInfo, payHandler);

      } else if (msg.what == msgPayWechat) {
        // 注册广播
        if (payReceiverRegistered == false) {
          registerReceiver(payResultReceiver, new IntentFilter("intent_action_weixin_pay_zlzs"));
          payReceiverRegistered = true;
        }

        Bundle bundle = msg.getData();
        String tradeNo = bundle.getString("tradeNo");
        String time = bundle.getString("time");

        // When wxPay returns false, the page is reloaded instead of waiting for a result
        // broadcast.
        boolean isWxValid = WxPayManager.getInstance(getApplicationContext()).wxPay(tradeNo, time);
        if (isWxValid == false) {
          Logger.i("js wx pay 重新加载");
          webView.reload();
        }

      } else if (msg.what == msgPreviewFile) {

        String url = (String) msg.obj;

        ActivityNavigator.toDocumentPreview(APPWebActivity.this, url);

      }
    }
  };

  /**
   * 微信支付回调接收器
   */
  private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // flag 0 counts as success and calls pay_wechat_success(); any other value, or a missing
      // extra read as 0, goes the other way, e.g. flag 3 runs pay_wechat_fail('3').
      int flag = intent.getIntExtra("flag", 0);
      if (flag == 0) {
        WebView webView = APPWebActivity.this.webView;
        String url = "javascript: pay_wechat_success()";
        if (!(webView instanceof WebView)) {
          webView.loadUrl(url);
        } else {
          WebviewInstrumentation.loadUrl(webView, url);
        }
      } else {
        WebView webView = APPWebActivity.this.webView;
        String url = "javascript: pay_wechat_fail('" + flag + "')";
        if (!(webView instanceof WebView)) {
          webView.loadUrl(url);
        } else {
          WebviewInstrumentation.loadUrl(webView, url);
        }
      }
    }
  };

  /**
   * 支付宝支付回调
   */
  Handler payHandler = new Handler() {

    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        // what 10 carries the raw result string of a payment; what 11 carries a check result that
        // is only shown as a toast.
        case 10: {
          // 支付结果
          PayResult payResult = new PayResult((String) msg.obj);

          Logger.i("payResult = " + payResult.toString());

          String resultStatus = payResult.getResultStatus();
          // 判断resultStatus 为9000则代表支付成功
          if (TextUtils.equals(resultStatus, "9000")) {
            ToastUtil.showToastShort(APPWebActivity.this, "支付成功");

            WebView webView = APPWebActivity.this.webView;
            String url = "javascript: pay_alipay_success()";
            if (!(webView instanceof WebView)) {
              webView.loadUrl(url);
            } else {
              WebviewInstrumentation.loadUrl(webView, url);
            }

          } else {

            // Every other status is passed to the page inside quotes, as
            // pay_alipay_fail('<status>').
            WebView webView = APPWebActivity.this.webView;
            String url = "javascript: pay_alipay_fail('" + resultStatus + "')";
            if (!(webView instanceof WebView)) {
              webView.loadUrl(url);
            } else {
              WebviewInstrumentation.loadUrl(webView, url);
            }
          }
          break;
        }
        case 11: {
          // 检查结果

          String checkResultStatus = (String) msg.obj;
          String checkResult = "检查结果为：" + checkResultStatus;
          ToastUtil.showToastShort(APPWebActivity.this, checkResult);
          break;
        }
        default:
          break;
      }
    }
  };


  @SuppressLint("NewApi")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setViews is called here after the layout is set; it finds the views and builds the WebView
    // settings, clients and bridge before anything is loaded.
    setContentLayout(R.layout.act_webview_layout);

    setViews();

    // From API 11 on, StrictMode thread checks are lifted for the main thread, so disk or network
    // access there is not reported.
    if (Build.VERSION.SDK_INT >= 11) {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    if (Build.VERSION.SDK_INT >= 14) {
      // Hardware acceleration is turned on for the window from API 14 on.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    // Relies on initVariable having read linkUrl, which must be non-null. A start link that
    // handleUrl consumes, such as a zlzs, tel: or sms: link, opens its native target and this
    // activity finishes without showing a page.
    if (handleUrl(webView, linkUrl)) {
      finish();
    } else {
      // currentUrl records the start url before it is loaded.
      currentUrl = new String(linkUrl);
      WebView webView = this.webView;
      String url = linkUrl;
      if (!(webView instanceof WebView)) {
        webView.loadUrl(url);
      } else {
        WebviewInstrumentation.loadUrl(webView, url);
      }
    }

  }

  @Override
  protected void initVariable() {
    // Screen width in pixels, the full length of the progress bar.
    screenWidth = ScreenInfo.getInstance(this).screenWidth;

    shouldFinish = getIntent().getBooleanExtra("shouldFinish", false);

    linkUrl = getIntent().getStringExtra("link");

    originalImages = getIntent().getStringArrayListExtra("original_images");

    resourcePattern = Pattern.compile(staticResourceRegex);
  }

  @Override
  protected void setTitleViews() {
    titleLeftIcon.setImageResource(R.drawable.ic_title_close);
    titleRightIcon.setVisibility(View.GONE);
    titleRightText.setVisibility(View.GONE);

    // The intent title shows until the page's own title arrives through onReceivedTitle or
    // onPageFinished.
    String title = getIntent().getStringExtra("title");
    if (TextUtils.isEmpty(title) == false) {
      titleText.setText(title);
    } else {
      titleText.setText(defaultTitle);
    }
  }

  @Override
  protected void setViews() {
    // Finds the views and registers this activity as click listener for the bottom bar and error
    // retry button; handleTitleClick below has cases for those ids. setupWebView must run after
    // webView is found.
    webView = (WebView) findViewById(R.id.activity_main_webview);

    progressView = findViewById(R.id.activity_main_webview_tv_progress);
    errorView = (LinearLayout) findViewById(R.id.act_webview_error);
    bottomBar = (RelativeLayout) findViewById(R.id.act_webview_bottom_layout);
    collectImage = (ImageView) findViewById(R.id.act_webview_bottom_collect);

    findViewById(R.id.act_webview_bottom_input).setOnClickListener(this);
    collectImage.setOnClickListener(this);
    findViewById(R.id.act_webview_bottom_share).setOnClickListener(this);

    findViewById(R.id.act_webview_error_btn).setOnClickListener(this);

    setupWebView();
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  private void setupWebView() {
    WebSettings webSettings = webView.getSettings();


    // 启用支持javascript
    webSettings.setJavaScriptEnabled(true);

    webSettings.setAppCacheEnabled(true);
    // Application cache lives under the app storage folder and is capped at 10 * 1024 * 1024 =
    // 10485760 bytes.
    webSettings.setAppCachePath(application.storageDir + "webcache/");
    webSettings.setAppCacheMaxSize(10 * 1024 * 1024);

    // 允许访问文件数据
    webSettings.setAllowFileAccess(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);

    // 加载插件
    webSettings.setPluginState(WebSettings.PluginState.ON);

    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setSupportZoom(true);
    if (Build.VERSION.SDK_INT >= 21) {
      // From API 21, mixed content runs in compatibility mode, so https pages can still load some
      // http resources.
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    webSettings.setDatabaseEnabled(true);

    // Geolocation data and web databases share the app-private "database" directory.
    String appCacheDir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    webSettings.setGeolocationEnabled(true);
    webSettings.setGeolocationDatabasePath(appCacheDir);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabasePath(appCacheDir);

    initWebViewClient();
    initChromeClient();
    initDownloadListener();

    // Page scripts reach JavaScriptInterfaceImage as window.zlzs; on current platforms only its
    // @JavascriptInterface methods can be called.
    webView.addJavascriptInterface(new JavaScriptInterfaceImage(), "zlzs");

    // The user agent markers and the login cookies are both in place before onCreate loads the
    // first url.
    appendUserAgent(webSettings);

    syncCookies();
  }

  @SuppressLint("NewApi")
  private void syncCookies() {
    // When logged out, all WebView cookies are removed so no earlier session goes with the
    // requests.
    if (application.isLoggedIn == false) {
      Log.e("CenterFragment", "setCookie() : sid is null or app is not login");
      CookieSyncManager.createInstance(this);
      CookieManager.getInstance().removeAllCookie();
    } else {
      try {
        // 同步cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        try {
          if (Build.VERSION.SDK_INT > 20)
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } catch (Exception e) {
          Logger.e("cookie manager setAcceptThirdPartyCookies error:\n" + e.getMessage());
        }

        // Shared attribute tail; setCookieValues and the loop below append the domain to complete
        // it. Strings are immutable, so the += inside setCookieValues leaves this variable
        // unchanged, which is why the loop adds the domain again on its own setCookie call.
        String cookieExpires = "; expires=Sun, 17-Apr-2099 10:45:35 GMT; Max-Age=3600; path=/; domain=";
        String domain = ".medsite.example";
        // The same set of app cookies is written for both site domains.
        setCookieValues(cookieManager, domain, cookieExpires);
        domain = ".clinicnet.example";
        setCookieValues(cookieManager, domain, cookieExpires);

        try {
          // Extra cookies from the user's stored list, each an object with name, value and domain;
          // the app cookies are also copied to each listed domain. A malformed list stops the loop
          // but keeps every cookie set before the failure.
          JSONArray cookies = new JSONArray(application.userInfo.getCookies());

          for (int i = 0; i < cookies.length(); i++) {
            org.json.JSONObject object = cookies.getJSONObject(i);

            String cookieName = object.optString("name");
            String cookieValue = object.optString("value");
            domain = object.optString("domain");

            Logger.e("cookie name = " + cookieName);
            Logger.e("cookie domain = " + domain);

            setCookieValues(cookieManager, domain, cookieExpires);

            cookieManager.setCookie(domain, cookieName + "=" + cookieValue + cookieExpires + domain);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

        // Flushes the cookie store so the WebView sees the new values.
        CookieSyncManager.getInstance().sync();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Writes the session, os, uid, version, uuid and channel cookies for one domain, each followed
   * by the attribute tail, e.g. "os=2; expires=...; Max-Age=3600; path=/;
   * domain=.medsite.example".
   */
  private void setCookieValues(CookieManager cookieManager, String domain, String cookieExpires) {
    cookieExpires += domain;

    Logger.e("cookieExpires = " + cookieExpires);

    cookieManager.setCookie(domain, "sid=" + application.userInfo.kuaiwen_sid + cookieExpires);
    cookieManager.setCookie(domain, "os=2" + cookieExpires);
    cookieManager.setCookie(domain, "uid=" + application.userInfo.uid + cookieExpires);
    cookieManager.setCookie(domain, "version=" + application.versionName + cookieExpires);
    cookieManager.setCookie(domain, "uuid=" + application.deviceUuid + cookieExpires);
    cookieManager.setCookie(domain, "channel=" + ChannelUtil.getUmengChanel(APPWebActivity.this) + cookieExpires);

    // The textSize preference maps 1 to big, 2 (also the default) to middle and 3 to small; any
    // other value writes no fontsize cookie.
    int fontSize = dataHelper.getIntData("textSize", 2);
    if (fontSize == 2) {
      cookieManager.setCookie(domain, "fontsize=middle" + cookieExpires);
    } else if (fontSize == 1) {
      cookieManager.setCookie(domain, "fontsize=big" + cookieExpires);
    } else if (fontSize == 3) {
      cookieManager.setCookie(domain, "fontsize=small" + cookieExpires);
    }
  }

  private void appendUserAgent(WebSettings webSettings) {
    String oldAgent = webSettings.getUserAgentString();

    // Appended to the WebView's own agent string so pages can recognise the app; it carries the OS
    // release, device uuid, the app version twice and the device model.
    String newAgent = ";android " + android.os.Build.VERSION.RELEASE + ";" + application.deviceUuid + ";kwzs " + AppUtils.getCurrentVersionName(this) + ";zlzs" + AppUtils.getCurrentVersionName(this) + ";" + Build.MODEL + " zhjkykwzs safari webkit;";
    webSettings.setUserAgentString(oldAgent + newAgent);

  }

  private void initWebViewClient() {
    webView.setWebViewClient(new PageWebViewClient());
  }

  private void initChromeClient() {
    // Kept in chromeClient because file-chooser results and exitCustomView reach back into it.
    chromeClient = new MyWebChromeClient();
    webView.setWebChromeClient(chromeClient);
  }

  /**
   * 下载
   */
  private void initDownloadListener() {
    // A download started by the page is handed to an outside app through ACTION_VIEW on its url;
    // the other arguments are not read, and a missing handler is only logged.
    webView.setDownloadListener(new DownloadListener() {

      @Override
      public void onDownloadStart(String url, String arg1, String arg2, String arg3, long arg4) {
        try {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      // WebView.onResume and onPause are looked up and called by reflection, so any failure to
      // find or call them is logged and the activity carries on.
      webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void exitWithAnimation() {
    // Back handling order: leave full-screen video first, then step back in web history, and only
    // then close the activity.
    if (exitCustomView()) {
      return;
    }
    if (getWebGoBack()) {
      return;
    }
    super.exitWithAnimation();
  }

  protected void exitIfNoWebHistory() {
    // Steps back in web history if that is possible; otherwise closes the activity.
    if (getWebGoBack() == false) {
      super.exitWithAnimation();
    }
  }

  @Override
  protected void handleTitleClick(int viewId) {
    switch (viewId) {

      case R.id.title_iv_left: {
        // The close icon leaves any full-screen view and exits even when web history remains.
        exitCustomView();
        super.exitWithAnimation();
        KeyboardUtils.hideKeyBoard(this);
      }
      break;

      case R.id.act_webview_error_btn: {
        webView.reload();
      }
      break;

      case R.id.act_webview_bottom_input: {
        // 页面未加载完成时不能评论
        if (pageLoading) {
          ToastUtil.showToastShort(this, "页面加载完毕后可以评论");
          return;
        }
        // A null toid means a reply to the thread itself rather than to a floor.
        openCommentActivity((String) null, "回复楼主");
      }
      break;

      case R.id.act_webview_bottom_collect: {
        // 页面未加载完成时不能收藏
        if (pageLoading) {
          ToastUtil.showToastShort(this, "页面加载完毕后可以收藏");
          return;
        }
        collect();
      }
      break;

      case R.id.act_webview_bottom_share: {
        // 页面未加载完成时不能分享
        if (pageLoading) {
          ToastUtil.showToastShort(this, "页面加载完毕后可以分享");
          return;
        }
        // Without share data from the page, the default app share is offered instead.
        if (TextUtils.isEmpty(shareUrl)) {
          ShareHelper.getInstance().setShareUrl(webView.getUrl());
          ShareHelper.getInstance().setShareType("12:1:3:4:2:5:6");
          ShareHelper.getInstance().showShareDialog(APPWebActivity.this, defaultShareUrl, defaultTitle, defaultShareText, defaultShareImage);

        } else {
          ShareHelper.getInstance().setShareUrl(webView.getUrl());
          ShareHelper.getInstance().setShareType("12:1:3:4:2:5:6");
          ShareHelper.getInstance().showShareDialog(APPWebActivity.this, shareUrl, shareTitle, shareDescription, shareImage);
        }
      }
      break;

      case R.id.page_tv_hint:
        // 返回
        exitIfNoWebHistory();
        break;

      case R.id.title_tv_right: {
        if (rightMenuMode == 1) {
          WebView webView = this.webView;
          String url = "javascript: show_filter()";
          if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
          } else {
            WebviewInstrumentation.loadUrl(webView, url);
          }

        } else if (rightMenuMode == 2) {
          WebView webView = this.webView;
          String url = "javascript: choBtn()";
          if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
          } else {
            WebviewInstrumentation.loadUrl(webView, url);
          }

        } else if (rightMenuMode == 101) {
          // Mode 101 has a single item; zlzs links are handled natively and any other link loads
          // in this WebView.
          String url = rightMenuItems.get(0).getData();
          if (url.startsWith("zlzs://")) {
            handleUrl(webView, url);
          } else {
            WebView webView = this.webView;
            if (!(webView instanceof WebView)) {
              webView.loadUrl(url);
            } else {
              WebviewInstrumentation.loadUrl(webView, url);
            }
          }

        } else if (rightMenuMode == 102) {
          showRightMenu();
        }
      }
      break;

      case R.id.dialog_for_getpic_btn_camera: {
        // pickActionTaken is set before dismiss so the dismiss listener keeps the chooser callback
        // open for the coming result.
        pickActionTaken = true;
        pickDialog.dismiss();

        // Video pick types start the video recorder and all others the photo camera, each only
        // after the permission helper calls back.
        if (pickType == requestVideoAction || pickType == requestVideoChooser) {
          PermissionUtils.hiPermissionVideo(APPWebActivity.this, "录像", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
              openVideoCamera(pickType);
            }
          });
        } else {
          PermissionUtils.hiPermissionVideo(APPWebActivity.this, "拍照", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
              openCamera(pickType);
            }
          });
        }
      }
      break;

      case R.id.dialog_for_getpic_btn_photos: {
        pickActionTaken = true;
        pickDialog.dismiss();

        if (pickType == requestVideoAction || pickType == requestVideoChooser) {
          PermissionUtils.hiPermissionSelectPicture(APPWebActivity.this, "选择视频", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
              // The gallery result comes back with pickType + 2, e.g. 20011 becomes 20013.
              openVideoPicker(pickType + 2);
            }
          });
        } else {
          PermissionUtils.hiPermissionSelectPicture(APPWebActivity.this, "选择图片", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
              openGallery(pickType + 2);
            }
          });
        }
      }
      break;

      case R.id.dialog_for_getpic_btn_cancle: {
        // Cancel leaves pickActionTaken false, so for chooser flows the dismiss listener answers
        // the callback with null.
        pickActionTaken = false;
        pickDialog.dismiss();
      }
      break;
      default:
        break;
    }
  }

  /**
   * Longest menu title seen so far; it is kept between calls and never reduced, so the popup is at
   * least as wide as for any earlier menu.
   */
  int maxMsgLength = 0;

  /**
   * 显示右上角菜单
   */
  private void showRightMenu() {
    for (int i = 0; i < rightMenuItems.size(); i++) {
      int length = rightMenuItems.get(i).getMsg().length();
      maxMsgLength = Math.max(maxMsgLength, length);
    }

    int marginRight = DensityUtil.dip2px(this, 70);

    // Width is 12 sp per character of the longest title plus a 70 dp margin, e.g. a longest title
    // of 4 characters gives sp2px(48) + dip2px(70) pixels.
    int popupWidth = DensityUtil.sp2px(getApplicationContext(), maxMsgLength * 12) + marginRight;

    ListView rightMenuView = new ListView(this);

    ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    rightMenuView.setLayoutParams(layoutParams);
    rightMenuView.setBackgroundResource(R.drawable.bg_clinic_docstatus_change);
    rightMenuView.setDivider(new ColorDrawable(Color.WHITE));
    rightMenuView.setDividerHeight(1);
    rightMenuView.setSelector(getResources().getDrawable(R.drawable.bg_selector_listview_style));
    rightMenuView.setCacheColorHint(0);

    rightMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        rightMenuPopup.dismiss();

        String url = rightMenuItems.get(position).getData();
        if (url.startsWith("zlzs://")) {
          handleUrl(webView, url);
        } else {
          WebView webView = APPWebActivity.this.webView;
          if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
          } else {
            WebviewInstrumentation.loadUrl(webView, url);
          }
        }
      }
    });

    rightMenuView.setAdapter(new RightMenuAdapter(rightMenuItems));

    // A focusable popup, so a tap outside or the back key closes it; the touch interceptor passes
    // every event on, and the transparent background drawable lets outside touches dismiss it.
    rightMenuPopup = new PopupWindow(rightMenuView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    rightMenuPopup.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    rightMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

    LinearLayout rightLayout = (LinearLayout) titleLayout.findViewById(R.id.title_layout_right);

    // The x offset moves the popup left so its right edge sits 10 px left of the right edge of the
    // title's right area.
    rightMenuPopup.showAsDropDown(rightLayout, -popupWidth + rightLayout.getWidth() - 10, 0);

  }

  /**
   * Returns true when it stepped back in history. When shouldHideTitle returns true this never
   * steps back, so callers close the screen instead.
   */
  public boolean getWebGoBack() {
    if (webView != null && webView.canGoBack() && !shouldHideTitle()) {
      wentBack = true;
      errorView.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);

      webView.goBack();

      String url = webView.getUrl();
      // If the url reported after the step back is under the webim host, a second goBack is
      // issued.
      if (url != null && (url.startsWith("http://webim.askdoctor.example") || url.startsWith("https://webim.askdoctor.example"))) {
        webView.goBack();
      }

      webView.setVisibility(View.VISIBLE);

      return true;
    }
    return false;
  }

  /**
   * 接口跳转：操作本地页面
   * 例如：zlzs://user/login?goal_url=http%3A%2F%2Fm.askdoctor.example%2Ffavorites%2Fdetail%2Fid%2F19605
   */
  @SuppressLint("ShowToast")
  private boolean handleUrl(WebView view, String url) {
    // Returns true when the url was consumed natively and must not load in the WebView. Branches
    // are tried top to bottom and the first match wins, mostly by substring, so a zlzs url
    // containing two keywords goes to the earlier branch. zlzs urls matching no branch, and
    // schemes not listed, return false.
    Logger.e("url = " + url);
    Logger.e("agent = " + view.getSettings().getUserAgentString());

    if (url.startsWith("zlzs://")) {
      if (url.contains("user/login")) {

        if (url.contains("goal_url")) {
          goalUrl = URLDecoder.decode(url.substring(url.indexOf("goal_url") + 9));
        } else {
          goalUrl = null;
        }

        // The login result comes back as requestLoginGoal in onActivityResult.
        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), requestLoginGoal);
        return true;
      } else if (url.contains("img_to_big")) {
        // Everything after the first '?' is the encoded image url.
        String imageUrl = url.substring(url.indexOf("?") + 1);
        new BigImageDialog(this, URLDecoder.decode(imageUrl));

        return true;
      } else if (url.contains("instant_message/chat")) {

        // 带参跳转聊天界面
        // 格式：zlzs://instant_message/chat/ID/内容

        Intent chatIntent = new Intent(this, ImChatActivity.class);

        // Drops the first 27 characters and treats the rest as the account id, optionally followed
        // by '/' and URL-encoded message text.
        String param = url.substring(27);

        Logger.i("u=" + param);

        String accountId = param;
        String content = null;

        if (param.contains("/")) {
          try {
            String[] split = param.split("/");

            accountId = split[0];
            content = URLDecoder.decode(split[1], "utf-8");

          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }

        }

        // The account id gets the "doc" prefix, and a page title ending in 医生 has those two
        // characters removed before it is used as the chat title.
        chatIntent.putExtra("account", "doc" + accountId);
        chatIntent.putExtra("content", content);

        String title = webView.getTitle();
        if (title != null) {
          chatIntent.putExtra("title", title.endsWith("医生") ? title.substring(0, title.length() - 2) : title);
        }

        chatIntent.putExtra("type", SessionTypeEnum.P2P);

        startActivity(chatIntent);

        AnimationHelper.pushLeftInAndOut(this);
        // This web screen closes once the chat screen starts.
        finish();

        return true;
      } else if (url.contains("personal_center")) {
        Intent docCenter = new Intent(this, MainActivity.class);
        // Opens the main screen on tab index 3.
        docCenter.putExtra("tab_pos", 3);
        this.startActivity(docCenter);

        return true;

      } else if (url.contains("offline_ask/dept")) {
        // The four offline_ask links open the same screen on tabs 0 to 3.
        ActivityNavigator.toOfflineActivity(this, 0);

        return true;

      } else if (url.contains("offline_ask/tome")) {

        ActivityNavigator.toOfflineActivity(this, 1);

        return true;

      } else if (url.contains("offline_ask/more")) {

        ActivityNavigator.toOfflineActivity(this, 2);

        return true;

      } else if (url.contains("offline_ask/myreply")) {

        ActivityNavigator.toOfflineActivity(this, 3);

        return true;

      } else if (url.contains("voice_answer")) {
        // 语音回复

        ActivityNavigator.toVoiceAnswerActivity(this, 1);

        return true;

      } else if (url.startsWith("zlzs://share?")) {

        try {
          // The whole url is decoded first, then the JSON after the first '?' gives link, title,
          // intro and image; keys that are missing become empty strings through optString.
          String param = URLDecoder.decode(url, "utf-8");

          /*
           * zlzs://share?{"image":"分享图片",
           * "intro":"分享简介","title":"分享标题","link":"链接地址"}
           */
          Logger.i("url:" + param);

          param = param.substring(param.indexOf("?") + 1);
          org.json.JSONObject jsonObject = new org.json.JSONObject(param);

          ShareManager.getInstance().setDefaultShareType().showShareDialog(APPWebActivity.this, jsonObject.optString("link"), jsonObject.optString("title"), jsonObject.optString("intro"), jsonObject.optString("image"));

        } catch (Exception e) {
          showShortToast("分享信息获取失败");

          e.printStackTrace();
        }

        return true;

      } else if (url.startsWith("zlzs://doctor_shop?")) {
        // zlzs://doctor_shop?{"qr_codeurl":"二维码地址"}

        try {
          // Here only the part after '?' is decoded before it is read as JSON for qr_codeurl.
          String param = url.substring(url.indexOf("?") + 1);
          param = URLDecoder.decode(param, "utf-8");

          Logger.i("url info:" + param);

          org.json.JSONObject json = new org.json.JSONObject(param);
          ActivityNavigator.toDoctorsStoreCodeActivity(this, json.optString("qr_codeurl"));
        } catch (Exception e) {

          e.printStackTrace();
        }
        return true;

      } else if (url.startsWith("zlzs://show_right_btn")) {

        try {
          String param = url.substring(url.indexOf("?") + 1);
          param = URLDecoder.decode(param, "utf-8");
          Logger.i("show right btn decode = " + param);

          // The decoded query is a JSON array of objects with title and link. One entry sets mode
          // 101 and shows its title; more entries set mode 102 with a 更多 button that opens the
          // popup. Entries lacking title or link are dropped, and an empty array leaves the mode
          // as it was with an empty list.
          JSONArray menus = new JSONArray(param);
          int size = menus.length();

          rightMenuItems = new ArrayList<>();

          if (size == 1) {

            rightMenuMode = 101;

            org.json.JSONObject json = menus.getJSONObject(0);

            String text = json.optString("title");
            String link = json.optString("link");

            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)) {

              // A longer title keeps only its first 5 characters, e.g. 7 characters become 5.
              if (text.length() > 5) {
                text = text.substring(0, 5);
              }

              titleRightText.setVisibility(View.VISIBLE);
              titleRightText.setText(text);

              ApiResult item = new ApiResult();
              item.setMsg(text);
              item.setData(link);

              rightMenuItems.add(item);
            }

          } else if (size > 1) {

            rightMenuMode = 102;

            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText("更多");

            for (int i = 0; i < size; i++) {
              org.json.JSONObject json = menus.getJSONObject(i);

              String text = json.optString("title");
              String link = json.optString("link");

              if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)) {

                ApiResult item = new ApiResult();
                item.setMsg(text);
                item.setData(link);

                rightMenuItems.add(item);
              }

            }

          }


        } catch (Exception e) {

          e.printStackTrace();
        }
        return true;

      } else if (url.contains("enter_chatroom")) {

        // 聊天室
        String id = url.substring(url.lastIndexOf("/") + 1);
        // The room id is whatever follows the last '/'.
        ChatRoomHelper.getInstance().enterChatRoom(this, id);

        return true;

      } else if (url.contains("topic_list")) {

        // The query after '?' is passed on as the forum id.
        ActivityNavigator.toBBSList(this, url.substring(url.indexOf("?") + 1));

        return true;

      } else if (url.contains("my_exams")) {

        ActivityNavigator.toMyExamActivity(this);

        return true;

      } else if (url.contains("tools_handbook")) {

        ActivityNavigator.toToolsAndHandBook(this);

        return true;

      } else if (url.contains("bingli_center")) {

        ActivityNavigator.toBingliCenter(this);

        return true;

      } else if (url.contains("docmusic")) {

        ActivityNavigator.toDocMusicActivity(this);

        return true;

      } else if (url.contains("forum_search")) {

        // The decoded text after '?' is the search keyword.
        String keyword = url.substring(url.indexOf("?") + 1);
        keyword = URLDecoder.decode(keyword);

        ActivityNavigator.toSearchResult(this, keyword);

        return true;

      } else if (url.contains("chat_history")) {
        // 对话记录

        try {
          // Decoded JSON with openid, patient_name and patient_head builds a ConversationItem for
          // the history screen.
          String param = url.substring(url.indexOf("?") + 1);
          param = URLDecoder.decode(param, "utf-8");
          Logger.i("chat history info = " + param);

          org.json.JSONObject json = new org.json.JSONObject(param);

          ConversationItem conversation = new ConversationItem();
          conversation.setOpenid(json.optString("openid"));
          conversation.setNickname(json.optString("patient_name"));
          conversation.setFace(json.optString("patient_head"));

          ActivityNavigator.toChatHistoryActivity(this, conversation, true, false);

        } catch (Exception e) {
          e.printStackTrace();
        }
        return true;


      } else if (url.contains("specified_action")) {

        // Stored first so the requestLoginAction result can replay it after login.
        specifiedActionUrl = url;

        if (url.contains("need_login")) {
          // 必须登录

          if (application.isLoggedIn) {
            // 已登录

            try {
              // After '?' the first pair is package=class for the component, and each further pair
              // is name=value=Type with Type String, Bool, Int, Long, Float or Double; e.g.
              // ?pkg=pkg.Cls&page=2=Int starts pkg.Cls with int extra page=2. A String pair named
              // login puts the user's uid under the extra named by its value. Other types are
              // skipped; a malformed pair or number shows the toast.
              url = url.substring(url.indexOf("?") + 1);
              String[] split = url.split("&");

              Intent intent = new Intent();

              String[] splitavtay = split[0].split("=");
              intent.setClassName(splitavtay[0], splitavtay[1]);

              // 读取参数
              if (split.length > 1) {
                for (int i = 1; i < split.length; i++) {
                  String[] paramSplit = split[i].split("=");
                  if ("String".equals(paramSplit[2])) {
                    if ("login".equals(paramSplit[0])) {
                      intent.putExtra(paramSplit[1], application.userInfo.uid);
                    } else {
                      intent.putExtra(paramSplit[0], paramSplit[1]);
                    }
                  } else if ("Bool".equals(paramSplit[2])) {
                    intent.putExtra(paramSplit[0], Boolean.parseBoolean(paramSplit[1]));
                  } else if ("Int".equals(paramSplit[2])) {
                    intent.putExtra(paramSplit[0], Integer.parseInt(paramSplit[1]));
                  } else if ("Long".equals(paramSplit[2])) {
                    intent.putExtra(paramSplit[0], Long.parseLong(paramSplit[1]));
                  } else if ("Float".equals(paramSplit[2])) {
                    intent.putExtra(paramSplit[0], Float.parseFloat(paramSplit[1]));
                  } else if ("Double".equals(paramSplit[2])) {
                    intent.putExtra(paramSplit[0], Double.parseDouble(paramSplit[1]));
                  }
                }
              }

              startActivity(intent);
              AnimationHelper.pushLeftInAndOut(this);

            } catch (Exception e) {

              ToastUtil.showToastLong(this, "暂无响应，请稍后重试");
            }

          } else {
            // 未登录，去登录
            startActivityForResult(new Intent(this, LoginActivity.class), requestLoginAction);
            // onActivityResult rebuilds the target from specifiedActionUrl once login succeeds.
            AnimationHelper.pushLeftInAndOut(this);

          }
        } else {

          // 非必须登录，直接跳转

          try {
            // Same query format as the login branch, but without the login uid substitution.
            url = url.substring(url.indexOf("?") + 1);
            String[] split = url.split("&");

            Intent intent = new Intent();

            String[] splitavtay = split[0].split("=");
            intent.setClassName(splitavtay[0], splitavtay[1]);

            // 读取参数
            if (split.length > 1) {
              for (int i = 1; i < split.length; i++) {
                String[] paramSplit = split[i].split("=");

                if ("String".equals(paramSplit[2])) {
                  intent.putExtra(paramSplit[0], paramSplit[1]);
                } else if ("Bool".equals(paramSplit[2])) {
                  intent.putExtra(paramSplit[0], Boolean.parseBoolean(paramSplit[1]));
                } else if ("Int".equals(paramSplit[2])) {
                  intent.putExtra(paramSplit[0], Integer.parseInt(paramSplit[1]));
                } else if ("Long".equals(paramSplit[2])) {
                  intent.putExtra(paramSplit[0], Long.parseLong(paramSplit[1]));
                } else if ("Float".equals(paramSplit[2])) {
                  intent.putExtra(paramSplit[0], Float.parseFloat(paramSplit[1]));
                } else if ("Double".equals(paramSplit[2])) {
                  intent.putExtra(paramSplit[0], Double.parseDouble(paramSplit[1]));
                }
              }
            }

            startActivity(intent);
            AnimationHelper.pushLeftInAndOut(this);

          } catch (Exception e) {
            ToastUtil.showToastLong(this, "暂无响应");
          }
        }

        return true;

      } else if (url.contains("back_1")) {

        // back_1 behaves like the back key: full-screen view first, then history, then exit.
        exitWithAnimation();

        return true;

      } else if (url.contains("user/logout")) {

        // Local logout only: the flag and the isLogin preference are cleared and a broadcast tells
        // other screens; WebView cookies are left as they are here.
        application.isLoggedIn = false;
        PreferenceEditor.make(getApplicationContext()).setBooleanData("isLogin", false);

        sendBroadcast(new Intent("intent_action_login_out"));

        return true;

      } else if (url.contains("back_all")) {

        // back_all closes the activity at once, ignoring web history.
        finish();

        return true;
      }
    } else if (url.startsWith("tel:")) {

      // 拨打号码
      try {
        // Opens the dialer with the number filled in; the call itself is left to the user.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        startActivity(intent);

      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;

    } else if (url.startsWith("sms:")) {

      // 发送短信
      try {
        // The number after "sms:" becomes an smsto: uri for the messaging app, e.g. sms:123 gives
        // smsto:123.
        String num = url.substring(url.indexOf("sms:") + 4);
        Uri uri = Uri.parse("smsto:" + num);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(sendIntent);

      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    } else if (url.contains("beans://success")) {
      super.exitWithAnimation();
      return true;

    }

    return false;
  }


  /**
   * 收藏论坛帖子，参数为tid
   */
  private void collectForum(String tid) {
    // 避免重复请求
    if (requestFlags[0] || requestFlags[1]) {
      return;
    } else {
      // requestFlags[0] and [1] mark an add or a delete in flight; logged-out users are sent to
      // login and nothing is posted.
      if (application.isLoggedIn == false) { // 未登录
        ActivityNavigator.toLogin(this);
        return;
      } else {
        showLoading();

        HttpParams params = new HttpParams();

        params.put("tid", tid);

        collectTargetId = tid;

        // collectState decides the direction: "1" deletes and anything else adds. Request ids 1
        // and 0 match the requestFlags slot set beside them and the branch showDataView takes.
        if ("1".equals(collectState)) {
          // 已经收藏，发请求取消收藏
          requestFlags[1] = true;
          HttpClient.post("https://app.medsite.example/zlzs/v9/forum/collect_del", params, 1, this);
        } else {
          // 没收藏，加入收藏
          requestFlags[0] = true;
          HttpClient.post("https://app.medsite.example/zlzs/v9/forum/collect_add", params, 0, this);
        }
      }
    }

  }

  /**
   * 收藏病例，参数为cid
   */
  private void collectCase(String cid) {
    // 避免重复请求
    if (requestFlags[2] || requestFlags[3]) {
      return;
    } else {
      if (application.isLoggedIn == false) { // 未登录
        ActivityNavigator.toLogin(this);
        return;
      } else {

        showLoading();

        HttpParams params = new HttpParams();

        params.put("cid", cid);

        collectTargetId = cid;

        // Case ids use request id 3 for delete and 2 for add, again matching their requestFlags
        // slots.
        if ("1".equals(collectState)) {
          // 已经收藏，发请求取消收藏
          requestFlags[3] = true;
          HttpClient.post("https://app.medsite.example/zlzs/v9/case/collect_del", params, 3, this);
        } else {
          // 没收藏，加入收藏
          requestFlags[2] = true;
          HttpClient.post("https://app.medsite.example/zlzs/v9/case/collect_add", params, 2, this);
        }
      }
    }
  }

  /**
   * 将收藏接口集合在一起
   */
  private void collect() {

    // pageUrl comes from the page's onLoadFinished call, so a page that never reports it cannot be
    // collected.
    if (TextUtils.isEmpty(pageUrl)) {
      ToastUtil.showToastLong(this, "页面数据有误，请稍后重试");
    } else {
      String targetId = null;

      int collectType = 0;
      // 论坛
      if (pageUrl.contains(forumShowPrefix)) {
        // e.g. a pageUrl ending in /v9/forum/show?tid=42 gives targetId 42 and collect type 1.
        targetId = extractQueryParam(pageUrl, "tid=");
        collectType = 1;
      }
      // 病例
      else if (pageUrl.contains(caseShowPrefix)) {
        targetId = extractQueryParam(pageUrl, "cid=");
        collectType = 2;
      }

      if (TextUtils.isEmpty(targetId)) {
        ToastUtil.showToastShort(this, "不支持收藏的页面");

      } else if (collectType == 1) {
        collectForum(targetId);

      } else if (collectType == 2) {
        collectCase(targetId);

      }

    }
  }

  /**
   * 转向评论页面
   */
  private void openCommentActivity(String toid, String placeholder) {
    // Uses the WebView's current url rather than pageUrl to find the tid or cid; the comment
    // screen gets type 1 for forum or 2 for case, plus the id, the reply target and the hint.
    String url = webView.getUrl();

    int type = 0;
    String id = null;

    if (url.contains(forumShowPrefix)) {
      type = 1;
      id = extractQueryParam(url, "tid=");
    } else if (url.contains(caseShowPrefix)) {
      type = 2;
      id = extractQueryParam(url, "cid=");
    }

    if (TextUtils.isEmpty(id)) {
      ToastUtil.showToastShort(this, "不支持评论的页面");
    } else {
      Intent intent = new Intent(this, AddCommentActivity.class);
      intent.putExtra("type", type);
      intent.putExtra("id", id);
      intent.putExtra("toid", toid);
      intent.putExtra("hint", placeholder);

      startActivityForResult(intent, requestComment);
    }
  }

  /**
   * 从参数集合中提取出指定参数
   */
  private String extractQueryParam(String url, String key) {
    try {
      // Takes the text after the first '?' (the whole url when there is none), splits on '&' and
      // returns the first part containing key with key's length cut from its front, e.g. key tid=
      // on a?tid=7&x=1 returns 7. No match or any exception gives null.
      url = url.substring(url.indexOf("?") + 1);
      if (TextUtils.isEmpty(url)) {
        return null;
      } else {
        String[] query = url.split("&");
        if (query != null) {
          for (int i = 0; i < query.length; i++) {
            if (query[i].contains(key)) {
              return query[i].substring(key.length());
            }
          }
        } else {
          if (url.contains(key)) {
            return url.substring(key.length());
          }
        }
      }
    } catch (Exception ex) {
    }
    return null;
  }

  @SuppressLint("NewApi")
  public class MyWebChromeClient extends WebChromeClient {
    /**
     * Pending chooser callbacks: the single-Uri one for the older openFileChooser hooks and the
     * Uri array one for onShowFileChooser from API 21; the callers elsewhere choose which to
     * answer by API level.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Full-screen view from onShowCustomView; non-null means the page is in full-screen and
     * exitCustomView will leave it.
     */
    public View myView = null;
    private CustomViewCallback myCallback = null;

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      // Each page title replaces the title bar text.
      titleText.setText(title);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      // Asks the user every time and answers with retain false, so the choice is not remembered
      // for the origin.
      new AlertDialog.Builder(APPWebActivity.this).setTitle("温馨提示").setMessage(origin + " 请求获取您的位置信息")
              .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  callback.invoke(origin, true, false);
                }
              }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  callback.invoke(origin, false, false);
                }
              }).setCancelable(false).show();
      super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      // Shows the message in a native dialog that cannot be cancelled and whose key listener
      // swallows every key, back included; only the 确定 button closes it.
      AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
      builder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", null);
      // 屏蔽按键事件
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
          Logger.d("onJsAlert", "keyCode==" + keyCode + "event=" + event);
          return true;
        }
      });
      // 禁止响应按back键的事件
      builder.setCancelable(false);
      AlertDialog dialog = builder.create();
      dialog.show();
      result.confirm();// 因为没有绑定事件，需要强行confirm，否则html页面alert无法执行后续结果
      return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      // Confirm and cancel answer the page's confirm(). The key listener swallows every key, so
      // back does not cancel; the cancel listener covers any other way the dialog is cancelled.
      AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
      builder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          result.confirm();
        }
      }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          result.cancel();
        }
      });
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          result.cancel();
        }
      });
      // 屏蔽按键事件
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          Logger.d("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
          return true;
        }
      });

      builder.create().show();
      return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
      // Prompt dialog with a single-line field filled with defaultValue; confirm returns the field
      // text to the page and cancel returns nothing.
      AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
      builder.setTitle("温馨提示").setMessage(message);
      final EditText input = new EditText(view.getContext());
      input.setSingleLine();
      input.setText(defaultValue);
      builder.setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          result.confirm(input.getText().toString());
        }
      }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          result.cancel();
        }
      });
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          Logger.d("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
          return true;
        }
      });
      builder.create().show();
      return true;
    }

    private Intent createChooserIntent(Intent... intents) {
      Intent chooser = new Intent(Intent.ACTION_CHOOSER);
      chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
      chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
      return chooser;
    }


    // For Android < 3.0
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

      // Older WebViews call these openFileChooser hooks by name. Each one stores the callback,
      // sets pickType for image or video from acceptType and opens the pick dialog with
      // cancelOnDismiss true.
      mUploadMessage = uploadMsg;
      Logger.i("openFileChooser <3.0");
      Logger.i("openFileChooser <3.0  execute");

      pickType = requestFileChooser;
      showPickDialog(true);
    }

    // For Android 3.0+
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
      Logger.i("openFileChooser 3.0--4.0");
      Logger.i("openFileChooser 3.0--4.0 execute");

      if ("video/*".equals(acceptType)) {
        pickType = requestVideoChooser;
      } else {
        pickType = requestFileChooser;
      }

      mUploadMessage = uploadMsg;
      showPickDialog(true);
    }

    // For Android 4.1
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
      Logger.i("openFileChooser 4.0++" + acceptType);
      Logger.i("openFileChooser 4.0++execute" + acceptType);

      if ("video/*".equals(acceptType)) {
        pickType = requestVideoChooser;
      } else {
        pickType = requestFileChooser;
      }

      mUploadMessage = uploadMsg;
      showPickDialog(true);
    }

    // for Android 5.0+
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      Logger.i("openFileChooser 5.0++");

      // The first accept type decides video or image; with no accept types image is assumed.
      String acceptType = "image/*";

      if (fileChooserParams.getAcceptTypes() != null) {
        acceptType = fileChooserParams.getAcceptTypes()[0];
      }

      Logger.i("openFileChooser 5.0++execute" + acceptType);

      mUploadMessages = filePathCallback;

      if ("video/*".equals(acceptType)) {
        pickType = requestVideoChooser;
      } else {
        pickType = requestFileChooser;
      }

      showPickDialog(true);

      // Returning true tells the WebView this client will answer filePathCallback;
      // onActivityResult and onPickDialogDismiss answer it with the picked file or with null.
      return true;
    }

    @SuppressWarnings("unused")
    public ValueCallback<Uri> getUploadMessage() {
      return mUploadMessage;
    }

    public void setOnReceiveValue5(Intent intent) {
      if (intent != null) {
        // parseResult reads the chosen uri from the intent's data.
        mUploadMessages.onReceiveValue(FileChooserParams.parseResult(Activity.RESULT_OK, intent));
      } else {
        mUploadMessages.onReceiveValue(null);
      }
    }

    public void setOnReceiveValue(Uri uri) {
      if (uri != null) {
        mUploadMessage.onReceiveValue(uri);
      } else {
        mUploadMessage.onReceiveValue(null);
      }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);

      Logger.i("url = " + view.getUrl());
      Logger.i("newProgress = " + newProgress);

      ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
      // Bar width scales with progress, e.g. 45 on a 1080 px screen gives 486 px; the bar is
      // hidden at 100.
      layoutParams.width = (int) (newProgress / (float) 100 * screenWidth);
      progressView.setLayoutParams(layoutParams);

      if (newProgress >= 100) {
        progressView.setVisibility(View.GONE);
      } else {
        progressView.setVisibility(View.VISIBLE);
      }

      // 页面加载需要一定的时间，隐藏的太快容易出现白屏现象
      if (newProgress > 60 && loadFailed == false) {
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
      }

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      super.onShowCustomView(view, callback);
      // A second request while a callback is held only releases the held one and shows nothing.
      if (myCallback != null) {
        myCallback.onCustomViewHidden();
        myCallback = null;
        return;
      }
      Logger.d("WidgetChromeClient", "dev debug in showCustomView Ex: " + Thread.currentThread().getId());
      ViewGroup parent = (ViewGroup) webView.getParent();
      Logger.d("WidgetChromeClient", "dev debug Ex: " + parent.getClass().getName());
      // The WebView is taken out of its parent and the full-screen view put in its place;
      // onHideCustomView swaps them back.
      parent.removeView(webView);
      parent.addView(view);
      myView = view;
      myCallback = callback;
    }

    @Override
    public void onHideCustomView() {
      super.onHideCustomView();
      Logger.d("WidgetChromeClient", "dev debug in hideCustom Ex: " + Thread.currentThread().getId());
      if (myView != null) {

        if (myCallback != null) {
          myCallback.onCustomViewHidden();
          myCallback = null;
        }

        try {
          // If swapping back fails, the state is cleared and the WebView goes back one page.
          ViewGroup parent = (ViewGroup) myView.getParent();
          parent.removeView(myView);

          parent.addView(webView);
          myView = null;
        } catch (Exception e) {
          myView = null;
          // 后退
          webView.goBack();
        }
      }
    }
  }

  /**
   * 进行退出操作时，是否隐藏title
   */
  protected boolean shouldHideTitle() {
    // Subclasses return true to make back steps close the screen instead of walking web history.
    return false;
  }

  /**
   * 选择对话框关闭事件
   */
  private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
    @Override
    public void onDismiss(DialogInterface dialog) {
      onPickDialogDismiss();
    }
  };

  /**
   * 选择对话框关闭了，可能是选中某一种方式，也有可能是点击取消按钮
   */
  private void onPickDialogDismiss() {
    // Only chooser flows closed with no pick taken get a null answer, sent to the callback
    // matching the API level; the flag is then reset for the next dialog.
    if (cancelOnDismiss && pickActionTaken == false && chromeClient != null) {

      if (Build.VERSION.SDK_INT >= 21) {
        chromeClient.setOnReceiveValue5(null);
      } else {
        chromeClient.setOnReceiveValue(null);
      }
    }
    pickActionTaken = false;
  }

  protected boolean exitCustomView() {
    // Leaves full-screen and reports whether the page was in full-screen.
    if (chromeClient.myView != null) {
      chromeClient.onHideCustomView();
      return true;
    }
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only RESULT_OK results are processed; for any other result, codes from 20010 up answer the
    // chooser with null.
    if (resultCode == RESULT_OK) {

      if (requestCode == requestComment) {

        webView.reload();

      } else if (requestCode == requestLoginGoal) {

        // 重新添加cookie
        appendUserAgent(webView.getSettings());
        // After login the cookies are written again before goalUrl is loaded or the current url
        // reloaded.
        syncCookies();

        if (TextUtils.isEmpty(goalUrl) == false) {
          WebView webView = this.webView;
          String url = goalUrl;
          if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
          } else {
            WebviewInstrumentation.loadUrl(webView, url);
          }
        } else {
          WebView webView = this.webView;
          String url = this.webView.getUrl();
          if (!(webView instanceof WebView)) {
            webView.loadUrl(url);
          } else {
            WebviewInstrumentation.loadUrl(webView, url);
          }
        }

      } else if (requestCode == requestLoginReload) {
        appendUserAgent(webView.getSettings());
        webView.reload();

      } else if (requestCode == requestLoginAction) {

        appendUserAgent(webView.getSettings());

        try {

          // Replays the saved specified_action url with the same parsing as handleUrl, including
          // the login uid substitution.
          String url = specifiedActionUrl;

          url = url.substring(url.indexOf("?") + 1);
          String[] split = url.split("&");

          Intent intent2 = new Intent();

          String[] splitavtay = split[0].split("=");
          intent2.setClassName(splitavtay[0], splitavtay[1]);

          // 读取参数
          if (split.length > 1) {
            for (int i = 1; i < split.length; i++) {
              String[] paramSplit = split[i].split("=");

              if ("String".equals(paramSplit[2])) {
                if ("login".equals(paramSplit[0])) {
                  intent2.putExtra(paramSplit[1], application.userInfo.uid);
                } else {
                  intent2.putExtra(paramSplit[0], paramSplit[1]);
                }
              } else if ("Bool".equals(paramSplit[2])) {
                intent2.putExtra(paramSplit[0], Boolean.parseBoolean(paramSplit[1]));
              } else if ("Int".equals(paramSplit[2])) {
                intent2.putExtra(paramSplit[0], Integer.parseInt(paramSplit[1]));
              } else if ("Long".equals(paramSplit[2])) {
                intent2.putExtra(paramSplit[0], Long.parseLong(paramSplit[1]));
              } else if ("Float".equals(paramSplit[2])) {
                intent2.putExtra(paramSplit[0], Float.parseFloat(paramSplit[1]));
              } else if ("Double".equals(paramSplit[2])) {
                intent2.putExtra(paramSplit[0], Double.parseDouble(paramSplit[1]));
              }
            }
          }

          startActivity(intent2);
          AnimationHelper.pushLeftInAndOut(this);

        } catch (Exception e) {
          ToastUtil.showToastLong(this, "暂无响应，请稍后重试");
        }

      } else if (requestCode == requestPhotoAction || requestCode == requestPhotoCapture) {

        try {
          // The default path is the camera output file; a data uri from the gallery is resolved
          // through MediaStore's DATA column, or to its raw path when the query returns no cursor.
          String filePath = application.storageDir + tmpImageName;
          Uri uri = intent == null ? null : intent.getData();

          if (uri != null) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);

            if (c == null) {
              filePath = uri.getPath();
              if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastShort(this, "图片加载失败，请确认图片存在...");

                if (Build.VERSION.SDK_INT >= 21) {
                  chromeClient.setOnReceiveValue5(null);
                } else {
                  chromeClient.setOnReceiveValue(null);
                }

                return;
              }
            } else {
              c.moveToFirst();
              int columnIndex = c.getColumnIndex(filePathColumns[0]);
              filePath = c.getString(columnIndex);
              c.close();
            }
          } else if (!new File(filePath).exists()) {
            ToastUtil.showToastShort(getApplicationContext(), "拍照出错，请重试");
          }

          if (TextUtils.isEmpty(filePath) == false) {
            // The resolved file goes to uploadImage, and the page hears the result through
            // success() in showDataView.
            uploadImage(filePath);
          } else {
            ToastUtil.showToastShort(getApplicationContext(), "图片加载失败，请重试");
          }
        } catch (Exception e) {
          ToastUtil.showToastShort(getApplicationContext(), "图片加载失败，请重试");

          e.printStackTrace();
        }

      } else if (requestCode == requestVideoAction || requestCode == requestVideoCapture) {

        try {
          // Same resolution as for images, with the video temp file as default; the result goes to
          // uploadVideo.
          String filePath = application.storageDir + tmpVideoName;
          Uri uri = intent == null ? null : intent.getData();

          if (uri != null) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);

            if (c == null) {
              if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastShort(this, "图片加载失败，请确认图片存在...");
                return;
              }
            } else {
              c.moveToFirst();
              int columnIndex = c.getColumnIndex(filePathColumns[0]);
              filePath = c.getString(columnIndex);
              c.close();
            }
          }

          if (TextUtils.isEmpty(filePath) == false) {
            uploadVideo(filePath);
          } else {
            ToastUtil.showToastShort(getApplicationContext(), "视频加载失败，请重试");
          }
        } catch (Exception e) {
          ToastUtil.showToastShort(getApplicationContext(), "视频加载失败，请重试");

          e.printStackTrace();
        }

      } else if (requestCode == requestFileChooser || requestCode == requestFileChooserCapture) {
        // 文件默认选择
        try {

          // Chooser image flow: the picked or captured file is scaled to fit 800 x 800, saved as
          // upload_image_cache_small.jpg in storage, and that file's uri is handed to the WebView
          // callback in place of the original.
          String filePath = application.storageDir + tmpImageName;
          Uri uri = intent == null ? null : intent.getData();

          if (uri != null) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);

            if (c == null) {
              filePath = uri.getPath();
              if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastShort(this, "图片加载失败，请确认图片存在...");

                if (Build.VERSION.SDK_INT >= 21) {
                  chromeClient.setOnReceiveValue5(null);
                } else {
                  chromeClient.setOnReceiveValue(null);
                }

                return;
              }
            } else {
              c.moveToFirst();
              int columnIndex = c.getColumnIndex(filePathColumns[0]);
              filePath = c.getString(columnIndex);
              c.close();
            }
          }

          if (TextUtils.isEmpty(filePath) == false) {

            Bitmap bitmap = BitmapUtils.getSizedBitmap(800, 800, filePath);
            FileUtils.saveBmpToSDCard(bitmap, 100, application.storageDir, "upload_image_cache_small.jpg");

            // The scaled bitmap is recycled once it has been saved.
            bitmap.recycle();

            String localPath = application.storageDir + "upload_image_cache_small.jpg";

            uri = Uri.fromFile(new File(localPath));

            // A camera capture can return no intent, so one is made to carry the uri.
            if (intent == null) {
              intent = new Intent();
            }
            intent.setData(uri);

            if (Build.VERSION.SDK_INT >= 21) {
              chromeClient.setOnReceiveValue5(intent);
            } else {
              chromeClient.setOnReceiveValue(intent.getData());
            }

          } else {
            ToastUtil.showToastShort(getApplicationContext(), "图片加载失败，请重试");

            if (Build.VERSION.SDK_INT >= 21) {
              chromeClient.setOnReceiveValue5(null);
            } else {
              chromeClient.setOnReceiveValue(null);
            }

          }
        } catch (Exception e) {
          ToastUtil.showToastShort(getApplicationContext(), "图片加载失败，请重试");

          if (Build.VERSION.SDK_INT >= 21) {
            chromeClient.setOnReceiveValue5(null);
          } else {
            chromeClient.setOnReceiveValue(null);
          }

          e.printStackTrace();
        }

      } else if (requestCode == requestVideoChooser || requestCode == requestVideoChooserCapture) {
        // 视频默认选择

        try {
          // Chooser video flow: the chosen file is passed to the callback unchanged, as a file
          // uri.
          String filePath = application.storageDir + tmpVideoName;
          Uri uri = intent == null ? null : intent.getData();

          if (uri != null) {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);

            if (c == null) {
              if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastShort(this, "图片加载失败，请确认图片存在...");

                if (Build.VERSION.SDK_INT >= 21) {
                  chromeClient.setOnReceiveValue5(null);
                } else {
                  chromeClient.setOnReceiveValue(null);
                }

                return;
              }
            } else {
              c.moveToFirst();
              int columnIndex = c.getColumnIndex(filePathColumns[0]);
              filePath = c.getString(columnIndex);
              c.close();
            }
          }

          if (TextUtils.isEmpty(filePath) == false) {

            uri = Uri.fromFile(new File(filePath));

            if (intent == null) {
              intent = new Intent();
            }
            intent.setData(uri);

            if (Build.VERSION.SDK_INT >= 21) {
              chromeClient.setOnReceiveValue5(intent);
            } else {
              chromeClient.setOnReceiveValue(intent.getData());
            }
          } else {
            ToastUtil.showToastShort(getApplicationContext(), "视频加载失败，请重试");

            if (Build.VERSION.SDK_INT >= 21) {
              chromeClient.setOnReceiveValue5(null);
            } else {
              chromeClient.setOnReceiveValue(null);
            }

          }
        } catch (Exception e) {
          ToastUtil.showToastShort(getApplicationContext(), "视频加载失败，请重试");

          if (Build.VERSION.SDK_INT >= 21) {
            chromeClient.setOnReceiveValue5(null);
          } else {
            chromeClient.setOnReceiveValue(null);
          }

          e.printStackTrace();
        }

      }
    } else if (requestCode >= requestFileChooser){
      if (Build.VERSION.SDK_INT >= 21) {
        chromeClient.setOnReceiveValue5(null);
      } else {
        chromeClient.setOnReceiveValue(null);
      }
    }
  }

  /**
   * 上传图片
   */
  private void uploadImage(String localPath) {
    // requestFlags[4] blocks a second image upload while one is in flight; the same index is the
    // request id showDataView receives.
    if (requestFlags[4]) {
      ToastUtil.showToastShort(this, "图片正在上传，请稍候...");
    } else {
      showLoading();

      requestFlags[4] = true;

      String url = "https://m.askdoctor.example/tbxl/uploadImg";

      // A page-supplied endpoint is used once and cleared, so the next upload falls back to the
      // default unless the page sets one again.
      if (TextUtils.isEmpty(pendingImageUrl) == false) {
        url = new String(pendingImageUrl);
        pendingImageUrl = null;
      }

      HttpParams params = new HttpParams();

      params.put("from", "app");

      // Logged-in users add uid, an openid of "app" plus the uid, and a wechat marker of
      // "android".
      if (application.isLoggedIn == true) {

        params.put("uid", application.userInfo.uid);
        params.put("openid", "app" + application.userInfo.uid);
        params.put("wechat", "android");
      }

      // The image is scaled to fit 800 x 800 and written under storageDir with the source file
      // name, e.g. /sdcard/DCIM/a.jpg becomes storageDir + "a.jpg", and that file is sent as img.
      params.put("img", FileUtils.Stream2File(BitmapUtils.BitmapToStream(800, 800, localPath), application.storageDir + localPath.substring(localPath.lastIndexOf("/") + 1)));

      HttpClient.post(url, params, 4, this);
    }
  }

  /**
   * 上传视频
   */
  private void uploadVideo(String localPath) {
    // Video upload uses slot 5 and posts the raw file as fileToUpload to pendingVideoUrl, which
    // stays set between uploads.
    if (requestFlags[5]) {
      ToastUtil.showToastShort(this, "视频正在上传，请稍候...");
    } else {
      showLoading();

      requestFlags[5] = true;
      HttpParams params = new HttpParams();

      params.put("from", "app");
      params.put("fileToUpload", new File(localPath));

      HttpClient.post(pendingVideoUrl, params, 5, this);
    }
  }

  @Override
  protected void showDataView(int requestId, String result) {
    super.showDataView(requestId, result);


    Logger.e("requestcode = " + requestId);
    // Request ids 0 to 3 come from the collect calls and 4 and 5 from uploads. A result of
    // "repeat" means the item was already in the requested state; the icon and collectState are
    // updated either way.
    if (requestId == 0) {
      // 加入收藏

      if ("repeat".equals(result)) {
        ToastUtil.showToastLong(this, "已收藏");
      } else {
        ToastUtil.showToastLong(this, "收藏成功");
      }

      collectImage.setImageResource(R.drawable.ic_common_detail_bottom_collect_pressed);
      collectState = "1";
    } else if (requestId == 1) {
      // 取消收藏

      if ("repeat".equals(result)) {
        ToastUtil.showToastLong(this, "暂未收藏");
      } else {
        ToastUtil.showToastLong(this, "取消收藏成功");
      }

      collectImage.setImageResource(R.drawable.ic_common_detail_bottom_collect_normal);
      collectState = "0";

    } else if (requestId == 2) {
      // 加入收藏

      if ("repeat".equals(result)) {
        ToastUtil.showToastLong(this, "已收藏");
      } else {
        ToastUtil.showToastLong(this, "收藏成功");
      }

      collectImage.setImageResource(R.drawable.ic_common_detail_bottom_collect_pressed);
      collectState = "1";

    } else if (requestId == 3) {
      // 取消收藏

      if ("repeat".equals(result)) {
        ToastUtil.showToastLong(this, "暂未收藏");
      } else {
        ToastUtil.showToastLong(this, "取消收藏成功");
      }

      collectImage.setImageResource(R.drawable.ic_common_detail_bottom_collect_normal);
      collectState = "0";

    } else if (requestId == 4) {
      // 上传图片

      WebView webView = this.webView;
      // The server result string is placed inside single quotes in the page call success('...').
      String url = "javascript: success('" + result + "')";
      if (!(webView instanceof WebView)) {
        webView.loadUrl(url);
      } else {
        WebviewInstrumentation.loadUrl(webView, url);
      }

    } else if (requestId == 5) {
      // 上传视频

      WebView webView = this.webView;
      String url = "javascript: success_video('" + result + "')";
      if (!(webView instanceof WebView)) {
        webView.loadUrl(url);
      } else {
        WebviewInstrumentation.loadUrl(webView, url);
      }

    }
  }

  @Override
  protected void showErrorMessage(int requestId, String msg) {
    // Failures only show a toast; the page itself is not told.
    ToastUtil.showToastShort(this, msg);
  }

  @Override
  protected void showNetworkToast(Response response, int requestId) {
    ToastUtil.showToastShort(this, "网络连接失败，请重试");
  }

  private void showVideoPicker() {
    // Page-started pickers pass cancelOnDismiss false, since no WebView callback waits on them.
    pickType = requestVideoAction;
    showPickDialog(false);
  }

  private void showPhotoPicker() {
    pickType = requestPhotoAction;
    showPickDialog(false);
  }

  /**
   * 显示拍照/选择本地文件对话框
   */
  protected void showPickDialog(boolean cancelOnDismiss) {
    // Built lazily on the first call; dismissListener is attached once and serves every later
    // show.
    if (pickDialog == null) {
      pickDialogView = inflater.inflate(R.layout.dialog_for_getpic_layout, null);
      cameraButton = (Button) pickDialogView.findViewById(R.id.dialog_for_getpic_btn_camera);
      cameraButton.setOnClickListener(this);
      galleryButton = (Button) pickDialogView.findViewById(R.id.dialog_for_getpic_btn_photos);
      galleryButton.setOnClickListener(this);
      pickDialogView.findViewById(R.id.dialog_for_getpic_btn_cancle).setOnClickListener(this);

      pickDialog = new Dialog(this, R.style.CustomDialog);
      pickDialog.setCanceledOnTouchOutside(true);
      pickDialog.setContentView(pickDialogView);
      Window window = pickDialog.getWindow();
      pickDialog.setOnDismissListener(dismissListener);
      window.setWindowAnimations(R.style.anim_downup_style);
      // The window is sized full width at the bottom of the screen with a slide-up animation.
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
      attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      attributes.gravity = Gravity.BOTTOM;
    }

    this.cancelOnDismiss = cancelOnDismiss;

    if (pickType == requestVideoAction || pickType == requestVideoChooser) {
      cameraButton.setText("录像");
      galleryButton.setText("选取本地视频");
    } else {
      cameraButton.setText("拍照");
      galleryButton.setText("选取本地图片");
    }

    pickDialog.show();
  }

  /**
   * 拍照
   */
  private void openCamera(int requestCode) {
    try {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        // A fresh timestamped file name per capture; onActivityResult reads tmpImageName to find
        // the photo again.
        tmpImageName = System.currentTimeMillis() + ".jpg";
        Intent intent = com.ts.zlzs.utils.AppUtils.getCameraIntent(new File(application.storageDir, tmpImageName));
        startActivityForResult(intent, requestCode);
      } else {
        ToastUtil.showToastShort(this, "存储卡不可用");
      }
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToastShort(this, "拍照程序启动失败");
    }
  }

  /**
   * 录像
   */
  private void openVideoCamera(int requestCode) {
    try {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        tmpVideoName = System.currentTimeMillis() + ".mp4";
        // The output file is shared through the app's FileProvider, and write permission on that
        // uri is granted to the recorder.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", new File(application.storageDir, tmpVideoName)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
      } else {
        ToastUtil.showToastShort(this, "存储卡不可用");
      }
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToastShort(this, "录像程序启动失败");
    }
  }

  /**
   * 从相册选择图片
   */
  private void openGallery(int requestCode) {
    try {
      // ACTION_PICK over external images; the picked uri comes back in the result data.
      startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToastShort(this, "图片选择程序启动失败");
    }
  }

  /**
   * 选择本地视频
   */
  private void openVideoPicker(int requestCode) {
    try {
      // GET_CONTENT limited to openable video items.
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.setType("video/*");
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      startActivityForResult(intent, requestCode);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.showToastShort(this, "视频选择程序启动失败");
    }
  }

  @Instrumented
  class PageWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Logger.i("onPageStarted url=" + url);

      // Marks the page as loading so the bottom bar buttons wait, starts the bar at 5% width (54
      // px on a 1080 px screen) and clears any earlier load failure.
      pageLoading = true;

      ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
      layoutParams.width = (int) (0.05f * screenWidth);
      progressView.setLayoutParams(layoutParams);
      progressView.setVisibility(View.VISIBLE);

      loadFailed = false;

      // The right title button is hidden on every page start and only brought back by
      // onPageFinished or a show_right_btn link.
      titleRightText.setVisibility(View.GONE);

      // The bottom comment, collect and share bar only shows on forum and case detail pages.
      if (url.contains(forumShowPrefix)
              || url.contains(caseShowPrefix)) {
        bottomBar.setVisibility(View.VISIBLE);
      } else {
        bottomBar.setVisibility(View.GONE);
      }

      pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      Logger.i("onPageFinished url=" + url);
      Logger.e("time ttttttt = " + (System.currentTimeMillis() - pageStartTime));

      titleText.setText(view.getTitle());

      pageLoading = false;

      // A url containing show_filter=1 gets a 筛选 button in mode 1; the mobilereply index pages get
      // a 科室 button in mode 2.
      if (url.contains("show_filter=1")) {
        titleRightText.setVisibility(View.VISIBLE);

        rightMenuMode = 1;

        titleRightText.setText("筛选");
      } else if (url.contains("http://www.askdoctor.example/mobilereply/index/")
              || url.contains("https://www.askdoctor.example/mobilereply/index/")) {

        titleRightText.setVisibility(View.VISIBLE);

        rightMenuMode = 2;

        titleRightText.setText("科室");
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Records the url, lets handleUrl consume native links, lets http and https load in place
      // and hands other schemes to outside apps.
      currentUrl = new String(url);
      Logger.e("APPWebView", "curUrl ono= " + currentUrl);

      if (TextUtils.isEmpty(url) == false && "about:blank".equals(url) == false) {

        if (handleUrl(view, url)) {
          return true;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
          if (url.substring(url.indexOf("//") + 2).indexOf("/") > 0) {

            if (url.contains("#")) {
              WebView webView = APPWebActivity.this.webView;
              String url2 = url;
              if (!(webView instanceof WebView)) {
                webView.loadUrl(url2);
              } else {
                WebviewInstrumentation.loadUrl(webView, url2);
              }
            }
          }

          // Falls back to the default, which lets the WebView load the url itself.
          return super.shouldOverrideUrlLoading(view, url);
        } else {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
          } catch (Exception ex) {
            ex.printStackTrace();

            if (url.startsWith("alipay")) {
              ToastUtil.showToastLong(APPWebActivity.this.getApplicationContext(), "暂未安装支付宝客户端，请使用网页支付");
            }
          }
          // Non-web schemes are always consumed; when no app takes an alipay link, the user is
          // told to pay on the web page instead.
          return true;
        }
      } else {
        // An empty or about:blank url is treated as a back step.
        getWebGoBack();
        return true;
      }
    }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      Logger.e("shouldInterceptRequest sdk verison a " + Build.VERSION.SDK_INT);

      try {
        // Caching is active only when FileUtils.readFromSDCard returns non-empty text; otherwise
        // every request goes to the network.
        if (!TextUtils.isEmpty(FileUtils.readFromSDCard()) && request != null && request.getUrl() != null) {


          String url = request.getUrl().toString();
          boolean matched = resourcePattern.matcher(url).matches();

          Logger.e("intercept url a : " + url);
          Logger.e("onLoadResource matched " + matched);

          if (matched) {
            // The cache file is webCacheDir plus the MD5 of the full url, query included.
            String filePath = webCacheDir + Md5Util.getMD5(url);

            Logger.e("match file path = " + filePath);

            try {
              File file = new File(filePath);
              if (file.exists()) {
                // The request's Accept header is used as the response mime type, with an empty
                // encoding.
                String mimeType = request.getRequestHeaders().get("Accept");
                Logger.i("mimeType = " + mimeType);

                FileInputStream fileInputStream = new FileInputStream(file);
                return new WebResourceResponse(mimeType, "", fileInputStream);
              } else {

                // 如果本地没有缓存，则启动下载
                Intent intent = new Intent(getApplicationContext(), WebCacheService.class);
                // On a miss WebCacheService is asked to fetch the url, and this request still
                // loads from the network.
                intent.putExtra("url", url);

                startService(intent);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

        }

      } catch (Exception e) {
        e.printStackTrace();
      }


      return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      // Older-API variant of the same cache lookup; it has no request headers, so the mime type is
      // empty.
      Logger.e("shouldInterceptRequest sdk verison b " + Build.VERSION.SDK_INT);

      try {
        if (TextUtils.isEmpty(FileUtils.readFromSDCard()) == false) {
          Logger.e("intercept url b : " + url);

          if (TextUtils.isEmpty(url) == false) {
            boolean matched = resourcePattern.matcher(url).matches();
            Logger.e("onLoadResource matched " + matched);
            if (matched) {

              String filePath = webCacheDir + Md5Util.getMD5(url);

              Logger.e("match file path = " + filePath);
              try {
                File file = new File(filePath);
                if (file.exists()) {
                  String mimeType = "";
                  Logger.i("mimeType = " + mimeType);

                  FileInputStream fileInputStream = new FileInputStream(file);
                  return new WebResourceResponse(mimeType, "", fileInputStream);
                } else {

                  // 如果本地没有缓存，则启动下载
                  Intent intent = new Intent(getApplicationContext(), WebCacheService.class);
                  intent.putExtra("url", url);

                  startService(intent);
                }

              } catch (Exception e) {
                e.printStackTrace();
              }
            }

          }

        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return super.shouldInterceptRequest(view, url);
    }


    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      super.onReceivedError(webView, errorCode, description, failingUrl);
      Logger.e("onReceivedError：" + description);
      // Shows the error view and hides the page; loadFailed keeps progress updates from undoing
      // this until the next page start.
      loadFailed = true;
      errorView.setVisibility(View.VISIBLE);
      APPWebActivity.this.webView.setVisibility(View.GONE);
    }

  }

  @Override
  protected void hideKeyboardOnTouch(MotionEvent event) {
    super.hideKeyboardOnTouch(event);
    // Any touch clears wentBack.
    wentBack = false;
  }

  class RightMenuAdapter extends BaseAdapter {
    private List<ApiResult> items;

    private AbsListView.LayoutParams layoutParams;
    private int textSize;
    private int padding;

    /**
     * Rows are 16 sp white single-line text, centred, with 12 dp vertical and 24 dp horizontal
     * padding.
     */
    public RightMenuAdapter(List<ApiResult> items) {
      this.items = items;

      layoutParams = new AbsListView.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);

      textSize = 16;
      padding = DensityUtil.dip2px(getApplicationContext(), 12);
    }

    @Override
    public int getCount() {
      return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new TextView is built for every row; the text is read from the activity's
      // rightMenuItems, which is the list showRightMenu hands to this adapter.
      TextView text = new TextView(APPWebActivity.this);

      text.setLayoutParams(layoutParams);
      text.setTextColor(Color.WHITE);

      text.setPadding(padding * 2, padding, padding * 2, padding);
      text.setGravity(Gravity.CENTER);
      text.setTextSize(textSize);
      text.setSingleLine();

      text.setText(rightMenuItems.get(position).getMsg());

      return text;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    try {
      // The pay receiver is only unregistered if the WeChat flow registered it.
      if (payReceiverRegistered) {
        unregisterReceiver(payResultReceiver);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      CookieSyncManager.createInstance(this);
      // Session cookies are dropped when the screen closes; cookies written with an expiry stay.
      CookieManager.getInstance().removeSessionCookie();
      CookieSyncManager.getInstance().sync();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Methods here run on a WebView thread, so UI work is posted to messageHandler; some methods
   * only store fields, which the main thread reads later.
   */
  public class JavaScriptInterfaceImage {

    @android.webkit.JavascriptInterface
    public void onClickforImage() {

      Logger.e("html call java executed");
      messageHandler.sendEmptyMessage(msgShowPhotoPicker);
    }

    @JavascriptInterface
    public void onClickforImage(String json) {

      // The argument is the URL-encoded upload endpoint; it is decoded and kept for the next
      // uploadImage.
      pendingImageUrl = URLDecoder.decode(json);

      Logger.e("image html call java executed url " + json);
      messageHandler.sendEmptyMessage(msgShowPhotoPicker);
    }

    @JavascriptInterface
    public void onClickforImage(String url, boolean false_) {

      pendingImageUrl = URLDecoder.decode(url);

      Logger.e("image html call java executed url " + url);
      messageHandler.sendEmptyMessage(msgShowPhotoPicker);
    }

    @JavascriptInterface
    public void onClickforVideo(String json) {
      Logger.e("video html call java executed url " + json);
      // Decoded video upload endpoint, used by uploadVideo.
      pendingVideoUrl = URLDecoder.decode(json);

      messageHandler.sendEmptyMessage(msgShowVideoPicker);
    }

    @JavascriptInterface
    public void onClickforCollectContent(String json) {
      Logger.i("==>" + json);
    }

    @JavascriptInterface
    public void showBigImage(int imageIndex) {
      Message msg = new Message();
      // obj carries the boxed index that handleMessage casts back to Integer.
      msg.obj = imageIndex;
      msg.what = msgShowBigImage;
      messageHandler.sendMessage(msg);
    }

    /**
     * js直接调用show image查看大图
     */
    @JavascriptInterface
    public void imageBig(String imageUrl) {
      Message msg = new Message();
      msg.obj = imageUrl;
      msg.what = msgBigImage;
      messageHandler.sendMessage(msg);
    }

    /**
     * js调用保存图片
     */
    @JavascriptInterface
    public void image_save(String imageUrl) {
      Logger.i("image_save:" + imageUrl);

      Message msg = new Message();
      msg.obj = imageUrl;
      msg.what = msgSaveImage;
      messageHandler.sendMessage(msg);
    }

    /**
     * js直接复制内容到剪切板
     */
    @JavascriptInterface
    public void copyLink(String content) {
      Message reply = new Message();
      reply.what = msgCopyText;
      reply.obj = content;
      messageHandler.sendMessage(reply);
    }

    /**
     * js调用分享
     */
    @JavascriptInterface
    public void share(String title, String shareURL, String imgurl) {
      Message reply = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      bundle.putString("url", shareURL);
      // This three-argument form always shares the fixed text 分享内容 as content.
      bundle.putString("content", "分享内容");
      bundle.putString("imgurl", imgurl);

      reply.setData(bundle);
      reply.what = msgShare;

      messageHandler.sendMessage(reply);
    }

    /**
     * js调用分享
     */
    @JavascriptInterface
    public void share(String shareURL, String title, String content, String imgurl) {
      Logger.i("js share " + title);

      Message reply = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      bundle.putString("url", shareURL);
      bundle.putString("content", content);
      bundle.putString("imgurl", imgurl);

      reply.setData(bundle);
      reply.what = msgShare;

      messageHandler.sendMessage(reply);
    }

    @JavascriptInterface
    public void onShareParams(String url, String title, String description, String image) {
      // Only stores the values the bottom share button uses; nothing is shown.
      shareUrl = url;
      shareTitle = title;
      shareDescription = description;
      shareImage = image;
    }

    /**
     * 页面加载完毕之后调用方法，用于实时更新收藏状态
     */
    @JavascriptInterface
    public void onLoadFinished(String pageUrl, String jsonStr) {

      try {
        Logger.i("onLoadFinished url = " + pageUrl);
        Logger.i("onLoadFinished params = " + jsonStr);

        // Called by the page after loading with its url and a JSON object; shareUrl, title,
        // description, shareImage and isCollect fill the share fields and collectState, and a
        // message then updates the collect icon on the main thread. Missing keys become empty
        // strings.
        APPWebActivity.this.pageUrl = pageUrl;

        org.json.JSONObject data = new org.json.JSONObject(jsonStr);
        shareUrl = data.optString("shareUrl");
        shareTitle = data.optString("title");
        shareDescription = data.optString("description");
        shareImage = data.optString("shareImage");
        collectState = data.optString("isCollect");

        messageHandler.sendEmptyMessage(msgCollectState);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * 界面内回复
     */
    @JavascriptInterface
    public void onReply(String toid, String placeholder) {
      Message reply = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("toid", toid);
      bundle.putString("placeholder", placeholder);

      reply.setData(bundle);
      reply.what = msgReply;

      messageHandler.sendMessage(reply);
    }

    /**
     * 进入论坛界面
     */
    @JavascriptInterface
    public void toForumList(String fid, boolean isChildList) {
      Message reply = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("fid", fid);
      bundle.putBoolean("isChildList", isChildList);

      reply.setData(bundle);
      reply.what = msgForumList;

      messageHandler.sendMessage(reply);
    }

    /**
     * 回访患者
     */
    @JavascriptInterface
    public void visitGuest(String jsonStr, int what) {

      Message reply = new Message();
      reply.obj = jsonStr;
      // arg1 carries the page's what code, used for the toast choice in handleMessage.
      reply.arg1 = what;
      reply.what = msgVisitGuest;

      messageHandler.sendMessage(reply);
    }

    /**
     * js传入脚本数组，逐条在页面中执行
     */
    @JavascriptInterface
    public void visit120askCookie(String jsonArray) {
      Message reply = new Message();
      // JSON array of script strings that handleMessage runs one by one in the page.
      reply.obj = jsonArray;
      reply.what = msgCookie;

      messageHandler.sendMessage(reply);
    }

    /**
     * 客服联系QQ
     */
    @JavascriptInterface
    public void openAppointedQQ(String qq) {
      Message reply = new Message();
      reply.obj = qq;
      reply.what = msgOpenQq;

      messageHandler.sendMessage(reply);
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void pay_alipay(String payInfo) {
      Logger.i("payInfo = " + payInfo);

      // payInfo is passed unchanged to AlipayManager on the main thread.
      Message reply = new Message();
      reply.what = msgPayAlipay;
      reply.obj = payInfo;

      messageHandler.sendMessage(reply);
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void pay_wechat(String tradeNo, String time) {
      Logger.i("tradeNo = " + tradeNo);
      Logger.i("time = " + time);

      Message reply = new Message();
      Bundle bundle = new Bundle();
      bundle.putString("tradeNo", tradeNo);
      bundle.putString("time", time);

      reply.setData(bundle);
      reply.what = msgPayWechat;

      messageHandler.sendMessage(reply);
    }

    /**
     * 文件预览
     */
    @JavascriptInterface
    public void PreviewFile(String fileUrl) {
      Logger.i("jsPreviewFile fileurl = " + fileUrl);
      // Empty urls are ignored.
      if (!TextUtils.isEmpty(fileUrl)) {
        Message reply = new Message();
        reply.obj = fileUrl;
        reply.what = msgPreviewFile;
        messageHandler.sendMessage(reply);
      }
    }
  }

  private void saveImage(String imageUrl) {

    // A modal progress dialog stays up until the download reports success or error.
    progressDialog = ProgressDialog.show(APPWebActivity.this, null, "正在保存图片...", true);

    // Timestamped file name in the DCIM folder; the media scan broadcast below uses the same path.
    final String fileName = System.currentTimeMillis() + ".jpg";

    HttpClient.download(imageUrl, null, new FileCallback(dcimDir, fileName) {

      @Override
      public void onSuccess(File file, Call call, Response response) {
        APPWebActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dcimDir + "/" + fileName)));
        ToastUtil.showToastShort(APPWebActivity.this.getApplicationContext(), "已保存到手机相册");

        progressDialog.dismiss();
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        ToastUtil.showToastShort(APPWebActivity.this.getApplicationContext(), "图片保存失败");
        progressDialog.dismiss();
      }
    }, 0);
  }

  /**
   * Shared by saveImage; each new save replaces the reference with its own dialog.
   */
  private ProgressDialog progressDialog;
}
