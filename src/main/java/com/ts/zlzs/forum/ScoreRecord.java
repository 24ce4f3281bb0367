package com.ts.zlzs.forum;

/**
 * 考试记录：rid 试卷记录id，endtime 交卷时间(秒)，score 得分
 */
public class ScoreRecord {
    public String rid;
    public long endtime;
    public String score;
}
