package com.ts.zlzs.bean.contact;

import java.io.Serializable;
import java.util.List;

/**
 * 群组详情，members 为群成员
 */
public class GroupInfo {
    private List<MemberItem> members;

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
