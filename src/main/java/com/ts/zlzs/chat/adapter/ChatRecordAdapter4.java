/*
 * Renders a chat room's message list as ListView rows, putting each ChatRoomMessage either in a
 * left-hand bubble for other senders or a right-hand bubble for the local account. The local
 * account is "doc" plus the user's kuaiwen value. A row shows plain HTML text, an inline image, a
 * voice clip, or a goods card read from the remote extension. getView inflates one layout that
 * holds both sides and every content kind, then toggles the visibility of its parts, so each
 * branch resets the sibling views a recycled row may still show. Voice rows pass a VoiceItemTag to
 * a shared VoiceClickHandler, and onVoicePlayingChanged records which uuid plays for the next
 * bind. Image boxes are sized by applyImageSize from attachment dimensions or url query
 * parameters, and wrapLinkSpans reroutes HTML links into APPWebActivity.
 */
package com.ts.zlzs.chat.adapter;

import android.annotation.SuppressLint;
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

import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ScreenUtil;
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
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.APPWebActivity;
import com.ts.zlzs.ui.clinic.ChatRoomActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Backs the chat room list and listens for voice playback changes. The adapter only records the
 * playing uuid, so rows change their play icon the next time getView binds them.
 */
public class ChatRecordAdapter4 extends BaseAdapter implements VoicePlayingListener {

    /**
     * Host screen: its adminList and speakerList choose bubble styles, and it is the context for
     * dialogs, navigation, dp conversion and launching the web page.
     */
    private ChatRoomActivity chatActivity;
    /**
     * Static, so every instance shares one value; each constructor call rereads it from resources,
     * and WebLinkSpan.updateDrawState paints links with it.
     */
    private static int linkColor;
    /**
     * The caller's list, held by reference and indexed by position. getView also reads position -
     * 1 to decide the time header, so the list is expected in send order.
     */
    private List<ChatRoomMessage> messages;
    private LayoutInflater inflater;
    /**
     * Normal text colour for speaker and ordinary bubbles; admin bubbles use grayTextColor
     * instead.
     */
    private int textColor;
    private int grayTextColor;
    /**
     * Display widths derived from the screen width for tall, square and wide images. On a 1080 px
     * screen they are 216, 356 (1080 * 0.33 = 356.4 truncated) and 432 pixels.
     */
    private int tallImageWidth, squareImageWidth, wideImageWidth;

    /**
     * Attached to the send-failed icon of own messages; the icon's tag carries the failed
     * ChatRoomMessage for the listener to act on.
     */
    private View.OnClickListener resendListener;
    /**
     * Long-press handler for voice bubbles on both sides; text bubbles get copyListener instead.
     */
    private View.OnLongClickListener longClickListener;

    /**
     * Copied into every VoiceItemTag so the voice handling code can report download results.
     */
    private VoiceDownloadQueue.DownloadCallback voiceCallback;

    /**
     * One handler shared by every voice row. Clicks pass the tapped view, and the handler reads
     * the VoiceItemTag from it.
     */
    private VoiceClickHandler voiceClickHandler = null;

    private ZlzsApplication app;
    /**
     * Reference taken once at construction and used for the own avatar, while the own-sender test
     * reads app.userInfo at each bind.
     */
    private UserInfo2 user;

    /**
     * Uuid of the clip now playing. It is assigned only in onVoicePlayingChanged and stays null
     * until the first callback, so no row shows the playing spinner before then.
     */
    private String playingUuid;

    /**
     * Captures collaborators, resolves colours, wires voice playback and fixes the image box
     * widths once from the screen width; rotation or resizing later does not change them.
     */
    public ChatRecordAdapter4(ChatRoomActivity activity, List<ChatRoomMessage> messages,
                              String playingUuid, VoicePlayer voicePlayer, VoiceDownloadQueue.DownloadCallback voiceCallback,
                              View.OnLongClickListener longClickListener, View.OnClickListener resendListener) {
        this.messages = messages;
        this.chatActivity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.resendListener = resendListener;
        this.longClickListener = longClickListener;
        this.voiceCallback = voiceCallback;

        // Writing the static field here means the newest adapter's colour applies to links in all
        // instances.
        linkColor = activity.getResources().getColor(R.color.color_blue_33a0f4);
        textColor = activity.getResources().getColor(R.color.color_black_333333);
        grayTextColor = activity.getResources().getColor(R.color.color_gray_text_888888);

        // The adapter is passed as the playing listener, and the handler is registered with the
        // player on the next line so playback events can reach the row views and this adapter.
        voiceClickHandler = new VoiceClickHandler(activity, voicePlayer, this);
        voicePlayer.setAdapterPlayViewHandle(voiceClickHandler);

        app = (ZlzsApplication) activity.getApplication();
        this.user = app.userInfo;

        // Screen width in pixels from ScreenInfo; all three image widths below are fixed fractions
        // of it.
        int winWidth = ScreenInfo.getInstance(activity).screenWidth;

        // Example for a 720 px screen: 720 * 0.2 = 144, 720 * 0.33 = 237.6 -> 237, 720 * 0.4 =
        // 288.
        tallImageWidth = (int) (winWidth * 0.2f);
        squareImageWidth = (int) (winWidth * 0.33f);
        wideImageWidth = (int) (winWidth * 0.4f);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted before
        // existing ones.
        return position;
    }

