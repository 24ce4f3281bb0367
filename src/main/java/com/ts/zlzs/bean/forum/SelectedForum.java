package com.ts.zlzs.bean.forum;

/**
 * 选中（关注）的论坛版块：fid 与显示名称，以 JSON 提交给 attention_update
 */
public class SelectedForum {
    public String fid;
    public String name;
}
