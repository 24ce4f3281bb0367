/*
 * Lists the threads the current user has commented on, using ThemeFragment's list with a different
 * endpoint and fixed arguments.
 */
package com.ts.zlzs.apps.luntan.fragment;

import android.os.Bundle;

import com.ts.zlzs.config.AppConfig;

/**
 * 我的评论: 当前用户回复过的帖子 (/v7/med/mythreads, type=comment), 在 ThemeFragment 的列表中显示.
 */
public class LuntanThemeFragment extends ThemeFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listUrl = "https://api.app.example/zlzs/v7/med/mythreads";
		// The uid is sent as both "fid" and "uid", along with type "comment" and limit "20", and
		// ThemeFragment adds "page". Because these are set in onCreate, they are ready before
		// onCreateView runs the first load.
		String uid = AppConfig.getUid(getActivity());
		Bundle args = new Bundle();
		args.putString("fid", uid);
		args.putString("uid", uid);
		args.putString("type", "comment");
		args.putString("limit", "20");
		setArguments(args);
	}
}
