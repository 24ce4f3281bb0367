// Stands in for RongCloud IMKit's io.rong.imkit.model.UIConversation (RongCloud is not served): a conversation as
// listed, titled from the app's user / group info providers.
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private int unReadMessageCount;
    private final MessageContent latestMessage;

    private UIConversation(Conversation conversation) {
        conversationType = conversation.getConversationType();
        targetId = conversation.getTargetId();
        unReadMessageCount = conversation.getUnreadMessageCount();
        latestMessage = conversation.getLatestMessage();
    }

    public static UIConversation obtain(Conversation conversation, boolean gathered) {
        // gathered is ignored here; in IMKit it makes one row stand for all conversations of that
        // type.
        return new UIConversation(conversation);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int count) {
        unReadMessageCount = count;
    }

    /** The latest message's summary from the template registered for its type, or null. */
    @SuppressWarnings("unchecked")
    public CharSequence getConversationContent() {
        IContainerItemProvider.MessageProvider template =
                latestMessage == null ? null : RongIM.getMessageTemplate(latestMessage.getClass());
        return template == null ? null : template.getContentSummary(latestMessage);
    }

    /** The user's or group's portrait from the info providers, or null. */
    public Uri getIconUrl() {
        if (conversationType == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            return group == null ? null : group.getPortraitUri();
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return user == null ? null : user.getPortraitUri();
    }

    /** The user's or group's name from the info providers, else the target id. */
    public String getUIConversationTitle() {
        String title = null;
        if (conversationType == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(targetId);
            title = group == null ? null : group.getName();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
            title = user == null ? null : user.getName();
        }
        return title == null ? targetId : title;
    }
}
