/*
 * One node of the board tree, with children nested to any depth. Because short is a Java keyword,
 * JSONField maps the JSON key short onto the field shorts.
 */
package com.ts.zlzs.bean.forum;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 论坛版块树中的一个节点（大类或其下的版块）
 */
public class ForumNode {
    public String fid;
    public String name;
    /** 简称，为空时显示 name */
    @JSONField(name = "short")
    public String shorts;
    public int icResSelected;
    public int icResUnselect;
    public boolean isSelect;
    public List<ForumNode> children;
}
