// Stands in for RongCloud's io.rong.message.RichContentMessage (RongCloud is not served): a titled link card,
// stored by the in-memory RongIM as JSON.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content and image url are stored and encoded, but there are no getters for them, unlike IMLib's
 * class.
 */
@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.NONE)
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imageUrl;
    private String url;

    public static RichContentMessage obtain(String title, String content, String imageUrl, String url) {
        RichContentMessage message = new RichContentMessage();
        message.title = title;
        message.content = content;
        message.imageUrl = imageUrl;
        message.url = url;
        return message;
    }

    private RichContentMessage() {
    }

    public RichContentMessage(byte[] data) {
        JSONObject json = json(data);
        title = json.optString("title", null);
        content = json.optString("content", null);
        imageUrl = json.optString("imageUri", null);
        url = json.optString("url", null);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public byte[] encode() {
        try {
            return bytes(new JSONObject().putOpt("title", title).putOpt("content", content).putOpt("imageUri", imageUrl)
                    .putOpt("url", url));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
