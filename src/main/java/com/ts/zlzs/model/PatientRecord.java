/*
 * Bean pairing one Patient with that patient's list of ChatPost records, both behind getters and
 * setters. The nested static Patient class needs no outer instance, so it can be built on its own.
 * Its sex is an int, so an unset value reads 0, which differs from 1; age is a String and must be
 * parsed if used as a number.
 */
package com.ts.zlzs.model;

import java.util.List;

/**
 * 一位患者的服务记录：user 为患者资料，list 为服务记录（按添加顺序）
 */
public class PatientRecord {
    private Patient user;
    /**
     * The list is held by reference, and its order is whatever order the list passed to setList
     * had.
     */
    private List<ChatPost> list;

    public Patient getUser() {
        return user;
    }

    public void setUser(Patient user) {
        this.user = user;
    }

    public List<ChatPost> getList() {
        return list;
    }

    public void setList(List<ChatPost> list) {
        this.list = list;
    }

    /**
     * 患者资料：sex 为 1 时是男
     */
    public static class Patient {
        private String nickname;
        private int sex;
        private String age;
        private String tel;
        /**
         * identity_card, region and address are stored as plain text with no checks.
         */
        private String identity_card;
        private String region;
        private String address;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getIdentity_card() {
            return identity_card;
        }

        public void setIdentity_card(String identity_card) {
            this.identity_card = identity_card;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
