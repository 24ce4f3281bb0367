/*
 * Enters a chat room through the NIM SDK and, on success, opens ChatRoomActivity with the room
 * settings read from the room's extension map. The activity passed in is used by every callback
 * for the loading state, toasts and starting the next screen, so it must still be usable when the
 * SDK answers. Entry is refused with a toast unless the clinic is connected.
 */
package com.ts.zlzs.utils;

import android.content.Intent;

import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.ui.clinic.ChatRoomActivity;

import java.util.ArrayList;
import java.util.Map;

public class ChatRoomHelper {
    public static ChatRoomHelper instance;

    private ChatRoomHelper() {
    }

    /**
     * Lazily creates the single instance. The helper holds no state of its own, so the instance
     * only serves as a shared access point.
     */
    public static ChatRoomHelper getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new ChatRoomHelper();
            }
        }
        return instance;
    }

    public void enterChatRoom(final BaseActivity activity, String roomid) {
        // Entering requires the clinic to be connected. Otherwise the user is asked to open it,
        // and nothing is sent to the SDK.
        if (!activity.application.isClinicConnected()) {
            ToastUtil.showToastShort(activity, "请先开启诊所接诊患者");
            return;
        }
        // The loading state shown here is cleared on all three callback paths.
        activity.showLoading();
        EnterChatRoomData data = new EnterChatRoomData(roomid);
        NIMClient.getService(ChatRoomService.class)
                .enterChatRoom(data)
                .setCallback(new RequestCallback<EnterChatRoomResultData>() {

                    @Override
                    public void onSuccess(EnterChatRoomResultData param) {
                        activity.dismissLoading();
                        ChatRoomInfo roomInfo = param.getRoomInfo();
                        // The extension holds room settings as loosely typed values: admin and
                        // speaker as lists of strings, and quiet and goods as string flags.
                        Map<String, Object> map = roomInfo.getExtension();
                        Object obj = map.get("admin");
                        ArrayList<String> admins = null;
                        // A missing key, or any value that is not an ArrayList, falls back to an
                        // empty list, so the activity always receives a non-null admin and speaker
                        // list.
                        if (obj != null && obj instanceof ArrayList) {
                            admins = (ArrayList<String>) obj;
                        }
                        if (admins == null) {
                            admins = new ArrayList<String>();
                        }
                        obj = map.get("speaker");
                        ArrayList<String> speakers = null;
                        if (obj != null && obj instanceof ArrayList) {
                            speakers = (ArrayList<String>) obj;
                        }
                        if (speakers == null) {
                            speakers = new ArrayList<String>();
                        }
                        boolean quiet = false;
                        obj = map.get("quiet");
                        // A flag is true only for the exact string "1". A missing key, a value of
                        // another type such as a number, or any other text leaves it false.
                        if (obj != null && obj instanceof String) {
                            String q = (String) obj;
                            quiet = q.equals("1");
                        }
                        // The muted state comes from this member's own record, not from the room
                        // extension.
                        boolean mute = param.getMember().isMuted();
                        boolean goods = false;
                        obj = map.get("goods");
                        if (obj != null && obj instanceof String) {
                            String g = (String) obj;
                            goods = g.equals("1");
                        }
                        Intent intent = new Intent(activity, ChatRoomActivity.class);
                        intent.putExtra("account", roomInfo.getRoomId());
                        intent.putExtra("admin", admins);
                        intent.putExtra("speaker", speakers);
                        intent.putExtra("quiet", quiet);
                        intent.putExtra("mute", mute);//禁言状态
                        intent.putExtra("goods", goods);
                        intent.putExtra("title", roomInfo.getName());
                        activity.startActivity(intent);
                        AnimationHelper.pushLeftInAndOut(activity);
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.i("enter chatroom fail " + code);
                        activity.dismissLoading();
                        // Only three failure codes show a message: 415 as a network problem, 13003
                        // as a blacklisted user and 404 as a room that has ended. Any other code
                        // is only logged, and the loading state is cleared.
                        if (code == 415) {
                            ToastUtil.showToastShort(activity, "网络异常，请检查网络");
                        } else if (code == 13003) {
                            ToastUtil.showToastShort(activity, "你已被拉入黑名单，暂时不能进入");
                        } else if (code == 404) {
                            ToastUtil.showToastShort(activity, "你来晚了，已经结束了");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Logger.i("enter chatroom exception ");
                        activity.dismissLoading();
                        exception.printStackTrace();
                        ToastUtil.showToastShort(activity, "进入失败，请稍后重试");
                    }
                });
    }
}
