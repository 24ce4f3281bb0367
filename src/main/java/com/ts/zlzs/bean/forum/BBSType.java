package com.ts.zlzs.bean.forum;

import java.io.Serializable;

/**
 * 论坛版块中的主题分类（id 与名称），在页面间以 Serializable 传递
 */
public class BBSType implements Serializable {
    public String id;
    public String name;
}
