/*
 * String helpers for display and input: converting full-width characters to half-width, replacing
 * or stripping some CJK punctuation, and building styled spans (colour, background, underline,
 * bold, horizontal scaling, clickable) over index ranges. Each span builder wraps the text in a
 * new Spannable and sets spans over [start, end), so indices must satisfy 0 <= start <= end <=
 * length or setSpan throws IndexOutOfBoundsException. The isEmpty variants show a short toast
 * through ToastUtil when the text is empty and return true, so callers can use them as a guard
 * before submitting.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 文字操作工具
 */
public class TextUtil {

	/**
	 * 全角转半脚
	 */
	public static String ToDBC(String input) {

		// Null gives an empty string instead of throwing.
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 (12288), the ideographic space, becomes an ASCII space (32).
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms U+FF01..U+FF5E (65281..65374) sit 65248 above ASCII 33..126; e.g.
			// full-width 'Ａ' 65313 becomes 65 'A'. Other characters are left unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 过滤一些特殊字符
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// replaceAll takes a regex, but these full-width characters are not metacharacters, so
		// they match literally; a null str throws NullPointerException.
		String newstr = str.replaceAll("【", "[")
				.replaceAll("】", "]")
				.replaceAll("！", "!");
		// 『 and 』 are removed, then leading and trailing characters up to U+0020 are trimmed; e.g.
		// "【新】『书』 " becomes "[新]书".
		String regEx = "[『』]";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(newstr);
		return mat.replaceAll("").trim();
	}

