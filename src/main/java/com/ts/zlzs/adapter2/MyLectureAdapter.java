/*
 * Lists a user's lecture schedule in one ListView as three consecutive sections: reservations,
 * ongoing, then finished. getView turns a flat position into a section and an index, sets the
 * heading and divider by where the row falls, and passes the item to bindItem. bindItem picks
 * texts, colours and the click action from the status string and, for approved items, from the
 * start and end times measured against the clock.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model.ScheduleItem;
import com.ts.zlzs.ui.lecture.MyLectureActivity;
import com.ts.zlzs.utils.ChatRoomHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyLectureAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and read resources, and cast to MyLectureActivity as the activity that
	 * opens a lecture's chat room.
	 */
	Context context;
	/** 三个参数的构造方法使用 **/
	private List<ScheduleItem> lectures;
	/** 四个参数的构造方法使用以下3个字段 **/
	private List<ScheduleItem> reservations;
	private List<ScheduleItem> ongoingLectures;
	/** 已开讲的data **/
	private List<ScheduleItem> finishedLectures;
	/** 三个参数的构造方法使用 **/
	private List<ScheduleItem> extraLectures;
	
	/**
	 * The pattern matches the "date start_time" strings built in bindItem, so item dates and times
	 * must use this layout with a 24-hour clock.
	 */
	private SimpleDateFormat dateFormat;
	private Resources resources;
	/**
	 * Status labels picked in bindItem: reviewingText for status "0", rejectedText for "-1", and
	 * pendingLectureText, startedText or recordText for "1" depending on time.
	 */
	private final String reviewingText="审核中";
	private final String rejectedText="驳回";
	private final String pendingLectureText="待开讲";
	private final String startedText="开讲";
	private final String recordText="记录";
	/**
	 * Arguments 1, 2 and 3 are the item's date, start time and end time; rows with status "1" use
	 * lectureTimeFormat instead.
	 */
	private final String reservationTimeFormat="预约时间: %1$s  %2$s-%3$s";
	private final String lectureTimeFormat="讲座时间: %1$s  %2$s-%3$s";
	private Date parsedDate;

	public MyLectureAdapter(Context context, List<ScheduleItem> lectures, List<ScheduleItem> extraLectures) {
		this.context = context;
		this.lectures = lectures;
		this.extraLectures = extraLectures;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
		resources = context.getResources();
	}
	
	/**
	 * Sections appear in argument order: reservations, then ongoingLectures, then
	 * finishedLectures.
	 */
	public MyLectureAdapter(Context context, List<ScheduleItem> reservations, List<ScheduleItem> ongoingLectures, List<ScheduleItem> finishedLectures) {
		this.context = context;
		this.reservations = reservations;
		this.ongoingLectures = ongoingLectures;
		this.finishedLectures = finishedLectures;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
		resources = context.getResources();
	}

	/**
	 * A null section counts as empty; sizes 2, 3 and 0 give five rows.
	 */
	@Override
	public int getCount() {
		/** 列表可能为null **/
		return (reservations == null ? 0 : reservations.size()) + (ongoingLectures == null ? 0 : ongoingLectures.size()) + (finishedLectures == null ? 0 : finishedLectures.size());
	}

	/**
	 * Returns null and getItemId returns 0, so a caller needing a row's item must map the position
	 * into the section lists as getView does.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mylecture_layout_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sections are tested in order against running totals: with 2 reservations, 3 ongoing and
		// 2 finished, position 4 fails 4 < 2, passes 4 < 5 and becomes index 2 of ongoingLectures.
		if (position < reservations.size()) {
			if (position == 0) {
				if (reservations != null) {
					bindItem(holder, reservations.get(position));
				}
			} else {
				// A section's last row shows the divider and later rows hide the heading, set
				// explicitly because a recycled view may still show either from an earlier row.
				if (position == reservations.size() - 1) {
					holder.lectureTypeView.setVisibility(View.GONE);
					holder.bottomLine.setVisibility(View.VISIBLE);
					if (reservations != null) {
						bindItem(holder, reservations.get(position));
					}
				} else {
					holder.lectureTypeView.setVisibility(View.GONE);
					holder.bottomLine.setVisibility(View.GONE);
					if (reservations != null) {
						bindItem(holder, reservations.get(position));
					}
				}
			}
		} else if (position < reservations.size() + ongoingLectures.size()) {
			int temp = position - reservations.size();
			if (temp == 0) {
				if (ongoingLectures != null) {
					bindItem(holder, ongoingLectures.get(temp));
				}
			} else {
				if (position == reservations.size() + ongoingLectures.size() - 1) {
					holder.lectureTypeView.setVisibility(View.GONE);
					holder.bottomLine.setVisibility(View.VISIBLE);
					if (ongoingLectures != null) {
						bindItem(holder, ongoingLectures.get(temp));
					}
				} else {
					holder.lectureTypeView.setVisibility(View.GONE);
					holder.bottomLine.setVisibility(View.GONE);
					if (ongoingLectures != null) {
						bindItem(holder, ongoingLectures.get(temp));
					}
				}
			}
		} else if (position < reservations.size() + ongoingLectures.size() + finishedLectures.size()) {
			// Subtracts both earlier section sizes; position 5 with sizes 2 and 3 gives finished
			// index 0.
			int temp = position - reservations.size() - ongoingLectures.size();
			// Only the first finished row shows the section heading, and its divider shows only
			// when it is also the only finished row.
			if (temp == 0) {
				holder.lectureTypeView.setVisibility(View.VISIBLE);
				if (finishedLectures.size() == 1) {
					holder.bottomLine.setVisibility(View.VISIBLE);
				} else {
					holder.bottomLine.setVisibility(View.GONE);
				}
				holder.lectureTypeView.setText("已开讲");
				if (finishedLectures != null) {
					bindItem(holder, finishedLectures.get(temp));
				}
			} else {
				if (position == reservations.size() + ongoingLectures.size() + finishedLectures.size() - 1) {
					holder.lectureTypeView.setVisibility(View.GONE);
					holder.bottomLine.setVisibility(View.VISIBLE);
					if (finishedLectures != null) {
						bindItem(holder, finishedLectures.get(temp));
					}
				} else {
					holder.lectureTypeView.setVisibility(View.GONE);
					holder.bottomLine.setVisibility(View.GONE);
					if (finishedLectures != null) {
						bindItem(holder, finishedLectures.get(temp));
					}
				}
			}
		}
		return convertView;
	}

	public class ViewHolder {
		// 标题
		private TextView titleView;
		// 时间
		private TextView dateTimeView;
		// 状态
		private TextView statusView;
		// 驳回原因
		private TextView rejectReasonView;
		// 讲座方式
		private TextView lectureTypeView;
		// 分割线
		private View bottomLine;

		public ViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.adapter_mylecture_tv_title);
			dateTimeView = (TextView) view.findViewById(R.id.adapter_mylecture_tv_datetime);
			statusView = (TextView) view.findViewById(R.id.adapter_mylecture_tv_lecturestatus);
			rejectReasonView = (TextView) view.findViewById(R.id.adapter_mylecture_tv_rejectreason);
			lectureTypeView = (TextView) view.findViewById(R.id.adapter_mylecture_tv_lecture_type);
			bottomLine = view.findViewById(R.id.adapter_mylecture_bottomline);
		}
	}

	/**
	 * Status "-1" and "0" use the reservation time line, "1" uses the lecture time line and a
	 * time-based state, and any other status only has its listener cleared.
	 */
	private void bindItem(ViewHolder holder, final ScheduleItem item) {
		// Cleared first because a recycled status view may still hold an earlier row's chat-room
		// listener; only the started and record states set a new one.
		holder.statusView.setOnClickListener(null);
		if ("-1".equals(item.getStatus())) {
			holder.titleView.setText(item.getTitle());
			String str = String.format(reservationTimeFormat, item.getDate(), item.getStart_time(), item.getEnd_time());
			holder.dateTimeView.setText(str);
			holder.statusView.setText(rejectedText);
			holder.statusView.setTextColor(resources.getColor(R.color.color_red_e94d4d));
			holder.statusView.setBackgroundResource(0);
			holder.statusView.setPadding(0, 0, 0, 0);
			// The reason line shows only for a non-empty reason and is hidden otherwise, so a
			// recycled row drops an old reason.
			if (!TextUtils.isEmpty(item.getReason())) {
				holder.rejectReasonView.setVisibility(View.VISIBLE);
				holder.rejectReasonView.setText("驳回原因: " + item.getReason());
			} else {
				holder.rejectReasonView.setVisibility(View.GONE);
			}
		} else if ("0".equals(item.getStatus())) {
			holder.titleView.setText(item.getTitle());
			String str = String.format(reservationTimeFormat, item.getDate(), item.getStart_time(), item.getEnd_time());
			holder.dateTimeView.setText(str);
			holder.statusView.setText(reviewingText);
			holder.statusView.setTextColor(resources.getColor(R.color.color_green_3daa0d));
			holder.statusView.setBackgroundResource(0);
			holder.statusView.setPadding(0, 0, 0, 0);
			holder.rejectReasonView.setVisibility(View.GONE);
		} else if ("1".equals(item.getStatus())) {
			// Date and time are joined with one space to fit the yyyy-MM-dd HH:mm pattern of
			// dateFormat.
			String start = String.format("%1$s %2$s", item.getDate(), item.getStart_time());
			String end = String.format("%1$s %2$s", item.getDate(), item.getEnd_time());
			try {
				parsedDate = dateFormat.parse(start);
				// Milliseconds from now until the start, positive while it lies ahead; endTime is
				// the same measure for the end.
				long differTimestamp = parsedDate.getTime() - System.currentTimeMillis();
				parsedDate = dateFormat.parse(end);
				long endTime = parsedDate.getTime() - System.currentTimeMillis();
				// 30分钟
				if (differTimestamp > 30 * 60 * 1000) {
					// More than 30 minutes (1,800,000 ms) before the start: pending, with no click
					// action.
					holder.titleView.setText(item.getTitle());
					String str = String.format(lectureTimeFormat, item.getDate(), item.getStart_time(), item.getEnd_time());
					holder.dateTimeView.setText(str);
					holder.statusView.setText(pendingLectureText);
					holder.statusView.setTextColor(resources.getColor(R.color.color_blue_438EC4));
					holder.statusView.setBackgroundResource(0);
					holder.statusView.setPadding(0, 0, 0, 0);
					holder.rejectReasonView.setVisibility(View.GONE);
				} else if (differTimestamp < 30 * 60 * 1000 && endTime > 0) {
					// Within 30 minutes of the start, or past it, and before the end; for a 10:00
					// to 11:00 lecture checked at 9:45, differTimestamp is 900,000 and endTime
					// 4,500,000, so this branch runs.
					holder.titleView.setText(item.getTitle());
					String str = String.format(lectureTimeFormat, item.getDate(), item.getStart_time(), item.getEnd_time());
					SpannableString spanStr = new SpannableString(str);
					ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(R.color.color_blue_438EC4));
					// Colours the formatted time line from character index 18 to its end in the
					// status label's colour.
					spanStr.setSpan(span, 18, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.dateTimeView.setText(spanStr);
					holder.statusView.setText(startedText);
					holder.statusView.setTextColor(resources.getColor(R.color.color_blue_438EC4));
					holder.statusView.setBackgroundResource(R.drawable.shape_hollow_blue_btn_normal);
					holder.rejectReasonView.setVisibility(View.GONE);
					// Tapping the status enters the chat room of the item's group id; the
					// adapter's context must be a MyLectureActivity for the cast.
					holder.statusView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							// 直接进入群聊
							ChatRoomHelper.getInstance().enterChatRoom((MyLectureActivity) context, item.getGroup_id());
						}
					});
				} else if (differTimestamp < 0 && endTime < 0) {
					holder.titleView.setText(item.getTitle());
					String str = String.format(lectureTimeFormat, item.getDate(), item.getStart_time(), item.getEnd_time());
					holder.dateTimeView.setText(str);
					holder.statusView.setText(recordText);
					holder.statusView.setTextColor(resources.getColor(R.color.color_blue_438EC4));
					holder.statusView.setBackgroundResource(R.drawable.shape_hollow_blue_btn_normal);
					holder.rejectReasonView.setVisibility(View.GONE);
					holder.statusView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							// 直接进入群聊
							ChatRoomHelper.getInstance().enterChatRoom((MyLectureActivity) context, item.getGroup_id());
						}
					});
				}
			} catch (ParseException e) {
				// On a parse failure only the trace is printed; apart from the cleared listener,
				// the row's views keep what they showed before.
				e.printStackTrace();
			}
		}
	}
}
