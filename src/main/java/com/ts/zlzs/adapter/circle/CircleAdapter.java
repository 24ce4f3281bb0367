/*
 * Feeds a list with MediaMessage rows of four kinds (an image-and-text card, HTML text, a voice
 * clip, a single image), plus a fallback layout for any other type string. getItemViewType turns
 * each message's type into a number, and getView uses that number twice: to pick the layout to
 * inflate and to choose which CircleViewHolder fields to fill. Voice rows put a VoiceItemTag on
 * their view and pass clicks to a VoiceClickHandler. That handler is shared with the given
 * VoicePlayer and gets this adapter as its listener. onVoicePlayingChanged records which clip is
 * playing, and getView uses that to show a progress bar in place of the play button. Links in text
 * rows are rebuilt as spans that open an in-app web page.
 */
package com.ts.zlzs.adapter.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.RoundImageView;
import com.ixvivel.libs.voice.VoiceClickHandler;
import com.ixvivel.libs.voice.VoiceDownloadQueue;
import com.ixvivel.libs.voice.VoiceFileUtils;
import com.ixvivel.libs.voice.VoiceItemTag;
import com.ixvivel.libs.voice.VoicePlayer;
import com.ixvivel.libs.voice.VoicePlayingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.contact.MediaMessage;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.APPWebActivity;

import java.util.List;

public class CircleAdapter extends BaseAdapter implements VoicePlayingListener{
	/**
	 * May be null after construction or setDatas; only getCount guards against that, and the other
	 * methods are reached only for positions below getCount.
	 */
	private List<MediaMessage> dataList = null;
	private ZlzsApplication app;
	private Context context;
	/**
	 * Static so the static LinkClickSpan can reach it; each new adapter overwrites it, so every
	 * span opens pages from the latest adapter's activity.
	 */
	private static Activity activity;
	private static int linkColor;
	private VoiceClickHandler playHandler = null;
	private VoiceDownloadQueue.DownloadCallback playCallback;
	/**
	 * Sent time, as a string, of the clip reported as playing; compared with each voice row's sent
	 * time in getView.
	 */
	private String playingSentTime;
	private LayoutInflater inflater;

	/**
	 * The context must be an Activity, since it is cast to one here and stored in the static
	 * field; the cast throws ClassCastException otherwise.
	 */
	public CircleAdapter(Context context, List<MediaMessage> dataList, ZlzsApplication app, VoicePlayer voicePlayer, VoiceDownloadQueue.DownloadCallback callback) {
		this.context = context;
		activity = (Activity) context;
		this.dataList = dataList;
		this.app = app;
		this.playCallback = callback;
		playHandler = new VoiceClickHandler(context, voicePlayer, this);
		voicePlayer.setAdapterPlayViewHandle(playHandler);
		linkColor = activity.getResources().getColor(R.color.color_blue_33a0f4);
		inflater = LayoutInflater.from(activity);
	}
	
	public void setDatas(List<MediaMessage> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps "imageText" to 1, "text" to 2, "voice" to 3 and "image" to 4; any other value, null
		// included, gives -1. ListView treats -1 as its ignored type, so unsupported rows are not
		// recycled.
		return "imageText".equals(dataList.get(position).getType()) ? 1 : (
				"text".equals(dataList.get(position).getType()) ? 2 : (
						"voice".equals(dataList.get(position).getType()) ? 3 : (
								"image".equals(dataList.get(position).getType()) ? 4 : -1)));
	}

