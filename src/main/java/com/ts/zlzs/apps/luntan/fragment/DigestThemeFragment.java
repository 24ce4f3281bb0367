/*
 * Digest-only thread list: it sends "digest" = "1" and waits for an explicit loadData call before
 * loading.
 */
package com.ts.zlzs.apps.luntan.fragment;

import android.os.Bundle;

/**
 * 论坛的"精华主题"页: 精华帖子列表(digest=1), 切换到本页时才读取(loadData)
 */
public class DigestThemeFragment extends ThemeFragment {

	public DigestThemeFragment() {
		Bundle args = new Bundle();
		args.putString("digest", "1");
		setArguments(args);
		loadOnCreate = false;
	}
}
