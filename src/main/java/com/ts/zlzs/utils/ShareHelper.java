/*
 * Single shared share-dialog helper that decides which share targets the dialog lists and adds
 * handling for two of them. setShareType rebuilds the inherited shareItems list from a
 * colon-separated string of numeric codes or named aliases. dispatchShare first runs the base
 * class's handling for the chosen type, then adds its own for types 12 and 13. Type 12 opens the
 * in-app conversation picker; type 13 downloads the share image and starts the Weibo share screen.
 * The URL and Weibo description set on the instance persist across shares until set again.
 */
package com.ts.zlzs.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvivel.libs.share.ShareDialogHelper;
import com.ixvivel.libs.share.adapter.ShareItem;
import com.ixvivel.libs.share.dialog.ImageDownloader;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.share.sina.WBShareActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

/**
 * 类描述:分享管理类
 */

public class ShareHelper extends ShareDialogHelper {
    private static ShareHelper instance = null;
    private String shareUrl2;
    private String sinaShareDescription;

    /**
     * Lazily creates the single instance, checking again inside the class lock so concurrent first
     * calls build only one.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * When non-empty, this URL replaces the dialog's URL for type 12 shares, and it stays set on
     * the singleton for later shares.
     */
    public void setShareUrl(String url) {
        this.shareUrl2 = url;
    }

    public void setSinaShareDescription(String sinaShareDescription) {
        this.sinaShareDescription = sinaShareDescription;
    }

    @Override
    public ShareDialogHelper setShareType(String types) {
        // Clearing first makes each call replace the target list rather than extend it.
        shareItems.clear();
        // Example: "1:3:12" lists 微信朋友, QQ好友 and 医圈 in that order. Unknown codes are skipped, and
        // a repeated code adds a duplicate item.
        String[] split = types.split(":");
        if (split != null) {
            for (String type : split) {
                switch (type) {
                    case "1":
                    case "wechat": {
                        shareItems.add(new ShareItem(1, "微信朋友", R.drawable.ic_wechat, "wechat"));
                    }
                    break;
                    case "2":
                    case "wechat_friend": {
                        shareItems.add(new ShareItem(2, "微信朋友圈", R.drawable.ic_wxcircle, "wechat_moments"));
                    }
                    break;
                    case "3": {
                        shareItems.add(new ShareItem(3, "QQ好友", R.drawable.ic_qq, "qq"));
                    }
                    break;
                    case "4": {
                        shareItems.add(new ShareItem(4, "QQ空间", R.drawable.ic_qqzone, "qqzone"));
                    }
                    break;
                    case "5": {
                        shareItems.add(new ShareItem(5, "微博", R.drawable.ic_sina, "weibo"));
                    }
                    break;
                    case "6":
                    case "copy_link": {
                        shareItems.add(new ShareItem(6, "复制链接", R.drawable.ic_copy, "btn_link"));
                    }
                    break;
                    case "7": {
                        shareItems.add(new ShareItem(7, "分享到微信", R.drawable.ic_wechat, "help_wechat"));
                    }
                    break;
                    case "8": {
                        shareItems.add(new ShareItem(8, "浏览器打开", R.drawable.ic_browser, "browser_share"));
                    }
                    break;
                    case "9":
                    case "wechat_images": {
                        shareItems.add(new ShareItem(9, "多图分享", R.drawable.ic_img_share, "img_share"));
                    }
                    break;
                    case "10": {
                        shareItems.add(new ShareItem(10, "朋友圈", R.drawable.ic_wxcircle, "single_img_share"));
                    }
                    break;
                    case "11": {
                        shareItems.add(new ShareItem(11, "微信", R.drawable.ic_wechat, "weixin"));
                    }
                    break;
                    case "12": {
                        shareItems.add(new ShareItem(12, "医圈", R.drawable.ic_share_yq, "yiquan"));
                    }
                    break;
                    // Shows the same label and icon as code 5, but only 13 gets the
                    // download-then-WBShareActivity handling in dispatchShare below.
                    case "13": {
                        shareItems.add(new ShareItem(13, "微博", R.drawable.ic_sina, "weibo"));
                    }
                    break;

                    default:
                        break;
                }
            }
        }
        return this;
    }

    @Override
    protected void dispatchShare(int type, Activity activity, String shareUrl, String shareTitle, String shareDesc, String shareImageUrl, List<String> imageList) {
        // The base class runs for every type, so types 12 and 13 get its handling as well as what
        // follows.
        super.dispatchShare(type, activity, shareUrl, shareTitle, shareDesc, shareImageUrl, imageList);
        if (type == 12) {
            // A URL set through setShareUrl takes precedence over the one passed with this share.
            if (!TextUtils.isEmpty(shareUrl2)) {
                ActivityNavigator.toCircleSelectConversationForShare(activity, "share", shareUrl2, shareTitle, shareDesc, shareImageUrl);
            } else {
                ActivityNavigator.toCircleSelectConversationForShare(activity, "share", shareUrl, shareTitle, shareDesc, shareImageUrl);
            }
        } else if (type == 13) {
            ToastUtil.showToastLong(activity, "正在启动新浪动微博分享");
            // The Weibo screen starts only after the image download finishes, with the local file
            // path as its image.
            ImageDownloader.getInstance().downloadWebIcon(activity, shareImageUrl, new ImageDownloader.WebIconDownloadListener() {
                @Override
                public void finish(String filePath) {
                    Intent sinaIntent = new Intent(activity, WBShareActivity.class);
                    sinaIntent.putExtra("hasText", false);//是否带文字内容
                    sinaIntent.putExtra("hasImage", false);//是否带图片
                    sinaIntent.putExtra("formatText", true);//是否将内容与链接组合为一段文字
                    if (TextUtils.isEmpty(shareDesc)) {
                        sinaIntent.putExtra("contentShare", shareDesc);
                    } else {
                        sinaIntent.putExtra("contentShare", sinaShareDescription);
                    }
                    sinaIntent.putExtra("imageShare", filePath);
                    sinaIntent.putExtra("titleShare", "");
                    sinaIntent.putExtra("urlShare", "");
                    activity.startActivity(sinaIntent);
                }

                @Override
                public void error() {
                    // On a failed download only this toast appears; no share screen is launched.
                    ToastUtil.showToastShort(activity, "分享失败，图片下载出错");
                }
            });
        }
    }
}
