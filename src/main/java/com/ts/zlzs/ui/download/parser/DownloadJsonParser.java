/*
 * Turns JSON array text from the server into lists of DataSetItem or DocumentItem, one item per
 * array element. The parser is reached through a lazily created shared instance. Missing keys fall
 * back to the org.json defaults of 0 or an empty string.
 */
package com.ts.zlzs.ui.download.parser;

import com.ts.zlzs.ui.download.bean.DataSetItem;
import com.ts.zlzs.ui.download.bean.DocumentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJsonParser {
    private static DownloadJsonParser instance = null;

    private DownloadJsonParser() {
    }

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists, and
     * the second null check stops two racing threads from each creating one.
     */
    public static DownloadJsonParser getInstance() {
        if (instance == null) {
            synchronized (DownloadJsonParser.class) {
                if (instance == null) {
                    instance = new DownloadJsonParser();
                }
            }
        }
        return instance;
    }

    public List<DataSetItem> parseDataSetList(String data) throws JSONException {
        List<DataSetItem> list = new ArrayList<DataSetItem>();
        // Throws JSONException when data is not JSON array text, so the caller gets an exception
        // rather than a partial list.
        JSONArray array = new JSONArray(data);
        for (int i = 0, len = array.length(); i < len; i++) {
            DataSetItem item = new DataSetItem();
            JSONObject object = array.optJSONObject(i);
            item.id = object.optInt("id");
            item.fileSize = object.optLong("filesize");
            item.downloadCount = object.optInt("download");
            item.updateTime = object.optLong("updatetime");
            item.describe = object.optString("describe");
            item.name = object.optString("name");
            list.add(item);
        }
        return list;
    }

    public List<DocumentItem> parseDocumentList(String data) throws JSONException {
        List<DocumentItem> list = new ArrayList<DocumentItem>();
        JSONArray array = new JSONArray(data);
        for (int i = 0, len = array.length(); i < len; i++) {
            DocumentItem item = new DocumentItem();
            JSONObject object = array.optJSONObject(i);
            // Both id and lid come from the "lid" key. For example, {"lid":7,"title":"A"} yields
            // id 7, lid 7, name "A", price 0 and type 1.
            item.id = object.optInt("lid");
            item.name = object.optString("title");
            item.describe = object.optString("describe");
            item.updateTime = object.optLong("lastupdate");
            item.downloadCount = object.optInt("download");
            item.fileSize = object.optLong("size");
            item.price = object.optInt("price");
            item.version = object.optLong("version");
            // initial download status
            item.status = 11;
            item.isDownloaded = object.optInt("is_download");
            // Falls back to 1 when "type" is absent, which matches the field's own default.
            item.type = object.optInt("type", 1);
            item.lid = object.optInt("lid");
            list.add(item);
        }
        return list;
    }

}
