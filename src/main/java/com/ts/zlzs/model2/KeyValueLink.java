/*
 * A name and value pair for display with an optional url; all three are strings, and a null url
 * stays null since the setter does no check.
 */
package com.ts.zlzs.model2;

/**
 * 统计头部的一项：名称、值，有 url 时可点开
 */
public class KeyValueLink {
    private String name;
    private String value;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
