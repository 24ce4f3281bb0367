/*
 * Bean for one order, with eleven String fields behind getters and setters and no logic. Every
 * value is text, including the add_times timestamp, the two money amounts and the visit_able flag,
 * so callers parse numbers themselves and test the flag by string equality, where only exactly "1"
 * counts. Each field stays null until its setter runs.
 */
package com.ts.zlzs.model;

/**
 * 医生推荐商品产生的一笔订单：下单的患者（openid、头像、昵称、群组），下单时间 add_times（秒），
 * 商品（图片、名称、规格），订单金额与推荐奖励（元），visit_able 为 "1" 时可回访
 */
public class OrderInfo {
    private String openid;
    private String headimgurl;
    private String nickname;
    private String groupid;
    /**
     * add_times holds seconds as text. Turning it into a millisecond time means Long.parseLong and
     * then multiplying by 1000, so "1500000000" becomes 1500000000000 ms.
     */
    private String add_times;
    private String goods_list_img;
    private String goods_name;
    private String goods_spec;
    private String order_money;
    /**
     * order_money_reward is kept apart from order_money, and nothing here derives one from the
     * other.
     */
    private String order_money_reward;
    private String visit_able;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getAdd_times() {
        return add_times;
    }

    public void setAdd_times(String add_times) {
        this.add_times = add_times;
    }

    public String getGoods_list_img() {
        return goods_list_img;
    }

    public void setGoods_list_img(String goods_list_img) {
        this.goods_list_img = goods_list_img;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_spec() {
        return goods_spec;
    }

    public void setGoods_spec(String goods_spec) {
        this.goods_spec = goods_spec;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getOrder_money_reward() {
        return order_money_reward;
    }

    public void setOrder_money_reward(String order_money_reward) {
        this.order_money_reward = order_money_reward;
    }

    public String getVisit_able() {
        return visit_able;
    }

    public void setVisit_able(String visit_able) {
        this.visit_able = visit_able;
    }
}
