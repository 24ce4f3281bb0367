// Stands in for RongCloud's io.rong.message.FileMessage (RongCloud is not served): a file on this device,
// stored by the in-memory RongIM as JSON (name, size, type, local path).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The name is kept only for encode, with no getter. There is no remote file url, only the local
 * path, whereas IMLib's FileMessage offers getName and a file url.
 */
@MessageTag(value = "RC:FileMsg", flag = MessageTag.NONE)
public class FileMessage extends MessageContent {
    private String name;
    private long size;
    private String type;
    private Uri localPath;

    /** A message for the file at a file:// uri, or null when there is no such file. */
    public static FileMessage obtain(Uri localUri) {
        File file = new File(localUri.getPath());
        if (!file.isFile()) {
            return null;
        }
        FileMessage message = new FileMessage();
        message.name = file.getName();
        message.size = file.length();
        message.localPath = localUri;
        return message;
    }

    private FileMessage() {
    }

    public FileMessage(byte[] data) {
        JSONObject json = json(data);
        name = json.optString("name", null);
        size = json.optLong("size");
        type = json.optString("type", null);
        String path = json.optString("localPath", null);
        localPath = path == null ? null : Uri.parse(path);
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    @Override
    public byte[] encode() {
        try {
            return bytes(new JSONObject().putOpt("name", name).put("size", size).putOpt("type", type)
                    .putOpt("localPath", localPath == null ? null : localPath.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel in) {
            return new FileMessage(in.createByteArray());
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
