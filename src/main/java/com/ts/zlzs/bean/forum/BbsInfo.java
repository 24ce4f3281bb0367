/*
 * Describes one forum board with its moderators, thread and post totals, sub-boards and topic
 * types.
 */
package com.ts.zlzs.bean.forum;

import java.util.List;

/**
 * 论坛版块的信息（/v9/forum/list 返回的 info）
 */
public class BbsInfo {
    public String fid;
    public String name;
    /** 版块类型，"sub" 为子版块 */
    public String type;
    public String moderators;
    /**
     * These totals arrive as strings and need parsing before any arithmetic.
     */
    public String threads;
    public String todaythreads;
    public String posts;
    public String todayposts;
    public List<SelectedForum> children;
    public List<BBSType> types;
    /** 发帖是否必须选择主题分类 */
    public int typerequired;
}
