/*
 * Bundles the limits applied when answering a question: two integer minimum word counts, an
 * integer one-box switch and two string permission flags.
 */
package com.ts.zlzs.model2;

/**
 * 回答问题的设置：分析、意见的最少字数，是否只有一个输入框（only_one_box 为 1），能否追问、向我提问（askmore、asktome 为 "0" 时不能）
 */
public class AskLimitConfig {
    private int only_one_box;
    private int fenxi_words_limit;
    private int yijian_words_limit;
    /**
     * These two flags are strings, not ints like only_one_box, so they are compared as text; an
     * unset flag is null rather than "0", so a check for "0" does not match a missing value.
     */
    private String askmore;
    private String asktome;

    public int getOnly_one_box() {
        return only_one_box;
    }

    public void setOnly_one_box(int only_one_box) {
        this.only_one_box = only_one_box;
    }

    public int getFenxi_words_limit() {
        return fenxi_words_limit;
    }

    public void setFenxi_words_limit(int fenxi_words_limit) {
        this.fenxi_words_limit = fenxi_words_limit;
    }

    public int getYijian_words_limit() {
        return yijian_words_limit;
    }

    public void setYijian_words_limit(int yijian_words_limit) {
        this.yijian_words_limit = yijian_words_limit;
    }

    public String getAskmore() {
        return askmore;
    }

    public void setAskmore(String askmore) {
        this.askmore = askmore;
    }

    public String getAsktome() {
        return asktome;
    }

    public void setAsktome(String asktome) {
        this.asktome = asktome;
    }
}
