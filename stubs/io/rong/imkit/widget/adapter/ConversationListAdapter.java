// Stands in for RongCloud IMKit's io.rong.imkit.widget.adapter.ConversationListAdapter (RongCloud is not served):
// rows of conversations, each its title, the latest message's summary from its template, and the unread count.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIConversation conversation) {
        items.add(conversation);
    }

    public void clear() {
        items.clear();
    }

    /** The row of a conversation, or -1. */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getConversationType() == type && items.get(i).getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is one plain TextView holding the title, the summary and the unread count in
        // brackets; the IMKit list rows also show a portrait and a time, which this stub leaves
        // out.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        UIConversation item = items.get(position);
        CharSequence summary = item.getConversationContent();
        row.setText(item.getUIConversationTitle() + (summary == null ? "" : "：" + summary)
                + (item.getUnReadMessageCount() > 0 ? " (" + item.getUnReadMessageCount() + ")" : ""));
        return row;
    }
}
