/*
 * Provides a reversible character shift. setSecret adds the key's code points to the input,
 * cycling through the key, and getSecret subtracts them to restore the text. Each result character
 * is a single char kept within 65535.
 */
package com.ts.zlzs.utils;

import android.text.TextUtils;

/**
 * @ClassName: CryptoUtil
 */
public class CryptoUtil {
    /**
     * 按密钥逐字符相减还原字符串
     */
    public static String getSecret(String input, String key) {
        int j = 0;
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // An empty key leaves the input unchanged, and an input equal to the key decodes to an
        // empty string.
        if (key.length() == 0) {
        } else {
            if (input.equals(key)) {
                input = "";
            } else {
                int i;
                String result = "";
                for (i = 0; i < input.length(); i++, j++) {
                    // The key index wraps around, so a 3-character key is applied at positions 0,
                    // 1, 2, 0, 1 and so on.
                    if (j > key.length() - 1) {
                        j %= key.length();
                    }
                    // Adding 65535 before subtracting keeps k from going negative, and the modulo
                    // brings it back into range. For example, input 98 with key 97 gives 65536,
                    // which becomes 1.
                    int k = input.codePointAt(i) + 65535 - key.codePointAt(j);
                    if (k > 65535) {
                        k %= 65535;
                    }
                    result = result + (char) k;
                }
                input = result;
            }
        }
        return input;
    }

    /**
     * 按密钥逐字符相加编码字符串
     */
    public static String setSecret(String input, String key) {
        int j = 0;
        if (key.length() == 0) {
        } else {
            if (input.equals(null)) {
                input = "";
            } else {
                int i;
                String str = "";
                for (i = 0; i < input.length(); i++, j++) {
                    if (j > key.length() - 1) {
                        j = j % (key.length());
                    }
                    // Once the sum passes 65535 it is reduced modulo 65535, which mirrors
                    // getSecret. For example, 1 plus key 97 gives 98, and decoding 98 with 97
                    // returns 1.
                    int k = input.codePointAt(i) + key.codePointAt(j);
                    if (k > 65535) k = k % (65535);
                    str += (char) k;
                }
                input = str;
            }
        }
        return input;
    }
}
