// Stands in for NetEase NIM's com.netease.nimlib.sdk.NIMClient (NIM IM and chat rooms are server-backed and not
// served): an IM kept in memory on this device. login() with a token succeeds (an empty token is NIM's 302, status
// PWD_ERROR); a sent message is stored (a custom attachment as its JSON, read back through the app's registered
// parser), marked success to the status observers, and listed in its recent contact for the recent-contact
// observers; history queries return what was stored, in order. A message to oneself is the one that arrives on this
// device: unread unless that chat is open, and handed to the receive observers. Chat rooms are made on entering.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NIMClient {
    private static final Msg msg = new Msg();
    private static final Room room = new Room();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        // Any interface that Msg does not implement is answered with the chat-room object. NIM
        // instead gives each service interface its own implementation.
        return (T) (service.isInstance(msg) ? msg : room);
    }

    public static StatusCode getStatus() {
        return msg.status;
    }

    /** Notifications are never posted here, so there is nothing to toggle. */
    public static void toggleNotification(boolean on) {
    }

    /** A new outgoing message from the logged-in account (used by the message builders). */
    public static LocalMessage newMessage(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, long time) {
        LocalMessage message = new LocalMessage();
        message.uuid = UUID.randomUUID().toString().replace("-", "");
        message.sessionId = sessionId;
        message.sessionType = type;
        message.msgType = msgType;
        message.time = time;
        message.fromAccount = msg.account;
        message.direct = MsgDirectionEnum.Out;
        message.status = MsgStatusEnum.sending;
        return message;
    }

    /** A call's outcome, given to the callback whenever it is set. */
    private static class Done<T> implements InvocationFuture<T> {
        private final T result;
        private final int code;

        Done(T result, int code) {
            this.result = result;
            this.code = code;
        }

        /**
         * The callback runs at once, on the caller's thread, before setCallback returns. NIM
         * reports the result later, after its server replies.
         */
        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (code == ResponseCode.RES_SUCCESS) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        }
    }

    private static <T> List<T> update(List<T> observers, T observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
        return observers;
    }

    /** The message and login services. */
    private static class Msg implements MsgService, MsgServiceObserve, AuthService, AuthServiceObserver {
        String account;
        StatusCode status = StatusCode.UNLOGIN;
        private MsgAttachmentParser parser;
        private String chatting;
        private final List<LocalMessage> messages = new ArrayList<>();
        private final Map<String, Contact> contacts = new LinkedHashMap<>();
        private final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
        private final List<Observer<IMMessage>> statusObservers = new ArrayList<>();
        /**
         * No attachment progress is ever reported, because nothing is uploaded or downloaded. NIM
         * reports progress while an attachment's file is transferred.
         */
        private final List<Observer<AttachmentProgress>> progressObservers = new ArrayList<>();
        private final List<Observer<List<RecentContact>>> contactObservers = new ArrayList<>();
        private final List<Observer<RevokeMsgNotification>> revokeObservers = new ArrayList<>();
        private final List<Observer<StatusCode>> onlineObservers = new ArrayList<>();

        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            boolean ok = info.getToken() != null && !info.getToken().isEmpty();
            account = ok ? info.getAccount() : null;
            // The status goes straight to LOGINED or PWD_ERROR, and observers hear only that one
            // value. NIM first passes through steps such as CONNECTING and LOGINING.
            status = ok ? StatusCode.LOGINED : StatusCode.PWD_ERROR;
            for (Observer<StatusCode> observer : new ArrayList<>(onlineObservers)) {
                observer.onEvent(status);
            }
            return new Done<>(info, ok ? ResponseCode.RES_SUCCESS : 302);
        }

        @Override
        public void logout() {
            account = null;
            status = StatusCode.UNLOGIN;
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            LocalMessage stored = LocalMessage.copyOf(message, parser);
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).uuid.equals(stored.uuid)) {
                    messages.remove(i);
                }
            }
            // Status observers hear success at once and never hear sending or fail. NIM reports
            // the outcome only after the server has acknowledged the message.
            stored.status = MsgStatusEnum.success;
            messages.add(stored);
            message.setStatus(MsgStatusEnum.success);
            for (Observer<IMMessage> observer : new ArrayList<>(statusObservers)) {
                observer.onEvent(stored);
            }
            Contact contact = contact(stored.sessionId, stored.sessionType);
            contact.latest = stored;
            boolean toSelf = stored.sessionType == SessionTypeEnum.P2P && stored.sessionId.equals(account);
            if (toSelf && !key(stored.sessionId, stored.sessionType).equals(chatting)) {
                contact.unread++;
            }
            List<RecentContact> changed = new ArrayList<>();
            changed.add(contact);
            for (Observer<List<RecentContact>> observer : new ArrayList<>(contactObservers)) {
                observer.onEvent(changed);
            }
            if (toSelf) {
                for (Observer<List<IMMessage>> observer : new ArrayList<>(receiveObservers)) {
                    List<IMMessage> received = new ArrayList<>();
                    received.add(stored);
                    observer.onEvent(received);
                }
            }
            return new Done<>(null, ResponseCode.RES_SUCCESS);
        }

        /** Only a message sent in the last two minutes can be revoked (else NIM's 508). */
        @Override
        public InvocationFuture<Void> revokeMessage(IMMessage message) {
            if (System.currentTimeMillis() - message.getTime() > 2 * 60 * 1000) {
                return new Done<>(null, 508);
            }
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).uuid.equals(message.getUuid())) {
                    messages.remove(i);
                }
            }
            return new Done<>(null, ResponseCode.RES_SUCCESS);
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                int limit, boolean asc) {
            return new Done<>(query(anchor, direction, limit, asc, 0), ResponseCode.RES_SUCCESS);
        }

        @Override
        public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                QueryDirectionEnum direction, boolean persist) {
            // The persist flag is ignored, since history comes from the same in-memory store. NIM
            // fetches history from the server and saves it locally only when persist is true.
            return new Done<>(query(anchor, direction, limit, direction == QueryDirectionEnum.QUERY_NEW, toTime),
                    ResponseCode.RES_SUCCESS);
        }

        /**
         * The session's messages after (QUERY_NEW) or before (QUERY_OLD) the anchor's time, up to toTime (0: no
         * bound), the limit nearest the anchor, oldest first when asc.
         */
        private List<IMMessage> query(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc,
                long toTime) {
            boolean newer = direction == QueryDirectionEnum.QUERY_NEW;
            List<IMMessage> list = new ArrayList<>();
            for (int i = newer ? 0 : messages.size() - 1; i >= 0 && i < messages.size() && list.size() < limit;
                    i += newer ? 1 : -1) {
                LocalMessage m = messages.get(i);
                if (m.sessionId.equals(anchor.getSessionId()) && m.sessionType == anchor.getSessionType()
                        && (newer ? m.time > anchor.getTime() && (toTime == 0 || m.time <= toTime)
                        : m.time < anchor.getTime() && m.time >= toTime)) {
                    list.add(m);
                }
            }
            if (newer != asc) {
                Collections.reverse(list);
            }
            return list;
        }

        /** Recent contacts, the latest first. */
        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            List<RecentContact> list = new ArrayList<RecentContact>(contacts.values());
            Collections.sort(list, new Comparator<RecentContact>() {
                @Override
                public int compare(RecentContact a, RecentContact b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
            return new Done<>(list, ResponseCode.RES_SUCCESS);
        }

        /** The open chat: its unread count is cleared and stays so while it is open. */
        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            chatting = account == null ? null : key(account, sessionType);
            Contact contact = chatting == null ? null : contacts.get(chatting);
            if (contact != null) {
                contact.unread = 0;
            }
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            this.parser = parser;
        }

        private Contact contact(String id, SessionTypeEnum type) {
            Contact contact = contacts.get(key(id, type));
            if (contact == null) {
                contact = new Contact();
                contacts.put(key(id, type), contact);
            }
            return contact;
        }

        private static String key(String id, SessionTypeEnum type) {
            return type + "\n" + id;
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            update(receiveObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            update(statusObservers, observer, register);
        }

        @Override
        public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
            update(progressObservers, observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            update(contactObservers, observer, register);
        }

        @Override
        public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
            update(revokeObservers, observer, register);
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            update(onlineObservers, observer, register);
        }
    }

    /** A session's latest message and unread count. */
    private static class Contact implements RecentContact {
        LocalMessage latest;
        int unread;

        @Override
        public String getContactId() {
            return latest.sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return latest.sessionType;
        }

        @Override
        public String getContent() {
            return latest.content;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return latest.msgType;
        }

        @Override
        public long getTime() {
            return latest.time;
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public MsgAttachment getAttachment() {
            return latest.attachment;
        }
    }

    /** Chat rooms: made on entering, each with its messages. */
    private static class Room implements ChatRoomService, ChatRoomServiceObserver {
        private final Map<String, ChatRoomInfo> rooms = new HashMap<>();
        private final List<LocalMessage> messages = new ArrayList<>();
        private final List<Observer<List<ChatRoomMessage>>> receiveObservers = new ArrayList<>();
        private final List<Observer<ChatRoomMessage>> statusObservers = new ArrayList<>();
        private final List<Observer<AttachmentProgress>> progressObservers = new ArrayList<>();
        private final List<Observer<ChatRoomKickOutEvent>> kickOutObservers = new ArrayList<>();

        @Override
        public InvocationFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
            ChatRoomInfo info = rooms.get(data.getRoomId());
            if (info == null) {
                info = new ChatRoomInfo(data.getRoomId(), data.getRoomId(), new HashMap<String, Object>());
                rooms.put(data.getRoomId(), info);
            }
            return new Done<>(new EnterChatRoomResultData(info, new ChatRoomMember(false)), ResponseCode.RES_SUCCESS);
        }

        /**
         * Leaving changes nothing here, so the room and its messages stay for a later entry. NIM
         * takes the client out of the room.
         */
        @Override
        public void exitChatRoom(String roomId) {
        }

        /** Up to limit messages sent at or before startTime, newest first. */
        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int limit) {
            List<ChatRoomMessage> list = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0 && list.size() < limit; i--) {
                if (messages.get(i).sessionId.equals(roomId) && messages.get(i).time <= startTime) {
                    list.add(messages.get(i));
                }
            }
            return new Done<>(list, ResponseCode.RES_SUCCESS);
        }

        @Override
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            LocalMessage stored = LocalMessage.copyOf(message, msg.parser);
            stored.status = MsgStatusEnum.success;
            messages.remove(stored);
            messages.add(stored);
            message.setStatus(MsgStatusEnum.success);
            for (Observer<ChatRoomMessage> observer : new ArrayList<>(statusObservers)) {
                observer.onEvent(stored);
            }
            return new Done<>(null, ResponseCode.RES_SUCCESS);
        }

        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            update(receiveObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
            update(statusObservers, observer, register);
        }

        @Override
        public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
            update(progressObservers, observer, register);
        }

        @Override
        public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
            update(kickOutObservers, observer, register);
        }
    }

    /** The messages the builders make and the store keeps. */
    public static class LocalMessage implements ChatRoomMessage {
        String uuid;
        long time;
        MsgStatusEnum status;
        SessionTypeEnum sessionType;
        String sessionId;
        MsgTypeEnum msgType;
        String fromAccount;
        MsgDirectionEnum direct;
        String content;
        MsgAttachment attachment;
        Map<String, Object> remoteExtension;
        Map<String, Object> localExtension;
        Map<String, Object> pushPayload;
        String pushContent;

        /** The message as stored: a custom attachment goes through its JSON and the app's parser. */
        static LocalMessage copyOf(IMMessage message, MsgAttachmentParser parser) {
            LocalMessage copy = new LocalMessage();
            copy.uuid = message.getUuid();
            copy.time = message.getTime();
            copy.sessionType = message.getSessionType();
            copy.sessionId = message.getSessionId();
            copy.msgType = message.getMsgType();
            copy.fromAccount = message.getFromAccount() != null ? message.getFromAccount() : msg.account;
            copy.direct = MsgDirectionEnum.Out;
            copy.content = message.getContent();
            copy.attachment = message.getAttachment();
            if (copy.msgType == MsgTypeEnum.custom && copy.attachment != null && parser != null) {
                copy.attachment = parser.parse(copy.attachment.toJson(false));
            }
            copy.remoteExtension = message.getRemoteExtension();
            copy.localExtension = message.getLocalExtension();
            copy.pushPayload = message.getPushPayload();
            copy.pushContent = message.getPushContent();
            return copy;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LocalMessage && ((LocalMessage) o).uuid.equals(uuid);
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }

        @Override
        public boolean isTheSame(IMMessage message) {
            return message != null && uuid.equals(message.getUuid());
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setStatus(MsgStatusEnum status) {
            this.status = status;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> extension) {
            remoteExtension = extension;
        }

        @Override
        public Map<String, Object> getPushPayload() {
            return pushPayload;
        }

        @Override
        public void setPushPayload(Map<String, Object> payload) {
            pushPayload = payload;
        }

        @Override
        public String getPushContent() {
            return pushContent;
        }

        @Override
        public void setPushContent(String content) {
            pushContent = content;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public Map<String, Object> getLocalExtension() {
            return localExtension;
        }

        @Override
        public void setLocalExtension(Map<String, Object> extension) {
            localExtension = extension;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public void setFromAccount(String account) {
            fromAccount = account;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public void setDirect(MsgDirectionEnum direct) {
            this.direct = direct;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * The config is dropped, and getConfig always gives null. A NIM message keeps the config
         * it was given.
         */
        @Override
        public CustomMessageConfig getConfig() {
            return null;
        }

        @Override
        public void setConfig(CustomMessageConfig config) {
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public void setAttachment(MsgAttachment attachment) {
            this.attachment = attachment;
        }

        /**
         * Attachment status is neither kept nor reported and is always null. NIM tracks the
         * transfer state of an attachment.
         */
        @Override
        public AttachStatusEnum getAttachStatus() {
            return null;
        }

        @Override
        public void setAttachStatus(AttachStatusEnum status) {
        }

        /**
         * This is always false, because no read receipt ever reaches this store. NIM sets it once
         * the receiver has read the message.
         */
        @Override
        public boolean isRemoteRead() {
            return false;
        }

        /**
         * This gives the sender's account rather than the nickname that NIM returns.
         */
        @Override
        public String getFromNick() {
            return fromAccount;
        }

        /**
         * This is one fixed value whatever device sent the message. NIM gives the sender's client
         * type.
         */
        @Override
        public int getFromClientType() {
            return 1;
        }

        /**
         * Member push options are dropped and read back as null. NIM keeps whatever option was
         * set.
         */
        @Override
        public MemberPushOption getMemberPushOption() {
            return null;
        }

        @Override
        public void setMemberPushOption(MemberPushOption option) {
        }

        /**
         * The anti-spam option works the same way: it is not kept and always reads as null.
         */
        @Override
        public NIMAntiSpamOption getNIMAntiSpamOption() {
            return null;
        }

        @Override
        public void setNIMAntiSpamOption(NIMAntiSpamOption option) {
        }

        /**
         * No chat-room extension is ever attached, so this is always null. NIM fills it with the
         * sender's room nickname and avatar.
         */
        @Override
        public ChatRoomMessageExtension getChatRoomMessageExtension() {
            return null;
        }
    }
}
