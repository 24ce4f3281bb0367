/*
 * Binds a list of IM messages to chat rows, putting each on the local user's side or the other
 * party's side and choosing a text, tagged-image, tagged-audio, goods-card, image, audio or
 * call-record layout for it. getView first rewrites custom messages through parseCustomMessage
 * into either an end-of-session row or a system-notice row, then fills a recycled ViewHolder.
 * Image sizes come from layoutImageFromUrl and layoutImage, and voice clicks go through a
 * VoiceClickHandler whose playing message comes back through onVoicePlayingChanged. HTML links are
 * replaced by in-app LinkSpans in linkifyUrls. Long presses read view tags -10, -11 and -12 to
 * offer revoke and copy, and revoke relies on a listener set through setRevokeLister.
 */
package com.ts.zlzs.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.EmojiTextView;
import com.ixvivel.libs.views.LoadingCircleView;
import com.ixvivel.libs.voice.VoiceClickHandler;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.voice.VoiceFileUtils;
import com.ixvivel.libs.voice.VoiceItemTag;
import com.ixvivel.libs.voice.VoicePlayer;
import com.ixvivel.libs.voice.VoicePlayingListener;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.UserInfo2;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.APPWebActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the VoicePlayingListener of its own VoiceClickHandler, so the handler can report
 * which message uuid is playing and the next bind can draw that row's playing state.
 */
public class ChatRecordAdapter3 extends BaseAdapter implements VoicePlayingListener {

    /**
     * Uuid of the message whose voice is playing. Rows whose message uuid equals it show the
     * playing progress bar instead of the play icon. It stays null until onVoicePlayingChanged
     * first runs, so until then no row matches.
     */
    private String                         playingUuid;
    /**
     * The caller's list, kept by reference. getCount, getItem and getView read it directly, and
     * getView writes into custom entries (sender account and content), so the caller's objects
     * change too.
     */
    private List<IMMessage>                messages;
    private LayoutInflater                 inflater;
    /**
     * Created in the constructor with this adapter as its listener and handed to the player, so
     * every voice row's click is routed through this one instance.
     */
    private VoiceClickHandler              voiceClickHandler  = null;
    /**
     * Copied into every VoiceItemTag built in getView as that tag's callback; the adapter itself
     * never calls it.
     */
    private VoiceDownloadQueue.DownloadCallback voiceListener;

    /**
     * Static, so every instance shares it and each constructor overwrites it with the colour it
     * resolves. LinkSpan reads it when drawing links, including links in rows of an adapter built
     * earlier.
     */
    private static int                     linkColor;
    private int                            darkTextColor;
    private int                            grayTextColor;
    /**
     * Caller-supplied long-click listener for voice layouts. It is separate from the private
     * longClickListener further down, which builds the revoke and copy dialog from view tags.
     */
    private View.OnLongClickListener       mediaLongClickListener;

    private Activity                       activity;
    /**
     * getView reads app.userInfo.kuaiwen on every bind to decide ownership and to match card
     * messages. It also takes app.imageDisplayOptions for avatars and goods images, and
     * favoriteImagesDir for the large-image dialog.
     */
    private ZlzsApplication                app;        // 应用程序Context：可以来获得本地用户的信息和图片

    /**
     * The other party of the conversation. It may be null, and then other-side rows get only the
     * default avatar and keep whatever name text the recycled row had.
     */
    private ConversationItem               peer;
    /**
     * Captured once from app.userInfo in the constructor and used only for the own avatar URL.
     * Ownership and card checks read app.userInfo directly at bind time instead.
     */
    private UserInfo2                      profile;
    /**
     * Pixel widths for tall, wide and square images. They are fixed in the constructor from the
     * screen width, and layoutImage picks one of them by aspect ratio.
     */
    private int                            portraitWidth;
    private int                            landscapeWidth;
    private int                            squareWidth;

    /**
     * Caller's handler for the send-failure icon of own messages in fail state. The icon's plain
     * tag carries the message, so the handler can read which message to resend.
     */
    private View.OnClickListener           resendListener;

    /**
     * Must be set before a user picks the revoke entry of the long-press dialog. That entry calls
     * this listener with a freshly created View whose plain tag is the message to revoke.
     */
    public void setRevokeLister(View.OnClickListener revokeListener) {
        this.revokeListener = revokeListener;
    }

    private View.OnClickListener           revokeListener;

    /**
     * Stores the list and callbacks, resolves the three text colours, wires the voice handler to
     * the player in both directions and derives the image widths from the screen. Example: on a
     * 1080-pixel-wide screen, portraitWidth = 216, squareWidth = (int) 356.4 = 356 and
     * landscapeWidth = 432.
     */
    public ChatRecordAdapter3(Activity context,
                              List<IMMessage> messages,
                              ConversationItem peer,
                              VoicePlayer audioPlayer,
                              VoiceDownloadQueue.DownloadCallback voiceListener,
                              View.OnLongClickListener longClickListener,
                              View.OnClickListener resendListener) {
        this.messages = messages;
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        this.resendListener = resendListener;
        this.mediaLongClickListener = longClickListener;
        this.voiceListener = voiceListener;

        // Colours are resolved once here rather than per bind. Because linkColor is static, this
        // assignment also recolours links drawn by any other instance.
        linkColor = context.getResources().getColor(R.color.color_blue_33a0f4);
        darkTextColor = context.getResources().getColor(R.color.color_black_333333);
        grayTextColor = context.getResources().getColor(R.color.color_gray_text_888888);

        // The handler gets this adapter as its VoicePlayingListener, and the player gets the
        // handler through setAdapterPlayViewHandle. Playback changes therefore reach both the
        // handler and playingUuid.
        this.voiceClickHandler = new VoiceClickHandler(context, audioPlayer, this);
        audioPlayer.setAdapterPlayViewHandle(this.voiceClickHandler);
        // The cast requires the activity's Application to be a ZlzsApplication; with any other
        // Application class the constructor throws ClassCastException.
        this.app = (ZlzsApplication) context.getApplication();
        this.peer = peer;
        this.profile = app.userInfo;

        ScreenInfo deviceInfo = ScreenInfo.getInstance(context);
        int width = deviceInfo.screenWidth;

        // Fractions of the screen width: 20% for tall images, 33% for square ones and 40% for wide
        // ones, each truncated to whole pixels.
        portraitWidth = (int) (width * 0.2f);
        squareWidth = (int) (width * 0.33f);
        landscapeWidth = (int) (width * 0.4f);
    }

    @Override
    public int getCount() {
        // The count is read live from the shared list, so the caller must call
        // notifyDataSetChanged after changing it for the list view to stay in step.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a message's id changes whenever another message is
        // inserted before it.
        return position;
    }

