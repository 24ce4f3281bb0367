/*
 * Public fields describe one comment from a topic's full comment list: its text, author name and
 * avatar, floor, reply target, reply and like counts, creation time, location, device, and the
 * topic it belongs to. Two items count as equal only when their comment IDs match.
 */
package com.ts.zlzs.apps.news.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**********************************************
 * 点击评论，查看全部评论对应的实体类。
 *
 **********************************************/

public class TopicCommentListItem implements Parcelable {
    public String commentId; // 评论ID
    public String content; // 评论内容
    public String userName; // 评论用户英文名
    public String userAvatar; // 评论用户头像
    public String floor; // 所在楼数
    public String replyTo; // 回复给谁
    public int replyCount; // 回复数
    public int likeCount; // 点赞数
    public long createTime; // 评论时间
    public String location; // 地点
    public String device; // 设备
    public String topicTitle; // 专题标题
    public String topicId; // 专题ID
    public TopicCommentListItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public boolean equals(Object object) {
        // Any failure leaves the result false and prints a stack trace, for example an argument of
        // another type, a null argument, or a null commentId on this item.
        boolean isEqual = false;
        try {
            TopicCommentListItem otherBean = (TopicCommentListItem) object;
            isEqual = commentId.equals(otherBean.commentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEqual;
    }
}
