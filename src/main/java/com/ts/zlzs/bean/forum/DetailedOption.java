/*
 * Plain holder for one older local drug favorite; its fields start as null and priority starts as
 * 0.
 */
package com.ts.zlzs.bean.forum;

/**
 * 旧版本本地药品收藏的一条：description 为药品id，priority 为收藏类型，extra/iconName 为附加内容
 */
public class DetailedOption {
    public String description;
    public int priority;
    public String title;
    public String extra;
    public String iconName;
}
