package com.ts.zlzs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 云信：监听服务推送消息
 *        发送广播通知application显示消息数量及红点
 */
public class YunxinMessageReceiver extends BroadcastReceiver {

    /**
     * 云信推送监听服务

     * @param context 上下文
     * @param intent 做透传用
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent_update = new Intent("intent_action_notify_new_msg");
        intent_update.putExtra("com.netease.nim.EXTRA.BROADCAST_MSG",
                intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG"));
        context.sendBroadcast(intent_update);
    }
}