    /**
     * Binds one message row. It normalizes custom messages, reuses or inflates the row, and picks
     * the end, own-side or other-side branch. Inside a side it picks the layout by message type,
     * and for text also by the [img] or [audio] markers. Every branch sets the visibility of each
     * sibling view it owns, because a recycled row keeps whatever the last message left visible.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null entry skips all binding, and convertView is returned as given; that value is null
        // when there is no view to recycle.
        final IMMessage item = messages.get(position);

        if (item != null) {

            if (item != null) {
                // Custom messages are converted before any view work. The sentinel string from
                // parseCustomMessage turns the row into an end-of-session notice. Any other
                // result, null included, turns it into a "nurse" system notice with that text as
                // content. The conversion writes into the IMMessage itself, and because the type
                // stays custom, the attachment is parsed again on every bind.
                if (item.getMsgType() == MsgTypeEnum.custom) {
                    String json = item.getAttachment().toJson(false);
                    String info = parseCustomMessage(json);
                    if ("--xyxyxy--".equals(info)) {
                        item.setFromAccount("endmsg");
                    } else {
                        item.setFromAccount("nurse");
                        item.setContent(info);
                    }
                }
            }


            // Standard holder pattern: a new row is inflated and all of its child views are looked
            // up once, and the holder is stored in the row's tag. A recycled row gets its holder
            // back from that tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent, which is why InflateParams is suppressed, means
                // the layout_* attributes of the layout's root element are not applied from a
                // parent.
                convertView = inflater.inflate(R.layout.adapter_chat_record_layout, null);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_time);
                viewHolder.endMsgText = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_endmsg);

                viewHolder.mySayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_say);
                viewHolder.myMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_msg);
                viewHolder.myHead = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_head);
                viewHolder.myImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg);
                viewHolder.myImageLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_imagemsg);
                viewHolder.myImageFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_msgimg_fail);
                viewHolder.myImageLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_i_loading);
                viewHolder.myVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_i_voice);
                viewHolder.myVoiceLength = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_length);
                viewHolder.myVoicePlay = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_play);
                viewHolder.myVoiceTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_i_voice_time);
                viewHolder.myVoiceSendFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_i_voice_send_fail);
                viewHolder.mySendingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i);
                viewHolder.myVoicePlaying = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_i_voice_playing);

                viewHolder.extLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_ext_layout_i_msg);
                viewHolder.extImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_ext_iv_i_msg_image);
                viewHolder.extInfo = (TextView) convertView.findViewById(R.id.adapter_chat_record_ext_tv_i_msg_info);
                viewHolder.extPrice = (TextView) convertView.findViewById(R.id.adapter_chat_record_ext_tv_i_msg_price);
                viewHolder.extDocCount = (TextView) convertView.findViewById(R.id.adapter_chat_record_ext_tv_i_msg_doccount);

                viewHolder.yourSayLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_say);
                viewHolder.yourMsgText = (EmojiTextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_msg);
                viewHolder.yourHead = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_head);
                viewHolder.yourImage = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg);
                viewHolder.yourName = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_name);
                viewHolder.yourContentLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_content);
                viewHolder.yourImageLayout = (FrameLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_imagemsg);
                viewHolder.yourImageLoading = (LoadingCircleView) convertView.findViewById(R.id.adapter_chat_record_iv_you_loading);
                viewHolder.yourImageFail = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_msgimg_fail);
                viewHolder.yourVoiceLayout = (LinearLayout) convertView.findViewById(R.id.adapter_chat_record_layout_you_voice);
                viewHolder.yourVoiceLength = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_lenth);
                viewHolder.yourVoiceTime = (TextView) convertView.findViewById(R.id.adapter_chat_record_tv_you_voice_time);
                viewHolder.yourVoicePlay = (ImageView) convertView.findViewById(R.id.adapter_chat_record_iv_you_voice_play);
                viewHolder.yourSendingProgress = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you);
                viewHolder.yourVoicePlaying = (ProgressBar) convertView.findViewById(R.id.adapter_chat_record_pb_you_voice_playing);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Read after the custom conversion above, so it may now be the "endmsg" or "nurse"
            // marker instead of a real account.
            String fromAccount = item.getFromAccount();

            // End rows hide both bubbles and the time header and show only the end notice view;
            // its text comes from the layout, because nothing is set here.
            if ("endmsg".equals(fromAccount)) {
                viewHolder.yourSayLayout.setVisibility(View.GONE);
                viewHolder.mySayLayout.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.GONE);
                viewHolder.endMsgText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.endMsgText.setVisibility(View.GONE);
                // 显示时间
                long itemTime = item.getTime();
                String time = TimeUtil.getStringFromLongTime(itemTime);
                if (position > 0) {
                    IMMessage lastItem = messages.get(position - 1);
                    long lastItemTime = lastItem.getTime();
                    if ((itemTime - lastItemTime) >= 2 * 60 * 1000l) {
                        viewHolder.timeText.setVisibility(View.VISIBLE);
                        viewHolder.timeText.setText(time);
                    } else {
                        viewHolder.timeText.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setText(time);
                }

                // Newlines become <br> so that Html.fromHtml keeps line breaks, and escaped angle
                // brackets are turned back into real ones so that tags in the content render as
                // HTML. Null content becomes an empty string, so the later contains and startsWith
                // calls always get a string.
                String text = item.getContent();
                if (text != null) {
                    text = text.replaceAll("\n", "<br>");
                    text = text.replaceAll("&lt;", "<");
                    text = text.replaceAll("&gt;", ">");
                } else {
                    text = "";
                }

                // A message is the user's own when its sender is empty or equals "doc" followed by
                // app.userInfo.kuaiwen. Example: with kuaiwen 42, sender "doc42" is own, while
                // "doc7" goes to the other side and, in a team session, is shown as another
                // doctor.
                if (TextUtils.isEmpty(fromAccount) || fromAccount.equals("doc" + app.userInfo.kuaiwen)) {
                    viewHolder.yourSayLayout.setVisibility(View.GONE);
                    viewHolder.mySayLayout.setVisibility(View.VISIBLE);

                    ImageLoader.getInstance().displayImage(profile.kuaiwen_face, viewHolder.myHead, app.imageDisplayOptions);

                    // Only the three listed states change the indicators. In fail state the
                    // failure icon carries the message as its plain tag, and tapping it hands that
                    // icon to resendListener.
                    if (item.getStatus() == MsgStatusEnum.success) {
                        viewHolder.myVoiceSendFail.setVisibility(View.GONE);
                        viewHolder.mySendingProgress.setVisibility(View.GONE);
                        viewHolder.myVoiceLength.setVisibility(View.GONE);
                    } else if (item.getStatus() == MsgStatusEnum.sending) {
                        viewHolder.myVoiceSendFail.setVisibility(View.GONE);
                        viewHolder.myVoiceLength.setVisibility(View.GONE);
                        viewHolder.mySendingProgress.setVisibility(View.VISIBLE);
                    } else if (item.getStatus() == MsgStatusEnum.fail) {
                        viewHolder.myVoiceLength.setVisibility(View.GONE);
                        viewHolder.mySendingProgress.setVisibility(View.GONE);
                        viewHolder.myVoiceSendFail.setVisibility(View.VISIBLE);
                        viewHolder.myVoiceSendFail.setTag(item);
                        viewHolder.myVoiceSendFail.setOnClickListener(resendListener);
                    }

                    // Own text messages are checked for markers in a fixed order: [img] first,
                    // then [audio], then plain text or a goods card. A text containing both
                    // markers is therefore shown as an image.
                    if (item.getMsgType() == MsgTypeEnum.text) {
                        if (text.contains("[img]")) {
                            viewHolder.myMsgText.setVisibility(View.GONE);
                            viewHolder.extLayout.setVisibility(View.GONE);
                            viewHolder.myImageLayout.setVisibility(View.VISIBLE);
                            viewHolder.myVoiceLayout.setVisibility(View.GONE);
                            viewHolder.myVoiceTime.setVisibility(View.GONE);
                            viewHolder.myVoiceLength.setVisibility(View.GONE);

                            // The image location is taken from ChatRecordAdapter.tagContent with
                            // the [img] markers and sized from its query string before loading
                            // starts, so the placeholder already has its final size.
                            final String imageUrl = ChatRecordAdapter.tagContent(text, "[img]", "[/img]");
                            layoutImageFromUrl(viewHolder.myImage, viewHolder.myImageLoading, viewHolder.myImageFail, imageUrl);
                            // Only http or https locations go through ImageLoader with progress
                            // callbacks; anything else is treated as a local file path.
                            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                                // Anonymous listener classes can only capture final locals, hence
                                // this final copy of the holder. The callbacks toggle the loading
                                // ring and the failure icon of the holder captured at bind time.
                                final ViewHolder holderCopy = viewHolder;
                                ImageLoader.getInstance().displayImage(imageUrl, viewHolder.myImage, imageOptions,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                holderCopy.myImageLoading.setVisibility(View.VISIBLE);
                                                holderCopy.myImageFail.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                holderCopy.myImageLoading.setVisibility(View.GONE);
                                                holderCopy.myImageFail.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                holderCopy.myImageLoading.setVisibility(View.GONE);
                                                holderCopy.myImageFail.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                holderCopy.myImageLoading.setVisibility(View.GONE);
                                                holderCopy.myImageFail.setVisibility(View.GONE);
                                            }
                                        }, new ImageLoadingProgressListener() {
                                            @Override
                                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                                // Sets the ring's maximum and position to the total
                                                // and current counts the loader reports, so the ring
                                                // fills in proportion to the download.
                                                holderCopy.myImageLoading.setMax(total);
                                                holderCopy.myImageLoading.setProgress(current);
                                            }
                                        });
                            } else {
                                // A local path is handed to BitmapUtils.getSizedBitmap with an 800
                                // by 800 limit and the result goes through GetCornerBitmap before
                                // it is shown.
                                Bitmap bitmap = BitmapUtils.GetCornerBitmap(BitmapUtils.getSizedBitmap(800, 800, imageUrl));
                                viewHolder.myImage.setImageBitmap(bitmap);
                            }

                            // The click handler reads the path back from the view's plain tag at
                            // click time instead of capturing it, so a recycled view opens the
                            // image of the message it currently shows. An empty path opens
                            // nothing.
                            viewHolder.myImage.setTag(imageUrl);
                            viewHolder.myImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String path = (String) v.getTag();
                                    if (!TextUtils.isEmpty(path)) {
                                        new BigImageDialog(
                                                activity, path, app.favoriteImagesDir, null);
                                    }
                                }
                            });
                        } else if (text.contains("[audio]")) {
                            viewHolder.myMsgText.setVisibility(View.GONE);
                            viewHolder.extLayout.setVisibility(View.GONE);
                            viewHolder.myImageLayout.setVisibility(View.GONE);
                            viewHolder.myVoiceLayout.setVisibility(View.VISIBLE);
                            viewHolder.myVoiceTime.setVisibility(View.VISIBLE);
                            viewHolder.myVoiceLength.setVisibility(View.VISIBLE);

                            // The duration comes from a duration= parameter in the audio
                            // location's query string; parseDuration returns 5 when there is no
                            // such parameter.
                            String audioUrl = ChatRecordAdapter.tagContent(text, "[audio]", "[/audio]");
                            int duration = parseDuration(audioUrl);
                            viewHolder.myVoiceTime.setText(duration + "\"");

                            // The play icon's plain tag holds the row position, while the
                            // VoiceItemTag on the layout holds the message uuid as its playingKey.
                            viewHolder.myVoicePlay.setTag(Integer.valueOf(position));
                            if (item.getUuid().equals(playingUuid)) {
                                viewHolder.myVoicePlay.setVisibility(View.GONE);
                                viewHolder.myVoicePlaying.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.myVoicePlay.setVisibility(View.VISIBLE);
                                viewHolder.myVoicePlaying.setVisibility(View.GONE);
                            }
                            // A VoiceItemTag is built and attached only when the location is
                            // non-empty. With an empty location, no tag, click listener or blank
                            // width is set during this bind.
                            VoiceItemTag voiceTag = new VoiceItemTag();
                            if (!TextUtils.isEmpty(audioUrl)) {
                                voiceTag.url = audioUrl;
                                if (audioUrl.startsWith("http://") || audioUrl.startsWith("https://")) {
                                    // A remote voice file gets a local file path derived from the
                                    // message uuid through VoiceFileUtils. A local recording uses
                                    // its own path.
                                    voiceTag.filePath = VoiceFileUtils.getRecorderFilePath("", "" + item.getUuid());
                                } else {
                                    voiceTag.filePath = audioUrl;// 本地语音：直接使用绝对地址
                                }
                                voiceTag.playingKey = item.getUuid();
                                voiceTag.playingImage = viewHolder.myVoicePlay;
                                voiceTag.loadingBar = viewHolder.myVoicePlaying;

                                voiceTag.callback = voiceListener;
                                viewHolder.myVoiceLayout.setTag(voiceTag);

                                // The click goes to voiceClickHandler with the layout itself,
                                // whose plain tag is the VoiceItemTag built just above.
                                viewHolder.myVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        voiceClickHandler.onClickAction(v);
                                    }
                                });

                                viewHolder.myVoiceLayout.setOnLongClickListener(mediaLongClickListener);
                                // Hands the duration to the handler to size the blank length view,
                                // so the bubble's width follows the clip length.
                                voiceClickHandler.setBlankWidth(viewHolder.myVoiceLength, duration);
                            }
                        } else {
                            // Messages carrying a "goods" entry in their remote extension are
                            // drawn as a product card from a JSON string holding image_url, price,
                            // title, desc and gid. optString leaves a missing field as an empty
                            // string.
                            if (item.getRemoteExtension() != null && item.getRemoteExtension().containsKey("goods")) {

                                try {
                                    String goodsInfo = (String) item.getRemoteExtension().get("goods");
                                    JSONObject json = new JSONObject(goodsInfo);
                                    final String imageUrl = json.optString("image_url");
                                    String price = json.optString("price");
                                    String title = json.optString("title");
                                    String desc = json.optString("desc");
                                    final String gid = json.optString("gid");

                                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.extImage, app.imageDisplayOptions);
                                    viewHolder.extInfo.setText(title);
                                    viewHolder.extDocCount.setText(desc);
                                    viewHolder.extPrice.setText(price);

                                    // Tapping the card opens the in-app web page with this card's
                                    // gid appended as the query parameter.
                                    viewHolder.extLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityNavigator.toAPPWeb(activity, "http://shop.healthsite.example/index/docpurchase?gid=" + gid, null);
                                        }
                                    });

                                    // Keyed tags feed longClickListener: -10 holds the message and
                                    // -11 marks it as revocable. No -12 tag is set, so the card
                                    // offers revoke only.
                                    viewHolder.extLayout.setTag(-10, item);
                                    viewHolder.extLayout.setTag(-11, "消息撤回");

                                    viewHolder.extLayout.setOnLongClickListener(longClickListener);

                                    viewHolder.extLayout.setVisibility(View.VISIBLE);
                                    viewHolder.myMsgText.setVisibility(View.GONE);
                                    viewHolder.myImageLayout.setVisibility(View.GONE);
                                    viewHolder.myVoiceLayout.setVisibility(View.GONE);
                                    viewHolder.myVoiceTime.setVisibility(View.GONE);
                                    viewHolder.myVoiceLength.setVisibility(View.GONE);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    viewHolder.myMsgText.setVisibility(View.VISIBLE);
                                    viewHolder.extLayout.setVisibility(View.GONE);
                                    viewHolder.myImageLayout.setVisibility(View.GONE);
                                    viewHolder.myVoiceLayout.setVisibility(View.GONE);
                                    viewHolder.myVoiceTime.setVisibility(View.GONE);
                                    viewHolder.myVoiceLength.setVisibility(View.GONE);

                                    viewHolder.myMsgText.setTag(-10, item);
                                    viewHolder.myMsgText.setTag(-11, "消息撤回");

                                    viewHolder.myMsgText.setOnLongClickListener(longClickListener);

                                    // Text that starts with the profile link for the current
                                    // user's kuaiwen id, in escaped or raw form and with http or
                                    // https, is shown as a fixed card label instead of HTML.
                                    if (text.startsWith("&lt;a href=\\'http://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                            || text.startsWith("<a href='http://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                            || text.startsWith("&lt;a href=\\'https://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                            || text.startsWith("<a href='https://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)) {
                                        viewHolder.myMsgText.setText("【名片消息】");
                                    } else {
                                        viewHolder.myMsgText.setText(Html.fromHtml(text));
                                        viewHolder.myMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                                        linkifyUrls(viewHolder.myMsgText);
                                    }
                                    // Tag -12 stores the visible plain text after HTML conversion,
                                    // which the long-press copy action puts on the clipboard.
                                    // Example: content "<b>hi</b>" is stored and copied as "hi".
                                    viewHolder.myMsgText.setTag(-12, viewHolder.myMsgText.getText().toString());
                                }
                            } else {
                                viewHolder.myMsgText.setVisibility(View.VISIBLE);
                                viewHolder.extLayout.setVisibility(View.GONE);
                                viewHolder.myImageLayout.setVisibility(View.GONE);
                                viewHolder.myVoiceLayout.setVisibility(View.GONE);
                                viewHolder.myVoiceTime.setVisibility(View.GONE);
                                viewHolder.myVoiceLength.setVisibility(View.GONE);

                                viewHolder.myMsgText.setTag(-10, item);
                                viewHolder.myMsgText.setTag(-11, "消息撤回");

                                viewHolder.myMsgText.setOnLongClickListener(longClickListener);

                                if (text.startsWith("&lt;a href=\\'http://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                        || text.startsWith("<a href='http://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                        || text.startsWith("&lt;a href=\\'https://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                        || text.startsWith("<a href='https://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)) {
                                    viewHolder.myMsgText.setText("【名片消息】");
                                } else {
                                    viewHolder.myMsgText.setText(Html.fromHtml(text));
                                    viewHolder.myMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                                    linkifyUrls(viewHolder.myMsgText);
                                }
                                viewHolder.myMsgText.setTag(-12, viewHolder.myMsgText.getText().toString());
                            }
                        }
                    } else if (item.getMsgType() == MsgTypeEnum.image) {
                        viewHolder.myMsgText.setVisibility(View.GONE);
                        viewHolder.extLayout.setVisibility(View.GONE);
                        viewHolder.myImageLayout.setVisibility(View.VISIBLE);
                        viewHolder.myVoiceLayout.setVisibility(View.GONE);
                        viewHolder.myVoiceTime.setVisibility(View.GONE);
                        viewHolder.myVoiceLength.setVisibility(View.GONE);

                        ImageAttachment attachment = (ImageAttachment) item.getAttachment();
                        layoutImage(viewHolder.myImage, viewHolder.myImageLoading, viewHolder.myImageFail, attachment.getWidth(), attachment.getHeight());

                        String imageUrl = attachment.getPath();
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = attachment.getUrl();
                        }
                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                            final ViewHolder holderCopy = viewHolder;
                            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.myImage, imageOptions,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            holderCopy.myImageLoading.setVisibility(View.VISIBLE);
                                            holderCopy.myImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            holderCopy.myImageLoading.setVisibility(View.GONE);
                                            holderCopy.myImageFail.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            holderCopy.myImageLoading.setVisibility(View.GONE);
                                            holderCopy.myImageFail.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            holderCopy.myImageLoading.setVisibility(View.GONE);
                                            holderCopy.myImageFail.setVisibility(View.GONE);
                                        }
                                    }, new ImageLoadingProgressListener() {
                                        @Override
                                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                            holderCopy.myImageLoading.setMax(total);
                                            holderCopy.myImageLoading.setProgress(current);
                                        }
                                    });
                        } else {
                            Bitmap bitmap = BitmapUtils.GetCornerBitmap(BitmapUtils.getSizedBitmap(800, 800, imageUrl));
                            viewHolder.myImage.setImageBitmap(bitmap);
                            ImageLoader.getInstance().displayImage("file://" + imageUrl, viewHolder.myImage);
                        }

                        // Keyed tags and the plain tag are separate slots on a view, so the path
                        // stored with setTag afterwards does not overwrite the -10 and -11 entries
                        // used by the long press.
                        viewHolder.myImage.setTag(-10, item);
                        viewHolder.myImage.setTag(-11, "消息撤回");
                        viewHolder.myImage.setOnLongClickListener(longClickListener);
                        viewHolder.myImage.setTag(imageUrl);
                        viewHolder.myImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String path = (String) v.getTag();
                                if (!TextUtils.isEmpty(path)) {
                                    new BigImageDialog(
                                            activity, path, app.favoriteImagesDir, null);
                                }
                            }
                        });
                    } else if (item.getMsgType() == MsgTypeEnum.audio) {
                        viewHolder.myMsgText.setVisibility(View.GONE);
                        viewHolder.extLayout.setVisibility(View.GONE);
                        viewHolder.myImageLayout.setVisibility(View.GONE);
                        viewHolder.myVoiceLayout.setVisibility(View.VISIBLE);
                        viewHolder.myVoiceTime.setVisibility(View.VISIBLE);
                        viewHolder.myVoiceLength.setVisibility(View.VISIBLE);

                        AudioAttachment attachment = (AudioAttachment) item.getAttachment();
                        // The attachment duration is divided by 1000 and truncated, so 4700
                        // becomes 4 and the label reads 4".
                        int duration = (int) (attachment.getDuration() / 1000);

                        String audioUrl = attachment.getPath();
                        if (TextUtils.isEmpty(audioUrl)) {
                            audioUrl = attachment.getUrl();
                        }
                        viewHolder.myVoiceTime.setText(duration + "\"");

                        viewHolder.myVoicePlay.setTag(Integer.valueOf(position));
                        if (item.getUuid().equals(playingUuid)) {
                            viewHolder.myVoicePlay.setVisibility(View.GONE);
                            viewHolder.myVoicePlaying.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.myVoicePlay.setVisibility(View.VISIBLE);
                            viewHolder.myVoicePlaying.setVisibility(View.GONE);
                        }
                        VoiceItemTag voiceTag = new VoiceItemTag();
                        if (!TextUtils.isEmpty(audioUrl)) {
                            voiceTag.url = audioUrl;
                            if (audioUrl.startsWith("http://") || audioUrl.startsWith("https://")) {
                                voiceTag.filePath = VoiceFileUtils.getRecorderFilePath("", "" + item.getUuid());
                            } else {
                                voiceTag.filePath = audioUrl;// 本地语音：直接使用绝对地址
                            }
                            voiceTag.playingKey = item.getUuid();
                            voiceTag.playingImage = viewHolder.myVoicePlay;
                            voiceTag.loadingBar = viewHolder.myVoicePlaying;

                            voiceTag.callback = voiceListener;
                            viewHolder.myVoiceLayout.setTag(voiceTag);

                            // A view keeps only one long-click listener, so the
                            // mediaLongClickListener set further down is the one in effect; the
                            // -10 and -11 tags still stay on the layout.
                            viewHolder.myVoiceLayout.setTag(-10, item);
                            viewHolder.myVoiceLayout.setTag(-11, "消息撤回");
                            viewHolder.myVoiceLayout.setOnLongClickListener(longClickListener);

                            viewHolder.myVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    voiceClickHandler.onClickAction(v);
                                }
                            });

                            viewHolder.myVoiceLayout.setOnLongClickListener(mediaLongClickListener);
                            voiceClickHandler.setBlankWidth(viewHolder.myVoiceLength, duration);
                        }
                    } else if (item.getMsgType() == MsgTypeEnum.avchat) {
                        viewHolder.myMsgText.setVisibility(View.VISIBLE);
                        viewHolder.extLayout.setVisibility(View.GONE);
                        viewHolder.myImageLayout.setVisibility(View.GONE);
                        viewHolder.myVoiceLayout.setVisibility(View.GONE);
                        viewHolder.myVoiceTime.setVisibility(View.GONE);
                        viewHolder.myVoiceLength.setVisibility(View.GONE);

                        AVChatAttachment attachment = (AVChatAttachment) item.getAttachment();
                        if (attachment != null) {
                            String suffix = "";
                            if (attachment.getType() == AVChatType.VIDEO) {
                                suffix = "视频通话";
                            } else if (attachment.getType() == AVChatType.AUDIO) {
                                suffix = "语音通话";
                            }
                            // States without a case add nothing, so the line names only the call
                            // type, or is empty for an unknown type.
                            switch (attachment.getState()) {
                                case Success:
                                    suffix += "，时长 " + formatDuration(attachment.getDuration());
                                    break;
                                case Missed:
                                    suffix += "未接听";
                                    break;
                                case Canceled:
                                    suffix += "已取消";
                                    break;
                                case Rejected:
                                    suffix += "已拒绝";
                                    break;
                            }
                            // Removing the long-click listener means call rows open no revoke or
                            // copy dialog even if a recycled text view still carries old tags.
                            viewHolder.myMsgText.setOnLongClickListener(null);
                            viewHolder.myMsgText.setText(suffix);
                        }
                    }
                } else {
                    // Rows from anyone else use the left-hand bubble. The avatar, name and
                    // background are set first and the content by type after that.
                    viewHolder.yourSayLayout.setVisibility(View.VISIBLE);
                    viewHolder.mySayLayout.setVisibility(View.GONE);

                    // System notices use a fixed avatar and name, a special bubble background and
                    // gray text. Tag -10 is set but -11 is not, so the long press offers only
                    // copy, from tag -12.
                    if ("nurse".equals(fromAccount)) {
                        viewHolder.yourHead.setImageResource(R.drawable.ic_head_nurse_311_xiaolan);
                        viewHolder.yourName.setText("系统消息");
                        viewHolder.yourContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_nurse);

                        viewHolder.yourMsgText.setVisibility(View.VISIBLE);
                        viewHolder.yourImageLayout.setVisibility(View.GONE);
                        viewHolder.yourVoiceLayout.setVisibility(View.GONE);
                        viewHolder.yourVoiceTime.setVisibility(View.GONE);
                        viewHolder.yourSendingProgress.setVisibility(View.GONE);
                        viewHolder.yourVoiceLength.setVisibility(View.GONE);

                        viewHolder.yourMsgText.setTag(-10, item);
                        viewHolder.yourMsgText.setOnLongClickListener(longClickListener);
                        // Colour and background are set on every bind because recycled rows move
                        // between notice rows and patient text rows, which use different colours
                        // and backgrounds.
                        viewHolder.yourMsgText.setTextColor(grayTextColor);
                        viewHolder.yourMsgText.setText(Html.fromHtml(text));
                        viewHolder.yourMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                        linkifyUrls(viewHolder.yourMsgText);
                        viewHolder.yourMsgText.setTag(-12, viewHolder.yourMsgText.getText().toString());

                    } else {
                        // In one-to-one sessions the peer supplies avatar and name. The default
                        // face is set first so that it shows while ImageLoader fetches the peer's
                        // avatar.
                        if (item.getSessionType() == SessionTypeEnum.P2P) {
                            if (peer != null) {
                                viewHolder.yourHead.setImageResource(R.drawable.ic_default_face_zlzs);
                                ImageLoader.getInstance().displayImage(peer.getFace(), viewHolder.yourHead, app.imageDisplayOptions);
                                viewHolder.yourName.setText(TextUtils.isEmpty(peer.getNickname()) ? "" : peer.getNickname());
                            } else {
                                viewHolder.yourHead.setImageResource(R.drawable.ic_default_face_zlzs);
                            }
                        } else {
                            // In non-P2P sessions a sender starting with "doc" that is not the
                            // current user gets a fixed doctor avatar and a generic label; any
                            // other sender is shown with the peer's details.
                            if (fromAccount.startsWith("doc")) {
                                viewHolder.yourHead.setImageResource(R.drawable.ic_icon_chat_kuaiwen_face);
                                viewHolder.yourName.setText("其他医生");
                            } else {
                                if (peer != null) {
                                    viewHolder.yourHead.setImageResource(R.drawable.ic_default_face_zlzs);
                                    ImageLoader.getInstance().displayImage(peer.getFace(), viewHolder.yourHead, app.imageDisplayOptions);
                                    viewHolder.yourName.setText(peer.getNickname());
                                } else {
                                    viewHolder.yourHead.setImageResource(R.drawable.ic_default_face_zlzs);
                                }
                            }
                        }

                        // Other-side text follows the same marker order as own text: [img], then
                        // [audio], then plain text. There is no goods-card branch on this side.
                        if (item.getMsgType() == MsgTypeEnum.text) {
                            if (text.contains("[img]")) {
                                viewHolder.yourMsgText.setVisibility(View.GONE);
                                viewHolder.yourImageLayout.setVisibility(View.VISIBLE);
                                viewHolder.yourVoiceLayout.setVisibility(View.GONE);
                                viewHolder.yourVoiceTime.setVisibility(View.GONE);
                                viewHolder.yourSendingProgress.setVisibility(View.GONE);
                                viewHolder.yourVoiceLength.setVisibility(View.GONE);

                                String imageUrl = ChatRecordAdapter.tagContent(text, "[img]", "[/img]");
                                layoutImageFromUrl(viewHolder.yourImage, viewHolder.yourImageLoading, viewHolder.yourImageFail, imageUrl);
                                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                                    final ViewHolder holderCopy = viewHolder;
                                    ImageLoader.getInstance().displayImage(imageUrl, viewHolder.yourImage, imageOptions,
                                            new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {
                                                    holderCopy.yourImageLoading.setVisibility(View.VISIBLE);
                                                    holderCopy.yourImageFail.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                    holderCopy.yourImageLoading.setVisibility(View.GONE);
                                                    holderCopy.yourImageFail.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    holderCopy.yourImageLoading.setVisibility(View.GONE);
                                                    holderCopy.yourImageFail.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {
                                                    holderCopy.yourImageLoading.setVisibility(View.GONE);
                                                    holderCopy.yourImageFail.setVisibility(View.GONE);
                                                }
                                            }, new ImageLoadingProgressListener() {
                                                @Override
                                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                                    holderCopy.yourImageLoading.setMax(total);
                                                    holderCopy.yourImageLoading.setProgress(current);
                                                }
                                            });
                                } else {
                                    Bitmap bitmap = BitmapUtils.GetCornerBitmap(BitmapUtils.getSizedBitmap(800, 800, imageUrl));
                                    viewHolder.myImage.setImageBitmap(bitmap);
                                }

                                viewHolder.yourImage.setTag(imageUrl);
                                viewHolder.yourImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String path = (String) v.getTag();
                                        if (!TextUtils.isEmpty(path)) {
                                            new BigImageDialog(
                                                    activity, path, app.favoriteImagesDir, null);
                                        }
                                    }
                                });
                            } else if (text.contains("[audio]")) {
                                viewHolder.yourMsgText.setVisibility(View.GONE);
                                viewHolder.yourImageLayout.setVisibility(View.GONE);
                                viewHolder.yourVoiceLayout.setVisibility(View.VISIBLE);
                                viewHolder.yourVoiceTime.setVisibility(View.VISIBLE);
                                viewHolder.yourVoiceLength.setVisibility(View.VISIBLE);
                                viewHolder.yourSendingProgress.setVisibility(View.GONE);

                                String audioUrl = ChatRecordAdapter.tagContent(text, "[audio]", "[/audio]");
                                int duration = parseDuration(audioUrl);
                                viewHolder.yourVoiceTime.setText(duration + "\"");

                                // The uuid comparison decides whether this row shows the playing
                                // bar; it reflects the last value passed to onVoicePlayingChanged.
                                if (item.getUuid().equals(playingUuid)) {
                                    viewHolder.yourVoicePlay.setVisibility(View.GONE);
                                    viewHolder.yourVoicePlaying.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.yourVoicePlay.setVisibility(View.VISIBLE);
                                    viewHolder.yourVoicePlaying.setVisibility(View.GONE);
                                }
                                VoiceItemTag voiceTag = new VoiceItemTag();
                                Logger.i("path = " + audioUrl);
                                if (!TextUtils.isEmpty(audioUrl)) {
                                    voiceTag.url = audioUrl;
                                    if (audioUrl.startsWith("http://") || audioUrl.startsWith("https://")) {
                                        voiceTag.filePath = VoiceFileUtils.getRecorderFilePath("", "" + item.getUuid());
                                    } else {
                                        voiceTag.filePath = audioUrl;// 本地语音：直接使用绝对地址
                                    }
                                    voiceTag.playingKey = item.getUuid();
                                    voiceTag.playingImage = viewHolder.yourVoicePlay;
                                    voiceTag.loadingBar = viewHolder.yourVoicePlaying;

                                    voiceTag.callback = voiceListener;
                                    viewHolder.yourVoiceLayout.setTag(voiceTag);

                                    viewHolder.yourVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            voiceClickHandler.onClickAction(v);
                                        }
                                    });

                                    viewHolder.yourVoiceLayout.setOnLongClickListener(mediaLongClickListener);
                                    voiceClickHandler.setBlankWidth(viewHolder.yourVoiceLength, duration);
                                }
                            } else {
                                // The patient bubble is set again here because a recycled row may
                                // still carry the notice background.
                                viewHolder.yourContentLayout.setBackgroundResource(R.drawable.bg_imchat_say_patient);

                                viewHolder.yourMsgText.setVisibility(View.VISIBLE);
                                viewHolder.yourImageLayout.setVisibility(View.GONE);
                                viewHolder.yourVoiceLayout.setVisibility(View.GONE);
                                viewHolder.yourVoiceTime.setVisibility(View.GONE);
                                viewHolder.yourSendingProgress.setVisibility(View.GONE);
                                viewHolder.yourVoiceLength.setVisibility(View.GONE);

                                viewHolder.yourMsgText.setTag(-10, item);
                                viewHolder.yourMsgText.setOnLongClickListener(longClickListener);
                                // Dark text replaces the gray that a previous notice bind may have
                                // left on this recycled view.
                                viewHolder.yourMsgText.setTextColor(darkTextColor);

                                // Same card-link check as on the own side, against the current
                                // user's kuaiwen id in four spellings.
                                if (text.startsWith("&lt;a href=\\'http://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                        || text.startsWith("<a href='http://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                        || text.startsWith("&lt;a href=\\'https://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)
                                        || text.startsWith("<a href='https://m.healthsite.example/kuaiwen/site/doctor?id=" + app.userInfo.kuaiwen)) {
                                    viewHolder.myMsgText.setText("【名片消息】");
                                } else {
                                    viewHolder.yourMsgText.setText(Html.fromHtml(text));
                                    viewHolder.yourMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                                    linkifyUrls(viewHolder.yourMsgText);
                                }
                                // Stores the displayed plain text under -12 for the copy action.
                                // Without a -11 tag, the dialog offers only copy.
                                viewHolder.yourMsgText.setTag(-12, viewHolder.yourMsgText.getText().toString());
                            }
                        } else if (item.getMsgType() == MsgTypeEnum.image) {
                            viewHolder.yourMsgText.setVisibility(View.GONE);
                            viewHolder.yourImageLayout.setVisibility(View.VISIBLE);
                            viewHolder.yourVoiceLayout.setVisibility(View.GONE);
                            viewHolder.yourVoiceTime.setVisibility(View.GONE);
                            viewHolder.yourSendingProgress.setVisibility(View.GONE);
                            viewHolder.yourVoiceLength.setVisibility(View.GONE);

                            // As on the own side, the attachment's width and height decide the
                            // frame size before any loading starts, and the local path is
                            // preferred over the URL.
                            ImageAttachment attachment = (ImageAttachment) item.getAttachment();
                            layoutImage(viewHolder.yourImage, viewHolder.yourImageLoading, viewHolder.yourImageFail, attachment.getWidth(), attachment.getHeight());

                            String imageUrl = attachment.getPath();
                            if (TextUtils.isEmpty(imageUrl)) {
                                imageUrl = attachment.getUrl();
                            }
                            Logger.i("imageUrl = " + imageUrl);
                            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                                final ViewHolder holderCopy = viewHolder;
                                ImageLoader.getInstance().displayImage(imageUrl, viewHolder.yourImage, imageOptions,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                holderCopy.yourImageLoading.setVisibility(View.VISIBLE);
                                                holderCopy.yourImageFail.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                holderCopy.yourImageLoading.setVisibility(View.GONE);
                                                holderCopy.yourImageFail.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                holderCopy.yourImageLoading.setVisibility(View.GONE);
                                                holderCopy.yourImageFail.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                holderCopy.yourImageLoading.setVisibility(View.GONE);
                                                holderCopy.yourImageFail.setVisibility(View.GONE);
                                            }
                                        }, new ImageLoadingProgressListener() {
                                            @Override
                                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                                holderCopy.yourImageLoading.setMax(total);
                                                holderCopy.yourImageLoading.setProgress(current);
                                            }
                                        });
                            } else {
                                Bitmap bitmap = BitmapUtils.GetCornerBitmap(BitmapUtils.getSizedBitmap(800, 800, imageUrl));
                                viewHolder.yourImage.setImageBitmap(bitmap);
                            }

                            viewHolder.yourImage.setTag(imageUrl);
                            viewHolder.yourImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String path = (String) v.getTag();
                                    if (!TextUtils.isEmpty(path)) {
                                        new BigImageDialog(
                                                activity, path, app.favoriteImagesDir, null);
                                    }
                                }
                            });
                        } else if (item.getMsgType() == MsgTypeEnum.audio) {
                            viewHolder.yourMsgText.setVisibility(View.GONE);
                            viewHolder.yourImageLayout.setVisibility(View.GONE);
                            viewHolder.yourVoiceLayout.setVisibility(View.VISIBLE);
                            viewHolder.yourVoiceTime.setVisibility(View.VISIBLE);
                            viewHolder.yourVoiceLength.setVisibility(View.VISIBLE);
                            viewHolder.yourSendingProgress.setVisibility(View.GONE);

                            AudioAttachment attachment = (AudioAttachment) item.getAttachment();
                            // Integer division by 1000 truncates, so a 2999 duration shows as 2".
                            int duration = (int) (attachment.getDuration() / 1000);

                            String audioUrl = attachment.getPath();
                            if (TextUtils.isEmpty(audioUrl)) {
                                audioUrl = attachment.getUrl();
                            }
                            viewHolder.yourVoiceTime.setText(duration + "\"");

                            // The play icon's plain tag is not set on this side; only the
                            // VoiceItemTag on the layout identifies the message.
                            if (item.getUuid().equals(playingUuid)) {
                                viewHolder.yourVoicePlay.setVisibility(View.GONE);
                                viewHolder.yourVoicePlaying.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.yourVoicePlay.setVisibility(View.VISIBLE);
                                viewHolder.yourVoicePlaying.setVisibility(View.GONE);
                            }
                            VoiceItemTag voiceTag = new VoiceItemTag();
                            Logger.i("path = " + audioUrl);
                            if (!TextUtils.isEmpty(audioUrl)) {
                                voiceTag.url = audioUrl;
                                if (audioUrl.startsWith("http://") || audioUrl.startsWith("https://")) {
                                    voiceTag.filePath = VoiceFileUtils.getRecorderFilePath("", "" + item.getUuid());
                                } else {
                                    voiceTag.filePath = audioUrl;// 本地语音：直接使用绝对地址
                                }
                                voiceTag.playingKey = item.getUuid();
                                voiceTag.playingImage = viewHolder.yourVoicePlay;
                                voiceTag.loadingBar = viewHolder.yourVoicePlaying;

                                voiceTag.callback = voiceListener;
                                viewHolder.yourVoiceLayout.setTag(voiceTag);

                                viewHolder.yourVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        voiceClickHandler.onClickAction(v);
                                    }
                                });

                                viewHolder.yourVoiceLayout.setOnLongClickListener(mediaLongClickListener);
                                voiceClickHandler.setBlankWidth(viewHolder.yourVoiceLength, duration);
                            }
                        }
                    }
                }
            }

        }
        return convertView;
    }

    /**
     * Turns a custom attachment's JSON into display text. Only type 0 is handled: a data.tip
     * object yields its text, otherwise data.op is parsed as JSON and its key picks a result. For
     * "end" the sentinel string is returned, and "delay" and "cancel_timing" yield fixed notices.
     * Anything else, including parse errors and a missing data object, ends as null.
     */
    private String parseCustomMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // optInt returns 0 when "type" is missing, so a payload without a type is handled like
            // type 0.
            int type = json.optInt("type");
            if (type == 0) {
                JSONObject data = json.optJSONObject("data");
                JSONObject tip = data.optJSONObject("tip");
                if (tip != null) {
                    text = tip.optString("text");
                    return text;
                } else {
                    // optString returns an empty string rather than null when "op" is absent.
                    // Parsing that empty string throws, and the catch makes the method return
                    // null.
                    String op = data.optString("op");
                    if (op != null) {
                        Logger.e("op = " + op);
                        JSONObject opobj = new JSONObject(op);
                        String key = opobj.optString("key");
                        if ("end".equals(key)) {
                            // 会话结束标记
                            return "--xyxyxy--";
                        } else if ("delay".equals(key)) {
                            // Both values are read as seconds. Example: valid_time 330 becomes
                            // Date(330000), which the mm:ss pattern formats as 05:30, and
                            // delay_time 600 becomes 600 / 60 = 10 minutes.
                            int leftTime = opobj.optInt("valid_time");
                            int delayTime = opobj.optInt("delay_time");

                            SimpleDateFormat formatter = new SimpleDateFormat();
                            formatter.applyPattern("mm:ss");
                            Logger.e("leftTime =  " + leftTime);
                            String time = formatter.format(new Date(leftTime * 1000));
                            return "您已为患者免费续时" + (delayTime / 60) + "分钟，" + "剩余免费咨询时间" + time;
                        } else if ("cancel_timing".equals(key)) {
                            return "患者已购买了您的服务，系统已为本次会话取消时间限制";
                        } else {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads a duration= parameter from the query string, in seconds. Example:
     * "v.amr?f=1&duration=12" splits into "f=1" and "duration=12", and substring(9) gives "12".
     * Without a "?" or a matching parameter, the default of 5 is returned.
     */
    private int parseDuration(String path) {
        int duration = 5;// 获取不到语音长度时默认为5秒
        if (path.contains("?")) {
            String suffix = path.substring(path.indexOf("?") + 1);
            if (suffix != null) {
                String[] arr = suffix.split("&");
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        if (arr[i].startsWith("duration=")) {

                            // Only the first duration= parameter is used; the loop stops there.
                            duration = KeyboardUtils.string2int(arr[i].substring(9));
                            break;
                        }
                    }
                }
            }
        }
        return duration;
    }

    /**
     * Takes width= and height= query parameters from an image location and passes them to
     * layoutImage, with squareWidth for any missing side. Example: "a.jpg?width=600&height=900"
     * gives 600 by 900, which layoutImage treats as a tall image.
     */
    private void layoutImageFromUrl(ImageView image, LoadingCircleView loading, ImageView fail, String path) {
        int imageWidth = squareWidth;
        int imageHeight = squareWidth;
        if (path.contains("?")) {
            String suffix = path.substring(path.indexOf("?") + 1);
            if (suffix != null) {
                String[] arr = suffix.split("&");
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        // substring(6) and substring(7) skip "width=" and "height="; if a
                        // parameter repeats, its last value wins.
                        if (arr[i].startsWith("width=")) {
                            imageWidth = KeyboardUtils.string2int(arr[i].substring(6));
                        } else if (arr[i].startsWith("height=")) {
                            imageHeight = KeyboardUtils.string2int(arr[i].substring(7));
                        }
                    }
                }
            }
        }
        layoutImage(image, loading, fail, imageWidth, imageHeight);
    }

