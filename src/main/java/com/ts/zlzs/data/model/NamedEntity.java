/*
 * A string id paired with a display name, both null until their setters run.
 */
package com.ts.zlzs.data.model;

/**
 * 带 id 的名称（门诊标签等）
 */
public class NamedEntity {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
