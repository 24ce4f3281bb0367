/*
 * Shows the current user's groups in a list, each with a preview of its newest chat message, and
 * opens the group chat when a row is tapped. An HTTP post fetches the group list. When it answers,
 * showDataView refills groups and starts loadLatestMessages, which asks the RongIM SDK about one
 * group at a time through loadIndex. It adds one preview string per group to lastMessages and
 * refreshes the adapter only after the last group. groups and lastMessages are the same list
 * objects handed to MyGroupAdapter, so they are changed in place and never replaced. A broadcast
 * with the refresh action, or a tap on the retry hint, runs the fetch again.
 */
package com.ts.zlzs.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.circle.MyGroupAdapter;
import com.ts.zlzs.bean.contact.TopicSummary;
import com.ts.zlzs.constants.AppConstants;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class CircleMyGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView groupListView;

    private MyGroupAdapter groupAdapter;
    private List<TopicSummary> groups;
    /**
     * Parallel to groups: entry i is the preview text for groups.get(i), appended in order by
     * loadLatestMessages.
     */
    private List<String> lastMessages;
    private TextView emptyView;

    /**
     * Registered in onCreate and unregistered in onDestroy; any non-null intent carrying the
     * refresh action reloads the whole list.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                send4getMyGroup();
            }
        }
    };
    /**
     * Index of the next group whose latest message is looked up; a value of 0 starts a new pass
     * and clears the old previews.
     */
    private int loadIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_my_group_layout);
        setViews();
        registerReceiver(refreshReceiver, new IntentFilter(AppConstants.refreshGroupNameIntent));
    }

    @Override
    protected void initVariable() {
        groups = new ArrayList<TopicSummary>();
        lastMessages=new ArrayList<String>();
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("我的群组");
        titleLeftIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        groupListView = (ListView) findViewById(R.id.act_circle_my_group_lv_grouplist);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        groupAdapter = new MyGroupAdapter(this, groups,lastMessages, application);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(this);
        send4getMyGroup();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Group conversation ids are "group" followed by the server id, so id 12 gives "group12".
        // The group is cached with its name and cover only when RongIM has no info for that id
        // yet.
        if (RongUserInfoManager.getInstance().getGroupInfo("group" + groups.get(pos).getId()) == null) {
            RongIM.getInstance().refreshGroupInfoCache(new Group("group"+groups.get(pos).getId(),groups.get(pos).getName(), Uri.parse(groups.get(pos).getCover())));
        }
        RongIM.getInstance().startGroupChat(CircleMyGroupActivity.this, "group" + groups.get(pos).getId(), groups.get(pos).getName());
    }

    public void send4getMyGroup() {
        // Skips the call while requestFlags[0] is set, so repeated broadcasts or retry taps don't
        // start overlapping requests.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("uid", application.userInfo.getUid(), new boolean[0]);
            // The 0 is the request code that comes back as what in showDataView and
            // showNetworkToast.
            HttpClient.post("https://server.example/zlzs/v9/circle/group_mine", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int what, String result) {
        super.showDataView(what, result);
        switch (what) {
            case 0:
                // clear plus addAll keeps the same list instance the adapter already holds.
                groups.clear();
                groups.addAll(JSONArray.parseArray(result, TopicSummary.class));
                // Restarts the preview pass from the first group; the adapter is only notified
                // when that pass finishes, after the empty/list visibility switch below has run.
                loadIndex = 0;
                loadLatestMessages();
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    groupListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    groupListView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void showNetworkToast(Response error, int what) {
        super.showNetworkToast(error, what);
        showHint("加载失败，请点击重试");
    }

    private void loadLatestMessages() {
        if (loadIndex==0){
            lastMessages.clear();
        }
        // With no groups the first call notifies the adapter at once. Otherwise each callback
        // advances loadIndex and calls this method again, so lookups run strictly one after
        // another and previews stay in group order.
        if (loadIndex>=groups.size()){
            groupAdapter.notifyDataSetChanged();
            return;
        }
        // Asks for just 1 message, the newest in that group conversation.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.GROUP, "group"+groups.get(loadIndex).getId(), 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // Text messages show their body and image or voice messages show a fixed label.
                // Other types and empty conversations add "" so indexes still line up with groups.
                if (messages.size()>0){
                    if (messages.get(0).getContent() instanceof TextMessage){
                        lastMessages.add(((TextMessage)messages.get(0).getContent()).getContent());
                    }else if (messages.get(0).getContent() instanceof ImageMessage){
                        lastMessages.add("[图片]");
                    }else if (messages.get(0).getContent() instanceof VoiceMessage){
                        lastMessages.add("[语音消息]");
                    }else {
                        lastMessages.add("");
                    }
                }else {
                    lastMessages.add("");
                }
                loadIndex++;
                loadLatestMessages();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // A failed lookup still adds a placeholder and advances, so one error doesn't stop
                // the remaining groups.
                lastMessages.add("");
                loadIndex++;
                loadLatestMessages();
            }
        });
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            // The hint shown by showNetworkToast acts as a retry button for the fetch.
            case R.id.page_tv_hint:
                send4getMyGroup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

}
