/*
 * Holds app-wide string constants: an app id, one comma-separated string of API method names, and
 * several intent action strings.
 */
package com.ts.zlzs.constants;

public class AppConstants {
    public static String appId = "YOUR_APP_ID";
    /**
     * One string rather than an array, so a caller needing single names has to split it on commas.
     */
    public static String apiMethodNames = "get_user_info,get_simple_userinfo,add_share";

    public static String friendRemarkIntent = "com.ixvivel.zlzs.intent_friend_remark";//好友修改关注列表的备注名称
    public static String updateGroupNameIntent = "com.ixvivel.zlzs.intent_update_group_name";//更新讨论组名称
    public static String circleMessageCenterIntent = "com.ixvivel.zlzs.intent_circle_message_center";//消息中心有更新
    public static String refreshGroupNameIntent = "com.ixvivel.zlzs.intent_refresh_group_name";//刷新群名字
    public static String circleConnectedIntent = "com.ixvivel.zlzs.intent_action_circle_is_connent";
}