	/**
	 * 字符串中是否存在空格
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isExistSpaceInString(String str) {
		boolean result = false;
		// Only the ASCII space counts; a tab or the full-width space U+3000 does not, and a null
		// str throws.
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 部分字符串改变颜色
	 * 
	 * @param context
	 *            内容
	 * @param startIndex
	 *            开始
	 * @param endIndex
	 *            结束
	 * @param mcolor
	 *            颜色值
	 */
	public static SpannableStringBuilder getString(String context,
			int startIndex, int endIndex, int mcolor) {
		SpannableStringBuilder style = new SpannableStringBuilder(context);
		// SPAN_EXCLUSIVE_INCLUSIVE: text later inserted at endIndex takes the colour, text
		// inserted at startIndex does not.
		style.setSpan(new ForegroundColorSpan(mcolor), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return style;
	}

	/**
	 * 改变单个TextView的颜色：改变某些位置的颜色
	 * 
	 * @param textView
	 * @param context
	 * @param startIndex
	 * @param mcolor
	 */
	public static void controlColor(TextView textView, String context,
			int startIndex, int mcolor) {
		SpannableStringBuilder style = new SpannableStringBuilder(context);
		// Colours the prefix [0, startIndex); e.g. startIndex 3 on "abcdef" colours "abc".
		style.setSpan(new ForegroundColorSpan(mcolor), 0, startIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		textView.setText(style);
	}

	/**
	 * 部分字符串改变背景色
	 * 
	 * @param context
	 *            内容
	 * @param startIndex
	 *            开始
	 * @param endIndex
	 *            结束
	 * @param mcolor
	 *            颜色值
	 * @param balpha
	 *            颜色值
	 * @return
	 */
	public static SpannableStringBuilder getStringbg(String context,
			int startIndex, int endIndex, int mcolor, int balpha) {
		SpannableStringBuilder style = new SpannableStringBuilder(context);
		// balpha is used as the background colour and mcolor as the text colour over the same
		// range; the background span grows with text inserted at endIndex, the foreground span
		// does not.
		style.setSpan(new BackgroundColorSpan(balpha), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(mcolor), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}

	/**
	 * 部分字符串 横向拉伸（字符间距拉大）
	 * 
	 * @param context
	 * @param startIndex
	 * @param endIndex
	 * @param mcolor
	 * @return
	 */
	public static SpannableStringBuilder getString(String context,
			int startIndex, int endIndex, float mcolor) {
		SpannableStringBuilder style = new SpannableStringBuilder(context);
		// mcolor is the horizontal scale factor here: 1.0 keeps the width, 2.0 doubles it. This
		// overload differs from the int one only by the float parameter, so an int literal selects
		// the colour version.
		style.setSpan(new ScaleXSpan(mcolor), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return style;
	}

	/**
	 * 部分字符串加下划线
	 * 
	 * @param context
	 * @param startIndex
	 * @param endIndex
	 * @param clickableSpan
	 * @return
	 */
	public static SpannableString getStringUnderLine(String context,
			int startIndex, int endIndex, ClickableSpan clickableSpan) {
		SpannableString mSpannableString = new SpannableString(context);
		// A ClickableSpan responds to taps only when the TextView has a movement method such as
		// LinkMovementMethod set.
		mSpannableString.setSpan(new UnderlineSpan(), startIndex, endIndex,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableString.setSpan(clickableSpan, startIndex, endIndex,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mSpannableString;
	}

	/**
	 * 大于等于10显示9+，1到9显示原数，其他显示空串
	 * 
	 * @param number
	 *            数
	 * 
	 * @return
	 */
	public static String getLessTenNum(int number) {
		String str = "";
		// e.g. 5 gives "5", 10 and 99 give "9+", and 0 or negatives give "".
		if (number > 0 && number < 10) {
			str = String.valueOf(number);
		} else if (number >= 10) {
			str = "9+";
		}
		return str;
	}

	/**
	 * 部分字符串 前景色
	 * 
	 * @param context
	 *            内容
	 * @param startIndex
	 *            开始
	 * @param endIndex
	 *            结束
	 * @param mcolor
	 *            颜色值
	 */
	public static SpannableString getStringForegroundColor(String context,
			int startIndex1, int endIndex1, int mcolor1, int startIndex2,
			int endIndex2, int mcolor2) {
		// Two independent ranges, each with its own colour; the same index rules apply to both
		// pairs.
		SpannableString style = new SpannableString(context);
		style.setSpan(new ForegroundColorSpan(mcolor1), startIndex1, endIndex1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(mcolor2), startIndex2, endIndex2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * 获取粗体文字
	 * 
	 * @param context
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public static SpannableString getStringBold(String context, int startIndex,
			int endIndex) {
		SpannableString style = new SpannableString(context);
		style.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * 部分字符串 前景色下划线
	 * 
	 * @param context
	 *            内容
	 * @param startIndex
	 *            开始
	 * @param endIndex
	 *            结束
	 * @param mcolor
	 *            颜色值
	 */
	public static SpannableString getStringForegroundColorUnderline(
			String context, int startIndex1, int endIndex1, int mcolor1) {
		SpannableString style = new SpannableString(context);
		style.setSpan(new ForegroundColorSpan(mcolor1), startIndex1, endIndex1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new UnderlineSpan(), startIndex1, endIndex1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * 提交之前,判断是否为空(若是空, toast提示)
	 * 
	 * @param context
	 * @param text
	 * @param toastString
	 * @return
	 */
	public static boolean isEmpty(Context context, String text,
			String toastString) {
		// TextUtils.isEmpty treats null and "" as empty but not whitespace-only text; the toast
		// appears only in the empty case.
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showToastShort(context, toastString);
			return true;
		}
		return false;
	}

	/**
	 * 判断输入框的内容是否为空(若是空, toast输入框的hint提示)
	 */
	public static boolean isEmpty(EditText et) {
		// Toasts the field's hint, or an empty message when there is no hint; input of spaces only
		// counts as filled here.
		return isEmpty(et.getContext(), et.getText().toString(),
				et.getHint() == null ? "" : et.getHint().toString());
	}

	/**
	 * 判断输入框的内容是否为空(若是空, toast输入框的hint提示)
	 */
	public static boolean isEmptyTrim(EditText et) {
		// Trims first, so input made only of spaces or other characters up to U+0020 counts as
		// empty and shows the hint.
		return isEmpty(et.getContext(), et.getText().toString().trim(),
				et.getHint() == null ? "" : et.getHint().toString());
	}
}
