/*
 * Bean for a recommendable product. All goods fields are Strings, price and doctor count included,
 * so they are shown as text and must be parsed if a number is needed. Being Serializable, its
 * whole state is written out together: the five Strings and the boolean, including the current
 * select value.
 */
package com.ts.zlzs.goods;

import java.io.Serializable;

/**
 * 医生可推荐的商品（商品 id、名称、图片、价格、代言医生数），select 为列表中的选中状态；
 * 选中的商品以 Serializable 交给聊天页发出商品卡片
 */
public class GoodsItem implements Serializable {
    private String goods_id;
    private String goods_name;
    private String goods_img;
    private String goods_price;
    private String goods_agent_docs;
    /**
     * select is a list flag only and is false for a new instance; it travels with the object when
     * serialized.
     */
    private boolean select;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_agent_docs() {
        return goods_agent_docs;
    }

    public void setGoods_agent_docs(String goods_agent_docs) {
        this.goods_agent_docs = goods_agent_docs;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
