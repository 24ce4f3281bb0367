// Stands in for RongCloud's io.rong.message.TextMessage (RongCloud is not served): text with an extra field,
// stored by the in-memory RongIM as JSON.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.NONE)
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    private TextMessage() {
    }

    public TextMessage(byte[] data) {
        JSONObject json = json(data);
        content = json.optString("content", null);
        extra = json.optString("extra", null);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Only content and extra are written, so user info set on the message is lost when it is
     * decoded; IMLib's TextMessage also encodes the user.
     */
    @Override
    public byte[] encode() {
        try {
            return bytes(new JSONObject().putOpt("content", content).putOpt("extra", extra));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
