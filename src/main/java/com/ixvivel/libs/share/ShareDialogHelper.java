/*
 * Builds a bottom-sheet share picker and sends the chosen item's content to WeChat, QQ, Weibo, the
 * clipboard, a browser share or a multi-image WeChat flow. setShareType fills a static item list
 * that the grid adapter reads, so it must run before showShareDialog. showShareDialog stores the
 * title, content, subtitle and URL in fields; a grid tap maps the item id to a platform method
 * through dispatchShare. The image flows download every path first behind a loading dialog, report
 * progress to a ShareDownloadListener, and drop late download results once the user cancels.
 */
package com.ixvivel.libs.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout.LayoutParams;

import com.ixvivel.libs.share.adapter.ShareItem;
import com.ixvivel.libs.share.adapter.ShareItemAdapter;
import com.ixvivel.libs.share.callback.ShareCallback;
import com.ixvivel.libs.share.callback.ShareCallback2;
import com.ixvivel.libs.share.dialog.ImageDownloader;
import com.ixvivel.libs.share.dialog.LoadingDialog;
import com.ixvivel.libs.share.dialog.PromptDialog;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.share.qq.QQShareActivity;
import com.ixvivel.libs.share.sina.WBShareActivity;
import com.ixvivel.libs.share.wechat.WechatShareHelper;
import com.ts.zlzs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base that is also the grid's item-click listener, so each tap on the picker lands in
 * onItemClick of the same instance that stored the share content.
 */
@SuppressLint("NewApi")
public abstract class ShareDialogHelper implements OnItemClickListener{
	/** 整合分享控制 **/
	
