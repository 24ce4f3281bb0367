/*
 * Turns one content string into text and image views added to a container; an image is written as
 * a file name between a prefix and a suffix, and is loaded from an images folder beside the file
 * given to the constructor. Each image view is tagged with its index in a shared path list, so the
 * click listener can find the tapped image in getImageUrlList.
 */
package com.ts.zlzs.ui.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.download.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentViewBuilder {

	private Context context = null;
	private LayoutInflater inflater = null;
	private View.OnClickListener clickListener = null;
	private List<String> imageUrls = null;
	private String imageDir = "";
	private float textSize;

	public ContentViewBuilder(Context context, LayoutInflater inflater,
			View.OnClickListener clickListener, String filePath) {
		this.context = context;
		this.inflater = inflater;
		this.clickListener = clickListener;
		imageUrls = new ArrayList<String>();
		// For filePath /a/b/book.txt this gives /a/b/images/, and image names are appended to it
		// directly.
		imageDir = new File(filePath).getParent() + File.separator + "images"
				+ File.separator;
		textSize = StorageUtils.getTextSize(context);
	}

	public List<String> getImageUrlList() {
		return imageUrls;
	}

	/**
	 * 根据所传的字符串组装显示文字与图片
	 * 
	 * @param container
	 * @param content
	 */
	public final void caculateMixedView(ViewGroup container, String content,
			String qz, String hz, boolean match) {
		// Content must be non-null, since trimNewlines reads its length; when match is false the
		// whole trimmed string becomes one text view.
		content = trimNewlines(content);
		if (match) {
			addMixedContent(container, content, qz, hz);
		} else {
			addTextView(container, content);
		}
	}

	/**
	 * 去掉开头和结尾全部的换行符 \n
	 * 
	 * @param str
	 * @return
	 */
	private String trimNewlines(String str) {
		// Only '\n' is stripped, not '\r' or spaces; for example "\n\nab\n" becomes "ab", and a
		// string of only newlines becomes empty.
		int start = 0;
		int len = str.length();
		while (start < len && str.charAt(start) == '\n') {
			start++;
		}
		if (start > 0) {
			str = str.substring(start);
		}

		int end = 0;
		len = str.length();
		while (end < len && str.charAt(len - 1 - end) == '\n') {
			end++;
		}
		if (end > 0) {
			str = str.substring(0, len - end);
		}

		return str;
	}

	/**
	 * 通过正则解析出文字/图片并显示
	 * 
	 * @param container
	 * @param content
	 */
	private final void addMixedContent(ViewGroup container, String content,
			String qz, String hz) {
		boolean contained = false;
		StringBuilder builder = new StringBuilder();
		int qzLen = qz.length();
		int hzLen = hz.length();
		int lastEnd = 0;
		// qz and hz are used as regular expression text, and the lazy group makes each match stop
		// at the first following hz. Example: qz <img>, hz </img>, content ab<img>x.jpg</img>cd
		// gives start 2 and end 18, so the name is substring(7, 12) = x.jpg, between text views ab
		// and cd.
		Pattern p = Pattern.compile(qz + "(.+?)" + hz);
		Matcher m = p.matcher(content);
		while (m.find()) {
			contained = true;
			int start = m.start();
			int end = m.end();
			String text = content.substring(lastEnd, start);
			if (!TextUtils.isEmpty(text)) {
				addTextView(container, text);
			}
			builder.delete(0, builder.length());
			builder.append(content.substring(start + qzLen, end - hzLen));
			if (!TextUtils.isEmpty(builder)) {
				String name = builder.toString();
				File f = new File(imageDir + name);
				// When the named file is missing, the extension is swapped between .jpg and .png,
				// and the swapped name is used without a second check.
				if (!f.exists()) {
					if (name.endsWith(".jpg")) {
						name = name.replace(".jpg", ".png");
					} else {
						name = name.replace(".png", ".jpg");
					}
				}

				ImageView imageView = (ImageView) inflater.inflate(
						R.layout.view_yingyong_content_iv_layout, null);
				imageView.setOnClickListener(clickListener);
				// The size is read before the add below, so the tag equals the index this path
				// takes in imageUrls.
				imageView.setTag(imageUrls.size());// 设置tag，记录图片在列表中的位置
				imageUrls.add(imageDir + name);
				ImageLoader
						.getInstance()
						.displayImage(imageDir + name, imageView);
				container.addView(imageView);
			}
			lastEnd = end;
		}
		// With no match the whole content is one text view; otherwise any text after the last
		// marker is added last.
		if (!contained) {
			addTextView(container, content);
		} else if (lastEnd < content.length()) {
			addTextView(container, content.substring(lastEnd));
		}

	}

	private final void addTextView(ViewGroup root, String text) {
		TextView textView = (TextView) inflater.inflate(
				R.layout.view_yingyong_content_tv_layout, null);
		if (textSize > 0) {
			textView.setTextSize(textSize);
		}
		textView.setText(text);
		root.addView(textView);
	}

}
