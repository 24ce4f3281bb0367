/*
 * Pretty-prints log text that starts with { or [ through org.json with 4-space indent. Null
 * becomes "null", and any other or unparsable text comes back unchanged.
 */
package com.ixvivel.libs.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logger的JSON格式化：缩进输出JSON，非JSON原样返回
 */
public class JsonFormatter implements com.elvishew.xlog.formatter.message.json.JsonFormatter {

	@Override
	public String format(String json) {
		if (json == null) {
			return "null";
		}
		try {
			String trimmed = json.trim();
			if (trimmed.startsWith("{")) {
				return new JSONObject(trimmed).toString(4);
			} else if (trimmed.startsWith("[")) {
				return new JSONArray(trimmed).toString(4);
			}
		} catch (Exception e) {
		}
		// Reached on a parse failure or when neither bracket leads; the untrimmed input is
		// returned.
		return json;
	}
}
