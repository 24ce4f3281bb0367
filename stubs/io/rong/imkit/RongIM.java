// Stands in for RongCloud IMKit's io.rong.imkit.RongIM (RongCloud IM is server-backed and not served): an IM kept in
// memory on this device. connect() with a token succeeds (the token is the user id; an empty token is the SDK's
// PARAMETER_ERROR); a sent message is encoded by its registered type, stored, listed in its conversation, and read
// back decoded by history queries (newest first). A message to oneself is the one that arrives on this device: it
// counts as unread and goes to the receive listener. Info comes from the app's providers via RongUserInfoManager.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static String userId;
    private static ConnectionStatus status = ConnectionStatus.DISCONNECTED;

    static {
        RongIMClient.registerMessageType(TextMessage.class);
        RongIMClient.registerMessageType(RichContentMessage.class);
        RongIMClient.registerMessageType(FileMessage.class);
        RongIMClient.registerMessageType(GroupNotificationMessage.class);
        RongIMClient.registerMessageType(ImageMessage.class);
    }

    /** A stored message: its content as object name and encoded bytes. */
    private static class Record {
        int id;
        Conversation.ConversationType type;
        String targetId;
        String senderUserId;
        String objectName;
        byte[] data;
        long sentTime;
    }

    /**
     * Messages and conversations live only in memory, so they vanish when the process ends; IMKit
     * keeps them in a local database on the device.
     */
    private final List<Record> records = new ArrayList<>();
    private int lastId;
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private ConversationBehaviorListener conversationBehaviorListener;
    private ConversationListBehaviorListener conversationListBehaviorListener;
    private final List<Runnable> messageObservers = new ArrayList<>();

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Only registers DefaultExtensionModule, and at most once; IMKit's init also reads the app key
     * from the manifest and sets up the client.
     */
    public static void init(Context context) {
        RongExtensionManager manager = RongExtensionManager.getInstance();
        for (IExtensionModule module : manager.getExtensionModules()) {
            if (module instanceof DefaultExtensionModule) {
                return;
            }
        }
        manager.registerExtensionModule(new DefaultExtensionModule());
    }

    /**
     * Does nothing here; in IMKit it sets the navigation and file servers the client uses.
     */
    public static void setServerInfo(String naviServer, String fileServer) {
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            status = ConnectionStatus.DISCONNECTED;
            callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            return;
        }
        userId = token;
        status = ConnectionStatus.CONNECTED;
        callback.onSuccess(userId);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider template) {
        templates.put(template.getClass().getAnnotation(io.rong.imkit.model.ProviderTag.class).messageContent(), template);
    }

    /** The template registered for a content class, or null. */
    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> contentType) {
        return templates.get(contentType);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, cache);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean cache) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, cache);
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean cache) {
        RongUserInfoManager.getInstance().setGroupUserInfoProvider(provider, cache);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void logout() {
        userId = null;
        status = ConnectionStatus.DISCONNECTED;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
        RongUserInfoManager.getInstance().setGroupUserInfo(groupUserInfo);
    }

    public void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /** In place of IMKit's inner event bus: run after each message is stored (an open conversation reloads). */
    public void addMessageObserver(Runnable observer) {
        messageObservers.add(observer);
    }

    public void removeMessageObserver(Runnable observer) {
        messageObservers.remove(observer);
    }

    public ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /**
     * pushContent and pushData are ignored, and the callback runs before this method returns; in
     * IMKit the message goes to the server and the callback comes later.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
        Record record = store(Message.obtain(targetId, type, content));
        if (callback != null) {
            callback.onSuccess(record.id);
        }
        deliver(record);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMessageCallback callback) {
        send(message, callback);
    }

    /**
     * Nothing is uploaded and the callback's onProgress is never called; IMKit uploads the media
     * file and reports its progress before the message is sent.
     */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMediaMessageCallback callback) {
        send(message, callback);
    }

    private void send(Message message, IRongCallback.ISendMessageCallback callback) {
        if (callback != null) {
            callback.onAttached(message);
        }
        Record record = store(message);
        if (callback != null) {
            callback.onSuccess(message);
        }
        deliver(record);
    }

    private Record store(Message message) {
        Record record = new Record();
        record.id = ++lastId;
        record.type = message.getConversationType();
        record.targetId = message.getTargetId();
        record.senderUserId = userId;
        record.objectName = message.getObjectName();
        record.data = message.getContent().encode();
        record.sentTime = System.currentTimeMillis();
        records.add(record);
        Conversation conversation = conversation(record.type, record.targetId, true);
        conversation.setSentTime(record.sentTime);
        conversation.setLatestMessage(message.getContent());
        message.setMessageId(record.id);
        message.setSenderUserId(record.senderUserId);
        message.setSentTime(record.sentTime);
        for (Runnable observer : new ArrayList<>(messageObservers)) {
            observer.run();
        }
        return record;
    }

    /** A message to oneself arrives on this device: unread, and handed to the receive listener. */
    private void deliver(Record sent) {
        if (sent.type != Conversation.ConversationType.PRIVATE || userId == null || !userId.equals(sent.targetId)) {
            return;
        }
        Conversation conversation = conversation(sent.type, sent.targetId, true);
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        if (receiveListener != null) {
            Message received = read(sent);
            received.setMessageDirection(Message.MessageDirection.RECEIVE);
            received.setReceivedTime(System.currentTimeMillis());
            receiveListener.onReceived(received, 0);
        }
    }

    private Message read(Record record) {
        Message message = Message.obtain(record.targetId, record.type, RongIMClient.decode(record.objectName, record.data));
        message.setMessageId(record.id);
        message.setSenderUserId(record.senderUserId);
        message.setSentTime(record.sentTime);
        message.setMessageDirection(userId != null && userId.equals(record.senderUserId)
                ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        return message;
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId, boolean create) {
        String key = type + "\n" + targetId;
        Conversation conversation = conversations.get(key);
        if (conversation == null && create) {
            conversation = new Conversation(type, targetId);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Conversation> callback) {
        callback.onSuccess(conversation(type, targetId, false));
    }

    /** Conversations, those set to top first, then the latest first. */
    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>(conversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        callback.onSuccess(list);
    }

    /** Up to count messages older than the message oldestMessageId (-1: from the latest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
            RongIMClient.ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0 && list.size() < count; i--) {
            Record record = records.get(i);
            if (record.type == type && record.targetId.equals(targetId)
                    && (oldestMessageId == -1 || record.id < oldestMessageId)) {
                list.add(read(record));
            }
        }
        callback.onSuccess(list);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
            RongIMClient.ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        for (Iterator<Record> it = records.iterator(); it.hasNext(); ) {
            Record record = it.next();
            if (record.type == type && record.targetId.equals(targetId)) {
                it.remove();
            }
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        Conversation conversation = conversation(type, targetId, false);
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed = conversations.remove(type + "\n" + targetId) != null;
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
            RongIMClient.ResultCallback<Boolean> callback) {
        conversation(type, targetId, true).setTop(top);
        callback.onSuccess(true);
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation conversation = conversation(type, targetId, false);
        callback.onSuccess(conversation == null ? Conversation.ConversationNotificationStatus.NOTIFY
                : conversation.getNotificationStatus());
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        conversation(type, targetId, true).setNotificationStatus(status);
        callback.onSuccess(status);
    }

    /** Opens rong://package/conversation/type?targetId=..&title=.. (the app's conversation activity). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String url);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }
}
