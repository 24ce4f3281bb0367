// Stands in for RongCloud's io.rong.message.GroupNotificationMessage (RongCloud is not served): a group event
// (operation and its JSON data), stored by the in-memory RongIM as JSON.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:GrpNtf", flag = MessageTag.NONE)
public class GroupNotificationMessage extends MessageContent {
    private String operation;
    private String data;

    public GroupNotificationMessage(byte[] bytes) {
        JSONObject json = json(bytes);
        operation = json.optString("operation", null);
        data = json.optString("data", null);
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        try {
            return bytes(new JSONObject().putOpt("operation", operation).putOpt("data", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
