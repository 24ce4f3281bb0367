package com.ts.zlzs.apps.luntan.fragment;

/**
 * 论坛的"最新主题"页: 所有版区的帖子列表
 */
public class NewThemeFragment extends ThemeFragment {
}
