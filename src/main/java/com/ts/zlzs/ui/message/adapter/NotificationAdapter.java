/*
 * Shows notifications as rows with a time and the note text. The dateline is formatted by
 * TimeUtil.getDateStringFromTime, and the note is rendered as HTML, so markup in it becomes
 * styling.
 */
package com.ts.zlzs.ui.message.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.message.MessageEntry;

import java.util.List;

/**
 * 通知列表：每条通知显示时间和内容
 */
public class NotificationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MessageEntry> notices;

    public NotificationAdapter(Context context, List<MessageEntry> notices) {
        this.inflater = LayoutInflater.from(context);
        this.notices = notices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_notification_item_layout, parent, false);
        }
        MessageEntry notice = notices.get(position);
        ((TextView) convertView.findViewById(R.id.adapter_notification_item_tv_time)).setText(TimeUtil.getDateStringFromTime(notice.getDateline()));
        ((TextView) convertView.findViewById(R.id.adapter_notification_item_tv_title)).setText(notice.getNote() == null ? "" : Html.fromHtml(notice.getNote()));
        return convertView;
    }
}
