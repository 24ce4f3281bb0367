/*
 * Provides the shared chat screen for subclasses: a bottom input bar with text entry, hold-to-talk
 * voice recording, an emoji pager, a paged action panel and a lazily built strip of up to four
 * picture slots, while the content area and message sending are left to subclasses. onCreate sets
 * the layout, then setViews looks up every view and wires the listeners. Clicks go through
 * handleTitleClick, which switches panels and the keyboard. A panel opened right after hiding the
 * keyboard is shown 150 ms later through messageHandler. Touches on voiceButton drive the
 * VoiceRecordPopup created in initVariable, which reports back through onSendToNet and
 * onRecordTimeout, and gallery or camera results return under request code 188 and reach
 * onPicPicked one path at a time.
 */
package com.ts.zlzs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.EmojiManager;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.voice.RecordTimeoutListener;
import com.ixvivel.libs.voice.VoiceRecordPopup;
import com.ixvivel.libs.views.PageIndicator;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.home.actions.ActionPagerAdapter;
import com.ts.zlzs.data.model.MenuItem;
import com.ts.zlzs.utils.PagerUtils;
import com.ts.zlzs.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both recorder callback interfaces so that initVariable can pass this activity as the
 * timeout listener and as the send callback of the same VoiceRecordPopup.
 */
public abstract class BaseChatActivity extends BaseActivity implements RecordTimeoutListener, VoiceRecordPopup.SendCallback {

	/**
	 * Container that addBodyView fills with a subclass's own layout.
	 */
	protected ViewGroup bodyLayout;

	protected ViewGroup inputLayout, picVoicesLayout;
	protected LinearLayout faceLayout, more1Layout, moreLayout, more2Layout;
	/**
	 * Filled in setViews with one TextView per entry of moreItemIds, each using this activity as
	 * its click listener.
	 */
	protected TextView[] moreItems;

	protected LinearLayout inputShowLayout;
	protected TextView cannotInputText, newTipView, sendButton;
	protected EditText inputEditText;
	protected ImageView voiceToTextButton, emojiButton, moreButton;
	private Button voiceButton;

	/**
	 * Inflated only on the first updatePicLayout call; topLine and the three slot arrays below
	 * stay null until then.
	 */
	protected ViewStub picVoicesStub;
	protected View topLine;
	protected RelativeLayout[] editPvLayouts;
	protected ImageView[] editIvImages;
	protected TextView[] editTvTexts;

	private int[] moreItemIds = { R.id.view_chat_more_item1, R.id.view_chat_more_item2, R.id.view_chat_more_item3,
			R.id.view_chat_more_item4, R.id.view_chat_more_item5, R.id.view_chat_more_item21,
			R.id.view_chat_more_item22 };
	/**
	 * Paired by index with moreTitles when setupMorePanel builds the chatMode 1 panel, so both
	 * arrays must keep the same length.
	 */
	private int[] moreIconIds = { R.drawable.ic_icon_chat_close, R.drawable.ic_icon_chat_change,
			R.drawable.ic_icon_chat_picture, R.drawable.ic_icon_chat_reply, R.drawable.ic_icon_chat_report,
			R.drawable.ic_icon_chat_history };
	private String[] moreTitles = { "\u5173\u95ed\u4F1A\u8BDD", "\u8F6C\u8BCA",
			"\u76F8\u518C", "\u56DE\u590D\u6A21\u677F", "\u4E3E\u62A5", "\u5386\u53F2\u8BB0\u5F55" };
	/**
	 * Paired by index with picTitles for the chatMode 3 panel, under the same equal-length rule.
	 */
	private int[] picIconIds = { R.drawable.ic_icon_chat_close, R.drawable.ic_icon_chat_picture,
			R.drawable.ic_icon_chat_reply, R.drawable.ic_icon_chat_report, R.drawable.ic_icon_chat_history };
	private String[] picTitles = { "\u5173\u95ed\u4F1A\u8BDD", "\u76F8\u518C",
			"\u56DE\u590D\u6A21\u677F", "\u4E3E\u62A5", "\u5386\u53F2\u8BB0\u5F55" };

