/*
 * Holds an int id and a name with plain getters and setters; implementing Serializable lets it be
 * placed in an Intent or Bundle extra.
 */
package com.ts.zlzs.account;

import java.io.Serializable;

/**
 * 病情总结中选用的药物（药品 id 与药名），在页面间以 Serializable 传递
 */
public class UserBrief implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
