/*
 * Registers the app's three Rong message types and connects in setup, then sends messages through
 * RongIM and reads them back from the conversation history. Each test checks the object name the
 * history reports and every field of the decoded content. readHistory fills the shared history
 * list, and the first two tests read from it. A third test writes two messages into one Parcel and
 * reads them back in the same order without going through RongIM. Each failure callback throws an
 * AssertionError so that errors are not silently ignored.
 */
package com.ts.zlzs.utils.rongplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own Rong message types, sent through RongIM and read back from the conversation history. */
@RunWith(RobolectricTestRunner.class)
public class RongCustomMessageTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<Message> history = new ArrayList<>();

    @Before
    public void registerAsRongZlzsAppDoes() {
        // Types are registered before connecting and sending so stored messages can be decoded
        // back into these classes.
        RongIM.registerMessageType(IDCardMessage.class);
        RongIM.registerMessageType(UpdateGroupUserInfoMessage.class);
        RongIM.registerMessageType(OfflineNotifityMessage.class);
        RongIM.connect("iiyi100", new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                throw new AssertionError();
            }
        });
    }

    private void readHistory(Conversation.ConversationType type, String targetId) {
        RongIM.getInstance().getHistoryMessages(type, targetId, -1, 20, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                history.addAll(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode);
            }
        });
    }

    /** As CircleSelectConversationActivity.sendIdCardMessage recommends a doctor to a group. */
    @Test
    public void idCardSentToAGroupReadsBackFromItsHistory() {
        // The arguments are the user id, the user name and the avatar, as the getters read back
        // below.
        IDCardMessage card = IDCardMessage.obtain("iiyi2001", "张医生", "https://img.example/a.png");
        RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, "group7", card, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        throw new AssertionError(errorCode);
                    }
                });

        readHistory(Conversation.ConversationType.GROUP, "group7");
        assertEquals(1, history.size());
        // The object name the history reports is the one this type is registered under.
        assertEquals("ZS:IDCard", history.get(0).getObjectName());
        IDCardMessage back = (IDCardMessage) history.get(0).getContent();
        // A different instance shows that the content was decoded from storage, not handed back as
        // is.
        assertNotSame(card, back);
        assertEquals("iiyi2001", back.getUserid());
        assertEquals("张医生", back.getUserName());
        assertEquals("https://img.example/a.png", back.getUserAvatar());
    }

    /** An offline notice carrying its sender's user info keeps it through encode and decode. */
    @Test
    public void offlineNoticeWithSenderReadsBackFromTheSystemConversation() {
        // The arguments are the message, the forward and the local view, matching the getters read
        // back below.
        OfflineNotifityMessage notice = OfflineNotifityMessage.obtain("新的离线问诊", "web", "https://m.example/ask/9");
        notice.setUserInfo(new UserInfo("iiyi_system_", "诊疗助手", Uri.parse("https://img.example/s.png")));
        RongIM.getInstance().sendMessage(Message.obtain("system_message", Conversation.ConversationType.SYSTEM, notice),
                null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        throw new AssertionError(errorCode);
                    }
                });

        readHistory(Conversation.ConversationType.SYSTEM, "system_message");
        assertEquals("ZS:Notify", history.get(0).getObjectName());
        OfflineNotifityMessage back = (OfflineNotifityMessage) history.get(0).getContent();
        assertEquals("新的离线问诊", back.getMessage());
        assertEquals("web", back.getForward());
        assertEquals("https://m.example/ask/9", back.getLocal_view());
        assertEquals("iiyi_system_", back.getUserInfo().getUserId());
        assertEquals("诊疗助手", back.getUserInfo().getName());
        assertEquals("https://img.example/s.png", back.getUserInfo().getPortraitUri().toString());
    }

    /** The app's own Parcel code (ParcelUtils fields in order, then the user info) reads what it wrote. */
    @Test
    public void customMessagesSurviveTheirOwnParcelCode() {
        // A null avatar here, and a null forward below, check that nulls survive the parcel code.
        IDCardMessage card = IDCardMessage.obtain("iiyi2001", "张医生", null);
        card.setUserInfo(new UserInfo("iiyi100", "我", null));
        OfflineNotifityMessage notice = OfflineNotifityMessage.obtain("新的离线问诊", null, "https://m.example/ask/9");

        Parcel parcel = Parcel.obtain();
        // Both messages go into one parcel in order, so each reader must consume exactly what its
        // writer wrote, or the second read starts at the wrong place.
        card.writeToParcel(parcel, 0);
        notice.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed: after writing, the position sits at the end and the reads
        // would find nothing.
        parcel.setDataPosition(0);
        IDCardMessage cardBack = IDCardMessage.CREATOR.createFromParcel(parcel);
        OfflineNotifityMessage noticeBack = OfflineNotifityMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("iiyi2001", cardBack.getUserid());
        assertEquals(null, cardBack.getUserAvatar());
        assertEquals("我", cardBack.getUserInfo().getName());
        assertEquals(null, noticeBack.getForward());
        assertEquals("https://m.example/ask/9", noticeBack.getLocal_view());
        // The notice was written without user info, and reads back with none.
        assertEquals(null, noticeBack.getUserInfo());
        // Encoding still produces bytes when forward and user info are null.
        assertTrue(noticeBack.encode().length > 0);
    }
}
