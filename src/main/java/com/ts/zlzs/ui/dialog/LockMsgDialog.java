/*
 * Provides an Activity shown over the lock screen that lists incoming chat messages, one row per
 * conversation. Each intent carries a "from" extra. Source 0 sends a parcelable Message with name
 * and content extras. Source 1 sends a serializable IMMessage. handleIntent runs for the first
 * intent and for each later one. findOrCreateItem merges a message into an existing row for the
 * same conversation, counts it as unread and moves the row to the top. Tapping a row opens
 * MainActivity with a tab index chosen by the source, then closes this screen.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.message.adapter.LockMsgAdapter;
import com.ts.zlzs.ui.MainActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class LockMsgDialog extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so it is shared by all instances. It is true after onCreate has handled the first
     * intent, and false once onDestroy runs.
     */
    public static boolean active;

    private ListView lvMsg;
    private LockMsgAdapter adapter;
    private List<MsgItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 允许Activity在手机锁屏后显示。
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED// 当keyguard出现时，此activity会显示在keyguard之上
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 屏幕保持点亮
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // 打开屏幕
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // 解除锁屏
        );

        setContentView(R.layout.act_lockmsg);

        findViewById(R.id.act_lockmsg_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvMsg = (ListView) findViewById(R.id.act_lockmsg_listview);

        adapter = new LockMsgAdapter(this);
        lvMsg.setAdapter(adapter);

        handleIntent(getIntent());

        active = true;

        lvMsg.setOnItemClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only "from" values 0 and 1 produce an item. Source 0 takes the displayed text from the
     * "content" extra. Source 1 derives it from the message type in applyMessageContent.
     */
    private void handleIntent(Intent intent) {
        if (null != intent) {
            MsgItem item = null;

            int from = intent.getIntExtra("from", -1);
            if (0 == from) {
                Message rymessage = (Message) intent.getParcelableExtra("rymessage");
                String name = intent.getStringExtra("name");
                item = findOrCreateItem(from, rymessage.getConversationType(), rymessage.getTargetId(), name, null);

                item.setMsg(intent.getStringExtra("content"));

            } else if (1 == from) {
                IMMessage yxmessage = (IMMessage) intent.getSerializableExtra("yxmessage");
                item = findOrCreateItem(from, null, yxmessage.getSessionId(), yxmessage.getFromNick(), yxmessage.getSessionType());

                applyMessageContent(yxmessage, item);
            }

            item.setFrom(from);
            // The item goes in at index 0 so the newest conversation is listed first. A matched
            // item was already removed in findOrCreateItem, so it appears only once.
            items.add(0, item);
            adapter.setData(items);
        }
    }

    /**
     * Text messages show their content. Image, audio, call and custom messages show a bracketed
     * label instead. A call attachment that is null, or neither video nor audio, leaves msg
     * unchanged: null on a new row, or the earlier text on a merged row.
     */
    private void applyMessageContent(IMMessage message, MsgItem item) {
        MsgTypeEnum type = message.getMsgType();

        if (type == MsgTypeEnum.text) {
            item.setMsg(message.getContent());
            item.setMemberName(message.getFromNick());

        } else if (type == MsgTypeEnum.image) {
            item.setMsg("[图片]");
            item.setMemberName(message.getFromNick());

        } else if (type == MsgTypeEnum.audio) {
            item.setMsg("[语音]");
            item.setMemberName(message.getFromNick());
        } else if (type == MsgTypeEnum.avchat) {
            AVChatAttachment chat = (AVChatAttachment) message.getAttachment();
            if (null != chat) {
                if (chat.getType() == AVChatType.VIDEO) {
                    item.setMsg("[视频通话]");
                    item.setMemberName(message.getFromNick());
                } else if (chat.getType() == AVChatType.AUDIO) {
                    item.setMsg("[语音通话]");
                    item.setMemberName(message.getFromNick());
                }
            }
        } else if (type == MsgTypeEnum.custom) {
            item.setMsg("[自定义消息]");
            item.setMemberName(message.getFromNick());
        }
    }

    /**
     * Source 0 matches on conversation type plus target id, and other sources on session type plus
     * target id. For example, a second message from the same target gives one row with unread 2,
     * moved to the front. userName is set only when the row is created, so a merged row keeps its
     * first name.
     */
    private MsgItem findOrCreateItem(int from, Conversation.ConversationType type, String targetId, String userName, SessionTypeEnum yxtype) {
        MsgItem result = null;

        if (null != items && items.size() > 0) {
            for (MsgItem item : items) {
                if (0 == from) {
                    if (type == item.getRyType() && TextUtils.equals(targetId, item.getTargetId())) {
                        result = item;
                        break;
                    }
                } else if (yxtype == item.getYxType() && TextUtils.equals(targetId, item.getTargetId())) {
                    result = item;
                    break;
                }
            }
        }

        if (null != result) {
            result.addUnread();
            result.setTime(System.currentTimeMillis());
            // The row is taken out here and put back at index 0 by handleIntent.
            items.remove(result);
        } else {
            result = new MsgItem();
            result.setRyType(type);
            result.setYxType(yxtype);
            result.setTargetId(targetId);
            result.setUserName(userName);
            result.addUnread();
            result.setTime(System.currentTimeMillis());
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * Source 0 opens MainActivity with tab index 2 and source 1 with tab index 1. Other sources do
     * nothing. finish() closes the lock-screen list once the app is opened.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (items.get(pos).getFrom() == 0) {
            Intent intent = new Intent(LockMsgDialog.this, MainActivity.class);
            intent.putExtra("tab_pos", 2);
            startActivity(intent);
            finish();
        } else if (items.get(pos).getFrom() == 1) {
            Intent intent = new Intent(LockMsgDialog.this, MainActivity.class);
            intent.putExtra("tab_pos", 1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * One row per conversation. ryType is set only for source 0 and yxType only for source 1, and
     * the one that does not apply is null. unread starts at 0 and grows by one for each merged
     * message.
     */
    public class MsgItem {
        private int from;
        private Conversation.ConversationType ryType;
        private String userName;
        private int unread;
        private String memberName;
        private String msg;

        private String targetId;
        private SessionTypeEnum yxType;

        private long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public void addUnread() {
            unread++;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public Conversation.ConversationType getRyType() {
            return ryType;
        }

        public void setRyType(Conversation.ConversationType ryType) {
            this.ryType = ryType;
        }

        public SessionTypeEnum getYxType() {
            return yxType;
        }

        public void setYxType(SessionTypeEnum yxType) {
            this.yxType = yxType;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }
    }

}
