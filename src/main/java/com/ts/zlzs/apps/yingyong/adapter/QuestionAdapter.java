/*
 * Lists the replies to one question as plain text rows, naming each reply's author from the reply
 * type and the question detail.
 */
package com.ts.zlzs.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.bean.QuestionDetail;
import com.ts.zlzs.apps.yingyong.bean.Reply;

import java.util.List;

/**
 * 问题的回复: 回复者 (医生的回复为问题的回复者, 患者的为"患者"), 时间, 内容
 */
public class QuestionAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Reply> replies;
	/**
	 * Not final: setDetail can swap it, and getView reads replyUser from it at bind time, so rows
	 * bound afterwards show the new name.
	 */
	private QuestionDetail detail;

	public QuestionAdapter(Context context, List<Reply> replies, QuestionDetail detail) {
		this.inflater = LayoutInflater.from(context);
		this.replies = replies;
		this.detail = detail;
	}

	public void setDetail(QuestionDetail detail) {
		this.detail = detail;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Reply getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_simple_text_item, parent, false);
		}
		Reply reply = replies.get(position);
		// Type "2" marks a doctor's reply, shown under the question's replyUser; every other type,
		// including an empty one, is shown as the patient. A row reads as the name, two spaces and
		// the date, then the content on the next line.
		String who = "2".equals(reply.type) ? detail.replyUser : "患者";
		((TextView) convertView).setText(who + "  "
				+ TimeUtil.getDateStringFromTime(reply.time) + "\n" + reply.content);
		return convertView;
	}
}
