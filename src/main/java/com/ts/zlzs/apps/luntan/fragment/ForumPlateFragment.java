package com.ts.zlzs.apps.luntan.fragment;

import com.ts.zlzs.ZlzsFragment;

/**
 * 论坛的"版区"页. 第一次提交中没有这一页的内容(没有视图和接口), 这里是空页.
 */
public class ForumPlateFragment extends ZlzsFragment {
}
