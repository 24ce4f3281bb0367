/*
 * Binds a list of chat records to list rows, each showing either the current user's bubble or
 * another party's bubble, with text, an image or a voice clip inside. getView reuses recycled rows
 * through a holder, picks a branch from the record's type, self flag and body markers ([img],
 * [audio]), and sets the visibility of every view the branch touches. Voice rows carry a
 * VoiceItemTag that the shared VoiceClickHandler reads on click; the player reports the playing
 * clip back through onVoicePlayingChanged, and getView uses it to choose between the play icon and
 * the playing bar. Links in HTML bodies are swapped for LinkSpan so taps open an in-app web page.
 */
package com.ts.zlzs.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.EmojiTextView;
import com.ixvivel.libs.views.LoadingCircleView;
import com.ixvivel.libs.voice.VoiceClickHandler;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.voice.VoiceFileUtils;
import com.ixvivel.libs.voice.VoiceItemTag;
import com.ixvivel.libs.voice.VoicePlayer;
import com.ixvivel.libs.voice.VoicePlayingListener;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.data.model.ChatRecord;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.ui.APPWebActivity;

import java.util.List;

/**
 * 聊天记录适配器
 */
public class ChatRecordAdapter2 extends BaseAdapter implements VoicePlayingListener {

	/**
	 * Backing records, held by reference and indexed directly by row position; a null list yields
	 * zero rows in getCount.
	 */
	private List<ChatRecord> messages;
	private Activity context;
	/**
	 * Static, so constructing another adapter overwrites the colour that every LinkSpan uses when
	 * drawing.
	 */
	private static int linkColor;
	private LayoutInflater inflater;
	/**
	 * One handler is shared by all voice rows; it receives clicks and is also registered with the
	 * player so playback can update views.
	 */
	private VoiceClickHandler voiceClickHandler = null;
	/**
	 * Key of the clip being played, compared against a record's time converted to a string; null
	 * means no row shows the playing bar.
	 */
	private String playingVoiceId;
	private int patientTextColor;
	private int grayTextColor;
	/**
	 * Passed into every VoiceItemTag so the voice click handling can report download progress or
	 * results to the caller.
	 */
	private VoiceDownloadQueue.DownloadCallback audioHandler;
	private ZlzsApplication app;
	/**
	 * Read once here, so the head image on self rows comes from this snapshot rather than from
	 * later changes to the application's user field.
	 */
	private UserInfo2 user;
	/**
	 * Conversation partner used for the non-self head image and name; may be null, in which case
	 * only the default face is shown.
	 */
	private ConversationItem doctor;

	/**
	 * Must receive an Activity, since LinkSpan and BigImageDialog start activities and dialogs
	 * from this context.
	 */
	public ChatRecordAdapter2(Activity act, List<ChatRecord> messages, ConversationItem conv, VoicePlayer player,
			VoiceDownloadQueue.DownloadCallback audioHandler) {
		this.messages = messages;
		context = act;// 这里别用ApplicationContext
		this.audioHandler = audioHandler;
		inflater = LayoutInflater.from(act);
		linkColor = act.getResources().getColor(R.color.color_blue_33a0f4);
		patientTextColor = act.getResources().getColor(R.color.color_black_333333);
		grayTextColor = act.getResources().getColor(R.color.color_gray_text_888888);
		voiceClickHandler = new VoiceClickHandler(act, player, this);
		// Hands the player the click handler so playback callbacks reach the rows built by this
		// adapter.
		player.setAdapterPlayViewHandle(voiceClickHandler);
		app = (ZlzsApplication) act.getApplication();
		doctor = conv;
		user = app.userInfo;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so ids change whenever records are inserted above a row.
		return position;
	}