	@Override
	public int getViewTypeCount() {
		// Covers type numbers 0 to 4; 0 is never returned.
		return 5;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CircleViewHolder viewHolder = null;
		// ListView hands back only views of the same type, so a recycled view's tag holds a holder
		// built for the matching layout.
		if (convertView == null) {
			// This a new view we inflate the new layout
			if(1 == getItemViewType(position)) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.adapter_circle_imagetxt_layout, null);
			} else if(2 == getItemViewType(position)) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.adapter_circle_txt_layout, null);
			} else if(3 == getItemViewType(position)) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.adapter_circle_voice_layout, null);
			} else if(4 == getItemViewType(position)) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.adapter_circle_image_layout, null);
			} else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.adapter_circle_un_supported_layout, null);
			}
			// The holder looks up every id; ids missing from this layout stay null, and only the
			// fields of this row's type are used below.
			viewHolder = new CircleViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CircleViewHolder) convertView.getTag();
		}
		
		// Runs for every type, so each of the five layouts must contain the time view or this line
		// throws.
		viewHolder.timeText.setText(TimeUtil.getStringFromLongTime(dataList.get(position).getSentTime()));

		if (getItemViewType(position) == 2) {
			// Html.fromHtml turns anchors into URLSpans. LinkMovementMethod makes spans react to
			// taps, and replaceUrlSpans then swaps each URLSpan for a LinkClickSpan.
			viewHolder.contentText.setText(Html.fromHtml(dataList.get(position).getContent()));
			viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
			replaceUrlSpans(viewHolder.contentText);
		} else if (getItemViewType(position) == 1) {
			viewHolder.titleText.setText(dataList.get(position).getTitle());
			viewHolder.summaryText.setText(Html.fromHtml(dataList.get(position).getContent()));
			// The cover spans the screen minus 20dp, at a 9:5 ratio. For example, a 1080px screen
			// at density 3 gives 1080 - 60 = 1020 wide and 1020 * 5 / 9 = 566 high after integer
			// division.
			int size = ScreenInfo.getInstance(activity).screenWidth - DensityUtil.dip2px(activity, 20.0f);
			ViewGroup.LayoutParams lp = viewHolder.coverImage.getLayoutParams();
			lp.width = size;
			lp.height = size * 5 / 9;
			viewHolder.coverImage.setLayoutParams(lp);
			ImageLoader.getInstance().displayImage(dataList.get(position).getImage(), viewHolder.coverImage, app.imageDisplayOptions);
			// Set again on every bind so a recycled card opens the link of the row now shown.
			viewHolder.imageTextLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.toAPPWeb(activity, dataList.get(position).getLink(), "详情");
				}
			});
		} else if (getItemViewType(position) == 4) {
			viewHolder.circleImage.setRectAdius(5.0f);
			// The list shows the thumbnail; a tap opens the original image in a dialog.
			ImageLoader.getInstance().displayImage(dataList.get(position).getThumb(), viewHolder.circleImage, app.imageDisplayOptions);
			viewHolder.circleImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new BigImageDialog(activity, dataList.get(position).getOriginal(), "save", null);
				}
			});
		} else if (getItemViewType(position) == 3) {
			
			// The duration string is read as milliseconds and truncated to whole seconds; "4500"
			// becomes 4 and is shown as 4".
			int second = KeyboardUtils.string2int(dataList.get(position).getDuration())/1000;
			String path = dataList.get(position).getUri();
			viewHolder.voiceLengthText.setText(second + "\"");
			
			// The row whose sent time matches the playing key swaps its play button for the
			// progress bar; every other row shows the button.
			if (("" + dataList.get(position).getSentTime()).equals(playingSentTime)) {//隐藏播放按钮
				viewHolder.voicePlayButton.setVisibility(View.GONE);
				viewHolder.voicePlayingBar.setVisibility(View.VISIBLE);
			} else {
				viewHolder.voicePlayButton.setVisibility(View.VISIBLE);
				viewHolder.voicePlayingBar.setVisibility(View.GONE);
			}
			VoiceItemTag tag = new VoiceItemTag();
			Logger.i("path = " + path);
			// The tag and click listener are set only when the message has a uri.
			if (!TextUtils.isEmpty(path)) {
				tag.url = path;
				// A remote uri is paired with a local file path built from the sent time; any
				// other uri is already the local file.
				if (path.startsWith("http://") || path.startsWith("https://")) {
					tag.filePath = VoiceFileUtils.getRecorderFilePath("", dataList.get(position).getSentTime() + "");
				} else {
					tag.filePath = path;
				}
				// Same sent-time string that onVoicePlayingChanged later reports and that the
				// check above compares.
				tag.playingKey = dataList.get(position).getSentTime() + "";
				tag.playingImage = viewHolder.voicePlayButton;
				tag.loadingBar = viewHolder.voicePlayingBar;
				tag.callback = playCallback;
				viewHolder.voiceLayout.setTag(tag);
				viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playHandler.onClickAction(v);
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Copies the text, removes every span from the copy (HTML styling such as bold as well as
	 * links), then puts a LinkClickSpan over each former link range. Only Spannable text is
	 * rewritten.
	 */
	private void replaceUrlSpans(TextView textView) {
		CharSequence oldText = textView.getText();
		if (oldText instanceof Spannable) {
			int end = oldText.length();
			Spannable sp = (Spannable) textView.getText();
			// 得到旧文本的所有连接
			final URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
			// 用自定义的可点击span替换原有连接
			SpannableStringBuilder ssb = new SpannableStringBuilder(oldText);
			ssb.clearSpans();
			// Start and end offsets read from the old text are valid in the copy, because the
			// characters are the same.
			for (URLSpan oldSpan : urlSpans) {
				LinkClickSpan clickSpan = new LinkClickSpan(oldSpan.getURL());
				// 设置新连接span到ssb中
				ssb.setSpan(clickSpan, sp.getSpanStart(oldSpan),sp.getSpanEnd(oldSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(ssb);
		}
	}

	/**
	 * Static, so it depends on the static activity and linkColor fields being set by a constructor
	 * before a link is drawn or tapped.
	 */
	private static class LinkClickSpan extends ClickableSpan{
		private String url;
		LinkClickSpan(String url) {
			this.url = url;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Replaces the default link look with the adapter's blue, underlined.
			ds.setColor(linkColor);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			// Opens the in-app web page with the link and a fixed title, then plays the push-left
			// transition.
			Intent intent = new Intent(activity, APPWebActivity.class);
			intent.putExtra("link", url);
			intent.putExtra("title", "详情");
			activity.startActivity(intent);
			AnimationHelper.pushLeftInAndOut(activity);
		}
	 
	}

	public class CircleViewHolder {
		private TextView timeText;
		private TextView contentText;
		
		private TextView titleText;
		private TextView summaryText;
		private ImageView coverImage;
		private LinearLayout imageTextLayout;
		
		private RoundImageView circleImage;
		
		private ImageView voicePlayButton;
		private ProgressBar voicePlayingBar;
		private TextView voiceLengthText;
		private LinearLayout voiceLayout;

		public CircleViewHolder(View view) {
			timeText = (TextView) view.findViewById(R.id.adapter_circle_txt_tv_time);
			contentText = (TextView) view.findViewById(R.id.adapter_circle_txt_tv_content);
			titleText = (TextView) view.findViewById(R.id.adapter_circle_image_txt_tv_title);
			summaryText = (TextView) view.findViewById(R.id.adapter_circle_image_txt_tv_content);
			coverImage = (ImageView) view.findViewById(R.id.adapter_circle_image_txt_iv_image);
			imageTextLayout = (LinearLayout) view.findViewById(R.id.adapter_circle_image_txt_layout);
			
			circleImage = (RoundImageView) view.findViewById(R.id.adapter_circle_iv_image);
			
			voiceLayout = (LinearLayout) view.findViewById(R.id.adapter_circle_voice);
			voicePlayButton  = (ImageView) view.findViewById(R.id.adapter_circle_voice_play);
			voicePlayingBar = (ProgressBar) view.findViewById(R.id.adapter_circle_voice_playing);
			voiceLengthText = (TextView) view.findViewById(R.id.adapter_circle_voice_lenth);
		}
	}

	/**
	 * Only stores the key and does not call notifyDataSetChanged, so rows change their icon the
	 * next time getView runs for them.
	 */
	@Override
	public void onVoicePlayingChanged(String playingSentTime) {
		this.playingSentTime = playingSentTime;
	}
}
