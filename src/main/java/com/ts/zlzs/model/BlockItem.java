/*
 * Bean for a chat-status reply; type is an int, so an unset instance reads 0, and groupid is null
 * until set.
 */
package com.ts.zlzs.model;

/**
 * 与患者能否聊天的状态：type 为 1 时已在群组 groupid 中，2 时可直接聊天，0 时不能聊天
 */
public class BlockItem {
    private int type;
    private String groupid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
