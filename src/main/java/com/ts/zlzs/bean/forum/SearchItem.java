/*
 * One search hit; tid and cid are separate fields, and either may be null.
 */
package com.ts.zlzs.bean.forum;

/**
 * 搜索结果中的一条：论坛帖子（tid）或病例（cid）
 */
public class SearchItem {
    public String tid;
    public String cid;
    public String title;
}
