/*
 * Reports whether a pattern occurs as a contiguous substring of a text, using Knuth-Morris-Pratt
 * search. Both strings get a leading "x" so positions count from 1. computeFailureTable gives, for
 * each pattern position, where matching resumes after a mismatch. An empty pattern always matches,
 * and an empty text matches only an empty pattern.
 */
package com.ts.zlzs.utils;

/**
 * 类描述：关键字搜索匹配算法
 */
public class StringMatcher {

    public static boolean matchString(String text, String patten) {
        boolean isMatch = true;
        String prefixedText = "x" + text;
        String prefixedPatten = "x" + patten;
        int[] next = computeFailureTable(patten);
        int i = 1, j = 1;
        while (i <= text.length()
                && j <= patten.length()) {
            if (j == 0
                    || prefixedText.charAt(i) == prefixedPatten.charAt(j)) {
                i++;
                j++;
            } else {
                // On a mismatch only the pattern position falls back, so text characters are never
                // rescanned.
                j = next[j];
            }
        }

        // j past the pattern's end means every pattern character matched in a row.
        if (j > patten.length()) {
            isMatch = true;
        } else {
            isMatch = false;
        }
        return isMatch;
    }

    // 计算失败时的索引表，表中元素的值为下次进行字符串比较的起始比较位置
    private static int[] computeFailureTable(String patten) {
        int i;
        int k;
        i = 1;
        k = 0;
        // For "abab" the table from position 1 is 0, 1, 1, 2, so a mismatch at the fourth
        // character resumes at the second and keeps the matched "a".
        patten = "x" + patten;
        int[] next = new int[patten.length() + 1];

        next[1] = 0;

        while (i < patten.length() - 1) {
            if (k == 0 || patten.charAt(i) == patten.charAt(k)) {
                i++;
                k++;
                next[i] = k;
            } else {
                k = next[k];
            }
        }

        return next;

    }
}
