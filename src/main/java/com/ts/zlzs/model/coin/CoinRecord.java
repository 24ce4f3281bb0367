/*
 * Plain public fields with no accessors; coin is text, not a number.
 */
package com.ts.zlzs.model.coin;

/**
 * 一条金币记录：说明、时间（秒）、金币变动
 */
public class CoinRecord {
    public String title;
    public long dateline;
    public String coin;
}
