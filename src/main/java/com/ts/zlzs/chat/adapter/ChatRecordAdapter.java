/*
 * Renders a list of chat records as chat bubbles. Each record goes either to a right-hand layout
 * for the user's own messages or to a left-hand layout for system messages and other senders, and
 * within that side it shows HTML text, an image or a voice clip. getView unescapes the record
 * body, then picks the branch by looking for bracket tags; tagContent, readImageSize and
 * parseDuration pull the payload and its query parameters out of the tag. Images go through the
 * shared ImageLoader, whose callbacks toggle progress and failure overlays. Voice bubbles carry a
 * VoiceItemTag handled by a VoiceClickHandler, which reports the playing clip back through
 * onVoicePlayingChanged so getView can show a playing indicator.
 */
package com.ts.zlzs.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.EmojiTextView;
import com.ixvivel.libs.views.LoadingCircleView;
import com.ixvivel.libs.voice.VoiceClickHandler;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.voice.VoiceFileUtils;
import com.ixvivel.libs.voice.VoiceItemTag;
import com.ixvivel.libs.voice.VoicePlayer;
import com.ixvivel.libs.voice.VoicePlayingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.data.model.ChatRecord;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.ui.APPWebActivity;

import java.util.List;

/**
 * Also serves as the VoicePlayingListener of its own VoiceClickHandler, so playback changes land
 * in playingVoiceTime.
 */
public class ChatRecordAdapter extends BaseAdapter implements VoicePlayingListener {

	/**
	 * Created in the constructor and registered with the VoicePlayer; every voice bubble routes
	 * its clicks through this one handler.
	 */
	private VoiceClickHandler voiceClickHandler = null;
	/**
	 * Key of the clip currently playing, in the same String.valueOf(record time) form used as
	 * VoiceItemTag.playingKey. It stays null until the first callback, so no bubble shows the
	 * playing indicator before then.
	 */
	private String playingVoiceTime;

	/**
	 * Held by reference rather than copied, so changes the caller makes to this list show up here
	 * once the list is redrawn.
	 */
	private List<ChatRecord> records;
	private LayoutInflater inflater;
	private Activity activity;
	private int textColorBlack;
	private int textColorGray;

	private ZlzsApplication app;
	private UserInfo2 user;
	private ConversationItem doctor;

	/**
	 * Bubble image sizes in pixels, each a fraction of the screen width, computed once in the
	 * constructor.
	 */
	private int squareSize;
	private int portraitWidth;
	private int landscapeWidth;

	/**
	 * Static, so every adapter instance shares one value and the most recently constructed adapter
	 * sets it; UrlClickSpan reads it when drawing links.
	 */
	private static int linkColor;

	private VoiceDownloadQueue.DownloadCallback voiceCallback;

