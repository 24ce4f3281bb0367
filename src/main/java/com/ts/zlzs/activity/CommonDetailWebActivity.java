/*
 * Article detail screen hosting CommonDetailWebFragment, with a bottom bar for reply, collect and
 * share. The bar stays hidden until the page's script sends article info, which the fragment
 * passes to setArticleInfo. That call also fills shareText and the collect icon. The title's right
 * button reloads the page through the fragment, and the back key first walks the web view's
 * history. The reply and collect handlers here have empty bodies for subclasses to fill.
 */
package com.ts.zlzs.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsShareWebFragmentActivity;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.activity.OtherPersonalCenterActivity;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;

/**
 * 文章详情，webview承载，底部功能按钮栏；点击图片可查看大图，点击文内链接可跳转到论坛
 */
public class CommonDetailWebActivity extends BaseZlzsShareWebFragmentActivity {
	CommonDetailWebFragment fragment;

	// 回复、收藏、分享按钮点击跳转	
	protected TextView replyText;
	protected ImageButton collectButton, shareButton;

	// 收藏等操作需要用的字段
	protected String articleTitle, articleAuthor;

	private ViewGroup bottomLayout;
	protected Boolean isCollected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_common_detail_webview_fragment_layout);
		setViews();
		// The fragment is declared in the layout, so it can only be found after the content is
		// set; onClick and onKeyDown both use it.
		fragment = (CommonDetailWebFragment) getSupportFragmentManager().findFragmentById(R.id.activity_common_detail_webview_fragment_fragment);
		initHintView();
	}

	@Override
	public void setViews() {
		super.setViews();
		bottomLayout = (ViewGroup) findViewById(R.id.activity_common_detail_webview_fragment_bottom_layout);
		replyText = (TextView) findViewById(R.id.activity_common_detail_webview_fragment_bottom_tv_reply);
		collectButton = (ImageButton) findViewById(R.id.activity_common_detail_webview_fragment_bottom_ibtn_collect);
		shareButton = (ImageButton) findViewById(R.id.activity_common_detail_webview_fragment_bottom_ibtn_share);

		replyText.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		bottomLayout.setVisibility(View.GONE);// 默认隐藏，网页回传文章信息后再显示
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		tvRight.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_refresh_new);
		// setCompoundDrawables draws using the drawable's bounds, so the bounds must be set first;
		// here they are fixed at 35 by 35.
		drawable.setBounds(0, 0, 35, 35);
		tvRight.setCompoundDrawables(null, null, drawable, null);
		tvRight.setOnClickListener(this);
	}

	/** 论坛回复 */
	public void onLuntanReply(String tid, String pid, String floor) {
	}

	/** 病例回复 */
	public void onBingliReply(String cid, String floor, String tousername, String toid) {
	}

	/**
	 * Called on the main thread from the fragment. It stores the title and author for subclasses,
	 * builds the share text from the title and getShareUrl(), and reveals the bottom bar.
	 */
	public void setArticleInfo(String articleTitle, String articleAuthor, String collectFlag) {
		this.articleTitle = articleTitle;
		this.articleAuthor = articleAuthor;
		this.shareText = articleTitle + "# " + getShareUrl() + " 来自  @示例应用";
		setCollectState(collectFlag);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	public void openPersonalPage(String uid) {
		String currentUid = AppConfig.getUid(this);
		// If the uid is the signed-in user's, this opens the main screen on the "TabYingYong" tab;
		// any other uid, or no signed-in uid, opens the other-user page with the uid as "fid".
		if (currentUid != null && currentUid.equals(uid)) {
			startActivity(new Intent(this, MainActivity.class));
			AnimationHelper.pushLeftInAndOut(this);
			AppUtils.switchTab(this.getApplicationContext(), "TabYingYong");
		} else {
			Intent i = new Intent(this, OtherPersonalCenterActivity.class);
			i.putExtra("fid", uid);
			startActivity(i);
			AnimationHelper.pushLeftInAndOut(this);
		}

	}

	protected void setCollectState(String collectFlag) {
		// Only "1" (compared ignoring case) means collected; null or any other value shows the
		// not-collected icon. Calling equalsIgnoreCase on the literal keeps a null flag from
		// throwing.
		if ("1".equalsIgnoreCase(collectFlag)) {
			collectButton.setImageResource(R.drawable.ic_common_detail_bottom_collect_pressed_new);
			isCollected = true;
		} else {
			collectButton.setImageResource(R.drawable.ic_common_detail_bottom_collect_normal_new);
			isCollected = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_common_detail_webview_fragment_bottom_tv_reply:
			onReplyClick();
			break;
		case R.id.activity_common_detail_webview_fragment_bottom_ibtn_collect:
			onCollectClick();
			break;
		case R.id.activity_common_detail_webview_fragment_bottom_ibtn_share:
			share();
			break;
		case R.id.title_iv_left:
			goBack();
			break;
		case R.id.title_tv_right:
			// The refresh button sets the web view up again through the fragment, which clears its
			// history.
			fragment.setupWebView();
			break;
		default:
			break;
		}
	}
	
	protected void onReplyClick() {
		
	}
	
	protected void onCollectClick() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: it goes back in the page history while that is
		// possible, and otherwise leaves the screen through goBack.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (fragment.canGoBack()) {
				fragment.goBack();
			} else {
				goBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
