/*
 * Turns dictation and translation result JSON into plain text with org.json. Malformed input is
 * printed and yields the text gathered so far, or an empty string.
 */
package com.ts.zlzs.utils.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞识别结果的 json 解析
 */
public class ResultParser {

    /**
     * 听写结果：{"sn":1,"ws":[{"cw":[{"w":"词"}]}, ...]}，取每个词的第一候选拼接
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only candidate 0 of each word is kept: ws [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives
                // "ab". A missing field stops the loop, keeping the earlier words.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * 翻译结果：{"trans_result":{"src":"原文","dst":"译文"}}，key 为 src 或 dst
     */
    public static String parseTransResult(String json, String key) {
        try {
            // key selects either the source text or the translation inside trans_result.
            return new JSONObject(json).getJSONObject("trans_result").getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