	/**
	 * Fills one row; because rows are recycled, each branch explicitly shows or hides every view
	 * it relies on, so leftover state from another record does not leak in. A null record returns
	 * the recycled or null view unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatRecord msg = messages.get(position);
		String time = null;
		if (msg != null) {
			ChatRecordHolder holder;

			if (convertView == null) {

				holder = new ChatRecordHolder();
				// Inflated without a parent, so the root's layout params from XML are not applied.
				convertView = inflater.inflate(R.layout.adapter_chat_record_small_layout, null);
				holder.timeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_time);
				holder.mySayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_say);
				holder.myMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_msg);

				holder.myHeadImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_head);
				holder.myMsgImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg);

				holder.myVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_voice);
				holder.myVoiceLengthText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_length);
				holder.myVoicePlayImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_play);
				holder.myVoiceTimeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_time);
				holder.mySendFailImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail);
				holder.mySendProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i);

				holder.myVoicePlayingBar = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i_voice_playing);

				holder.otherSayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_say);
				holder.otherMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_msg);
				holder.otherHeadImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_head);

				holder.otherMsgImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg);
				holder.otherNameText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_name);
				holder.otherContentLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_content);
				holder.imageLoadingView = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_you_loading);

				holder.otherVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_voice);
				holder.otherVoiceLengthText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_lenth);
				holder.otherVoiceTimeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_time);
				holder.otherVoicePlayImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_voice_play);
				holder.otherProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you);
				holder.otherVoicePlayingBar = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_voice_playing);
				// The holder is stored on the view so later calls skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ChatRecordHolder) convertView.getTag();
			}

			// 时间格式转换
			long timeL = msg.getTime();
			time = TimeUtil.getStringFromLongTime(timeL);
			// The time header shows for the first row, or when this record is at least 120000 ms
			// after the previous one; e.g. times 1000000 and 1100000 differ by 100000, so the
			// second row hides it.
			if (position > 0) {
				ChatRecord msgPre = messages.get(position - 1);
				long timePreL = msgPre.getTime();
				long timeCha = timeL - timePreL;
				if (timeCha >= 2 * 60 * 1000) {// 2分钟才显示一次时间
					holder.timeText.setVisibility(View.VISIBLE);
					holder.timeText.setText(time);
				} else
					holder.timeText.setVisibility(View.GONE);
			} else {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(time);
			}

			String msgBody = msg.getBody();
			String rc_body = "";
			// 将原文本的换行替换为html换行标签
			// 将&lt;、&gt;还原为<、>
			if (msgBody != null) {
				// Example: "a\nb&lt;i&gt;" becomes "a<br>b<i>", which Html.fromHtml below then
				// renders as a line break and italic text.
				rc_body = msgBody.replaceAll("\n", "<br>").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
			} else {
				rc_body = "";
			}
			// Only a type-0 record with self == 1 uses the right-hand bubble; any other type goes
			// to the left-hand side, even if self is 1.
			if (msg.getMsgtype() == 0 && msg.getSelf() == 1) {// 我发的消息
				holder.imageLoadingView.setVisibility(View.GONE);
				holder.otherSayLayout.setVisibility(View.GONE);
				holder.mySayLayout.setVisibility(View.VISIBLE);

				// 头像显示
				ImageLoader.getInstance().displayImage(user.kuaiwen_face, holder.myHeadImage, app.imageDisplayOptions);

				holder.mySendFailImage.setVisibility(View.GONE);
				holder.mySendProgress.setVisibility(View.GONE);
				holder.myVoiceLengthText.setVisibility(View.GONE);
				// The image marker is checked before the audio marker, so a body containing both
				// is shown as an image.
				if (rc_body.contains("[img]")) {
					holder.myMsgText.setVisibility(View.GONE);
					holder.myMsgImage.setVisibility(View.VISIBLE);
					holder.myVoiceLayout.setVisibility(View.GONE);
					holder.myVoiceTimeText.setVisibility(View.GONE);
					holder.myVoiceLengthText.setVisibility(View.GONE);
					// Text between the first [img] and the following [/img]; an empty result if
					// the closing tag is absent.
					String url = between(rc_body, "[img]", "[/img]");
					// Remote URLs go through the image loader; anything else is treated as a local
					// file path and decoded synchronously at a size limited by 800 by 800.
					if (url.startsWith("http://") || url.startsWith("https://"))
						ImageLoader.getInstance().displayImage(url, holder.myMsgImage, app.imageDisplayOptions);
					else { 
						holder.myMsgImage.setImageBitmap(BitmapUtils.getSizedBitmap(800,
								800, url));
					}
					// The click listener reads the URL back from the view's tag, so it always
					// opens the image bound last to this recycled view.
					holder.myMsgImage.setTag(url);
					holder.myMsgImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = (String) v.getTag();
							new BigImageDialog(context, url, app.favoriteImagesDir, null);
						}
					});
				} else if (rc_body.contains("[audio]")) {
					holder.myMsgText.setVisibility(View.GONE);
					holder.myMsgImage.setVisibility(View.GONE);
					holder.myVoiceLayout.setVisibility(View.VISIBLE);
					holder.myVoiceTimeText.setVisibility(View.GONE);
					holder.myVoiceLengthText.setVisibility(View.VISIBLE);
					String url = between(rc_body, "[audio]", "[/audio]");
					holder.myVoiceTimeText.setText("4\"");
					// The play image is tagged with its row position.
					holder.myVoicePlayImage.setTag(position);
					// A recycled row that now holds the clip being played shows the playing bar
					// instead of the play icon, matching the key set in onVoicePlayingChanged.
					if (String.valueOf(msg.getTime()).equals(playingVoiceId)) {
						holder.myVoicePlayImage.setVisibility(View.GONE);
						holder.myVoicePlayingBar.setVisibility(View.VISIBLE);
					} else {
						holder.myVoicePlayImage.setVisibility(View.VISIBLE);
						holder.myVoicePlayingBar.setVisibility(View.GONE);
					}
					VoiceItemTag voiceItemTag = new VoiceItemTag();
					// With an empty URL no tag or listener is set, so a recycled layout keeps
					// whatever tag and listener it had before.
					if (!TextUtils.isEmpty(url)) {
						voiceItemTag.url = url;
						// Remote clips are given a local file path derived from the record time,
						// which also serves as the playing key; local clips play straight from
						// their own path.
						if (url.startsWith("http://") || url.startsWith("https://"))
							voiceItemTag.filePath = VoiceFileUtils.getRecorderFilePath("", msg.getTime() + "");
						else
							voiceItemTag.filePath = url;
						voiceItemTag.playingKey = String.valueOf(msg.getTime());
						voiceItemTag.playingImage = holder.myVoicePlayImage;
						voiceItemTag.loadingBar = holder.myVoicePlayingBar;
						voiceItemTag.callback = audioHandler;
						holder.myVoiceLayout.setTag(voiceItemTag);
						holder.myVoiceLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								voiceClickHandler.onClickAction(v);
							}
						});
						voiceClickHandler.setBlankWidth(holder.myVoiceLengthText, 4);
					}
				} else {
					holder.myMsgText.setVisibility(View.VISIBLE);
					holder.myMsgImage.setVisibility(View.GONE);
					holder.myVoiceLayout.setVisibility(View.GONE);
					holder.myVoiceTimeText.setVisibility(View.GONE);
					holder.myVoiceLengthText.setVisibility(View.GONE);
					// Long-pressing the text copies its displayed text, not the raw body.
					holder.myMsgText.setOnLongClickListener(copyOnLongClick);
					//判断是否为名片信息
					if(rc_body.startsWith("&lt;a href=\\\'http://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)
						|| rc_body.startsWith("<a href='http://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)
						|| rc_body.startsWith("&lt;a href=\\\'https://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)
						|| rc_body.startsWith("<a href='https://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)) {
						// Reached when the body starts with a link to the current user's own
						// doctor page, in escaped or raw form, over http or https; the row then
						// shows a fixed label instead of the link.
						holder.myMsgText.setText("【名片消息】");
					}else {
						// Html.fromHtml creates URLSpans; LinkMovementMethod makes them tappable,
						// and wrapLinks then replaces them with LinkSpan.
						holder.myMsgText.setText(Html.fromHtml(rc_body));
						holder.myMsgText.setMovementMethod(LinkMovementMethod.getInstance());
						wrapLinks(holder.myMsgText);
					}
					
				}
			} else { // 别人的消息
				// Type 3 records use a fixed head image, a fixed name and the nurse bubble
				// background, in gray text.
				if (msg.getMsgtype() == 3) { // 系统消息
					holder.imageLoadingView.setVisibility(View.GONE);
					holder.otherSayLayout.setVisibility(View.VISIBLE);
					holder.mySayLayout.setVisibility(View.GONE);

					// 头像、昵称显示
					holder.otherHeadImage.setImageResource(R.drawable.ic_head_nurse_311_xiaolan);
					holder.otherNameText.setText("系统消息");
					holder.otherContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_nurse);

					holder.otherMsgText.setVisibility(View.VISIBLE);
					holder.otherMsgImage.setVisibility(View.GONE);
					holder.otherVoiceLayout.setVisibility(View.GONE);

					holder.otherVoiceTimeText.setVisibility(View.GONE);
					holder.otherProgress.setVisibility(View.GONE);
					holder.otherVoiceLengthText.setVisibility(View.GONE);
					holder.otherMsgText.setOnLongClickListener(copyOnLongClick);
					// Text colour is set in each left-hand text branch because recycled rows may
					// have carried the other colour.
					holder.otherMsgText.setTextColor(grayTextColor);
					holder.otherMsgText.setText(Html.fromHtml(rc_body));
					holder.otherMsgText.setMovementMethod(LinkMovementMethod.getInstance());
					wrapLinks(holder.otherMsgText);
				} else {// 其他医生
					holder.imageLoadingView.setVisibility(View.GONE);
					holder.otherSayLayout.setVisibility(View.VISIBLE);
					holder.mySayLayout.setVisibility(View.GONE);

					// 头像、昵称显示
					if (msg.getMsgtype() == 0) {
						holder.otherHeadImage.setImageResource(R.drawable.ic_icon_chat_kuaiwen_face);
						holder.otherNameText.setText("其他医生");
					} else if (doctor != null) {
						// The default face is set first so a recycled row does not show a previous
						// face while the loader fetches the new one.
						holder.otherHeadImage.setImageResource(R.drawable.ic_default_face_zlzs);
						ImageLoader.getInstance().displayImage(doctor.getFace(), holder.otherHeadImage, app.imageDisplayOptions);
						String name = !TextUtils.isEmpty(doctor.getNickname()) ? doctor.getNickname() : "";
						holder.otherNameText.setText(name);
					} else
						holder.otherHeadImage.setImageResource(R.drawable.ic_default_face_zlzs);

					if (rc_body.contains("[img]")) {
						holder.otherMsgText.setVisibility(View.GONE);
						holder.otherMsgImage.setVisibility(View.VISIBLE);
						holder.otherVoiceLayout.setVisibility(View.GONE);

						holder.otherVoiceTimeText.setVisibility(View.GONE);
						holder.otherProgress.setVisibility(View.GONE);
						holder.otherVoiceLengthText.setVisibility(View.GONE);
						// 加载聊天图片
						String url = between(rc_body, "[img]", "[/img]");
						// Captured for the loader callbacks so they drive the progress circle of
						// this holder.
						final ChatRecordHolder imageHolder = holder;
						// Uses this adapter's displayOptions, whose loading and failure images
						// differ from the application options used elsewhere; the circle is
						// visible only between start and finish.
						ImageLoader.getInstance().displayImage(url, holder.otherMsgImage, displayOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageHolder.imageLoadingView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								imageHolder.imageLoadingView.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								imageHolder.imageLoadingView.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								imageHolder.imageLoadingView.setVisibility(View.GONE);
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {
								// The maximum is updated on every callback because the total size
								// is only known once loading has begun.
								imageHolder.imageLoadingView.setMax(total);
								imageHolder.imageLoadingView.setProgress(current);
							}
						});
						holder.otherMsgImage.setTag(url);
						holder.otherMsgImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String url = (String) v.getTag();
								new BigImageDialog(context, url, app.favoriteImagesDir, null);
							}
						});
					} else if (rc_body.contains("[audio]")) {
						// The progress circle is hidden here too because the recycled row may have
						// last shown a loading image.
						holder.imageLoadingView.setVisibility(View.GONE);
						holder.otherMsgText.setVisibility(View.GONE);
						holder.otherMsgImage.setVisibility(View.GONE);
						holder.otherVoiceLayout.setVisibility(View.VISIBLE);

						holder.otherVoiceTimeText.setVisibility(View.GONE);
						holder.otherProgress.setVisibility(View.GONE);
						holder.otherVoiceLengthText.setVisibility(View.VISIBLE);
						// 加载聊天语音
						String url = between(rc_body, "[audio]", "[/audio]");
						holder.otherVoiceTimeText.setText("4\"");
						if (String.valueOf(msg.getTime()).equals(playingVoiceId)) {
							holder.otherVoicePlayImage.setVisibility(View.GONE);
							holder.otherVoicePlayingBar.setVisibility(View.VISIBLE);
						} else {
							holder.otherVoicePlayImage.setVisibility(View.VISIBLE);
							holder.otherVoicePlayingBar.setVisibility(View.GONE);
						}
						VoiceItemTag voiceItemTag = new VoiceItemTag();
						Logger.i("path = " + url);
						if (!TextUtils.isEmpty(url)) {
							voiceItemTag.url = url;
							if (url.startsWith("http://") || url.startsWith("https://"))
								voiceItemTag.filePath = VoiceFileUtils.getRecorderFilePath("", msg.getTime() + "");
							else
								voiceItemTag.filePath = url;
							voiceItemTag.playingKey = String.valueOf(msg.getTime());
							voiceItemTag.playingImage = holder.otherVoicePlayImage;
							voiceItemTag.loadingBar = holder.otherVoicePlayingBar;
							voiceItemTag.callback = audioHandler;
							holder.otherVoiceLayout.setTag(voiceItemTag);
							holder.otherVoiceLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									voiceClickHandler.onClickAction(v);
								}
							});
							voiceClickHandler.setBlankWidth(holder.otherVoiceLengthText, 4);
						}
					} else {
						holder.imageLoadingView.setVisibility(View.GONE);
						// The background is reset for text rows since system-message rows set the
						// nurse background on the same layout.
						holder.otherContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_patient);// 设置别人的消息背景
						holder.otherMsgText.setVisibility(View.VISIBLE);
						holder.otherMsgImage.setVisibility(View.GONE);
						holder.otherVoiceLayout.setVisibility(View.GONE);

						holder.otherVoiceTimeText.setVisibility(View.GONE);
						holder.otherProgress.setVisibility(View.GONE);
						holder.otherVoiceLengthText.setVisibility(View.GONE);
						holder.otherMsgText.setOnLongClickListener(copyOnLongClick);
						holder.otherMsgText.setTextColor(patientTextColor);
						//判断是否为名片信息
						if (rc_body.startsWith("&lt;a href=\\\'http://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)
								|| rc_body.startsWith("<a href='http://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)
								|| rc_body.startsWith("&lt;a href=\\\'https://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)
								|| rc_body.startsWith("<a href='https://m.120ask.com/kuaiwen/site/doctor?id="+app.userInfo.kuaiwen)) {
							holder.otherMsgText.setText("【名片消息】");
						}else {
							holder.otherMsgText.setText(Html.fromHtml(rc_body));
							holder.otherMsgText.setMovementMethod(LinkMovementMethod.getInstance());
							wrapLinks(holder.otherMsgText);
						}
						
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Returns the text between the first open and the next close after it, or "" when close is
	 * absent; e.g. "x[img]a.png[/img]" gives "a.png". Callers only use it after contains(open) is
	 * true.
	 */
	private static String between(String s, String open, String close) {
		int start = s.indexOf(open) + open.length();
		int end = s.indexOf(close, start);
		return end < 0 ? "" : s.substring(start, end);
	}

