/*
 * Lists private-message conversations as one-line rows, each showing the item's username. It uses
 * the platform single-line layout and keeps a reference to the list it was given.
 */
package com.ts.zlzs.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.message.MessageItem;

import java.util.List;

/**
 * 私信列表：每个会话显示对方的用户名
 */
public class MyMessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MessageItem> messages;

    public MyMessageAdapter(Context context, List<MessageItem> messages, ZlzsApplication app) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view; reused rows just get new
            // text.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(messages.get(position).getUsername());
        return convertView;
    }
}
