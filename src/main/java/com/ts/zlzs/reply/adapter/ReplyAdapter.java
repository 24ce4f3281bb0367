/*
 * Shows reply templates (NoticeItem) as rows with a title, content and edit, delete, send and
 * preview controls. Edit, delete and send clicks go to listeners supplied by the caller: the row
 * position is stored as the button's tag, and the abstract listener classes below unbox it into an
 * index. Manage mode, set through setDatas, shows a drag handle and makes the buttons unclickable.
 * The reply type together with the admin flag decides which buttons are visible, and preview
 * reuses one dialog to show a template's content.
 */
package com.ts.zlzs.reply.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.notice.NoticeItem;
import com.ts.zlzs.ui.dialog.ReplyTemplateDialog;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private EditListener editListener;
	private DeleteListener deleteListener;
	private List<NoticeItem> replies;
	private boolean manageMode;// 是否为管理状态
	private String replyType;
	private boolean isAdmin; // 是否为管理员
	private Activity activity;
	private ZlzsApplication app;
	/**
	 * Created once in the constructor and shared by all rows, so only one preview is open at a
	 * time and its content is replaced on each preview click.
	 */
	private ReplyTemplateDialog previewDialog;
	private SendListener sendListener;

	public ReplyAdapter(List<NoticeItem> replyTemplates, Activity activity, ZlzsApplication app, boolean isAdmin, String replyType, EditListener editListener,
			DeleteListener deleteListener, SendListener sendListener) {
		this.replies = replyTemplates;
		this.activity = activity;
		this.app = app;
		this.isAdmin = isAdmin;
		this.replyType = replyType;
		this.editListener = editListener;
		this.deleteListener = deleteListener;
		this.sendListener = sendListener;

		inflater = LayoutInflater.from(activity);
		previewDialog = new ReplyTemplateDialog(activity);
	}

	/**
	 * Replaces the list, the manage flag and the reply type together, then notifies the view so
	 * visible rows are rebound under the new mode.
	 */
	public void setDatas(List<NoticeItem> replyTemplates, boolean editMode, String replyType) {
		replies = replyTemplates;
		manageMode = editMode;
		this.replyType = replyType;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list reference, so changes made through it affect the rows shown
	 * after the next notify.
	 */
	public List<NoticeItem> getDatas() {
		return replies;
	}

	@Override
	public int getCount() {
		return replies == null ? 0 : replies.size();
	}

	@Override
	public NoticeItem getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View contentView;
		ReplyViewHolder replyViewHolder;
		if (convertView == null) {
			// Inflated without a parent; the holder constructor looks up all child views once.
			contentView = inflater.inflate(R.layout.adapter_reply_template_layout, null);
			replyViewHolder = new ReplyViewHolder(contentView);
			contentView.setTag(replyViewHolder);
		} else {
			contentView = convertView;
			replyViewHolder = (ReplyViewHolder) contentView.getTag();
		}
		// Declared final so the preview click listener created below can capture the template for
		// this binding.
		final NoticeItem item = replies.get(position);
		// A null or empty title is shown as a fixed placeholder text instead of a blank line.
		replyViewHolder.title.setText(TextUtils.isEmpty(item.getTitle()) ? "未设置标题" : item.getTitle());
		replyViewHolder.content.setText(item.getContent());

		// Manage mode only turns clickability off and leaves earlier listeners attached. Leaving
		// manage mode works because setOnClickListener makes a view clickable again.
		if (this.manageMode) {
			replyViewHolder.dragHandle.setVisibility(View.VISIBLE);
			replyViewHolder.sendButton.setClickable(false);
			replyViewHolder.editButton.setClickable(false);
			replyViewHolder.deleteButton.setClickable(false);
			replyViewHolder.previewButton.setClickable(false);
		} else {
			replyViewHolder.dragHandle.setVisibility(View.GONE);
			// The position tag must be rewritten on every bind because rows are recycled; the
			// listener classes read it back as the index of the clicked template.
			replyViewHolder.editButton.setTag(position);
			replyViewHolder.editButton.setOnClickListener(editListener);
			replyViewHolder.deleteButton.setTag(position);
			replyViewHolder.deleteButton.setOnClickListener(deleteListener);
			replyViewHolder.sendButton.setTag(position);
			replyViewHolder.sendButton.setOnClickListener(sendListener);
			replyViewHolder.previewButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (previewDialog != null) {
						previewDialog.show();
						// The content is set after show, on the same dialog instance used for
						// every row.
						previewDialog.setContent(item.getContent());
					}

				}
			});
		}
		// 自定义回访 & 普通用户: 显示编辑和删除，隐藏发送到患者
		if (TextUtils.equals("custom", replyType)) {
			// For custom templates, an admin may only send, while a regular user may edit and
			// delete but not send.
			if (isAdmin) {
				replyViewHolder.sendButton.setVisibility(View.VISIBLE);
				replyViewHolder.editButton.setVisibility(View.GONE);
				replyViewHolder.deleteButton.setVisibility(View.GONE);

			} else {
				replyViewHolder.sendButton.setVisibility(View.GONE);
				replyViewHolder.editButton.setVisibility(View.VISIBLE);
				replyViewHolder.deleteButton.setVisibility(View.VISIBLE);

			}
		} else if (TextUtils.equals("offical", replyType)) {// 官方模板
															// &普通用户:隐藏编辑删除 &
															// 管理员:隐藏编辑删除
			replyViewHolder.editButton.setVisibility(View.GONE);
			replyViewHolder.deleteButton.setVisibility(View.GONE);
			// For official templates, edit and delete are already hidden for everyone, and only an
			// admin gets the send button.
			if (isAdmin) {
				replyViewHolder.sendButton.setVisibility(View.VISIBLE);
			} else {
				replyViewHolder.sendButton.setVisibility(View.GONE);
			}
		}

		// For any reply type other than these two strings no visibility is touched, so a recycled
		// row keeps whatever its previous binding set.
		return contentView;
	}

	/**
	 * Looks up all seven child views in its constructor, so a holder is complete as soon as it is
	 * built.
	 */
	public static class ReplyViewHolder {
		private ImageView dragHandle;
		private TextView title;
		private TextView deleteButton;
		private TextView previewButton;
		private TextView sendButton;
		private TextView content;
		private TextView editButton;

		public ReplyViewHolder(View contentView) {
			dragHandle = (ImageView) contentView.findViewById(R.id.drag_handle);
			title = (TextView) contentView.findViewById(R.id.adapter_reply_template_tv_title);
			editButton = (TextView) contentView.findViewById(R.id.adapter_reply_template_tv_edit);
			deleteButton = (TextView) contentView.findViewById(R.id.adapter_reply_template_tv_delete);
			previewButton = (TextView) contentView.findViewById(R.id.adapter_reply_template_tv_preview);
			sendButton = (TextView) contentView.findViewById(R.id.adapter_reply_template_tv_send);
			content = (TextView) contentView.findViewById(R.id.adapter_reply_template_tv_content);
		}
	}

	/**
	 * Converts a click into an index by unboxing the view's tag; a view whose tag is not an
	 * Integer would throw here. Subclasses implement deleteListener.
	 */
	public abstract static class DeleteListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			deleteListener((Integer) v.getTag(), v);

		}

		public abstract void deleteListener(int index, View v);

	}

	/**
	 * Same pattern as DeleteListener: the tag set in getView becomes the index passed to
	 * editListener.
	 */
	public abstract static class EditListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			editListener((Integer) v.getTag(), v);

		}

		public abstract void editListener(int index, View v);

	}
	
	/**
	 * Same pattern again: the tag becomes the template index passed to sendListener.
	 */
	public abstract static class SendListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			sendListener((Integer) v.getTag(), v);

		}

		public abstract void sendListener(int index, View v);

	}
}
