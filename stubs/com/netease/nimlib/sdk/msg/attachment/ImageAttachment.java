// Stands in for NetEase NIM's com.netease.nimlib.sdk.msg.attachment.ImageAttachment (NIM is server-backed and not served): a picture with its size.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected JSONObject json() throws JSONException {
        return super.json().put("w", width).put("h", height);
    }
}
