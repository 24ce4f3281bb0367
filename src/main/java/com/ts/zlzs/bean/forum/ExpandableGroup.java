/*
 * One section of an expandable list; callers must treat a null children list as a group with no
 * items.
 */
package com.ts.zlzs.bean.forum;

import java.util.List;

/**
 * 可展开列表的一组：标题与其子项（无子项时为 null）
 */
public class ExpandableGroup {
    public String title;
    public List<IconItem> children;

    public ExpandableGroup(String title, List<IconItem> children) {
        this.title = title;
        this.children = children;
    }
}
