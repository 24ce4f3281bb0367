// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.MessageBuilder (NIM is server-backed and not served):
// makes outgoing messages from the logged-in account (see NIMClient).
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        NIMClient.LocalMessage message = NIMClient.newMessage(sessionId, type, MsgTypeEnum.text, System.currentTimeMillis());
        message.setContent(text);
        return message;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        NIMClient.LocalMessage message = NIMClient.newMessage(sessionId, type, MsgTypeEnum.image, System.currentTimeMillis());
        message.setAttachment(imageAttachment(file, displayName));
        return message;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        NIMClient.LocalMessage message = NIMClient.newMessage(sessionId, type, MsgTypeEnum.audio, System.currentTimeMillis());
        message.setAttachment(audioAttachment(file, duration));
        return message;
    }

    /** An anchor for history queries: no content, just a session and a time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        return NIMClient.newMessage(sessionId, type, MsgTypeEnum.text, time);
    }

    public static ImageAttachment imageAttachment(File file, String displayName) {
        ImageAttachment attachment = new ImageAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setDisplayName(displayName);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        attachment.setWidthHeight(bounds.outWidth, bounds.outHeight);
        return attachment;
    }

    public static AudioAttachment audioAttachment(File file, long duration) {
        AudioAttachment attachment = new AudioAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setDuration(duration);
        return attachment;
    }
}
