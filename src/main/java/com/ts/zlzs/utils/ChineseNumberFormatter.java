/*
 * Turns numbers into Chinese numeral strings. formatInteger reads an integer digit by digit from
 * the highest place. It writes each nonzero digit followed by its place unit, and a single 零 for
 * each run of zeros. formatDecimal splits a double at its decimal point, formats the whole part
 * the same way, and has formatFractionalPart read the fractional digits one by one.
 */
package com.ts.zlzs.utils;

/**
 * 类描述：将数字转换成中文数字工具类
 */
public class ChineseNumberFormatter {

    /**
     * Indexed by a digit's distance from the right end, so index 0 is the ones place and has no
     * unit; an int reaches at most index 9.
     */
    static String UNITS[] = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};// 对应整数部分权
    static char DIGITS[] = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    //整数转换为中文数字
    public static String formatInteger(int num) {

        // Each character is parsed as a digit, so the input must be non-negative. Example: 1005
        // gives 一千, then 零 for the first zero, nothing for the repeated zero, then 五, giving 一千零五.
        char[] val = String.valueOf(num).toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        // 从数字高位开始读
        for (int i = 0; i < len; i++) {
            // 读数值大小
            int n = Integer.valueOf("" + (val[i]));
            // 判断该位是否需要读权位
            // 条件是：不为0
            boolean needUnit = (n != 0);
            String unit = UNITS[len - 1 - i]; // 权位名称
            if (needUnit) {// 获取对应权位名称
                //读数器
                sb.append(DIGITS[n]);
                //读权位
                sb.append(unit);
            } else {
                //对于这种情况，只需读数不读权位，但是需要去重,即不连续读零
                if (i == 0 || '0' != val[i - 1]) {
                    sb.append(DIGITS[n]);//读零
                }

            }
        }
        return sb.toString();
    }

    //转换中文小写形式
    public static String formatDecimal(double num) {
        // Works only when String.valueOf gives plain digits around the point, not exponent form;
        // e.g. 12.5 gives 一十二.五.
        String str = String.valueOf(num);
        int spot = str.indexOf(".");
        int intPart = Integer.valueOf(str.substring(0, spot));
        int floatPart = Integer.valueOf(str.substring(spot + 1));

        return formatInteger(intPart) + "." + formatFractionalPart(floatPart);
    }

    public static String formatFractionalPart(int num) {
        char[] val = String.valueOf(num).toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        // 从数字高位开始读
        for (int i = 0; i < len; i++) {
            // 读数
            int n = Integer.valueOf("" + (val[i]));
            // Fractional digits get no place units, so each is read on its own.
            sb.append(DIGITS[n]);
        }

        return sb.toString();
    }

}
