/*
 * Turns a broadcast that carries a message into a VIEW intent for that message's conversation. A
 * broadcast without a message extra does nothing.
 */
package com.ts.zlzs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.model.Message;

public class CircleNotityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Message message = intent.getParcelableExtra("message");
        if (message != null) {
            String title = intent.getStringExtra("title");

            // The scheme is rong and the host is the app's process name. The path is
            // conversation/<conversation type, lower-cased>, and the query carries targetId and
            // title.
            Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                    .appendPath("conversation").appendPath(message.getConversationType().getName().toLowerCase())
                    .appendQueryParameter("targetId", message.getTargetId())
                    .appendQueryParameter("title", title).build();

            Intent intents = new Intent("android.intent.action.VIEW", uri);
            // A receiver's context is not an activity, so the view intent has to start in a new
            // task.
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intents);
        }
    }
}
