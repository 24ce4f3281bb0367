/*
 * Pairs the numeric coin balance with one page of CoinRecord entries; the list is stored and
 * returned without copying and is null until set.
 */
package com.ts.zlzs.model.coin;

import java.util.List;

/**
 * 金币记录：当前金币数与一页记录
 */
public class CoinRecordList {
    private int coin;
    private List<CoinRecord> list;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public List<CoinRecord> getList() {
        return list;
    }

    public void setList(List<CoinRecord> list) {
        this.list = list;
    }
}
