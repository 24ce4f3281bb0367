// Stands in for RongCloud IMKit's io.rong.imkit.model.UIMessage (RongCloud is not served): a message as shown.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }
}