    /**
     * Sizes the image frame by aspect ratio and gives the loading ring and failure icon a fixed
     * centred size. Example with a 1080-pixel screen: 600 by 900 becomes 216 by (int)(216 * 900 /
     * 600) = 324, and 900 by 600 becomes 432 by 288. Equal sides, including 0 by 0, give a 356
     * square.
     */
    private void layoutImage(ImageView image, LoadingCircleView loading, ImageView fail, int imageWidth, int imageHeight) {
        Logger.i("imgWidth " + imageWidth);
        Logger.i("imgHeight " + imageHeight);

        FrameLayout.LayoutParams params = null;
        if (imageHeight > imageWidth) {

            // 设置为竖向的最大值：将width设置为竖向图片的最大宽度；height按比例计算

            int height = (int) (1.0f * portraitWidth * imageHeight / imageWidth);
            params = new FrameLayout.LayoutParams(portraitWidth, height);

        } else if (imageHeight < imageWidth) {

            // 设置为横向的最大值：将width设置为横向图片的最大宽度；height按比例计算

            int height = (int) (1.0f * landscapeWidth * imageHeight / imageWidth);
            params = new FrameLayout.LayoutParams(landscapeWidth, height);

        } else {
            params = new FrameLayout.LayoutParams(squareWidth, squareWidth);
        }
        image.setLayoutParams(params);

        // The ring is 28dp square and centred. The failure icon gets the same params object, so
        // the two always share size and position.
        int loadingSize = DensityUtil.dip2px(activity, 28);

        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(loadingSize, loadingSize);
        loadingParams.gravity = Gravity.CENTER;

        loading.setRingColor(R.color.text_color_169fff);
        loading.setTextSize(DensityUtil.sp2px(activity, 11));
        loading.setLayoutParams(loadingParams);

        fail.setLayoutParams(loadingParams);
    }

