// Stands in for RongCloud IMLib's io.rong.imlib.model.Message (RongCloud is not served): a message of the in-memory
// RongIM. In a Parcel its content travels as its object name and encoded bytes, decoded by the registered type.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;

/**
 * This Message keeps fewer fields than IMLib's: it has no sent or received status and no extra, so
 * code that uses those will not build against this stub.
 */
public class Message implements Parcelable {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String objectName;
    private int messageId;
    private String senderUserId;
    private MessageDirection messageDirection = MessageDirection.SEND;
    private long sentTime;
    private long receivedTime;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        message.objectName = content == null ? null : content.getClass().getAnnotation(MessageTag.class).value();
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getObjectName() {
        return objectName;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetId);
        dest.writeString(conversationType.name());
        dest.writeString(objectName);
        dest.writeByteArray(content == null ? null : content.encode());
        dest.writeInt(messageId);
        dest.writeString(senderUserId);
        dest.writeString(messageDirection.name());
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = new Message();
            message.targetId = in.readString();
            message.conversationType = Conversation.ConversationType.valueOf(in.readString());
            message.objectName = in.readString();
            byte[] data = in.createByteArray();
            message.content = data == null ? null : RongIMClient.decode(message.objectName, data);
            message.messageId = in.readInt();
            message.senderUserId = in.readString();
            message.messageDirection = MessageDirection.valueOf(in.readString());
            message.sentTime = in.readLong();
            message.receivedTime = in.readLong();
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public enum MessageDirection {
        SEND, RECEIVE
    }
}
