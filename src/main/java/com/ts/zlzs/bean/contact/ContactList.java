/*
 * Holds the friend and group matches of a contact search and counts them without failing on
 * missing lists. The size helpers treat an absent list as empty, so one combined count can index
 * friends first and then groups in a single flat list. The nested types carry the fields of each
 * kind of match.
 */
package com.ts.zlzs.bean.contact;

import java.util.List;

/**
 * 圈子联系人搜索的结果：匹配的好友与群组，列表中好友在前、群组在后
 */
public class ContactList {
    private List<FriendItem> friend;
    private List<GroupItem> group;

    public List<FriendItem> getFriend() {
        return friend;
    }

    public void setFriend(List<FriendItem> friend) {
        this.friend = friend;
    }

    public List<GroupItem> getGroup() {
        return group;
    }

    public void setGroup(List<GroupItem> group) {
        this.group = group;
    }

    /**
     * A null list counts as zero, so an empty search result needs no null checks here.
     */
    public int getFriendSize() {
        return friend == null ? 0 : friend.size();
    }

    public int getGroupSize() {
        return group == null ? 0 : group.size();
    }

    /**
     * With 3 friends and a null group list this gives 3; any position from 3 up would belong to
     * groups, offset by getFriendSize.
     */
    public int getSize() {
        return getFriendSize() + getGroupSize();
    }

    /**
     * 匹配的好友
     */
    public static class FriendItem {
        private String uid;
        private String name;
        private String avatar;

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
    }

    /**
     * 匹配的群组，friend_name 为群中匹配到的成员名
     */
    public static class GroupItem {
        /**
         * Field and accessor names keep the underscores, as in getGroup_id, so renaming either one
         * changes the property name that a bean mapper sees.
         */
        private String group_id;
        private String group_name;
        private String group_cover;
        private String friend_name;

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public String getGroup_cover() {
            return group_cover;
        }

        public void setGroup_cover(String group_cover) {
            this.group_cover = group_cover;
        }

        public String getFriend_name() {
            return friend_name;
        }

        public void setFriend_name(String friend_name) {
            this.friend_name = friend_name;
        }
    }
}
