/*
 * Reads a whole asset file into a UTF-8 string through a 4 KB buffer. A missing file or read error
 * yields an empty string, which callers cannot tell apart from an empty file.
 */
package com.ixvivel.libs.util;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读assets文件
 */
public class AssetUtil {

	/** assets下文件的文本内容(UTF-8)，读不到时为空串 */
	public static String getAssets(Resources resources, String fileName) {
		try {
			InputStream in = resources.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
