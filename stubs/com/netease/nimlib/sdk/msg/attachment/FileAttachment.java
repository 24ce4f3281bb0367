// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.attachment.FileAttachment (NIM is server-backed and not served): a file on this device or at a url, as JSON.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only path and url can be read back here; NIM also has getters for size, md5, extension and name.
 */
public class FileAttachment implements MsgAttachment {
    private String path;
    private String url;
    private String md5;
    private String extension;
    private String displayName;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    protected JSONObject json() throws JSONException {
        return new JSONObject().putOpt("path", path).putOpt("url", url).putOpt("md5", md5).putOpt("ext", extension)
                .putOpt("name", displayName).put("size", size);
    }

    @Override
    public String toJson(boolean send) {
        try {
            return json().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