	/**
	 * Rebuilds the text with each URLSpan replaced by a LinkSpan over the same range; text that is
	 * not Spannable is left as it is.
	 */
	private void wrapLinks(TextView textView) {
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(
					text);
			// Removes every span copied from the text, so only the LinkSpans added below remain.
			style.clearSpans();
			for (URLSpan urlSpan : urlSpans) {
				LinkSpan span = new LinkSpan(urlSpan.getURL());
				style.setSpan(span, sp.getSpanStart(urlSpan),
						sp.getSpanEnd(urlSpan),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(style);
		}
	}

	/**
	 * Clickable link drawn in the shared link colour with underline; taps open the URL in the
	 * in-app web activity.
	 */
	private class LinkSpan extends ClickableSpan {

		private String url;

		LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(linkColor);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			// Taps on any scheme other than http or https do nothing.
			if (!isWebUrl(url)) {
				return;
			}
			// Failure to start the activity is only printed, so a tap never crashes the list.
			try {
				Intent intent = new Intent(context, APPWebActivity.class);
				intent.putExtra("link", url);
				intent.putExtra("title", "详情");
				context.startActivity(intent);
				AnimationHelper.pushLeftInAndOut(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean isWebUrl(String link) {
			if (TextUtils.isEmpty(link)) {
				return false;
			}
			String scheme = Uri.parse(link.trim()).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}
	}

	/**
	 * 长按复制文本
	 */
	View.OnLongClickListener copyOnLongClick = new View.OnLongClickListener() {

		// Returns false so the long click is not consumed and other long-click handling still runs
		// after the copy.
		@Override
		public boolean onLongClick(View v) {
			TextView msg = (TextView) v;
			KeyboardUtils.copyTOClipboard(context, msg.getText().toString());
			return false;
		}
	};

	/**
	 * 内部类
	 * 
	 */
	class ChatRecordHolder {

		TextView timeText;// 时间
		RelativeLayout mySayLayout;// 我说的部分
		EmojiTextView myMsgText;// 我说的内容

		LinearLayout myVoiceLayout;// 我的语音层
		ImageView myVoicePlayImage;// 语音播放图标
		TextView myVoiceLengthText;// 音频时长
		TextView myVoiceTimeText;// 录音时间
		/**
		 * Hidden in every branch of getView.
		 */
		ProgressBar mySendProgress;
		ImageView mySendFailImage;// 发送失败提醒按钮
		ProgressBar myVoicePlayingBar;// 语音播放中动画

		ImageView myHeadImage;// 我的头像
		ImageView myMsgImage;// 我的图片

		RelativeLayout otherSayLayout;// 他说的部分
		EmojiTextView otherMsgText;// 他说的内容

		LinearLayout otherVoiceLayout;// 他的语音层
		ImageView otherVoicePlayImage;// 语音播放图标
		TextView otherVoiceLengthText;// 音频时长
		TextView otherVoiceTimeText;// 录音时间
		/**
		 * Hidden in every branch of getView.
		 */
		ProgressBar otherProgress;
		ProgressBar otherVoicePlayingBar;// 语音播放中动画

		ImageView otherHeadImage;// 他的头像
		ImageView otherMsgImage;// 他的图片

		/**
		 * One progress circle serves the row; only the remote-image branch for other parties makes
		 * it visible.
		 */
		LoadingCircleView imageLoadingView;// 图片加载进度条

		TextView otherNameText;// 他的昵称
		LinearLayout otherContentLayout;// 他说的内容的背景

	}

	/**
	 * Only stores the key; rows change state on their next getView call.
	 */
	@Override
	public void onVoicePlayingChanged(String playingVoiceId) {
		this.playingVoiceId = playingVoiceId;
	}
	
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
	 * pixel instead of four.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.bg_loading_big)
	.showImageForEmptyUri(R.drawable.ic_loading_failure)
	.showImageOnFail(R.drawable.ic_loading_failure)
	.cacheInMemory(true).cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
}
