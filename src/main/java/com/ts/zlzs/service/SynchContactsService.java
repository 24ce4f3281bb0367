/*
 * Syncs the current user's friend list and then group list into RongIM's user and group info
 * caches, then stops. Both requests share one callback, and the request id passed to
 * HttpClient.post comes back as position: 0 for friends, 1 for groups. A friend response always
 * triggers the group request, and the service stops itself after the group response. Network
 * errors resend the failed request, with one shared counter across both requests.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.ZlzsApplication;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.bean.contact.SelectableContact;
import com.ts.zlzs.bean.contact.TopicSummary;
import com.ts.zlzs.parser.ResponseParser;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 融云同步，同步当前用户的联系人列表和群聊列表
 *
 */
public class SynchContactsService extends Service {
    private ZlzsApplication app;//相当于 Application 的上下文
    /**
     * Counts failures of both requests together; only incremented.
     */
    private int retryCount = 0;
    private List<SelectableContact> contactList = new ArrayList<>();
    private List<TopicSummary> groupList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = (ZlzsApplication) getApplication();
        syncContacts();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 同步联系人列表
     */
    private void syncContacts() {
        HttpParams params = new HttpParams();
        // Needs app.userInfo to be set before the service is started.
        params.put("uid", app.userInfo.uid, new boolean[0]);
        params.put("op", "list", new boolean[0]);
        HttpClient.post("https://api.app.example/zlzs/v9/circle/friend", params, 0, contactsCallback);
    }

    /**
     * 同步群组列表
     */
    private void syncGroups() {
        HttpParams params = new HttpParams();
        params.put("uid", app.userInfo.uid, new boolean[0]);
        HttpClient.post("https://api.app.example/zlzs/v9/circle/group_mine", params, 1, contactsCallback);
    }

    /**
     * 加载列表数据
     */
    private ResultCallback contactsCallback = new ResultCallback() {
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
            ApiResult result = ResponseParser.getInstance().parseData(response);
            if (position == 0) {
                // The group request is issued before the friend result is checked, so group sync
                // runs whether the code is 200, 400 or anything else, and even if parsing below
                // fails.
                syncGroups();
                if (result.getCode() == 200) {
                    try {
                        contactList = JSONArray.parseArray(result.getData(), SelectableContact.class);
                        for (int i = 0; i < contactList.size(); i++) {
                            // User ids get the "iiyi" prefix, so id 42 is cached as "iiyi42";
                            // SynchRCService strips the same prefix.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo("iiyi" + contactList.get(i).getId(), contactList.get(i).getName(), Uri.parse(contactList.get(i).getAvatar())));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.getCode() == 400) {

                }
            } else if (position == 1) {
                if (result.getCode() == 200) {
                    try {
                        groupList = JSONArray.parseArray(result.getData(), TopicSummary.class);
                        for (int i = 0; i < groupList.size(); i++) {
                            // Group ids get the "group" prefix, matching the prefix SynchRCService
                            // strips from group targets.
                            RongIM.getInstance().refreshGroupInfoCache(new Group("group" + groupList.get(i).getId(), groupList.get(i).getName(), Uri.parse(groupList.get(i).getCover())));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.getCode() == 400) {

                }
                // Reached after any group response, whatever its code; a friend response never
                // stops the service.
                stopSelf();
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
            // The first through fourth failures each resend the failed request; the fifth stops
            // the service, so there are at most four retries in total. Any position other than 1
            // resends the friend request.
            retryCount++;
            if (retryCount < 5) {
                if (position == 1) {
                    syncGroups();
                } else {
                    syncContacts();
                }
            } else {
                stopSelf();
            }
        }
    };

}
