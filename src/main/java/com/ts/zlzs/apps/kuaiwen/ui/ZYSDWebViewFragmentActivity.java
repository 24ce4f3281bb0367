/*
 * Hosts a ZYSDWebViewFragment declared in its layout, lets the back key step back through the
 * page's own history before leaving the screen, and turns openPage calls into a share of the given
 * link and text.
 */
package com.ts.zlzs.apps.kuaiwen.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.ts.zlzs.BaseZlzsShareWebFragmentActivity;
import com.ts.zlzs.R;

public class ZYSDWebViewFragmentActivity extends BaseZlzsShareWebFragmentActivity
{
	protected ZYSDWebViewFragment webFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_zysd_webview_fragment_layout);
		// The lookup runs after setContentLayout because the fragment is declared in that layout;
		// onKeyDown relies on this field being set.
		webFragment = (ZYSDWebViewFragment) getSupportFragmentManager().findFragmentById(
				R.id.activity_zysd_webview_fragment_fragment);
		initHintView();
	}

	@Override
	public void hideShareView()
	{
		super.hideShareView();
		tvRight.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Navigate back inside the web page before leaving the screen
			if (webFragment.canGoBack())
			{
				dismissLoadingDialog();
				webFragment.goBack();
			}
			else
			{
				goBack();
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		// The back key is consumed in both branches, so the default back handling never runs.
		return true;
	}

	public void openPage(String httpurl, String url)
	{
		// An empty httpurl keeps the previous shareUrl, while shareText is always replaced, even
		// with null.
		if (!TextUtils.isEmpty(httpurl))
		{
			shareUrl = httpurl;
		}
		shareText = url;
		share();
	}
}
