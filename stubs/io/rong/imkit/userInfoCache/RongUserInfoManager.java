// Stands in for RongCloud IMKit's io.rong.imkit.userInfoCache.RongUserInfoManager (RongCloud is not served): the
// user, group and group-member info cache, filled by refresh*Cache and, on a miss, by the app's providers.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager instance = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private final Map<String, GroupUserInfo> members = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private RongIM.GroupUserInfoProvider groupUserInfoProvider;
    private boolean cacheUsers, cacheGroups, cacheMembers;

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
        cacheUsers = cache;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroups = cache;
    }

    public void setGroupUserInfoProvider(RongIM.GroupUserInfoProvider provider, boolean cache) {
        groupUserInfoProvider = provider;
        cacheMembers = cache;
    }

    public UserInfo getUserInfo(String userId) {
        UserInfo info = users.get(userId);
        // On a miss this stub asks the app's provider on the calling thread and returns its answer
        // at once, where RongCloud's manager fetches it in the background and returns null until
        // then.
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUsers) {
                users.put(userId, info);
            }
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        Group group = groups.get(groupId);
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroups) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        GroupUserInfo member = members.get(groupId + "\n" + userId);
        if (member == null && groupUserInfoProvider != null) {
            member = groupUserInfoProvider.getGroupUserInfo(groupId, userId);
            if (member != null && cacheMembers) {
                members.put(groupId + "\n" + userId, member);
            }
        }
        return member;
    }

    public void setUserInfo(UserInfo info) {
        users.put(info.getUserId(), info);
    }

    public void setGroupInfo(Group group) {
        groups.put(group.getId(), group);
    }

    public void setGroupUserInfo(GroupUserInfo member) {
        members.put(member.getGroupId() + "\n" + member.getUserId(), member);
    }
}
