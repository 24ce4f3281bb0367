// Stands in for RongCloud's io.rong.message.ImageMessage (RongCloud is not served): a picture on this device
// (its thumbnail and local uri), stored by the in-memory RongIM as JSON.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the thumbnail and local uris; IMLib's ImageMessage also carries a remote uri, which
 * never exists here.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.NONE)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        return message;
    }

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = json(data);
        String thum = json.optString("thumUri", null);
        String local = json.optString("localUri", null);
        thumUri = thum == null ? null : Uri.parse(thum);
        localUri = local == null ? null : Uri.parse(local);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    @Override
    public byte[] encode() {
        try {
            return bytes(new JSONObject().putOpt("thumUri", thumUri == null ? null : thumUri.toString())
                    .putOpt("localUri", localUri == null ? null : localUri.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