    /**
     * Binds one message: a time header first, then text normalisation, then the side chosen by
     * sender, then a branch per message type or embedded marker. A null entry leaves the supplied
     * view untouched and returns it as given.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatRoomMessage message = messages.get(position);
        if (message != null) {
            String sender = message.getFromAccount();
            ViewHolder holder;
            // New rows inflate the shared layout once, and the holder caches every findViewById
            // result so recycled rows skip the lookups.
            if (null == convertView) {
                holder = new ViewHolder();

                // Inflating with a null parent is why InflateParams is suppressed; the root's
                // layout_ attributes are not applied from a parent here.
                convertView = inflater.inflate(R.layout.adapter_chat_record_layout, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_time);

                holder.mySayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_say);
                holder.myMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_msg);
                holder.myHeadImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_head);
                holder.myMsgImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg);
                holder.myImageLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_imagemsg);
                holder.myImageFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg_fail);
                holder.myImageLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_i_loading);
                holder.myVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_voice);
                holder.myVoiceLength = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_length);
                holder.myVoicePlayIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_play);
                holder.myVoiceTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_time);
                holder.mySendFailIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail);
                holder.mySendingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i);
                holder.myVoicePlayingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i_voice_playing);

                holder.goodsLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_ext_layout_i_msg);
                holder.goodsImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_ext_iv_i_msg_image);
                holder.goodsInfoText = (TextView) convertView.findViewById(R.id.adapter_chat_record_ext_tv_i_msg_info);
                holder.goodsPriceText = (TextView) convertView.findViewById(R.id.adapter_chat_record_ext_tv_i_msg_price);
                holder.goodsDocCountText = (TextView) convertView.findViewById(R.id.adapter_chat_record_ext_tv_i_msg_doccount);

                holder.otherSayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_say);
                holder.otherMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_msg);
                holder.otherHeadImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_head);
                holder.otherMsgImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg);
                holder.otherNameText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_name);
                holder.otherContentLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_content);
                holder.otherImageLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_imagemsg);
                holder.otherImageLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_you_loading);
                holder.otherImageFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg_fail);
                holder.otherVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_voice);
                holder.otherVoiceLength = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_lenth);
                holder.otherVoiceTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_time);
                holder.otherVoicePlayIcon = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_voice_play);
                holder.otherSendingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you);
                holder.otherVoicePlayingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_voice_playing);
                // The holder rides on the row view so a later getView call with this convertView
                // can fetch it back.
                convertView.setTag(holder);

            } else {
                // A recycled row may last have shown another side or message kind, which is why
                // each branch below sets the visibility of every view it shares with other
                // branches.
                holder = (ViewHolder) convertView.getTag();
            }

            // Header rule: the first row always shows its time, and a later row shows it only when
            // at least 120000 ms (two minutes) passed since the previous message. For example,
            // 10:00:00 then 10:01:59 hides the header, while 10:02:00 shows it.
            long time = message.getTime();
            String timeString = TimeUtil.getStringFromLongTime(time);
            if (position > 0) {
                long lastTime = messages.get(position - 1).getTime();
                if (time - lastTime >= 2 * 60 * 1000L) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(timeString);
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeString);
            }

            // Newlines become br tags because the text is later parsed by Html.fromHtml, which
            // would fold raw newlines into spaces. A null body becomes "" so the marker tests
            // below need no null check.
            String text = message.getContent();
            if (text != null) {
                text = text.replace("\n", "<br>");
            } else {
                text = "";
            }

            // The other side is any non-empty sender that differs from "doc" + kuaiwen. With
            // kuaiwen 42, "doc42" renders on the own side, and so does a null or empty sender.
            if (!TextUtils.isEmpty(sender) && !sender.equals("doc" + app.userInfo.kuaiwen)) { // 对方说
                holder.otherSayLayout.setVisibility(View.VISIBLE);
                holder.mySayLayout.setVisibility(View.GONE);

                // The placeholder avatar is set before the async load so a recycled row never
                // shows the previous sender's face. Without an extension, the name is blanked and
                // only the placeholder stays.
                ChatRoomMessageExtension messageExtension = message.getChatRoomMessageExtension();
                if (messageExtension != null) {
                    holder.otherNameText.setText(messageExtension.getSenderNick());
                    holder.otherHeadImage.setImageResource(R.drawable.ic_image_loading_small);
                    ImageLoader.getInstance().displayImage(messageExtension.getSenderAvatar(), holder.otherHeadImage, app.imageDisplayOptions);
                } else {
                    holder.otherNameText.setText("");
                    holder.otherHeadImage.setImageResource(R.drawable.ic_image_loading_small);
                }

                // Admin is tested first, so a sender in both adminList and speakerList gets the
                // admin bubble and gray text. Anyone in neither list gets the third style.
                if (chatActivity.adminList.contains(sender)) {
                    holder.otherContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_nurse);
                    holder.otherMsgText.setTextColor(grayTextColor);
                } else if (chatActivity.speakerList.contains(sender)) {
                    holder.otherContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_speaker);
                    holder.otherMsgText.setTextColor(textColor);
                } else {
                    holder.otherContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_patient);
                    holder.otherMsgText.setTextColor(textColor);
                }

                // Text messages can embed media as [img]...[/img] or [audio]...[/audio]. The image
                // marker is tested first, and text matching neither marker is rendered as HTML.
                if (message.getMsgType() == MsgTypeEnum.text) {
                    // The body must begin with [img] and contain [/img] after index 0; only the
                    // first closing marker counts.
                    if (text.startsWith("[img]") && text.indexOf("[/img]") > 0) {
                        holder.otherMsgText.setVisibility(View.GONE);
                        holder.otherImageLayout.setVisibility(View.VISIBLE);
                        holder.otherVoiceLayout.setVisibility(View.GONE);
                        holder.otherVoiceTime.setVisibility(View.GONE);
                        holder.otherSendingProgress.setVisibility(View.GONE);
                        holder.otherVoiceLength.setVisibility(View.GONE);
                        // Takes the text between the markers. For example,
                        // "[img]p.jpg?width=300&height=600[/img]" yields
                        // "p.jpg?width=300&height=600", and the width and height query values then
                        // size the box.
                        String imageUrl = text.substring(text.indexOf("[img]") + "[img]".length(), text.indexOf("[/img]"));
                        // Sizing happens before the load starts, so the placeholder already
                        // occupies the final box and the row height does not jump when the bitmap
                        // arrives.
                        applyImageSizeFromUrl(holder.otherMsgImage, holder.otherImageLoading, holder.otherImageFail, imageUrl);
                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                            // A final alias lets the anonymous listeners reach this row's views
                            // after getView returns.
                            final ViewHolder imageHolder = holder;
                            ImageLoader.getInstance().displayImage(imageUrl, holder.otherMsgImage, imageOptions,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {
                                            // While loading, the progress ring shows and any
                                            // earlier failure icon is hidden.
                                            imageHolder.otherImageLoading.setVisibility(View.VISIBLE);
                                            imageHolder.otherImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view,
                                                                    FailReason failReason) {
                                            // Only a failed load leaves the failure icon visible;
                                            // completion and cancellation both clear the ring and
                                            // the icon.
                                            imageHolder.otherImageLoading.setVisibility(View.GONE);
                                            imageHolder.otherImageFail.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view,
                                                                      Bitmap bitmap) {
                                            imageHolder.otherImageLoading.setVisibility(View.GONE);
                                            imageHolder.otherImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {
                                            imageHolder.otherImageLoading.setVisibility(View.GONE);
                                            imageHolder.otherImageFail.setVisibility(View.GONE);
                                        }
                                    },
                                    new ImageLoadingProgressListener() {
                                        @Override
                                        public void onProgressUpdate(String s, View view,
                                                                     int current, int total) {
                                            // Max is reset on every update because total is only
                                            // known once the download reports it; the ring then
                                            // shows current out of total.
                                            imageHolder.otherImageLoading.setMax(total);
                                            imageHolder.otherImageLoading.setProgress(current);
                                        }
                                    });
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.otherMsgImage);
                        }
                        // The url is stored on the image view itself, so the click handler opens
                        // whatever this view was last bound to rather than a captured value.
                        holder.otherMsgImage.setTag(imageUrl);
                        holder.otherMsgImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String imagePath = (String) v.getTag();
                                // Opens the full-size viewer for the tapped path;
                                // app.favoriteImagesDir is handed to the dialog with the image.
                                new BigImageDialog(chatActivity, imagePath, app.favoriteImagesDir, null);
                            }
                        });
                    } else if (text.contains("[audio]") && text.indexOf("[/audio]") > text.indexOf("[audio]")) {
                        holder.otherMsgText.setVisibility(View.GONE);
                        holder.otherImageLayout.setVisibility(View.GONE);
                        holder.otherVoiceLayout.setVisibility(View.VISIBLE);
                        holder.otherVoiceTime.setVisibility(View.VISIBLE);
                        holder.otherVoiceLength.setVisibility(View.VISIBLE);
                        holder.otherSendingProgress.setVisibility(View.GONE);
                        // Example: "[audio]v.amr?duration=12[/audio]" gives path
                        // "v.amr?duration=12"; parseDuration returns 12 and the label reads 12".
                        String path = text.substring(text.indexOf("[audio]") + "[audio]".length(), text.indexOf("[/audio]"));
                        int duration = parseDuration(path);
                        holder.otherVoiceTime.setText(duration + "\"");
                        String uuid = message.getUuid();
                        // The row matching playingUuid shows the playing spinner in place of the
                        // play icon; every other voice row shows the icon.
                        if (uuid.equals(playingUuid)) {
                            holder.otherVoicePlayIcon.setVisibility(View.GONE);
                            holder.otherVoicePlayingProgress.setVisibility(View.VISIBLE);
                        } else {
                            holder.otherVoicePlayIcon.setVisibility(View.VISIBLE);
                            holder.otherVoicePlayingProgress.setVisibility(View.GONE);
                        }

                        // Bundles everything the click handler needs: source url, local file path,
                        // playing key, the two views to toggle, and the download callback. Tag and
                        // listeners are set only when a path was found.
                        VoiceItemTag voiceItemTag = new VoiceItemTag();
                        Logger.i("path = " + path);
                        if (!TextUtils.isEmpty(path)) {
                            voiceItemTag.url = path;
                            // A remote clip gets a local file path built by VoiceFileUtils from
                            // the message uuid, so each message maps to its own file. A local path
                            // is used as both url and file path.
                            if (path.startsWith("http://") || path.startsWith("https://")) {
                                voiceItemTag.filePath = VoiceFileUtils.getRecorderFilePath("", message.getUuid() + "");
                            } else {
                                voiceItemTag.filePath = path;
                            }
                            // Keyed by the same uuid that getView compares against playingUuid.
                            voiceItemTag.playingKey = message.getUuid();
                            voiceItemTag.playingImage = holder.otherVoicePlayIcon;
                            voiceItemTag.loadingBar = holder.otherVoicePlayingProgress;
                            voiceItemTag.callback = voiceCallback;
                            holder.otherVoiceLayout.setTag(voiceItemTag);
                            holder.otherVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click passes the tapped layout, and the handler reads
                                    // the VoiceItemTag attached just above.
                                    voiceClickHandler.onClickAction(v);
                                }
                            });
                            holder.otherVoiceLayout.setOnLongClickListener(longClickListener);
                            // Hands the duration to the handler together with the length view,
                            // which this branch has just made visible.
                            voiceClickHandler.setBlankWidth(holder.otherVoiceLength, duration);
                        }
                    } else {
                        holder.otherMsgText.setVisibility(View.VISIBLE);
                        holder.otherImageLayout.setVisibility(View.GONE);
                        holder.otherVoiceLayout.setVisibility(View.GONE);
                        holder.otherVoiceTime.setVisibility(View.GONE);
                        holder.otherSendingProgress.setVisibility(View.GONE);
                        holder.otherVoiceLength.setVisibility(View.GONE);
                        // Long-pressing plain text copies its rendered form to the clipboard.
                        holder.otherMsgText.setOnLongClickListener(copyListener);
                        // The order matters: fromHtml builds URLSpans, LinkMovementMethod makes
                        // spans clickable, and wrapLinkSpans then swaps each URLSpan for a
                        // WebLinkSpan over the same range.
                        holder.otherMsgText.setText(Html.fromHtml(text));
                        holder.otherMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                        wrapLinkSpans(holder.otherMsgText);
                    }
                } else if (message.getMsgType() == MsgTypeEnum.image) {
                    holder.otherMsgText.setVisibility(View.GONE);
                    holder.otherImageLayout.setVisibility(View.VISIBLE);
                    holder.otherVoiceLayout.setVisibility(View.GONE);
                    holder.otherVoiceTime.setVisibility(View.GONE);
                    holder.otherSendingProgress.setVisibility(View.GONE);
                    holder.otherVoiceLength.setVisibility(View.GONE);
                    // The cast relies on the image type always carrying an ImageAttachment.
                    ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                    int width = imageAttachment.getWidth();
                    int height = imageAttachment.getHeight();
                    applyImageSize(holder.otherMsgImage, holder.otherImageLoading, holder.otherImageFail, width, height);
                    // The local path is preferred; the remote url is used only when the path is
                    // null or empty.
                    String imageUrl = imageAttachment.getPath();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = imageAttachment.getUrl();
                    }
                    Logger.i("imageUrl = " + imageUrl);
                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        final ViewHolder imageHolder = holder;
                        ImageLoader.getInstance().displayImage(imageUrl, holder.otherMsgImage, imageOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        imageHolder.otherImageLoading.setVisibility(View.VISIBLE);
                                        imageHolder.otherImageFail.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view,
                                                                FailReason failReason) {
                                        imageHolder.otherImageLoading.setVisibility(View.GONE);
                                        imageHolder.otherImageFail.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view,
                                                                  Bitmap bitmap) {
                                        imageHolder.otherImageLoading.setVisibility(View.GONE);
                                        imageHolder.otherImageFail.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        imageHolder.otherImageLoading.setVisibility(View.GONE);
                                        imageHolder.otherImageFail.setVisibility(View.GONE);
                                    }
                                },
                                new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String s, View view,
                                                                 int current, int total) {
                                        imageHolder.otherImageLoading.setMax(total);
                                        imageHolder.otherImageLoading.setProgress(current);
                                    }
                                });
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.otherMsgImage);
                    }
                    holder.otherMsgImage.setTag(imageUrl);
                    holder.otherMsgImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String imagePath = (String) v.getTag();
                            new BigImageDialog(chatActivity, imagePath, app.favoriteImagesDir, null);
                        }
                    });
                } else if (message.getMsgType() == MsgTypeEnum.audio) {
                    holder.otherMsgText.setVisibility(View.GONE);
                    holder.otherImageLayout.setVisibility(View.GONE);
                    holder.otherVoiceLayout.setVisibility(View.VISIBLE);
                    holder.otherVoiceTime.setVisibility(View.VISIBLE);
                    holder.otherVoiceLength.setVisibility(View.VISIBLE);
                    holder.otherSendingProgress.setVisibility(View.GONE);
                    AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                    int duration = (int) (audioAttachment.getDuration() / 1000);
                    // Same preference as images: the local path first, then the url when the path
                    // is empty.
                    String path = audioAttachment.getPath();
                    if (TextUtils.isEmpty(path)) {
                        path = audioAttachment.getUrl();
                    }
                    holder.otherVoiceTime.setText(duration + "\"");
                    String uuid = message.getUuid();
                    if (uuid.equals(playingUuid)) {
                        holder.otherVoicePlayIcon.setVisibility(View.GONE);
                        holder.otherVoicePlayingProgress.setVisibility(View.VISIBLE);
                    } else {
                        holder.otherVoicePlayIcon.setVisibility(View.VISIBLE);
                        holder.otherVoicePlayingProgress.setVisibility(View.GONE);
                    }

                    // Same tag setup as the embedded-audio branch, except the duration came from
                    // the attachment rather than the url.
                    VoiceItemTag voiceItemTag = new VoiceItemTag();
                    Logger.i("path = " + path);
                    if (!TextUtils.isEmpty(path)) {
                        voiceItemTag.url = path;
                        if (path.startsWith("http://") || path.startsWith("https://")) {
                            voiceItemTag.filePath = VoiceFileUtils.getRecorderFilePath("", message.getUuid() + "");
                        } else {
                            voiceItemTag.filePath = path;
                        }
                        voiceItemTag.playingKey = message.getUuid();
                        voiceItemTag.playingImage = holder.otherVoicePlayIcon;
                        voiceItemTag.loadingBar = holder.otherVoicePlayingProgress;
                        voiceItemTag.callback = voiceCallback;
                        holder.otherVoiceLayout.setTag(voiceItemTag);
                        holder.otherVoiceLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                voiceClickHandler.onClickAction(v);
                            }
                        });
                        holder.otherVoiceLayout.setOnLongClickListener(longClickListener);
                        voiceClickHandler.setBlankWidth(holder.otherVoiceLength, duration);
                    }
                }
            } else { // 我说
                // Own messages always use the avatar URL from the user object captured at
                // construction.
                holder.otherSayLayout.setVisibility(View.GONE);
                holder.mySayLayout.setVisibility(View.VISIBLE);
                holder.myHeadImage.setImageResource(R.drawable.ic_image_loading_small);
                ImageLoader.getInstance().displayImage(user.getKuaiwen_face(), holder.myHeadImage, app.imageDisplayOptions);

                // Send status is applied before the type branches. Each status hides the voice
                // length view, and the audio branches below re-show it, so their setting wins. A
                // status other than these three leaves the icons as the recycled row had them.
                if (message.getStatus() == MsgStatusEnum.success) {
                    holder.mySendFailIcon.setVisibility(View.GONE);
                    holder.mySendingProgress.setVisibility(View.GONE);
                    holder.myVoiceLength.setVisibility(View.GONE);
                } else if (message.getStatus() == MsgStatusEnum.sending) {
                    holder.mySendFailIcon.setVisibility(View.GONE);
                    holder.myVoiceLength.setVisibility(View.GONE);
                    holder.mySendingProgress.setVisibility(View.VISIBLE);
                } else if (message.getStatus() == MsgStatusEnum.fail) {
                    holder.myVoiceLength.setVisibility(View.GONE);
                    holder.mySendingProgress.setVisibility(View.GONE);
                    holder.mySendFailIcon.setVisibility(View.VISIBLE);
                    // The failed message rides on the icon so the shared resendListener knows
                    // which message to retry.
                    holder.mySendFailIcon.setTag(message);
                    holder.mySendFailIcon.setOnClickListener(resendListener);
                }

                if (message.getMsgType() == MsgTypeEnum.text) {
                    // Own embedded image: the same marker parsing as the other side, but the goods
                    // card must also be hidden because only own rows have one.
                    if (text.startsWith("[img]") && text.indexOf("[/img]") > 0) {
                        holder.myMsgText.setVisibility(View.GONE);
                        holder.goodsLayout.setVisibility(View.GONE);
                        holder.myImageLayout.setVisibility(View.VISIBLE);
                        holder.myVoiceLayout.setVisibility(View.GONE);
                        holder.myVoiceTime.setVisibility(View.GONE);
                        holder.myVoiceLength.setVisibility(View.GONE);
                        String imageUrl = text.substring(text.indexOf("[img]") + "[img]".length(), text.indexOf("[/img]"));
                        applyImageSizeFromUrl(holder.myMsgImage, holder.myImageLoading, holder.myImageFail, imageUrl);

                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                            final ViewHolder imageHolder = holder;
                            ImageLoader.getInstance().displayImage(imageUrl, holder.myMsgImage, imageOptions,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String s, View view) {
                                            imageHolder.myImageLoading.setVisibility(View.VISIBLE);
                                            imageHolder.myImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String s, View view,
                                                                    FailReason failReason) {
                                            imageHolder.myImageLoading.setVisibility(View.GONE);
                                            imageHolder.myImageFail.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String s, View view,
                                                                      Bitmap bitmap) {
                                            imageHolder.myImageLoading.setVisibility(View.GONE);
                                            imageHolder.myImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String s, View view) {
                                            imageHolder.myImageLoading.setVisibility(View.GONE);
                                            imageHolder.myImageFail.setVisibility(View.GONE);
                                        }
                                    },
                                    new ImageLoadingProgressListener() {
                                        @Override
                                        public void onProgressUpdate(String s, View view,
                                                                     int current, int total) {
                                            imageHolder.myImageLoading.setMax(total);
                                            imageHolder.myImageLoading.setProgress(current);
                                        }
                                    });
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.myMsgImage);
                        }
                        holder.myMsgImage.setTag(imageUrl);
                        holder.myMsgImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String imagePath = (String) v.getTag();
                                new BigImageDialog(chatActivity, imagePath, app.favoriteImagesDir, null);
                            }
                        });
                    } else if (text.contains("[audio]") && text.indexOf("[/audio]") > text.indexOf("[audio]")) {
                        holder.myMsgText.setVisibility(View.GONE);
                        holder.goodsLayout.setVisibility(View.GONE);
                        holder.myImageLayout.setVisibility(View.GONE);
                        holder.myVoiceLayout.setVisibility(View.VISIBLE);
                        holder.myVoiceTime.setVisibility(View.VISIBLE);
                        holder.myVoiceLength.setVisibility(View.VISIBLE);
                        String path = text.substring(text.indexOf("[audio]") + "[audio]".length(), text.indexOf("[/audio]"));
                        int duration = parseDuration(path);
                        holder.myVoiceTime.setText(duration + "\"");
                        // The play icon's tag records the row position.
                        holder.myVoicePlayIcon.setTag(position);

                        String uuid = message.getUuid();
                        // Same playing-state toggle as on the other side, keyed by message uuid.
                        if (uuid.equals(playingUuid)) {
                            holder.myVoicePlayIcon.setVisibility(View.GONE);
                            holder.myVoicePlayingProgress.setVisibility(View.VISIBLE);
                        } else {
                            holder.myVoicePlayIcon.setVisibility(View.VISIBLE);
                            holder.myVoicePlayingProgress.setVisibility(View.GONE);
                        }

                        VoiceItemTag voiceItemTag = new VoiceItemTag();
                        if (!TextUtils.isEmpty(path)) {
                            voiceItemTag.url = path;
                            if (path.startsWith("http://") || path.startsWith("https://")) {
                                voiceItemTag.filePath = VoiceFileUtils.getRecorderFilePath("", message.getUuid() + "");
                            } else {
                                voiceItemTag.filePath = path;
                            }
                            voiceItemTag.playingKey = message.getUuid();
                            voiceItemTag.playingImage = holder.myVoicePlayIcon;
                            voiceItemTag.loadingBar = holder.myVoicePlayingProgress;
                            voiceItemTag.callback = voiceCallback;
                            holder.myVoiceLayout.setTag(voiceItemTag);
                            holder.myVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    voiceClickHandler.onClickAction(v);
                                }
                            });
                            holder.myVoiceLayout.setOnLongClickListener(longClickListener);
                            voiceClickHandler.setBlankWidth(holder.myVoiceLength, duration);
                        }
                    } else {
                        // Plain own text may carry a goods card: the remote extension's "goods"
                        // entry is a JSON string whose image_url, price, title, desc and gid
                        // fields fill the card. optString yields "" for absent keys, so a card
                        // with missing fields still renders, just blank.
                        Map<String, Object> content = message.getRemoteExtension();
                        if (content != null && content.containsKey("goods")) {
                            try {
                                // A non-String "goods" value throws ClassCastException, and
                                // malformed JSON throws JSONException; both land in the catch
                                // below, which renders the body as text.
                                String goods = (String) content.get("goods");
                                JSONObject jsonObject = new JSONObject(goods);
                                final String imageUrl = jsonObject.optString("image_url");
                                final String price = jsonObject.optString("price");
                                final String title = jsonObject.optString("title");
                                final String desc = jsonObject.optString("desc");
                                final String gid = jsonObject.optString("gid");

                                ImageLoader.getInstance().displayImage(imageUrl, holder.goodsImage, app.imageDisplayOptions);
                                holder.goodsInfoText.setText(title);
                                holder.goodsDocCountText.setText(desc);
                                holder.goodsPriceText.setText(price);
                                // Tapping the card opens a web page in the app through
                                // ActivityNavigator, with the card's gid as the query value.
                                holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityNavigator.toAPPWeb(chatActivity, "http://store.example/index/docpurchase?gid=" + gid, null);
                                    }
                                });

                                // Visibility changes only after every field is bound. An exception
                                // earlier never reaches here, so the catch decides what shows.
                                holder.goodsLayout.setVisibility(View.VISIBLE);
                                holder.myMsgText.setVisibility(View.GONE);
                                holder.myImageLayout.setVisibility(View.GONE);
                                holder.myVoiceLayout.setVisibility(View.GONE);
                                holder.myVoiceTime.setVisibility(View.GONE);
                                holder.myVoiceLength.setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                                holder.myMsgText.setVisibility(View.VISIBLE);
                                holder.goodsLayout.setVisibility(View.GONE);
                                holder.myImageLayout.setVisibility(View.GONE);
                                holder.myVoiceLayout.setVisibility(View.GONE);
                                holder.myVoiceTime.setVisibility(View.GONE);
                                holder.myVoiceLength.setVisibility(View.GONE);
                                holder.myMsgText.setOnLongClickListener(copyListener);
                                // Text opening with an anchor whose href points at the site page
                                // for this user's own kuaiwen id is replaced by a fixed label
                                // instead of a link. Four prefixes are accepted: http or https,
                                // each either HTML-escaped with backslash-quoted apostrophe or
                                // raw.
                                if (text.startsWith("&lt;a href=\\'http://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen) ||
                                        text.startsWith("<a href='http://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen) ||
                                        text.startsWith("&lt;a href=\\'https://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen) ||
                                        text.startsWith("<a href='https://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)) {
                                    holder.myMsgText.setText("【名片消息】");
                                } else {
                                    holder.myMsgText.setText(Html.fromHtml(text));
                                    holder.myMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                                    wrapLinkSpans(holder.myMsgText);
                                }
                            }
                        } else {
                            // No goods entry, so this is ordinary text with the same label
                            // substitution and link handling as the catch branch.
                            holder.myMsgText.setVisibility(View.VISIBLE);
                            holder.goodsLayout.setVisibility(View.GONE);
                            holder.myImageLayout.setVisibility(View.GONE);
                            holder.myVoiceLayout.setVisibility(View.GONE);
                            holder.myVoiceTime.setVisibility(View.GONE);
                            holder.myVoiceLength.setVisibility(View.GONE);
                            holder.myMsgText.setOnLongClickListener(copyListener);
                            if (text.startsWith("&lt;a href=\\'http://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen) ||
                                    text.startsWith("<a href='http://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen) ||
                                    text.startsWith("&lt;a href=\\'https://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen) ||
                                    text.startsWith("<a href='https://m.clinic.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)) {
                                holder.myMsgText.setText("【名片消息】");
                            } else {
                                holder.myMsgText.setText(Html.fromHtml(text));
                                holder.myMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                                wrapLinkSpans(holder.myMsgText);
                            }
                        }
                    }
                } else if (message.getMsgType() == MsgTypeEnum.image) {
                    // Own native image message: sized from the attachment, then loaded like the
                    // other side's images.
                    holder.myMsgText.setVisibility(View.GONE);
                    holder.goodsLayout.setVisibility(View.GONE);
                    holder.myImageLayout.setVisibility(View.VISIBLE);
                    holder.myVoiceLayout.setVisibility(View.GONE);
                    holder.myVoiceTime.setVisibility(View.GONE);
                    holder.myVoiceLength.setVisibility(View.GONE);
                    ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                    int width = imageAttachment.getWidth();
                    int height = imageAttachment.getHeight();
                    applyImageSize(holder.myMsgImage, holder.myImageLoading, holder.myImageFail, width, height);
                    String imageUrl = imageAttachment.getPath();
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = imageAttachment.getUrl();
                    }
                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        final ViewHolder imageHolder = holder;
                        ImageLoader.getInstance().displayImage(imageUrl, holder.myMsgImage, imageOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        imageHolder.myImageLoading.setVisibility(View.VISIBLE);
                                        imageHolder.myImageFail.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view,
                                                                FailReason failReason) {
                                        imageHolder.myImageLoading.setVisibility(View.GONE);
                                        imageHolder.myImageFail.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view,
                                                                  Bitmap bitmap) {
                                        imageHolder.myImageLoading.setVisibility(View.GONE);
                                        imageHolder.myImageFail.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        imageHolder.myImageLoading.setVisibility(View.GONE);
                                        imageHolder.myImageFail.setVisibility(View.GONE);
                                    }
                                },
                                new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String s, View view,
                                                                 int current, int total) {
                                        imageHolder.myImageLoading.setMax(total);
                                        imageHolder.myImageLoading.setProgress(current);
                                    }
                                });
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + imageUrl, holder.myMsgImage);
                    }
                    holder.myMsgImage.setTag(imageUrl);
                    holder.myMsgImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String imagePath = (String) v.getTag();
                            new BigImageDialog(chatActivity, imagePath, app.favoriteImagesDir, null);
                        }
                    });
                } else if (message.getMsgType() == MsgTypeEnum.audio) {
                    // Own native audio: the duration is truncated to seconds, and the row is
                    // tagged for the shared voice handler.
                    holder.myMsgText.setVisibility(View.GONE);
                    holder.goodsLayout.setVisibility(View.GONE);
                    holder.myImageLayout.setVisibility(View.GONE);
                    holder.myVoiceLayout.setVisibility(View.VISIBLE);
                    holder.myVoiceTime.setVisibility(View.VISIBLE);
                    holder.myVoiceLength.setVisibility(View.VISIBLE);
                    AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                    int duration = (int) (audioAttachment.getDuration() / 1000);
                    String path = audioAttachment.getPath();
                    if (TextUtils.isEmpty(path)) {
                        path = audioAttachment.getUrl();
                    }
                    holder.myVoiceTime.setText(duration + "\"");
                    // Records the row position on the play icon, as the embedded-audio branch
                    // does.
                    holder.myVoicePlayIcon.setTag(position);

                    String uuid = message.getUuid();
                    if (uuid.equals(playingUuid)) {
                        holder.myVoicePlayIcon.setVisibility(View.GONE);
                        holder.myVoicePlayingProgress.setVisibility(View.VISIBLE);
                    } else {
                        holder.myVoicePlayIcon.setVisibility(View.VISIBLE);
                        holder.myVoicePlayingProgress.setVisibility(View.GONE);
                    }

                    VoiceItemTag voiceItemTag = new VoiceItemTag();
                    if (!TextUtils.isEmpty(path)) {
                        voiceItemTag.url = path;
                        if (path.startsWith("http://") || path.startsWith("https://")) {
                            voiceItemTag.filePath = VoiceFileUtils.getRecorderFilePath("", message.getUuid() + "");
                        } else {
                            voiceItemTag.filePath = path;
                        }
                        voiceItemTag.playingKey = message.getUuid();
                        voiceItemTag.playingImage = holder.myVoicePlayIcon;
                        voiceItemTag.loadingBar = holder.myVoicePlayingProgress;
                        voiceItemTag.callback = voiceCallback;
                        holder.myVoiceLayout.setTag(voiceItemTag);
                        holder.myVoiceLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                voiceClickHandler.onClickAction(v);
                            }
                        });
                        holder.myVoiceLayout.setOnLongClickListener(longClickListener);
                        voiceClickHandler.setBlankWidth(holder.myVoiceLength, duration);
                    }
                }
            }

        }

        return convertView;
    }

    // Reads the "duration" query parameter of a voice url, 5 seconds if absent
    private int parseDuration(String path) {
        // Only the query part after the first '?' is searched, and the first "duration=" entry
        // wins. For example, "a.amr?x=1&duration=8" returns 8, while a path without '?' or without
        // the key returns the default. The conversion goes through KeyboardUtils.string2int.
        if (path.contains("?")) {
            String paramsStr = path.substring(path.indexOf("?") + 1);
            if (paramsStr != null) {
                String[] params = paramsStr.split("&");
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].startsWith("duration=")) {
                            return KeyboardUtils.string2int(params[i].substring("duration=".length()));
                        }
                    }
                }
            }
        }
        return 5;
    }

    /**
     * Options for remote chat images: a gray colour while loading, the failure drawable for empty
     * uris and errors, and memory plus disk caching. RGB_565 stores 2 bytes per pixel instead of 4
     * and drops alpha. This is an instance initializer, so it is ready before the constructor body
     * runs.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.color_gray_bcbbbb).showImageForEmptyUri(R.drawable.ic_loading_failure)
            .showImageOnFail(R.drawable.ic_loading_failure)
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Starts from a square box and overrides it with width= and height= query values, the last
     * occurrence of each winning. For example, "p.jpg?width=300&height=600" gives 300x600. If only
     * "width=800" is given, height stays at squareImageWidth, 356 on a 1080 px screen, so the
     * image counts as wide.
     */
    private void applyImageSizeFromUrl(ImageView target, LoadingCircleView loading,
                                       ImageView failTarget, String imageUrl) {
        int width = squareImageWidth;
        int height = squareImageWidth;
        if (imageUrl.contains("?")) {
            String paramsStr = imageUrl.substring(imageUrl.indexOf("?") + 1);
            if (paramsStr != null) {
                String[] params = paramsStr.split("&");
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].startsWith("width=")) {
                            width = KeyboardUtils.string2int(params[i].substring("width=".length()));
                        } else if (params[i].startsWith("height=")) {
                            height = KeyboardUtils.string2int(params[i].substring("height=".length()));
                        }
                    }
                }
            }
        }
        applyImageSize(target, loading, failTarget, width, height);
    }

    /**
     * Picks the display width by orientation and scales the height to keep the aspect ratio. On a
     * 1080 px screen, 300x600 is tall and gets 216 x (216 * 600 / 300) = 216x432. 800x400 is wide
     * and gets 432x216, and equal sides get 356x356. The ring and failure icon are then centred in
     * a 28 dp square.
     */
    private void applyImageSize(ImageView target, LoadingCircleView loading, ImageView failTarget,
                                int width, int height) {
        Logger.i("imgWidth " + width);
        Logger.i("imgHeight " + height);
        FrameLayout.LayoutParams params;
        if (height > width) {
            // Multiplying by 1f first makes the division floating point, so ratios like 600/300
            // are not truncated before scaling; the cast then drops the fraction.
            int fixHeight = (int) ((tallImageWidth * 1f * height / width));
            params = new FrameLayout.LayoutParams(tallImageWidth,
                    fixHeight);
        } else if (height < width) {
            int fixHeight = (int) ((wideImageWidth * 1f * height / width));
            params = new FrameLayout.LayoutParams(wideImageWidth,
                    fixHeight);
        } else {
            params = new FrameLayout.LayoutParams(squareImageWidth,
                    squareImageWidth);
        }
        target.setLayoutParams(params);
        // A fresh params object replaces the image's, which was already applied. The ring and
        // failure icon then share this one instance, since both need the same centred 28 dp box.
        params = new FrameLayout.LayoutParams(
                DensityUtil.dip2px(chatActivity, 28.0f), DensityUtil.dip2px(chatActivity, 28.0f));
        params.gravity = Gravity.CENTER;
        loading.setRingColor(R.color.text_color_169fff);
        // The label size is converted from 11 sp to pixels before being passed to the ring.
        loading.setTextSize(DensityUtil.sp2px(chatActivity, 11));
        loading.setLayoutParams(params);
        failTarget.setLayoutParams(params);
    }

    /**
     * Caches every view of one inflated row: own-side views, the goods card, and other-side views,
     * all present in each row. getView chooses which group is visible.
     */
    class ViewHolder {
        // own messages
        TextView timeText;
        RelativeLayout mySayLayout;
        EmojiTextView myMsgText;
        LinearLayout myVoiceLayout;
        ImageView myVoicePlayIcon;
        TextView myVoiceLength;
        TextView myVoiceTime;
        ProgressBar mySendingProgress;
        ImageView mySendFailIcon;
        ProgressBar myVoicePlayingProgress;
        ImageView myHeadImage;
        ImageView myMsgImage;
        FrameLayout myImageLayout;
        LoadingCircleView myImageLoading;
        ImageView myImageFail;

        // goods card
        RelativeLayout goodsLayout;
        ImageView goodsImage;
        TextView goodsInfoText;
        TextView goodsPriceText;
        TextView goodsDocCountText;
        // other users' messages
        RelativeLayout otherSayLayout;
        EmojiTextView otherMsgText;
        LinearLayout otherVoiceLayout;
        ImageView otherVoicePlayIcon;
        TextView otherVoiceLength;
        TextView otherVoiceTime;
        ProgressBar otherSendingProgress;
        ProgressBar otherVoicePlayingProgress;
        ImageView otherHeadImage;
        ImageView otherMsgImage;
        TextView otherNameText;
        LinearLayout otherContentLayout;
        FrameLayout otherImageLayout;
        LoadingCircleView otherImageLoading;
        ImageView otherImageFail;
    }

    /**
     * Records the playing uuid only; rows update the next time the list rebinds them.
     */
    @Override
    public void onVoicePlayingChanged(String playingUuid) {
        this.playingUuid = playingUuid;
    }

    /**
     * Copies the rendered text, with HTML tags already stripped by fromHtml, to the clipboard
     * through KeyboardUtils. Returning false leaves the long press unconsumed.
     */
    View.OnLongClickListener copyListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            TextView htv = (TextView) v;
            KeyboardUtils.copyTOClipboard(chatActivity, htv.getText().toString());
            return false;
        }
    };

    // Replaces the URL spans so links open in the in-app web page
    private void wrapLinkSpans(TextView view) {
        // Works only on Spannable text; the copy's clearSpans drops every span, including
        // formatting such as bold from fromHtml, and only link spans are added back at their
        // original ranges.
        CharSequence text = view.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) view.getText();
            // The original spans are read from the view's text before the copy is cleared, so
            // their start and end positions stay valid for the copy.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                WebLinkSpan myURLSpan = new WebLinkSpan(url.getURL());
                // Exclusive-exclusive flags keep the link from growing if text is later inserted
                // at either edge.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Replacing the text keeps the LinkMovementMethod set earlier, so the new spans
            // receive clicks.
            view.setText(style);
        }
    }

    /**
     * A clickable link painted underlined in linkColor that opens its url inside the app instead
     * of through a browser.
     */
    private class WebLinkSpan extends ClickableSpan {
        private String url;

        WebLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Both the colour and the underline are forced, whatever the text colour of the
            // bubble.
            ds.setColor(linkColor);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // APPWebActivity receives the url under "link" and a fixed title under "title".
            Intent intent = new Intent(chatActivity, APPWebActivity.class);
            intent.putExtra("link", url);
            intent.putExtra("title", "详情");
            chatActivity.startActivity(intent);
            // The transition animation runs right after the web page is launched.
            AnimationHelper.pushLeftInAndOut(chatActivity);
        }
    }
}
