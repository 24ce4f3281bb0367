package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.ui.circle.CircleGroupMemberHomeActivity;
import com.ts.zlzs.ui.circle.CircleMyGroupActivity;
import com.ts.zlzs.ui.circle.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle's jobs (医圈): chatting, groups and their settings, against README's example answers. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	private final StartJobsTest start = new StartJobsTest();
	private ZlzsApplication app;

	@Before
	public void setUp() throws Exception {
		start.setUp();
		start.logIn();
		app = (ZlzsApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		start.tearDown();
	}

	@Test
	public void privateChatSendsTwoTextsAndAPictureAndReadsThemBack() throws Exception {
		String screen = chat(Conversation.ConversationType.PRIVATE);
		assertTrue(screen, screen.contains("图片\n视频文件\n语音通话\n视频通话\n"));
	}

	@Test
	public void groupChatSendsTwoTextsAndAPictureAndReadsThemBack() throws Exception {
		String screen = chat(Conversation.ConversationType.GROUP);
		assertTrue(screen, screen.contains("图片\n视频文件\n"));
		assertFalse(screen, screen.contains("语音通话"));
	}

	/** Sends two texts and a picture in a chat screen, opens it again and returns what it shows. */
	private String chat(Conversation.ConversationType type) throws Exception {
		Intent open = openChat(type);
		Activity chat = chatScreen(open);
		EditText input = (EditText) find(chat.getWindow().getDecorView(), EditText.class, null);
		input.setText("今天门诊几点");
		find(chat.getWindow().getDecorView(), TextView.class, "发送").performClick();
		input.setText("下午两点");
		find(chat.getWindow().getDecorView(), TextView.class, "发送").performClick();
		assertEquals("", input.getText().toString());
		find(chat.getWindow().getDecorView(), TextView.class, "图片").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(app.getCacheDir(), "x-ray.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();

		Activity again = chatScreen(open);
		ListView list = (ListView) find(again.getWindow().getDecorView(), ListView.class, null);
		assertEquals(3, list.getCount());
		assertEquals("今天门诊几点\n下午两点\n", StartJobsTest.texts(list));
		Message picked = (Message) list.getItemAtPosition(2);
		assertEquals(Uri.fromFile(picture), ((ImageMessage) picked.getContent()).getLocalUri());
		assertEquals(Message.MessageDirection.SEND, picked.getMessageDirection());
		return StartJobsTest.texts(again);
	}

	/** Opens a chat as a user does: a friend's page "发消息", or a group of "我的群组". */
	private Intent openChat(Conversation.ConversationType type) throws Exception {
		if (type == Conversation.ConversationType.PRIVATE) {
			start.overrides.put("/zlzs/v9/circle/home", "{\"code\":200,\"msg\":\"\",\"data\":{\"uid\":\"7\",\"name\":\"李医生\",\"isfriend\":1}}");
			Activity home = Robolectric.buildActivity(CircleGroupMemberHomeActivity.class, new Intent().putExtra("uId", "7")).setup().get();
			StartJobsTest.settle();
			StartJobsTest.press(home, R.id.act_circle_group_member_home_tv_next);
		} else {
			start.overrides.put("/zlzs/v9/circle/group_mine", "{\"code\":200,\"msg\":\"\",\"data\":[{\"id\":\"5\",\"name\":\"心内科群\",\"cover\":\"\"}]}");
			Activity groups = Robolectric.buildActivity(CircleMyGroupActivity.class).setup().get();
			StartJobsTest.settle();
			ListView list = (ListView) groups.findViewById(R.id.act_circle_my_group_lv_grouplist);
			list.performItemClick(list.getChildAt(0), 0, 0);
		}
		return start.nextActivity();
	}

	private static Activity chatScreen(Intent intent) throws Exception {
		Activity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		StartJobsTest.settle();
		return chat;
	}

	/** The first view of a class (showing a text, when given) in a view and its children. */
	private static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
