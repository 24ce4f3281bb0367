/*
 * Holds one friend from the server list, plus the pinyin index letters and two selection flags
 * used by the contact picker.
 */
package com.ts.zlzs.bean.contact;

/**
 * 圈子联系人（服务器返回的好友列表中的一个），letters 为按拼音排序的首字母，checked/unCheckable 为选择联系人时的状态
 */
public class SelectableContact {
    private String id;
    private String name;
    private String avatar;
    private String letters;
    /**
     * checked and unCheckable are independent; nothing here stops an unCheckable contact from
     * being marked checked, so the picker has to enforce that.
     */
    private boolean checked;
    private boolean unCheckable;

    /**
     * The empty constructor leaves every field unset for filling through setters; the
     * three-argument one leaves letters null and both flags false.
     */
    public SelectableContact() {
    }

    public SelectableContact(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isUnCheckable() {
        return unCheckable;
    }

    public void setUnCheckable(boolean unCheckable) {
        this.unCheckable = unCheckable;
    }
}