    /**
     * Caches every child view of one inflated row so that binds skip findViewById. It is stored in
     * the row's tag and shared by both sides and by all message types.
     */
    class ViewHolder {
        // 中间的时间
        TextView                 timeText;
        TextView                 endMsgText;
        // 我说的：
        RelativeLayout           mySayLayout;
        // 我的头像
        ImageView                myHead;
        // 我的消息
        EmojiTextView            myMsgText;
        // 我的图片
        ImageView                myImage;
        ImageView                myImageFail;
        FrameLayout              myImageLayout;
        LoadingCircleView        myImageLoading;
        // 我的语音
        LinearLayout             myVoiceLayout;
        ImageView                myVoicePlay;
        TextView                 myVoiceLength;
        TextView                 myVoiceTime;

        ProgressBar              mySendingProgress;
        ProgressBar              myVoicePlaying;
        ImageView                myVoiceSendFail;

        // 扩展消息
        RelativeLayout extLayout;
        ImageView extImage;
        TextView extInfo;
        TextView extPrice;
        TextView extDocCount;


        // 你说的：
        RelativeLayout           yourSayLayout;
        // 你的名字
        TextView                 yourName;
        // 你的头像
        ImageView                yourHead;
        // 你的消息
        EmojiTextView            yourMsgText;
        // 你的图片
        ImageView                yourImage;
        ImageView                yourImageFail;
        FrameLayout              yourImageLayout;
        LoadingCircleView        yourImageLoading;
        // 你的语音
        LinearLayout             yourVoiceLayout;
        ImageView                yourVoicePlay;
        TextView                 yourVoiceLength;
        TextView                 yourVoiceTime;
        // 你发送的语音的发送进度
        ProgressBar              yourSendingProgress;
        ProgressBar              yourVoicePlaying;

