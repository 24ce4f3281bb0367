/*
 * Holds one group's name, QR code address, creator uid and member list. Only the nested member
 * type is Serializable, so a member list can be passed between screens, but the group object
 * itself cannot go through Serializable extras.
 */
package com.ts.zlzs.bean.contact;

import java.io.Serializable;
import java.util.List;

/**
 * 群组详情：群名、群二维码、群主和群成员
 */
public class GroupInfo {
    private String name;
    private String qrcode_url;
    private String creator;
    /**
     * This is null until set, so callers must check it before iterating.
     */
    private List<MemberItem> members;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQrcode_url() {
        return qrcode_url;
    }

    public void setQrcode_url(String qrcode_url) {
        this.qrcode_url = qrcode_url;
    }

    /** 群主的 uid */
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public List<MemberItem> getMembers() {
        return members;
    }

    public void setMembers(List<MemberItem> members) {
        this.members = members;
    }

    /**
     * 群成员，check 为移除成员时的选中状态
     */
    public static class MemberItem implements Serializable {
        private String uid;
        private String name;
        private String avatar;
        /**
         * Per-member selection state for the remove-members screen; it defaults to false and is
         * independent of the other fields.
         */
        private boolean check;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