	/** 分享的Adapter **/
	protected ShareItemAdapter shareAdapter; 
	/** 分享的数据 **/
	protected static List<ShareItem> shareItems = new ArrayList<ShareItem>();
	/** 标题 **/
	protected String shareTitle;
	/** 内容 **/
	protected String shareContent;
	/** 副标题 **/
	protected String shareSubtitle;
	/** 地址 **/
	protected String shareUrl;
	/**
	 * Text shown after a copy-link share; onItemClick and the cancel button reset it to an empty
	 * string, so it must be set again before each dialog if wanted.
	 */
	public String toastMessage = "";
	protected final String blankText1 = "";
	protected final String blankText2 = "";
	protected final String blankText3 = "";
	protected final String blankText4 = "";
	protected final String blankText5 = "";
	protected final String blankText6 = "";
	protected final String blankText7= "";
	protected final String blankText8 = "";
	protected final String blankText9 = "";
	protected final String blankText10 = "";
	protected final String blankText11 = "";
	/** 多图分享提示 **/
	protected String duotuHint;
	/** 多图分享 **/
	protected List<String> imagePaths = new ArrayList<String>();
	/** 选择分享方式的弹出框 **/
	protected Dialog shareDialog;
	/**
	 * The last activity passed to showShareDialog or duotuWechatShare; the dialog, toasts and
	 * download callbacks all read it from here.
	 */
	protected Activity activity;
	/** 自定义弹出框的view **/
	protected View dialogView;
	protected GridView shareGrid;
	/** 保存点击的分享类型 **/
	protected String clickShareType;
	/** 设置默认展示的分享列表  设置展示顺序**/
	public ShareDialogHelper setDefaultShareType() {
		// Five items (WeChat, Moments, QQ, QQ zone, Weibo), which exactly fills one row of the
		// five-column grid.
		return setShareType("1:2:3:4:5");
	}
	/**
	 * 设置要展示的分享类型   设置展示顺序 这里有什么就播放出来。
	 * @param shareTypes 这里要按顺序传入，用":"分隔  如：1:5:2<br>
	 *                         也可使用 wechat、wechat_friend、copy_link、wechat_images
	 * @return  当前对象
	 */
	public ShareDialogHelper setShareType(String shareTypes) {
		// The list is static, so clearing it here changes what every helper instance's dialog
		// shows; repeated calls replace the items rather than append to them.
		shareItems.clear();
		// shareTypes must not be null, since split is called on it directly; "1:5:2" yields
		// ["1","5","2"] and thus WeChat, Weibo, Moments in that order.
		String[] shareTypeArr = shareTypes.split(":");
		
		if (shareTypeArr != null) {
			for (String shareType : shareTypeArr) {
				// Only wechat, wechat_friend, copy_link and wechat_images have word aliases; the
				// other types are matched by number alone, and repeated tokens add repeated items.
				switch (shareType) {
				case "1":
				case "wechat":
					// The first argument is the id that dispatchShare switches on; the last is the
					// code stored in clickShareType when the item is tapped.
					shareItems.add(new ShareItem(1, blankText4, R.drawable.ic_wechat, "wechat"));
					break;
				case "2":
				case "wechat_friend":
					shareItems.add(new ShareItem(2, blankText5, R.drawable.ic_wxcircle, "wechat_moments"));
					break;
				case "3":
					shareItems.add(new ShareItem(3, blankText6, R.drawable.ic_qq, "qq"));
					break;
				case "4":
					shareItems.add(new ShareItem(4, blankText7, R.drawable.ic_qqzone, "qqzone"));
					break;
				case "5":
					shareItems.add(new ShareItem(5, blankText8, R.drawable.ic_sina, "weibo"));
					break;
				case "6":
				case "copy_link":
					shareItems.add(new ShareItem(6, blankText9, R.drawable.ic_copy, "btn_link"));
					break;
				case "7":
					shareItems.add(new ShareItem(7, blankText1, R.drawable.ic_wechat, "help_wechat"));
					break;
				case "8":
					shareItems.add(new ShareItem(8, "", R.drawable.ic_browser, "browser_share"));
					break;
				case "9":
				case "wechat_images":
					shareItems.add(new ShareItem(9, "", R.drawable.ic_img_share, "img_share"));
					break;
				case "10":
					shareItems.add(new ShareItem(10, "", R.drawable.ic_wxcircle, "single_img_share"));
					break;
				case "11":
					shareItems.add(new ShareItem(11, blankText11, R.drawable.ic_wechat, "weixin"));
					break;
				// Unknown tokens are skipped, so "1:qq:5" gives two items and a token with spaces
				// such as " 5" matches nothing.
				default:
					break;
				}
			}
		}
		return this;
	}

	/**
	 * Null after showShareDialog until an item is tapped; holds that item's code, or "img_share"
	 * once an image download flow starts.
	 */
	public String getClickShareType() {
		return clickShareType;
	}

	public void setClickShareType(String clickShareType) {
		this.clickShareType = clickShareType;
	}

	/**
	 * 多图分享时的分享的事件监听
	 * 
	 * @param ShareDownloadListener
	 */
	public ShareDialogHelper setDuotuShreEvent(ShareDownloadListener ShareDownloadListener) {
		// The listener is stored in a field and stays set for later image shares on this instance
		// until replaced.
		downloadListener = ShareDownloadListener;
		return this;
	}

	/**
	 * 多图分享时的弹窗提示
	 * 
	 * @param duotuHint
	 */
	public ShareDialogHelper setDuotuHint(String duotuHint) {
		this.duotuHint = duotuHint;
		return this;
	}
	/**
	 * 设置复制链接后的提示
	 * 
	 * @param toastText 复制链接成功时的提示
	 */
	public ShareDialogHelper toastText(String toastText){
		this.toastMessage = toastText;
		return this;
	}
	/**
	 * The direct image flow reports through onDownDialogEvent with states 0 to 3; the prompted
	 * flow uses onTipDownDialogEvent and sends only 1, 2 or 3, never 0.
	 */
	public interface ShareDownloadListener {
		/**
		 * Dialog事件的回调
		 * 
		 * @param state
		 *            0：下载中；1：下载完成；2：下载失败；3：下载取消
		 */
		public void onDownDialogEvent(int state);
		public void onTipDownDialogEvent(int state);
	}
	/**
	 * 带图片集合分享，默认分享链接
	 * 
	 * @param imagePathList
	 *            图片地址
	 */
	public void showShareDialogSell(Activity activity, String title, String content, String subtitle, String shareUrl, List<String> imagePathList) {
		// Assigned before showing so the image flows can read it; a null list is replaced by an
		// empty one inside showShareDialog.
		imagePaths = imagePathList;
		showShareDialog(activity, title, content, subtitle, shareUrl);
	}