        LinearLayout             yourContentLayout;
    }

    /**
     * Only records the playing uuid. Rows show the change the next time getView binds them, which
     * needs a notifyDataSetChanged from elsewhere.
     */
    @Override
    public void onVoicePlayingChanged(String uuid) {
        playingUuid = uuid;
    }

    // 标签 -10：消息对象；-11：可撤回；-12：可复制的文本
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        // Builds a dialog from the pressed view's keyed tags: -10 gives the message, -11 adds
        // revoke, and -12 adds copy with that text. Revoke always comes first in the item array,
        // so in the two-item case which == 0 means revoke.
        @Override
        public boolean onLongClick(View v) {
            Logger.e("msg long clicked ..");
            final IMMessage message = (IMMessage) v.getTag(-10);
            String revokeItem = "";
            Object tag = v.getTag(-11);
            if (tag != null) {
                revokeItem = "撤回";
            }
            String copyItem = "";
            String copyText = null;
            Object copyTag = v.getTag(-12);
            if (copyTag != null) {
                copyItem = "复制";
                copyText = (String) copyTag;
            }
            String[] items = null;
            if (!TextUtils.isEmpty(revokeItem) && !TextUtils.isEmpty(copyItem)) {
                items = new String[]{revokeItem, copyItem};
            } else if (!TextUtils.isEmpty(revokeItem)) {
                items = new String[]{revokeItem};
            } else if (!TextUtils.isEmpty(copyItem)) {
                items = new String[]{copyItem};
            }
            final String[] newItems = items;
            final String copy = copyText;
            new AlertDialog.Builder(activity).setTitle("操作").setItems(newItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With a single item the choice is decided by its label, because index
                            // 0 may be either revoke or copy.
                            if (newItems.length == 1) {
                                if (newItems[0].equals("撤回")) {
                                    // revokeListener receives a new, detached View whose plain tag
                                    // is the message, not the pressed view.
                                    View view = new View(activity);
                                    view.setTag(message);
                                    revokeListener.onClick(view);
                                } else {
                                    // Above API 11 the clipboard is taken as
                                    // android.content.ClipboardManager; otherwise the older
                                    // android.text.ClipboardManager is used. Both receive the -12
                                    // text.
                                    if (Build.VERSION.SDK_INT > 11) {
                                        ClipboardManager clipboardManager = (ClipboardManager) activity
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboardManager.setText(copy);
                                    } else {
                                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(copy);
                                    }
                                    ToastUtil.showToastShort(activity, "内容已复制到剪切板上");
                                }
                            } else {
                                // Two items exist only when both tags were present, so index 0 is
                                // revoke and index 1 is copy.
                                if (which == 0) {
                                    View view = new View(activity);
                                    view.setTag(message);
                                    revokeListener.onClick(view);
                                } else {
                                    if (Build.VERSION.SDK_INT > 11) {
                                        ClipboardManager clipboardManager = (ClipboardManager) activity
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboardManager.setText(copy);
                                    } else {
                                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(copy);
                                    }
                                    ToastUtil.showToastShort(activity, "内容已复制到剪切板上");
                                }
                            }
                        }
                    }).show();
            // Returning false reports the long press as not consumed.
            return false;
        }
    };

    /**
     * Options for chat images loaded over the network: a gray placeholder while loading, a failure
     * drawable for an empty or failed URI, and memory and disk caching. RGB_565 uses 2 bytes per
     * pixel instead of 4 and has no alpha.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.color_gray_bcbbbb)
            .showImageForEmptyUri(R.drawable.ic_loading_failure)
            .showImageOnFail(R.drawable.ic_loading_failure).cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Click span that replaces each URLSpan produced by Html.fromHtml, so links open inside the
     * app instead of going to an outside browser intent.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the static linkColor with an underline for every link, whatever the span's own
            // URL.
            ds.setColor(linkColor);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Opens APPWebActivity with the span's URL under "link" and a fixed title under
            // "title", then applies the push-left transition; any exception is printed and the
            // click is dropped.
            try {
                Intent intent = new Intent(activity, APPWebActivity.class);
                intent.putExtra("link", url);
                intent.putExtra("title", "详情");
                activity.startActivity(intent);
                AnimationHelper.pushLeftInAndOut(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the URLSpans in a TextView's text for LinkSpans at the same ranges. Text that is not
     * Spannable is left as it is, so this needs the text already set from Html.fromHtml.
     */
    private void linkifyUrls(TextView tv) {
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans strips every span from the copy, not only URLSpans, before the LinkSpans
            // are added back. SPAN_EXCLUSIVE_EXCLUSIVE keeps each link from growing when text is
            // inserted at its edges.
            style.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                LinkSpan myURLSpan = new LinkSpan(urlSpan.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                        sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
    }

    /**
     * Formats a call duration. Values of 0 or less give "00:00", values under 3600 give mm:ss,
     * larger ones give hh:mm:ss, and 100 hours or more are capped at "99:59:59". Example: 125
     * gives 02:05, and 3725 gives hours 1, minutes 62 % 60 = 2 and seconds 3725 - 3600 - 120 = 5,
     * so 01:02:05.
     */
    String formatDuration(final int duration) {

        if (duration <= 0) {
            return "00:00";
        }

        // Despite its name, this holds whole minutes; at 60 or more the hh:mm:ss form takes over.
        final int seconds = duration / 60;
        if (seconds < 60) {
            return twoDigits(seconds) + ":" + twoDigits(duration % 60);
        } else {
            int hours = seconds / 60;
            if (hours > 99) {
                return "99:59:59";
            }
            int minutes = seconds % 60;
            int second = (duration - hours * 3600 - minutes * 60);
            return twoDigits(hours) + ":" + twoDigits(minutes) + ":"
                   + twoDigits(second);
        }
    }

    /**
     * Pads only 0 through 9 with a leading zero, so 7 gives "07". Negative numbers and numbers of
     * 10 or more are returned as they are, so 12 gives "12" and -3 gives "-3".
     */
    String twoDigits(final int din) {
        if (din < 0 || din >= 10) {
            return "" + din;
        } else {
            return "0" + Integer.toString(din);
        }
    }
}