	/**
	 * Shows a placeholder while loading and a failure image on an empty URI or an error, caches in
	 * memory and on disk, and decodes at two bytes per pixel.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_loading_big)
			.showImageForEmptyUri(R.drawable.ic_loading_failure)
			.showImageOnFail(R.drawable.ic_loading_failure)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片以如何的编码方式显示

	/**
	 * voicePlayer must be non-null because it is dereferenced right away. Example for a 1080-pixel
	 * screen: portraitWidth 216, squareSize 356 (0.33 × 1080 = 356.4 truncated), landscapeWidth
	 * 432.
	 */
	public ChatRecordAdapter(Activity activity, List<ChatRecord> records, ConversationItem doctor, VoicePlayer voicePlayer, VoiceDownloadQueue.DownloadCallback voiceCallback) {
		this.records = records;
		this.activity = activity;
		this.voiceCallback = voiceCallback;

		inflater = LayoutInflater.from(activity);
		linkColor = activity.getResources().getColor(R.color.color_blue_33a0f4);
		textColorBlack = activity.getResources().getColor(R.color.color_black_333333);
		textColorGray = activity.getResources().getColor(R.color.color_gray_text_888888);

		this.voiceClickHandler = new VoiceClickHandler(activity, voicePlayer, this);
		// Links the player back to this adapter's handler so playback events can reach
		// onVoicePlayingChanged.
		voicePlayer.setAdapterPlayViewHandle(this.voiceClickHandler);

		app = (ZlzsApplication) activity.getApplication();
		this.doctor = doctor;
		// Keeps the user reference from construction time for the own-avatar URL, while the
		// card-message check in getView reads app.userInfo again on each call.
		user = app.userInfo;

		int swidth = ScreenInfo.getInstance(activity).screenWidth;
		portraitWidth = (int) (0.2F * swidth);
		squareSize = (int) (0.33F * swidth);
		landscapeWidth = (int) (0.4F * swidth);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever records are inserted or removed before
		// a row.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ChatRecord cd = records.get(position);
		// For a null record the incoming view is returned without being bound, and it can be null
		// when nothing was recycled.
		if (null != cd) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				// Inflated the first time only, and its subviews are cached in a ViewHolder stored
				// as the view tag so recycled rows skip the findViewById lookups.
				view = inflater.inflate(R.layout.adapter_chat_record_layout, null);
				holder.time = (TextView) view.findViewById(R.id.adapter_chat_record_tv_time);
				holder.sayLayout = (RelativeLayout) view.findViewById(R.id.adapter_chat_record_layout_i_say);
				holder.sayMsg = (EmojiTextView) view.findViewById(R.id.adapter_chat_record_tv_i_msg);
				holder.sayHead = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_i_head);
				holder.sayImage = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_i_msgimg);
				holder.sayImageLayout = (FrameLayout) view.findViewById(R.id.adapter_chat_record_layout_i_imagemsg);
				holder.sayImageFail = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_i_msgimg_fail);
				holder.sayLoading = (LoadingCircleView) view.findViewById(R.id.adapter_chat_record_iv_i_loading);
				holder.sayVoiceLayout = (LinearLayout) view.findViewById(R.id.adapter_chat_record_layout_i_voice);
				holder.sayVoiceLength = (TextView) view.findViewById(R.id.adapter_chat_record_tv_i_voice_length);
				holder.sayVoicePlay = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_i_voice_play);
				holder.sayVoiceTime = (TextView) view.findViewById(R.id.adapter_chat_record_tv_i_voice_time);
				holder.saySendFail = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail);
				holder.sayProgress = (ProgressBar) view.findViewById(R.id.adapter_chat_record_pb_i);
				holder.sayVoicePlaying = (ProgressBar) view.findViewById(R.id.adapter_chat_record_pb_i_voice_playing);
				holder.youLayout = (RelativeLayout) view.findViewById(R.id.adapter_chat_record_layout_you_say);
				holder.youMsg = (EmojiTextView) view.findViewById(R.id.adapter_chat_record_tv_you_msg);
				holder.youHead = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_you_head);
				holder.youImage = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_you_msgimg);
				holder.youName = (TextView) view.findViewById(R.id.adapter_chat_record_tv_you_name);
				holder.youContent = (LinearLayout) view.findViewById(R.id.adapter_chat_record_layout_you_content);
				holder.youImageLayout = (FrameLayout) view.findViewById(R.id.adapter_chat_record_layout_you_imagemsg);
				holder.youLoading = (LoadingCircleView) view.findViewById(R.id.adapter_chat_record_iv_you_loading);
				holder.youImageFail = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_you_msgimg_fail);
				holder.youVoiceLayout = (LinearLayout) view.findViewById(R.id.adapter_chat_record_layout_you_voice);
				holder.youVoiceLength = (TextView) view.findViewById(R.id.adapter_chat_record_tv_you_voice_lenth);
				holder.youVoiceTime = (TextView) view.findViewById(R.id.adapter_chat_record_tv_you_voice_time);
				holder.youVoicePlay = (ImageView) view.findViewById(R.id.adapter_chat_record_iv_you_voice_play);
				holder.youProgress = (ProgressBar) view.findViewById(R.id.adapter_chat_record_pb_you);
				holder.youVoicePlaying = (ProgressBar) view.findViewById(R.id.adapter_chat_record_pb_you_voice_playing);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			long time = cd.getTime();
			String strime = TimeUtil.getStringFromLongTime(time);
			// Relies on records being in time order. The header shows for the first row and
			// whenever the gap from the previous record is at least 120000 (two minutes if times
			// are milliseconds): a 119000 gap hides it, a 120000 gap shows it.
			if (position > 0) {
				ChatRecord tmp = records.get(position - 1);
				long interval = time - tmp.getTime();
				if (interval >= 120000) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(strime);
				} else {
					holder.time.setVisibility(View.GONE);
				}
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(strime);
			}

			// A null body leaves content empty, which falls through to the plain-text branch with
			// blank text.
			String body = cd.getBody();
			String content = "";
			if (body != null) {
				// Newlines become <br> so Html.fromHtml keeps line breaks, and escaped angle
				// brackets are restored so stored anchor markup renders as real links.
				content = body.replaceAll("\n", "<br>");
				content = content.replaceAll("&lt;", "<");
				content = content.replaceAll("&gt;", ">");
			}

			// Only message type 0 with self set to 1 is drawn on the right. Type 3 is drawn as a
			// system message, type 0 from someone else as another doctor, and any other type as
			// the conversation's doctor.
			if (cd.getMsgtype() == 0 && cd.getSelf() == 1) {// 自己发送的消息
				holder.youLayout.setVisibility(View.GONE);
				holder.sayLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(user.kuaiwen_face, holder.sayHead, app.imageDisplayOptions);
				holder.saySendFail.setVisibility(View.GONE);
				holder.sayProgress.setVisibility(View.GONE);
				holder.sayVoiceLength.setVisibility(View.GONE);
				// [img] is tested before [audio], so content holding both tags shows as an image.
				if (content.contains("[img]")) {
					holder.sayMsg.setVisibility(View.GONE);
					holder.sayImageLayout.setVisibility(View.VISIBLE);
					holder.sayVoiceLayout.setVisibility(View.GONE);
					holder.sayVoiceTime.setVisibility(View.GONE);
					holder.sayVoiceLength.setVisibility(View.GONE);
					String imgsrc = tagContent(content, "[img]", "[/img]");
					// Sizing runs before the bitmap is requested, so the bubble already has its
					// final size while the placeholder and progress ring are showing.
					readImageSize(holder.sayImage, holder.sayLoading, holder.sayImageFail, imgsrc);
					// Only http and https sources go through the async loader and its overlays.
					// Any other string is decoded right here by BitmapUtils with bounds of 800 by
					// 800 and given rounded corners.
					if (imgsrc.startsWith("http://") || imgsrc.startsWith("https://")) {
						// A final copy is needed for capture by the anonymous listeners, which
						// update the loading ring and the failure icon as the load progresses.
						final ViewHolder localHolder = holder;
						ImageLoader.getInstance().displayImage(imgsrc, holder.sayImage, imageOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								localHolder.sayLoading.setVisibility(View.GONE);
								localHolder.sayImageFail.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								localHolder.sayLoading.setVisibility(View.GONE);
								localHolder.sayImageFail.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								localHolder.sayLoading.setVisibility(View.GONE);
								localHolder.sayImageFail.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								localHolder.sayLoading.setVisibility(View.VISIBLE);
								localHolder.sayImageFail.setVisibility(View.GONE);
							}

						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
								// The ring's maximum is set to the total byte count before the
								// current count, so the progress stays within range.
								localHolder.sayLoading.setMax(arg3);
								localHolder.sayLoading.setProgress(arg2);
							}
						});
					} else {
						holder.sayImage.setImageBitmap(BitmapUtils.GetCornerBitmap(BitmapUtils.getSizedBitmap(800, 800, imgsrc)));
					}
					// The tag holds the source bound to this row, so the click opens the image the
					// recycled view currently shows rather than one captured earlier.
					holder.sayImage.setTag(imgsrc);
					holder.sayImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String bigImgUrl = (String) v.getTag();
							new BigImageDialog(activity, bigImgUrl, app.favoriteImagesDir, null);
						}
					});
				} else if (content.contains("[audio]")) {
					holder.sayMsg.setVisibility(View.GONE);
					holder.sayImageLayout.setVisibility(View.GONE);
					holder.sayVoiceLayout.setVisibility(View.VISIBLE);
					holder.sayVoiceTime.setVisibility(View.GONE);
					holder.sayVoiceLength.setVisibility(View.VISIBLE);
					// The duration defaults to 5 when the clip source has no duration parameter;
					// on this side the time label gets text but stays hidden.
					String voiceSrc = tagContent(content, "[audio]", "[/audio]");
					int duration = parseDuration(voiceSrc);
					holder.sayVoiceTime.setText(duration + "\"");
					holder.sayVoicePlay.setTag(position);
					String vTime = String.valueOf(cd.getTime());
					// The bubble whose record time matches the playing key swaps the play icon for
					// the spinning indicator.
					if (vTime.equals(playingVoiceTime)) {
						holder.sayVoicePlay.setVisibility(View.GONE);
						holder.sayVoicePlaying.setVisibility(View.VISIBLE);
					} else {
						holder.sayVoicePlay.setVisibility(View.VISIBLE);
						holder.sayVoicePlaying.setVisibility(View.GONE);
					}
					// 处理tag
					VoiceItemTag vit = new VoiceItemTag();
					// An empty source leaves the layout without a new tag or listener.
					if (!TextUtils.isEmpty(voiceSrc)) {
						vit.url = voiceSrc;
						// Remote clips get a local recorder path named after the record time,
						// while local sources are played from their own path.
						if (voiceSrc.startsWith("http://") || voiceSrc.startsWith("https://")) {
							vit.filePath = VoiceFileUtils.getRecorderFilePath("", cd.getTime() + "");
						} else {
							vit.filePath = voiceSrc;
						}
						// Must stay String.valueOf(time), because getView compares it with
						// playingVoiceTime to decide which bubble is playing.
						vit.playingKey = String.valueOf(cd.getTime());
						vit.playingImage = holder.sayVoicePlay;
						vit.loadingBar = holder.sayVoicePlaying;
						vit.callback = voiceCallback;
						holder.sayVoiceLayout.setTag(vit);
						holder.sayVoiceLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								voiceClickHandler.onClickAction(v);
							}
						});
						voiceClickHandler.setBlankWidth(holder.sayVoiceLength, duration);
					}
				} else {
					holder.sayMsg.setVisibility(View.VISIBLE);
					holder.sayImageLayout.setVisibility(View.GONE);
					holder.sayVoiceLayout.setVisibility(View.GONE);
					holder.sayVoiceTime.setVisibility(View.GONE);
					holder.sayVoiceLength.setVisibility(View.GONE);
					// Long-press copies the shown text to the clipboard.
					holder.sayMsg.setOnLongClickListener(copyListener);
					// A message that starts with an anchor to the doctor page carrying this user's
					// id, in escaped or plain form and over either scheme, is shown as a fixed
					// card label instead of rendered HTML.
					if (content.startsWith("&lt;a href=\\'http://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
							|| content.startsWith("<a href='http://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
							|| content.startsWith("&lt;a href=\\'https://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
							|| content.startsWith("<a href='https://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)) {
						holder.sayMsg.setText("【名片消息】");
					} else {
						// The movement method is set before linkifyText replaces the URL spans, so
						// taps on links get dispatched to them.
						holder.sayMsg.setText(Html.fromHtml(content));
						holder.sayMsg.setMovementMethod(LinkMovementMethod.getInstance());
						linkifyText(holder.sayMsg);
					}
				}
			} else {
				// System messages reuse the left layout with a fixed avatar, name and bubble
				// background and gray text, and are always rendered as HTML text.
				if (cd.getMsgtype() == 3) {// 系统消息
					holder.youLayout.setVisibility(View.VISIBLE);
					holder.sayLayout.setVisibility(View.GONE);
					holder.youHead.setImageResource(R.drawable.ic_head_nurse_311_xiaolan);
					holder.youName.setText("系统消息");
					holder.youContent.setBackgroundResource(R.drawable.bg_imchat_say_nurse);
					holder.youMsg.setVisibility(View.VISIBLE);
					holder.youImageLayout.setVisibility(View.GONE);
					holder.youVoiceLayout.setVisibility(View.GONE);
					holder.youVoiceTime.setVisibility(View.GONE);
					holder.youProgress.setVisibility(View.GONE);
					holder.youVoiceLength.setVisibility(View.GONE);
					holder.youMsg.setOnLongClickListener(copyListener);
					holder.youMsg.setTextColor(textColorGray);
					holder.youMsg.setText(Html.fromHtml(content));
					holder.youMsg.setMovementMethod(LinkMovementMethod.getInstance());
					linkifyText(holder.youMsg);
				} else {
					holder.youLayout.setVisibility(View.VISIBLE);
					holder.sayLayout.setVisibility(View.GONE);
					// Type 0 from another sender gets a fixed avatar and name. Other types show
					// the conversation doctor's face and nickname, with an empty nickname shown as
					// blank text.
					if (cd.getMsgtype() == 0) {
						holder.youHead.setImageResource(R.drawable.ic_icon_chat_kuaiwen_face);
						holder.youName.setText("其他医生");
					} else {
						if (doctor != null) {
							// The default face is set first so a recycled avatar doesn't show
							// while the doctor's face loads.
							holder.youHead.setImageResource(R.drawable.ic_default_face_zlzs);
							ImageLoader.getInstance().displayImage(doctor.getFace(), holder.youHead, app.imageDisplayOptions);
							holder.youName.setText(TextUtils.isEmpty(doctor.getNickname()) ? "" : doctor.getNickname());
						} else {
							holder.youHead.setImageResource(R.drawable.ic_default_face_zlzs);
						}
					}
					if (content.contains("[img]")) {
						holder.youMsg.setVisibility(View.GONE);
						holder.youImageLayout.setVisibility(View.VISIBLE);
						holder.youVoiceLayout.setVisibility(View.GONE);
						holder.youVoiceTime.setVisibility(View.GONE);
						holder.youProgress.setVisibility(View.GONE);
						holder.youVoiceLength.setVisibility(View.GONE);
						String imgsrc = tagContent(content, "[img]", "[/img]");
						readImageSize(holder.youImage, holder.youLoading, holder.youImageFail, imgsrc);
						if (imgsrc.startsWith("http://") || imgsrc.startsWith("https://")) {
							final ViewHolder localHolder = holder;
							ImageLoader.getInstance().displayImage(imgsrc, holder.youImage, imageOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
									localHolder.youLoading.setVisibility(View.GONE);
									localHolder.youImageFail.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
									localHolder.youLoading.setVisibility(View.GONE);
									localHolder.youImageFail.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									localHolder.youLoading.setVisibility(View.GONE);
									localHolder.youImageFail.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									localHolder.youLoading.setVisibility(View.VISIBLE);
									localHolder.youImageFail.setVisibility(View.GONE);
								}

							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
									localHolder.youLoading.setMax(arg3);
									localHolder.youLoading.setProgress(arg2);
								}
							});
						} else {
							holder.youImage.setImageBitmap(BitmapUtils.GetCornerBitmap(BitmapUtils.getSizedBitmap(800, 800, imgsrc)));
						}
						holder.youImage.setTag(imgsrc);
						holder.youImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String bigImgUrl = (String) v.getTag();
								new BigImageDialog(activity, bigImgUrl, app.favoriteImagesDir, null);
							}
						});
					} else if (content.contains("[audio]")) {
						holder.youMsg.setVisibility(View.GONE);
						holder.youImageLayout.setVisibility(View.GONE);
						holder.youVoiceLayout.setVisibility(View.VISIBLE);
						// Unlike the own side, the duration label is visible here.
						holder.youVoiceTime.setVisibility(View.VISIBLE);
						holder.youVoiceLength.setVisibility(View.VISIBLE);
						holder.youProgress.setVisibility(View.GONE);
						String voiceSrc = tagContent(content, "[audio]", "[/audio]");
						int duration = parseDuration(voiceSrc);
						holder.youVoiceTime.setText(duration + "\"");
						String vTime = String.valueOf(cd.getTime());
						if (vTime.equals(playingVoiceTime)) {
							holder.youVoicePlay.setVisibility(View.GONE);
							holder.youVoicePlaying.setVisibility(View.VISIBLE);
						} else {
							holder.youVoicePlay.setVisibility(View.VISIBLE);
							holder.youVoicePlaying.setVisibility(View.GONE);
						}
						// 处理tag
						VoiceItemTag vit = new VoiceItemTag();
						Logger.i("path = "+voiceSrc);
						if (!TextUtils.isEmpty(voiceSrc)) {
							vit.url = voiceSrc;
							if (voiceSrc.startsWith("http://") || voiceSrc.startsWith("https://")) {
								vit.filePath = VoiceFileUtils.getRecorderFilePath("", cd.getTime() + "");
							} else {
								vit.filePath = voiceSrc;
							}
							vit.playingKey = String.valueOf(cd.getTime());
							vit.playingImage = holder.youVoicePlay;
							vit.loadingBar = holder.youVoicePlaying;
							vit.callback = voiceCallback;
							holder.youVoiceLayout.setTag(vit);
							holder.youVoiceLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									voiceClickHandler.onClickAction(v);
								}
							});
							voiceClickHandler.setBlankWidth(holder.youVoiceLength, duration);
						}
					} else {
						// The patient background and black text are reset explicitly because a
						// recycled view may still carry the system message's nurse background and
						// gray color.
						holder.youContent.setBackgroundResource(R.drawable.bg_imchat_say_patient);
						holder.youMsg.setVisibility(View.VISIBLE);
						holder.youImageLayout.setVisibility(View.GONE);
						holder.youVoiceLayout.setVisibility(View.GONE);
						holder.youVoiceTime.setVisibility(View.GONE);
						holder.youProgress.setVisibility(View.GONE);
						holder.youVoiceLength.setVisibility(View.GONE);
						holder.youMsg.setOnLongClickListener(copyListener);
						holder.youMsg.setTextColor(textColorBlack);
						if (content.startsWith("&lt;a href=\\'http://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
								|| content.startsWith("<a href='http://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
								|| content.startsWith("&lt;a href=\\'https://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
								|| content.startsWith("<a href='https://m.clinic-portal.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)) {
							holder.youMsg.setText("【名片消息】");
						} else {
							holder.youMsg.setText(Html.fromHtml(content));
							holder.youMsg.setMovementMethod(LinkMovementMethod.getInstance());
							linkifyText(holder.youMsg);
						}
					}
				}
			}
		}
		return view;
	}

	/** open 与 close 之间的内容 (没有 close 时取到末尾)；ChatRecordAdapter3 也用 */
	static String tagContent(String content, String open, String close) {
		// start points just past the first open tag, and close is searched only from there.
		// Example: "[img]a.jpg?width=300&height=600[/img]" gives "a.jpg?width=300&height=600".
		int start = content.indexOf(open) + open.length();
		int end = content.indexOf(close, start);
		return end < 0 ? content.substring(start) : content.substring(start, end);
	}

	/**
	 * Reads the duration query parameter from a clip source, defaulting to 5. The first duration=
	 * entry wins, and 9 is the length of that prefix: "v.amr?duration=12&x=1" gives 12.
	 */
	private int parseDuration(String voiceSrc) {
		int result = 5;
		if (voiceSrc.contains("?")) {
			String dPart = voiceSrc.substring(voiceSrc.indexOf("?") + 1);
			if (dPart != null) {
				String[] sparts = dPart.split("&");
				if (sparts != null) {
					for (int i = 0; i < sparts.length; i++) {
						if (sparts[i].startsWith("duration=")) {
							result = KeyboardUtils.string2int(sparts[i].substring(9));
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns false so the long click is not consumed and other long-click handling on the view
	 * can still run.
	 */
	private View.OnLongClickListener copyListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			KeyboardUtils.copyTOClipboard(activity, ((TextView) v).getText().toString());
			return false;
		}
	};

	/**
	 * Cached subviews of one row; "say" fields belong to the user's own right-hand bubble and
	 * "you" fields to the left-hand bubble.
	 */
	class ViewHolder {
		TextView time;
		ImageView sayHead;
		ImageView youHead;
		ImageView sayImage;
		ImageView youImage;
		RelativeLayout sayLayout;
		RelativeLayout youLayout;
		EmojiTextView sayMsg;
		EmojiTextView youMsg;
		FrameLayout sayImageLayout;
		FrameLayout youImageLayout;
		LoadingCircleView sayLoading;
		LoadingCircleView youLoading;
		ImageView sayImageFail;
		ImageView youImageFail;
		LinearLayout sayVoiceLayout;
		LinearLayout youVoiceLayout;
		TextView sayVoiceLength;
		TextView youVoiceLength;
		ImageView sayVoicePlay;
		ImageView youVoicePlay;
		TextView sayVoiceTime;
		TextView youVoiceTime;
		TextView youName;
		LinearLayout youContent;
		ProgressBar sayProgress;
		ImageView saySendFail;
		ProgressBar youProgress;
		ProgressBar sayVoicePlaying;
		ProgressBar youVoicePlaying;
	}

	/**
	 * Takes width and height from the source's query string, and a repeated parameter overrides an
	 * earlier one. A missing parameter keeps squareSize, so a source with neither is laid out as a
	 * square: "p.jpg?width=300&height=600" gives 300 by 600.
	 */
	private void readImageSize(ImageView image, LoadingCircleView loading, ImageView fail, String imgsrc) {
		int imgWidth = squareSize;
		int imgHeight = squareSize;
		if (imgsrc.contains("?")) {
			String dPart = imgsrc.substring(imgsrc.indexOf("?") + 1);
			if (dPart != null) {
				String[] sparts = dPart.split("&");
				if (sparts != null) {
					for (int i = 0; i < sparts.length; i++) {
						if (sparts[i].startsWith("width=")) {
							imgWidth = KeyboardUtils.string2int(sparts[i].substring(6));
						} else if (sparts[i].startsWith("height=")) {
							imgHeight = KeyboardUtils.string2int(sparts[i].substring(7));
						}
					}
				}
			}
		}
		applyImageSize(image, loading, fail, imgWidth, imgHeight);
	}

	/**
	 * The longer side decides the fixed width and the height keeps the aspect ratio, computed in
	 * float before truncation. On a 1080-pixel screen, 300×600 becomes 216×432, 800×400 becomes
	 * 432×216, and equal sides become 356×356.
	 */
	private void applyImageSize(ImageView image, LoadingCircleView loading, ImageView fail, int imgWidth, int imgHeight) {
		Logger.i("imgWidth " + imgWidth);
		Logger.i("imgHeight " + imgHeight);
		FrameLayout.LayoutParams loadingParams;
		FrameLayout.LayoutParams imgParams;
		if (imgHeight > imgWidth) {
			// 竖屏
			int tempHeight = (int) (portraitWidth * 1.0F * imgHeight / imgWidth);
			imgParams = new FrameLayout.LayoutParams(portraitWidth, tempHeight);
		} else if (imgHeight < imgWidth) {
			// 横屏
			int tempHeight = (int) (landscapeWidth * 1.0F * imgHeight / imgWidth);
			imgParams = new FrameLayout.LayoutParams(landscapeWidth, tempHeight);
		} else {
			// 正方
			imgParams = new FrameLayout.LayoutParams(squareSize, squareSize);
		}
		image.setLayoutParams(imgParams);
		// The loading ring and the failure icon share one 28dp params object centered in the
		// frame.
		int size = DensityUtil.dip2px(activity, 28.0F);
		loadingParams = new FrameLayout.LayoutParams(size, size);
		loadingParams.gravity = Gravity.CENTER;

		loading.setRingColor(R.color.text_color_169fff);
		loading.setTextSize(DensityUtil.sp2px(activity, 11));
		loading.setLayoutParams(loadingParams);
		fail.setLayoutParams(loadingParams);
	}

	/**
	 * Rebuilds the text with every span cleared, then adds an UrlClickSpan over each former
	 * URLSpan range, so formatting spans from the HTML are dropped and only the links remain. Text
	 * that is not Spannable is left untouched.
	 */
	private void linkifyText(TextView tv) {
		int end = 0;
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				UrlClickSpan click = new UrlClickSpan(url.getURL());
				int start = sp.getSpanStart(url);
				end = sp.getSpanEnd(url);
				style.setSpan(click, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(style);
		}
	}

	/**
	 * Link span that draws in linkColor with an underline and opens the in-app web screen with the
	 * URL and a fixed title.
	 */
	private class UrlClickSpan extends ClickableSpan {
		private String url;

		UrlClickSpan(String url) {
			this.url = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(linkColor);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			// Any exception from starting the screen is only printed, so a failed tap does nothing
			// visible.
			try {
				Intent i = new Intent(activity, APPWebActivity.class);
				i.putExtra("link", url);
				i.putExtra("title", "详情");
				activity.startActivity(i);
				// Applies the slide transition after the new screen has been started.
				AnimationHelper.pushLeftInAndOut(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onVoicePlayingChanged(String voiceTime) {
		playingVoiceTime = voiceTime;
	}
}
