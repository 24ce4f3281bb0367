/*
 * Data holder for one record: an id, a status string, an add_time string and a nested
 * WechatProfile, each with a plain getter and setter. Accessor names keep the underscore form, for
 * example getAdd_time. Only the nested WechatProfile implements Serializable; the outer class does
 * not.
 */
package com.ts.zlzs.account;

import java.io.Serializable;

/**
 * 一次待总结的患者咨询：status 为 "normal" 已总结、"abort" 已驳回、"audit" 审核中，其他为待总结；
 * add_time 为咨询时间，userinfo 为咨询的微信患者
 */
public class TransactionRecord {
    private String id;
    private String status;
    /**
     * Stored as the raw string; no parsing or formatting happens here.
     */
    private String add_time;
    private WechatProfile userinfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public WechatProfile getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(WechatProfile userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * 微信患者资料：sex 为 "1" 男、"2" 女；在页面间以 Serializable 传递
     */
    public static class WechatProfile implements Serializable {
        private String openid;
        private String nickname;
        private String headimgurl;
        /**
         * Kept as a string; nothing in this class maps it to a value.
         */
        private String sex;
        private String province;
        private String city;

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
