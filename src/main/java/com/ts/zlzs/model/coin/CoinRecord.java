package com.ts.zlzs.model.coin;

/**
 * 一条金币记录（成员由其列表适配器按需补上）
 */
public class CoinRecord {
}
