/*
 * Holds a hospital's numeric id and name; the id is an int, so an unset value reads as 0.
 */
package com.ts.zlzs.bean.host;

/**
 * 医院（id 与院名）
 */
public class HostInfo {
    private int id;
    private String hosname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHosname() {
        return hosname;
    }

    public void setHosname(String hosname) {
        this.hosname = hosname;
    }
}
