/*
 * Refreshes single entries in RongIM's caches when asked by a broadcast: a user's info, a group's
 * info, or the member names within a group. The receiver is registered in onCreate and removed in
 * onDestroy, and onStartCommand adds nothing, so the service works only through broadcasts while
 * it is alive. The message type extra picks one of three request methods, each posting with id 0,
 * 1 or 2. The shared callback routes each response by that id into the matching cache. The last
 * requested target id is kept in a field so that retries reuse it.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.ZlzsApplication;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.bean.contact.GroupInfo;
import com.ts.zlzs.parser.ResponseParser;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 融云更新用户信息和群聊信息等
 *
 */
public class SynchRCService extends Service {
    /**
     * These three values are compared against the "key_message_type" extra in refreshReceiver.
     */
    private final String USER_INFO_TYPE = "userinfo";
    private final String GROUP_INFO_TYPE = "groupinfo";
    private final String GROUP_USER_INFO_TYPE = "groupuserinfo";

    /**
     * Overwritten by each broadcast; retries read it, so a newer broadcast changes what a pending
     * retry refreshes.
     */
    private String targetId;
    /**
     * Only incremented, so it counts failures over the whole life of the service.
     */
    private int retryCount = 0;
    private List<GroupInfo.MemberItem> groupMembers = new ArrayList<>();
    private GroupInfo groupInfo;
    private ZlzsApplication app;//相当于 Application 的上下文

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (ZlzsApplication) getApplication();
        IntentFilter intentFilter = new IntentFilter("com.ixvivel.zlzs.intent_refresh_rccloud_cache");
        // Registered on the application context, the same context used to unregister it in
        // onDestroy.
        getApplicationContext().registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            getApplicationContext().unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * 更新用户信息
     */
    private void refreshUserInfo(String targetId) {
        HttpParams params = new HttpParams();
        params.put("uid", app.userInfo.uid, new boolean[0]);
        // replace removes every "iiyi" in the id, so "iiyi42" is sent as fid "42".
        params.put("fid", targetId.replace("iiyi", ""), new boolean[0]);
        HttpClient.post("https://api.app.example/zlzs/v9/circle/home", params, 0, refreshCallback);
    }

    /**
     * 更新群聊信息
     */
    private void refreshGroupInfo(String targetId) {
        HttpParams params = new HttpParams();
        params.put("uid", app.userInfo.uid, new boolean[0]);
        params.put("groupid", targetId.replace("group", ""), new boolean[0]);
        // Group info and group member info use the same endpoint and differ only in "simple" ("1"
        // here, "0" below) and in request id 1 versus 2.
        params.put("simple", "1", new boolean[0]);
        HttpClient.post("https://api.app.example/zlzs/v9/circle/group_info", params, 1, refreshCallback);
    }

    /**
     * 更新用户在群聊中的信息
     */
    private void refreshGroupUserInfo(String targetId) {
        HttpParams params = new HttpParams();
        params.put("uid", app.userInfo.uid, new boolean[0]);
        params.put("groupid", targetId.replace("group", ""), new boolean[0]);
        params.put("simple", "0", new boolean[0]);
        HttpClient.post("https://api.app.example/zlzs/v9/circle/group_info", params, 2, refreshCallback);
    }

    /**
     * 加载列表数据
     */
    private ResultCallback refreshCallback = new ResultCallback() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int position) {

        }

        @Override
        public void onBefore(com.lzy.okgo.request.BaseRequest request, int id) {

        }

        @Override
        public void onSuccess(String response, int position) {
            // Only code 200 is acted on. Any parsing exception is caught and dropped, so a bad
            // payload leaves the cache unchanged.
            ApiResult result = ResponseParser.getInstance().parseData(response);
            if (result.getCode() == 200) {
                try {
                    if (position == 0) {
                        String targetId = JSONObject.parseObject(result.getData()).getString("uid");
                        String userName = JSONObject.parseObject(result.getData()).getString("name");
                        String userIconUrl = JSONObject.parseObject(result.getData()).getString("avatar");
                        // The uid from the response is prefixed again with "iiyi" to match the ids
                        // used for chat targets.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo("iiyi" + targetId, userName, Uri.parse(userIconUrl)));
                    } else if (position == 1) {
                        String groupName = JSONObject.parseObject(result.getData()).getString("name");
                        String groupIconUrl = JSONObject.parseObject(result.getData()).getString("cover");
                        String groupId = JSONObject.parseObject(result.getData()).getString("id");
                        RongIM.getInstance().refreshGroupInfoCache(new Group("group" + groupId, groupName, Uri.parse(groupIconUrl)));
                    } else if (position == 2) {
                        // The full member list is parsed into GroupInfo. The group id is read
                        // separately from the same data, and each member is cached with both the
                        // "group" and the "iiyi" prefix.
                        groupInfo = JSONObject.parseObject(result.getData(), GroupInfo.class);
                        String groupId = JSONObject.parseObject(result.getData()).getString("id");
                        if (groupInfo != null) {
                            groupMembers = groupInfo.getMembers();
                            for (int i = 0; i < groupMembers.size(); i++) {
                                RongIM.getInstance().refreshGroupUserInfoCache(new GroupUserInfo("group" + groupId, "iiyi" + groupMembers.get(i).getUid(), groupMembers.get(i).getName()));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                result.getCode();
            }
        }

        @Override
        public void onAfter(String response, Exception e, int position) {

        }

        @Override
        public void onCacheError(Call call, Exception e, int position) {

        }

        @Override
        public void onCacheSuccess(String response, Call call, int position) {

        }

        @Override
        public void handleNetErr(Call call, Response errorInfo, Exception e, int position) {
            Logger.d("失败");
            retryCount++;
            // Each failed request is resent with the current targetId while the shared count is
            // below 5. After that, failures are only logged, and this service never stops itself.
            if (retryCount < 5) {
                if (position == 0) {
                    refreshUserInfo(targetId);
                } else if (position == 1) {
                    refreshGroupInfo(targetId);
                } else if (position == 2) {
                    refreshGroupUserInfo(targetId);
                }
            }
        }
    };


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Each type reads its target id from its own extra key; any other type, or a
                // missing type, is ignored.
                if (USER_INFO_TYPE.equals(intent.getStringExtra("com.ixvivel.zlzs.key_message_type"))) {
                    targetId = intent.getStringExtra("com.ixvivel.zlzs.key_targetId_of_user");
                    refreshUserInfo(targetId);
                } else if (GROUP_INFO_TYPE.equals(intent.getStringExtra("com.ixvivel.zlzs.key_message_type"))) {
                    targetId = intent.getStringExtra("com.ixvivel.zlzs.key_targetId_of_message");
                    refreshGroupInfo(targetId);
                } else if (GROUP_USER_INFO_TYPE.equals(intent.getStringExtra("com.ixvivel.zlzs.key_message_type"))) {
                    targetId = intent.getStringExtra("com.ixvivel.zlzs.key_targetId_of_group_user_info");
                    refreshGroupUserInfo(targetId);
                }
            }
        }

    };
}