	/**
	 * Stays null until initVariable runs, which is why onDestroy checks it before releasing.
	 */
	protected VoiceRecordPopup recorder = null;
	private Vibrator vibrator;
	/**
	 * Y position of the finger at ACTION_DOWN, used as the reference when measuring an upward
	 * drag.
	 */
	private float touchStartY = 0f;
	private int voiceId;
	private PageIndicator faceIndicator;
	private ViewPager faceViewPager, morePager;
	private ViewGroup moreIndicator;
	/**
	 * Set on press and cleared by onRecordTimeout, so a release that follows a timeout does not
	 * stop the recorder a second time.
	 */
	private boolean recording;

	/**
	 * chatMode selects which actions setupMorePanel builds (0, 1, 2 or 3) and limits the gallery
	 * and camera items to modes 0 and 2.
	 */
	protected int chatMode, subMode;
	protected int selectedCount;
	protected ArrayList<String> picPaths;
	protected long sendTime;
	/**
	 * selectedPage is the index of the last visible picture slot, with -1 meaning none, and it
	 * drives updatePicLayout; resetInputState sets it back to -1 together with pendingPage.
	 */
	protected int picLimit = 4, selectedPage = -1, pendingPage = -1;

	/**
	 * Handler bound to the looper of the thread that creates the activity. Message 0 shows the
	 * more panel, and message 1 shows the emoji panel and switches the emoji icon to the keyboard
	 * icon. Both are posted 150 ms after hiding the keyboard, so the panel appears after the
	 * keyboard has gone.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				more1Layout.setVisibility(View.VISIBLE);
			else if (msg.what == 1) {
				faceLayout.setVisibility(View.VISIBLE);
				emojiButton.setImageResource(R.drawable.ic_icon_chat_keyboard);
			}
		}
	};

	protected void addBodyView(int layoutId){
		// Inflated without a parent, so any layout params on the XML root are dropped and replaced
		// by MATCH_PARENT in both directions.
		View v = getLayoutInflater().inflate(layoutId, null);
		bodyLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_basechat_layout);
		// Must run after setContentLayout, because every findViewById in setViews depends on that
		// layout.
		setViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (recorder != null) {
			recorder.releaseResource();
		}
	}

	@Override
	protected void initVariable() {
		recorder = new VoiceRecordPopup(this, "", this, this);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	protected void setTitleViews() {
	}

	@Override
	protected void setViews() {
		bodyLayout = (ViewGroup) findViewById(R.id.act_basechat_layout_body);

		inputLayout = (ViewGroup) findViewById(R.id.view_chat_layout_input);
		more1Layout = (LinearLayout) findViewById(R.id.view_chat_layout_more1);
		moreLayout = (LinearLayout) findViewById(R.id.view_chat_layout_more);
		more2Layout = (LinearLayout) findViewById(R.id.view_chat_layout_more2);
		faceLayout = (LinearLayout) findViewById(R.id.view_chat_layout_face);

		inputShowLayout = (LinearLayout) findViewById(R.id.view_chat_layout_input_show);
		cannotInputText = (TextView) findViewById(R.id.view_chat_layout_cannot_input);

		voiceToTextButton = (ImageView) findViewById(R.id.view_chat_btn_voice2text);
		inputEditText = (EditText) findViewById(R.id.view_chat_et_text_input);
		emojiButton = (ImageView) findViewById(R.id.view_chat_btn_emoji);
		moreButton = (ImageView) findViewById(R.id.view_chat_btn_more);
		sendButton = (TextView) findViewById(R.id.view_chat_btn_send);
		voiceButton = (Button) findViewById(R.id.view_chat_btn_voice_input);

		faceViewPager = (ViewPager) findViewById(R.id.view_chat_face_viewpager);
		faceIndicator = (PageIndicator) findViewById(R.id.view_chat_face_indicator);
		morePager = (ViewPager) findViewById(R.id.view_chat_more_viewpager);
		moreIndicator = (ViewGroup) findViewById(R.id.view_chat_more_indicator);

		picVoicesStub = (ViewStub) findViewById(R.id.view_chat_layout_pic_voices_show);
		newTipView = (TextView) findViewById(R.id.act_basechat_tv_new);
		newTipView.setOnClickListener(this);

		voiceToTextButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		cannotInputText.setOnClickListener(this);
		// Sized from moreItemIds, so adding an id there adds a lookup and a listener here as well.
		moreItems = new TextView[moreItemIds.length];
		for (int i = 0; i < moreItemIds.length; i++) {
			moreItems[i] = (TextView) findViewById(moreItemIds[i]);
			moreItems[i].setOnClickListener(this);
		}
		// initEmojiView needs faceViewPager and inputEditText already found. setupMorePanel reads
		// chatMode now, so its value at this point decides which actions the panel shows.
		initEmojiView();
		setupMorePanel();
		// Lifting a finger on the text field closes both panels, restores the emoji icon and shows
		// the keyboard. Returning false still lets the EditText handle the touch itself, for
		// example to place the cursor.
		inputEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					faceLayout.setVisibility(View.GONE);
					more1Layout.setVisibility(View.GONE);
					emojiButton.setImageResource(R.drawable.ic_icon_chat_emoji);
					KeyboardUtils.showKeyBoard(BaseChatActivity.this, inputEditText);
				}
				return false;
			}
		});
		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					more1Layout.setVisibility(View.GONE);
				}
			}
		});
		// Swaps send and more on every edit: typing "a" shows send and hides more, and deleting
		// back to empty reverses the swap.
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					sendButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Hold-to-talk: a press starts recording under a fresh id, a release stops it, and
		// dragging upward switches to cancel mode. Returning false leaves the button's own touch
		// handling in place.
		voiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.i("btn ontouch.." + event.getAction());

				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					recording = true;
					voiceButton.setBackgroundResource(R.drawable.bg_cornor3_green);
					touchStartY = event.getY();
					recorder.setCancleRecorder(false);
					voiceButton.setText("\u677E\u5F00 \u7ED3\u675F");

					recorder.doTouchActionDown(generateVoiceId());

				} else if (action == MotionEvent.ACTION_UP) {
					if (recording) {
						voiceButton.setBackgroundResource(R.drawable.bg_cornor3_white);
						recorder.startStopRecorderHandler();
						voiceButton.setText("\u6309\u4F4F \u5F00\u59CB");
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					float move = event.getY();
					// An upward drag of 10 px or more from the press point arms cancelling. For
					// example, a start of y 300 and a move to 285 gives 15, so cancel. Moving back
					// to 295 gives 5, which restores the amplitude view unless the progress bar is
					// showing.
					if (touchStartY - move >= 10) {
						recorder.setPopWindowCancleLayoutVisible();
						recorder.setCancleRecorder(true);
					} else if (recorder.getPopWindowProgressBarVisible() != View.VISIBLE) {
						recorder.setPopWindowAmplituleLayoutVisible();
						recorder.setCancleRecorder(false);
					}
				}
				return false;
			}
		});
	}

	private String generateVoiceId() {
		// Seconds since the epoch, cast to int, so two presses within the same second get the same
		// id.
		voiceId = (int) (System.currentTimeMillis() / 1000);
		Logger.e("voice id = " + voiceId);
		return voiceId + "";
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d(event.getAction() + "--");
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// touches above the input bar close the open panels
		int[] location = new int[2];
		inputLayout.getLocationInWindow(location);
		if (event.getY() <= location[1]) {
			hidePanelsOnTouch(event);
		}
		return super.dispatchTouchEvent(event);
	}

	protected void hidePanelsOnTouch(MotionEvent event) {
		// Calls the base implementation directly through super, because this class overrides
		// hideKeyboardOnTouch with an empty method. It then closes at most one panel per touch:
		// the emoji panel if it is visible, otherwise the more panel.
		super.hideKeyboardOnTouch(event);
		if (faceLayout.getVisibility() == View.VISIBLE) {
			int[] location = new int[2];
			inputLayout.getLocationInWindow(location);
			if (event.getY() < location[1]) {
				faceLayout.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.ic_icon_chat_emoji);
			}
		} else if (more1Layout.getVisibility() == View.VISIBLE) {
			more1Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Left empty so that calls routed to this method do nothing here; keyboard hiding goes through
	 * hidePanelsOnTouch instead.
	 */
	@Override
	protected void hideKeyboardOnTouch(MotionEvent event) {
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		// Drops the click when TimeUtil.invalidClickInterval() returns true, after super has
		// already handled it.
		if (TimeUtil.invalidClickInterval())
			return;
		switch (id) {
		case R.id.view_chat_btn_send:
			sendMessage2();
			break;
		// Toggles the more panel. Opening it first closes the emoji panel and hides the keyboard,
		// then posts message 0 to show the panel after the delay.
		case R.id.view_chat_btn_more:
			if (more1Layout.getVisibility() == View.VISIBLE)
				more1Layout.setVisibility(View.GONE);
			else {
				faceLayout.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.ic_icon_chat_emoji);
				KeyboardUtils.hideKeyBoard(this, inputEditText);
				messageHandler.sendEmptyMessageDelayed(0, 150);
			}
			break;
		// Switches between text and voice input. From text mode, startVoiceInput asks for
		// microphone permission before switching. From voice mode, the text field, focus, caret at
		// the end and keyboard are restored.
		case R.id.view_chat_btn_voice2text:
			faceLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			if (more2Layout.getVisibility() == View.VISIBLE)
				more2Layout.setVisibility(View.GONE);

			if (inputEditText.getVisibility() == View.VISIBLE) {
				startVoiceInput();
			} else {
				voiceButton.setVisibility(View.GONE);
				emojiButton.setVisibility(View.VISIBLE);
				inputEditText.setVisibility(View.VISIBLE);
				inputEditText.requestFocus();
				inputEditText.setSelection(inputEditText.getText().toString().length());
				voiceToTextButton.setImageResource(R.drawable.ic_icon_chat_voice);

				// Brings the send button back when text was kept from before switching to voice.
				if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
					moreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				}

				KeyboardUtils.showKeyBoard(this, inputEditText);
			}
			break;
		// Toggles the emoji panel. Closing it returns focus and the keyboard to the text field.
		// Opening it hides the keyboard and the other panels, then posts message 1.
		case R.id.view_chat_btn_emoji:
			if (more1Layout.getVisibility() == View.VISIBLE)
				more1Layout.setVisibility(View.GONE);
			if (faceLayout.getVisibility() == View.VISIBLE) {
				faceLayout.setVisibility(View.GONE);
				emojiButton.setImageResource(R.drawable.ic_icon_chat_emoji);
				KeyboardUtils.showKeyBoard(this, inputEditText);
				inputEditText.requestFocus();
				inputEditText.setSelection(inputEditText.getText().toString().length());
			} else {
				KeyboardUtils.hideKeyBoard(this, inputEditText);
				moreLayout.setVisibility(View.GONE);
				if (more2Layout.getVisibility() == View.VISIBLE)
					more2Layout.setVisibility(View.GONE);
				messageHandler.sendEmptyMessageDelayed(1, 150);
			}
			break;
		// Gallery (item1) and camera (item2) act only in chatMode 0 or 2 and when isClickAllowed
		// passes. After the camera permission check, both open the picture selector for images in
		// selection mode 1 under request code 188.
		case R.id.view_chat_more_item1:
			if ((chatMode == 0 || chatMode == 2)
					&& isClickAllowed()) {
				PermissionUtils.hiPermissionCamera(this, "\u76F8\u518c", new PermissionUtils.PermissionCallback() {
					@Override
					public void callback() {
						SuperPictureSelector.create(BaseChatActivity.this).openGallery(PictureMimeType.ofImage())
						.selectionMode(1)
						.forResult(188);
					}
				});
			}
			break;
		case R.id.view_chat_more_item2:
			if ((chatMode == 0 || chatMode == 2)
					&& isClickAllowed()) {
				PermissionUtils.hiPermissionCamera(this, "\u76F8\u518c", new PermissionUtils.PermissionCallback() {
					@Override
					public void callback() {
						SuperPictureSelector.create(BaseChatActivity.this).openCamera(PictureMimeType.ofImage()).selectionMode(1)
						.forResult(188);
					}
				});
			}
			break;
		}
	}

	/**
	 * Hook for subclasses, invoked by the send button.
	 */
	protected void sendMessage2() {

	}

	@Override
	public void onSendToNet(String path, long duration) {
		sendTime = duration;
	}

	@Override
	public void onRecordTimeout() {
		recording = false;
		voiceButton.setBackgroundResource(R.drawable.bg_cornor3_white);
		recorder.startStopRecorderHandler();
		voiceButton.setText("\u6309\u4F4F \u5F00\u59CB");
	}

	/**
	 * 设置底部更多面板
	 */
	protected void setupMorePanel() {
		// Mode 0 builds four fixed entries. Modes 1 and 3 build from the parallel arrays and then
		// let setMoreItems append entries. Mode 2 holds only what setMoreItems adds, and any other
		// value leaves the list empty.
		final List<MenuItem> items = new ArrayList<MenuItem>();
		if (chatMode == 0) {
			items.add(new MenuItem(R.drawable.ic_icon_chat_picture, "\u7167\u7247"));
			items.add(new MenuItem(R.drawable.ic_icon_chat_photo, "\u62CD\u6444"));
			items.add(new MenuItem(R.drawable.ic_icon_chat_tel, "\u7535\u8BDD"));
			items.add(new MenuItem(R.drawable.ic_icon_chat_create_record, "\u751F\u6210\u8BB0\u5F55"));
		} else if (chatMode == 1) {
			for (int i = 0; i < moreIconIds.length; i++) {
				items.add(new MenuItem(moreIconIds[i], moreTitles[i]));
			}
			setMoreItems(items);
		} else if (chatMode == 3) {
			for (int i = 0; i < picIconIds.length; i++) {
				items.add(new MenuItem(picIconIds[i], picTitles[i]));
			}
			setMoreItems(items);
		} else if (chatMode == 2) {
			setMoreItems(items);
		}

		ActionPagerAdapter adapter = new ActionPagerAdapter(morePager, items);
		morePager.setAdapter(adapter);
		// The indicator gets its page count from the adapter, so it follows the number of items
		// built above.
		PagerUtils.initPageListener(moreIndicator, adapter.getCount(), morePager);
		adapter.setOnItemClickAction(new ActionPagerAdapter.ActionClickListener() {
			@Override
			public void onItemClickListener(int position) {
				// The position indexes the same list handed to the adapter, so subclasses receive
				// the exact MenuItem that was tapped.
				onMoreItemSelected(items.get(position));
			}
		});

	}

	/**
	 * 子类重写以添加更多
	 */
	protected void setMoreItems(List<MenuItem> items) {
	}

	/**
	 * Hook for subclasses; the base does nothing with the chosen item.
	 */
	protected void onMoreItemSelected(MenuItem item) {

	}

	private void initEmojiView() {
		// EmojiManager populates faceViewPager with inputEditText as the target field, and the
		// indicator is then attached to that pager.
		EmojiManager.getInstance(getApplicationContext()).getEmojiView(faceViewPager, inputEditText);
		this.faceIndicator.setViewPager(faceViewPager);
		faceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps EmojiManager's current page in step with the page the indicator reports.
				EmojiManager.getInstance(getApplicationContext()).setCurrentPage(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Looks up four fixed slots, so selectedPage in updatePicLayout must stay between -1 and 3.
	 */
	private void initPicViews() {
		topLine = findViewById(R.id.view_chat_v_topline);
		editPvLayouts = new RelativeLayout[4];
		editPvLayouts[0] = (RelativeLayout) findViewById(R.id.view_chat_layout_edit_pv1);
		editPvLayouts[1] = (RelativeLayout) findViewById(R.id.view_chat_layout_edit_pv2);
		editPvLayouts[2] = (RelativeLayout) findViewById(R.id.view_chat_layout_edit_pv3);
		editPvLayouts[3] = (RelativeLayout) findViewById(R.id.view_chat_layout_edit_pv4);
		editIvImages = new ImageView[4];
		editIvImages[0] = (ImageView) findViewById(R.id.view_chat_layout_edit_iv1);
		editIvImages[1] = (ImageView) findViewById(R.id.view_chat_layout_edit_iv2);
		editIvImages[2] = (ImageView) findViewById(R.id.view_chat_layout_edit_iv3);
		editIvImages[3] = (ImageView) findViewById(R.id.view_chat_layout_edit_iv4);
		editTvTexts = new TextView[4];
		editTvTexts[0] = (TextView) findViewById(R.id.view_chat_layout_edit_tv1);
		editTvTexts[1] = (TextView) findViewById(R.id.view_chat_layout_edit_tv2);
		editTvTexts[2] = (TextView) findViewById(R.id.view_chat_layout_edit_tv3);
		editTvTexts[3] = (TextView) findViewById(R.id.view_chat_layout_edit_tv4);

		// Created only here, on the first inflation of the stub, so picPaths is null until
		// updatePicLayout has run once.
		picPaths = new ArrayList<String>();
	}

	/**
	 * Shows slots 0 to selectedPage and hides the rest. For example, selectedPage 1 shows slots 0
	 * and 1 and hides 2 and 3, while -1 hides the whole strip and its top line.
	 */
	protected void updatePicLayout() {
		if (picVoicesLayout == null) {
			picVoicesLayout = (ViewGroup) picVoicesStub.inflate();
			initPicViews();
		}
		if (selectedPage >= 0) {
			topLine.setVisibility(View.VISIBLE);
			picVoicesLayout.setVisibility(View.VISIBLE);
		} else {
			topLine.setVisibility(View.GONE);
			picVoicesLayout.setVisibility(View.GONE);
		}
		for (int i = 0; i <= selectedPage; i++) {
			editPvLayouts[i].setVisibility(View.VISIBLE);
		}
		for (int i = selectedPage + 1; i < 4; i++) {
			editPvLayouts[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Hook that subclasses override to block the gallery and camera actions; it allows them by
	 * default.
	 */
	protected boolean isClickAllowed() {
		return true;
	}

	protected void resetInputState() {
		// topLine is non-null only once the picture strip has been inflated, so picture state is
		// reset only after that has happened.
		if (topLine != null) {
			selectedPage = -1;
			pendingPage = -1;
			selectedCount = 0;
			updatePicLayout();
		}
		voiceToTextButton.setImageResource(R.drawable.ic_icon_chat_voice);
		emojiButton.setImageResource(R.drawable.ic_icon_chat_emoji);
		emojiButton.setVisibility(View.VISIBLE);
		moreButton.setVisibility(View.VISIBLE);
		inputEditText.setVisibility(View.VISIBLE);
		// Clearing the text also fires the TextWatcher, which hides send again; the line after
		// hides it explicitly as well.
		inputEditText.setText("");
		voiceButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		if (more2Layout.getVisibility() == View.VISIBLE)
			more2Layout.setVisibility(View.GONE);
		faceLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Handles only successful results for request code 188 and passes each picked media path in
	 * turn to onPicPicked.
	 */
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			List<LocalMedia> medias = null;
			switch (requestCode) {
			case 188:
				medias = SuperPictureSelector.obtainMultipleResult(data);
				for (LocalMedia lm : medias) {
					String path = lm.getPath();
					onPicPicked(path);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Hook for subclasses, called once per picked image path.
	 */
	protected void onPicPicked(final String path){
		
	}
	private void startVoiceInput() {
		// Switches to voice mode only inside the permission callback: it hides the keyboard and
		// text field, shows the talk button and more button, and hides send and emoji.
		PermissionUtils.hiPermissionRecordAudio(this, "\u53D1\u9001\u8BED\u97F3", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEditText);
				voiceButton.setVisibility(View.VISIBLE);
				voiceToTextButton.setImageResource(R.drawable.ic_icon_chat_keyboard);
				inputEditText.setVisibility(View.GONE);
				moreButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				emojiButton.setVisibility(View.GONE);
			}
		});
	}
}