	/**
	 * 带图片集合分享，默认分享链接
	 * 
	 * @param imagePathList
	 *            图片地址
	 * 
	 * @param callBack
	 *            分享结果回调
	 */
	public void showShareDialogSell(Activity activity, String title, String content, String subtitle, String shareUrl, List<String> imagePathList, ShareCallback2 callBack) {
		imagePaths = imagePathList;
		showShareDialog(activity, title, content, subtitle, shareUrl);
		// The callback is registered after showShareDialog because that call clears any listener;
		// registering it first would lose it.
		ShareCallback.getInstance().setShareCallBackListener(callBack);
	}
	/**
	 * 带分享回调分享<br>
	 */
	public void showShareDialog(Activity activity, String title, String content, String subtitle, String shareUrl, ShareCallback2 callBack) {
		// Same order as the image variant: show first, which clears the callback, then register
		// the new one.
		showShareDialog(activity, title, content, subtitle, shareUrl);
		ShareCallback.getInstance().setShareCallBackListener(callBack);
	}
	@SuppressLint("NewApi")
	/**
	 * 分享
	 */
	public void showShareDialog(Activity activity, String title, String content, String subtitle, String shareUrl) {
		shareTitle = title;
		shareContent = content;
		shareSubtitle = subtitle;
		this.shareUrl = shareUrl;
		// Each plain show drops the previous result listener, so a callback never carries over
		// from an earlier share.
		ShareCallback.getInstance().setShareCallBackListener(null);
		if (imagePaths == null) {
			imagePaths = new ArrayList<String>();
		}
		this.activity = activity;
		// Clearing the field first means a new Dialog and view are inflated on every call, with a
		// fresh adapter over the shared static list.
		shareDialog = null;
		if (shareDialog == null) {
			shareDialog = new Dialog(activity, R.style.DialogStyleFullBGChange);
			dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_share_selector_layout, null);
			shareDialog.setContentView(dialogView);
			shareDialog.setCanceledOnTouchOutside(true);
			Window window = shareDialog.getWindow();
			window.setWindowAnimations(R.style.anim_downup_style);
			// Sets the window to full width, content height and bottom gravity so the picker sits
			// as a sheet at the screen bottom.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			shareGrid = (GridView) dialogView.findViewById(R.id.dialog_share_selector_gv_selector);
			shareAdapter = new ShareItemAdapter(activity,shareItems);
			shareGrid.setAdapter(shareAdapter);
			shareGrid.setOnItemClickListener(this);
			// Cancel only closes the sheet and clears the copy-link message; clickShareType stays
			// null, which lets callers tell that nothing was picked.
			dialogView.findViewById(R.id.dialog_share_selector_btn_cancle).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
					toastMessage = "";
				}
			});
		}
		// Fewer than five items get one column each, e.g. 3 items give 3 equal columns; five or
		// more wrap at 5, so 7 items give a row of 5 and a row of 2.
		if (shareItems.size() < 5) {
			shareGrid.setNumColumns(shareItems.size());
			LayoutParams localLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			shareGrid.setLayoutParams(localLayoutParams);
			shareGrid.setSelection(shareItems.size());
		} else {
			LayoutParams localLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			shareGrid.setLayoutParams(localLayoutParams);
			shareGrid.setNumColumns(5);
		}
		// Refreshes the adapter after setShareType may have changed the static list it holds.
		shareAdapter.notifyDataSetChanged();
		// With no items the sheet is not shown and only a toast appears.
		if (shareItems.size() == 0) {
			ToastUtil.showToastShort(activity, "暂无分享平台");
		} else {
			// Reset before showing so a stale code from an earlier tap is not read as this
			// dialog's choice.
			clickShareType = null;
			shareDialog.show();
		}
	}
	/**
	 * position indexes the static shareItems list, which is the same list the adapter displays.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击分享按钮事件
		clickShareType = shareItems.get(position).code;
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		// The item id, not its code, selects the branch; the content comes from the fields stored
		// by the last showShareDialog call.
		dispatchShare(shareItems.get(position).id, activity, shareTitle, shareContent, shareSubtitle, shareUrl, imagePaths);
		// Cleared after dispatch, so the copy-link toast text is shown at most once per setting.
		toastMessage = "";
	}

	/**
	 * 5=weibo新浪微博6=复制链接
	 */
	protected void dispatchShare(int shareType, Activity activity, String shareTitle, String shareContent, String shareSubtitle,
			String shareUrl, List<String> imagePaths) {
		switch (shareType) {
		case 1:// == wechat
			// The second argument is 0 for a chat share and 1 for Moments, following the wxShare
			// flag.
			wxShare(activity, 0, shareTitle, shareContent, shareSubtitle, shareUrl);
			break;
		case 2:// == wechat_friend
			wxShare(activity, 1, shareTitle, shareContent, shareSubtitle, shareUrl);
			break;
		case 3:// == qq
			QQShare(activity, 0, shareTitle, shareContent, shareSubtitle, shareUrl);
			break;
		case 4:// == qqzone
			QQShare(activity, 1, shareTitle, shareContent, shareSubtitle, shareUrl);
			break;
		case 5:
			sinaShareWeb(activity, shareSubtitle, shareUrl, shareContent, shareTitle);
			break;
		case 6:
			// Copies the trimmed title to the clipboard, then shows toastMessage, which is an
			// empty string unless toastText was called.
			ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(shareTitle.trim());
			ToastUtil.showToastShort(activity, toastMessage);
			break;
		case 8:
			// Passes only the title to the browser share; the other fields are not used in this
			// branch.
			ShareManager2.getInstance().BrowserShare(activity,shareTitle);
			break;
		case 9://微信分享图片
			// Ids 9 and 10 take the same path; duotuHint decides whether a confirmation prompt
			// appears first.
			duotuWechatShare(activity, shareContent, shareSubtitle, shareTitle, imagePaths, duotuHint);
			break;
		case 10:
			duotuWechatShare(activity, shareContent, shareSubtitle, shareTitle, imagePaths, duotuHint);
			break;
		case 11:// 微信好友文字分享
			ShareManager2.getInstance().wxFirendsShare(activity, shareContent+ "\n 👇点击查看详情👇 \n" + shareTitle);
		default:
			break;
		}

	}
	/**
	 * Direct multi-image flow: checks that WeChat is installed, downloads imagePaths, then hands
	 * the local files and a joined caption to ShareManager2.
	 */
	private void shareImagesToWechat() {
		// Checked before any download starts, so nothing is fetched when WeChat is missing.
		if (! new WechatShareHelper(activity).isInstall()) {
			ToastUtil.showToastShort(activity, "您未安装微信客户端，无法进行分享");
			return;
		}
		// An empty or null image list ends with a toast and no listener event.
		if (imagePaths != null && imagePaths.size() != 0) {
			clickShareType = "img_share";
			// Reset for this run so the callbacks below act until the user taps cancel.
			downloadCancelled = false;
			final LoadingDialog loadingDialog = new LoadingDialog(activity);
			loadingDialog.show();
			loadingDialog.setLoadText("开始下载图片");
			// Cancelling sets the flag that every download callback checks, so later progress,
			// error or finish results are ignored and no share starts.
			loadingDialog.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					downloadCancelled = true;
					loadingDialog.dismiss();
					if (downloadListener != null) {
						downloadListener.onDownDialogEvent(3);
					}
				}
			});
			if (downloadListener != null) {
				// State 0 is sent once before the download begins.
				downloadListener.onDownDialogEvent(0); // 下载中
			}
			ImageDownloader.getInstance().downloadImage(activity, imagePaths, new ImageDownloader.ImageDownloadListener() {
				@Override
				public void onError() {
					if (downloadCancelled) {
						return;
					}
					ToastUtil.showToastLong(activity, "下载图片失败");
					loadingDialog.setLoadText("图片下载失败");
					loadingDialog.dismiss();
					if (downloadListener != null) {
						downloadListener.onDownDialogEvent(2); // 下载失败
					}
				}

				@Override
				public void onDownload(int postion) {
					if (downloadCancelled) {
						return;
					}
					loadingDialog.setLoadText(String.format("",postion, imagePaths.size()));
				}

				@Override
				public void finish(ArrayList<String> imagePathLocalList) {
					// The finish step is skipped after a cancel, so WeChat is not launched and
					// state 1 is not sent.
					if (downloadCancelled) {
						return;
					}
					loadingDialog.setLoadText("图片下载完成");
					loadingDialog.dismiss();
					// 图片下载完成 分享到微信
					ShareManager2.getInstance().wxShare(activity,imagePathLocalList, shareContent + " " + shareSubtitle + " " + shareTitle);
					ToastUtil.showToastShort(activity, "正在启动微信");
					// Clears the image list after a successful hand-off, because showShareDialog
					// does not reset it and the same images would otherwise be reused by the next
					// share.
					imagePaths = new ArrayList<String>();
					if (downloadListener != null) {
						downloadListener.onDownDialogEvent(1); // 下载完成
					}
				}
			});
		} else {
			ToastUtil.showToastShort(activity, "暂无分享图片");
		}
	}
	/**
	 * 多图分享:一条朋友圈<br>
	 * 
	 * @param activity 上下文
	 * @param shareContent 分享内容
	 * @param shareSubtitle 分享副标题
	 * @param shareTitle 分享链接
	 * @param imagePaths 分享图片地址
	 * @param imgtip 指弹窗提示的额外内容
	 */
	public void duotuWechatShare(Activity activity, String shareContent, String shareSubtitle, String shareTitle, List<String> imagePaths, String imgtip) {
		// Copies the arguments into fields because the download callbacks and the prompt read the
		// fields rather than these parameters.
		this.activity = activity;
		this.shareContent = shareContent;
		this.shareSubtitle = shareSubtitle;
		this.shareTitle = shareTitle;
		this.imagePaths = imagePaths;
		// An empty or null hint skips the prompt and downloads at once; any other text is shown in
		// a confirmation dialog first.
		if (TextUtils.isEmpty(imgtip)) {
			shareImagesToWechat();
		} else {
			confirmAndShareImages(imgtip);
		}
	}
	/**
	 * One flag shared by both image flows; each download resets it to false and its cancel button
	 * sets it to true.
	 */
	boolean downloadCancelled;
	protected ShareDownloadListener downloadListener;
	/**
	 * Prompted multi-image flow: only the OK button starts the download, while the prompt's cancel
	 * button reports state 3 at once.
	 */
	private void confirmAndShareImages(String imgtip) {
		// Called only from duotuWechatShare with a non-empty hint, so that hint is the text shown.
		PromptDialog.showDialog(activity, TextUtils.isEmpty(imgtip) ? "下载商品图片到手机，去微信发朋友圈" : imgtip, "", "", new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.dialog_prompt_btn_ok) {
					// 确认后下载图片并分享到微信
					clickShareType = "img_share";
					downloadCancelled = false;
					final LoadingDialog loadingDialog = new LoadingDialog(activity);
					loadingDialog.show();
					loadingDialog.setLoadText("开始下载图片");
					loadingDialog.setCancelListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							downloadCancelled = true;
							loadingDialog.dismiss();
							if (downloadListener != null) {
								downloadListener.onTipDownDialogEvent(3); //下载取消
							}
						}
					});
					// Unlike the direct flow, the WeChat check happens after the download, so the
					// images are fetched even when WeChat is absent.
					ImageDownloader.getInstance().downloadImage(activity, imagePaths,new ImageDownloader.ImageDownloadListener() {
						@Override
						public void onError() {
							if (downloadCancelled) {
								return;
							}
							ToastUtil.showToastLong(activity, "下载图片失败");
							loadingDialog.setLoadText("图片下载失败");
							loadingDialog.dismiss();
							if (downloadListener != null) {
								downloadListener.onTipDownDialogEvent(2); // 下载失败
							}
						}

						@Override
						public void onDownload(int postion) {
							if (downloadCancelled) {
								return;
							}
							loadingDialog.setLoadText(String.format("",postion, imagePaths.size()));
						}

						@Override
						public void finish(ArrayList<String> imagePathLocalList) {
							if (downloadCancelled) {
								return;
							}
							loadingDialog.setLoadText("图片下载完成");
							loadingDialog.dismiss();
							// Without WeChat this path ends with an information prompt and sends
							// no listener event.
							if (!new WechatShareHelper(activity).isInstall()) {
								PromptDialog.showDialog(activity, "商品图片已保存到相册，请启动微信选择图片发送给好友");
								return;
							}
							// The caption joins content, subtitle and title with single spaces,
							// e.g. "A", "B", "C" give "A B C".
							ShareManager2.getInstance().wxShare(activity,imagePathLocalList, shareContent + " " + shareSubtitle + " " + shareTitle);
							ToastUtil.showToastShort(activity, "正在启动微信");
							if (downloadListener != null) {
								downloadListener.onTipDownDialogEvent(1); // 下载完成
							}
						}
					});
				} else if (view.getId() == R.id.dialog_prompt_btn_cancel) {
					if (downloadListener != null) {
						downloadListener.onTipDownDialogEvent(3); //下载取消
					}
				}
			}
		});
	}
	/**
	 * 调起新浪微博分享界面
	 * @param hasText 是否包含文字
	 * @param hasImage 是否包含图片
	 * @param text 文字
	 * @param imageUrl 图片地址
	 * @param title 分享标题
	 * @param shareUrl 分享链接
	 */
	protected void startWeiboShare(Activity activity, boolean hasText, boolean hasImage, String text, String imageUrl, String title, String shareUrl) {
		// Starts WBShareActivity with the values as extras; the flags tell it whether the text and
		// the image are to be included.
		Intent weiboIntent = new Intent(activity, WBShareActivity.class);
		weiboIntent.putExtra("hasText", hasText);
		weiboIntent.putExtra("hasImage", hasImage);
		weiboIntent.putExtra("contentShare", text);
		weiboIntent.putExtra("imageShare", imageUrl);
		// Null title and URL become empty strings; text and imageUrl are passed as given.
		weiboIntent.putExtra("titleShare", title == null ? "" : title);
		weiboIntent.putExtra("urlShare", shareUrl == null ? "" : shareUrl);
		activity.startActivity(weiboIntent);
	}
	/**
	 * 下载网页图标后分享到新浪微博
	 * 
	 * @param content
	 *            分享的内容
	 * @param imageUrl
	 *            分享带的图片
	 * @param title
	 *            标题
	 * @param url
	 *            分享的链接
	 */
	public void sinaShareWeb(Activity activity, String content, String imageUrl, String title, String url) {
		ToastUtil.showToastLong(activity, "正在启动新浪动微博分享");
		// On success the downloaded file path goes to startWeiboShare with hasImage false; on
		// error only a toast appears and no activity starts.
		ImageDownloader.getInstance().downloadWebIcon(activity, imageUrl, new ImageDownloader.WebIconDownloadListener() {
			@Override
			public void finish(String imageLocalPath) {
				startWeiboShare(activity, true, false, content, imageLocalPath, title, url);
			}

			@Override
			public void error() {
				ToastUtil.showToastShort(activity, "分享失败，图片下载出错");
			}
		});
	}

	/**
	 * 先下载图片, 再分享到新浪微博
	 * 
	 * @param content
	 *            分享的文字
	 * @param imageUrl
	 *            分享的图片
	 * @param title
	 *            标题
	 * @param url
	 *            分享的链接
	 */
	public void sinaShareImg(Activity activity, String content, String imageUrl, String title, String url) {
		ToastUtil.showToastLong(activity, "正在启动新浪动微博分享");
		// Wraps the single URL in a list to reuse the multi-image downloader, then takes the first
		// local path in finish.
		List<String> imgs = new ArrayList<String>();
		imgs.add(imageUrl);
		ImageDownloader.getInstance().downloadImage(activity, imgs, new ImageDownloader.ImageDownloadListener() {
			@Override
			public void onError() {
				ToastUtil.showToastShort(activity, "分享失败，图片下载出错");
			}

			// No progress is shown for this one-image download.
			@Override
			public void onDownload(int postion) {

			}

			@Override
			public void finish(ArrayList<String> imagePathLocalList) {
				// Sends hasImage true, so the Weibo screen receives both the text and the
				// downloaded image.
				startWeiboShare(activity, true, true, content, imagePathLocalList.get(0), title, url);
			}
		});
	}

	/**
	 * Writes the bitmap as JPEG at quality 100; returns false for a null bitmap or any exception,
	 * true once the stream is flushed.
	 */
	public boolean saveBitmap(Bitmap bitmap, File imageFile) {
		boolean isSuc = false;
		if (bitmap != null) {
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				isSuc = true;
			} catch (Exception e) {
                e.printStackTrace();
			} finally {
				// The bitmap is recycled whether or not the write worked, so callers cannot use it
				// after this call.
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (null != fOut) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuc;
	}

	/**
	 * 微信分享
	 * 
	 * @param shareType
	 *            朋友圈分享：1， 好友分享：0
	 * @param title
	 *            (好友分享需要) 分享标题
	 * @param desc
	 *            描述信息 (好友分享需要)
	 * @param webpageUrl
	 *            分享的链接 (好友分享需要)
	 * @param bitmap
	 *            分享的图片 (好友分享需要)
	 */
	public void wxShare(Activity activity, int shareType, String title, String desc, String webpageUrl, String bitmap) {
		// A new WechatShareHelper is made per call and the five values are forwarded in the same
		// order.
		WechatShareHelper weixinShareHelper = new WechatShareHelper(activity);
		weixinShareHelper.wechatShare(shareType, title, desc, webpageUrl, bitmap);
	}
	/**
	 * QQ分享
	 * @param description
	 *            QQ好友分享必传 分享内容
	 * @param shareFlag
	 *            QQ空间分享：1， 好友分享：0
	 * @param titleUrl
	 *            (好友分享需要) 跳转链接
	 * @param title
	 *            (好友分享需要) 分享标题
	 * @param imageUrl
	 *            (好友分享需要) 图片
	 */
	public void QQShare(Activity activity, int shareFlag, String titleUrl, String title, String description, String imageUrl) {
		// Shows a toast, then starts QQShareActivity with shareFlag 0 for a friend share or 1 for
		// QQ zone, plus the four values as extras.
		ToastUtil.showToastLong(activity, "正在启动QQ分享");
		Intent QQIntent = new Intent(activity, QQShareActivity.class);
		QQIntent.putExtra("shareFlag", shareFlag);
		QQIntent.putExtra("url", titleUrl);
		QQIntent.putExtra("title", title);
		QQIntent.putExtra("description", description);
		QQIntent.putExtra("imageUrl", imageUrl);
		activity.startActivity(QQIntent);
	}
}
