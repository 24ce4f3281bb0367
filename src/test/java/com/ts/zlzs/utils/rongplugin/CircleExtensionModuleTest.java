/*
 * Builds RongExtension input bars in a FragmentActivity and checks which plugins
 * CircleExtensionModule puts on the board and how its video-file plugin sends a picked file. Setup
 * initialises RongIM, removes every registered DefaultExtensionModule, and registers
 * CircleExtensionModule, so the board shows only that module's plugins. The tests click board
 * children by index, pass the picker result back through onActivityPluginResult with request code
 * 135, answer the confirm dialog, and read the conversation's latest messages through history.
 */
package com.ts.zlzs.utils.rongplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ts.zlzs.R;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The chat input's plugin board with CircleExtensionModule in place of the default module, as ZlzsApplication sets it. */
@RunWith(RobolectricTestRunner.class)
public class CircleExtensionModuleTest {
    private FragmentActivity activity;
    /**
     * One fragment hosts every input bar; it is added to the activity in setup, before any input
     * is built.
     */
    private Fragment chat = new Fragment();

    @Before
    public void replaceTheDefaultModule() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(chat, "chat").commitNow();
        RongIM.init(activity);
        // The list is copied first so modules are not unregistered from the same list the loop is
        // walking.
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            if (module instanceof DefaultExtensionModule) {
                RongExtensionManager.getInstance().unregisterExtensionModule(module);
            }
        }
        RongExtensionManager.getInstance().registerExtensionModule(new CircleExtensionModule());
    }

    private RongExtension input(Conversation.ConversationType type, String targetId) {
        RongExtension input = new RongExtension(activity, null);
        input.setFragment(chat);
        input.setConversation(type, targetId);
        return input;
    }

    /** The plugin board under the input bar. */
    private static ViewGroup board(RongExtension input) {
        // Child 1 of the input bar is taken to be the plugin board; the tests depend on this
        // layout.
        return (ViewGroup) input.getChildAt(1);
    }

    private static List<String> titles(RongExtension input) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < board(input).getChildCount(); i++) {
            // Each board child is cast to TextView, so a child of any other kind makes the cast
            // throw.
            titles.add(((TextView) board(input).getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private Intent picked(int size) throws Exception {
        // The name carries the size so picks of different sizes use different files; writing size
        // zero bytes makes the file length equal size, such as 2048.
        File video = new File(activity.getCacheDir(), "visit" + size + ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[size]);
        out.close();
        return new Intent().setData(Uri.fromFile(video));
    }

    private static List<Message> history(Conversation.ConversationType type, String targetId) {
        final List<Message> history = new ArrayList<>();
        // The tests read the returned list straight away, so they rely on the callback having run
        // by the time this call returns.
        RongIM.getInstance().getLatestMessages(type, targetId, 10, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                history.addAll(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        return history;
    }

    @Test
    public void privateChatsAlsoOfferCallsGroupChatsDoNot() {
        // A private chat gets four plugins, adding voice and video calls; a group chat gets only
        // the picture and video-file plugins.
        assertEquals("[图片, 视频文件, 语音通话, 视频通话]",
                titles(input(Conversation.ConversationType.PRIVATE, "iiyi2001")).toString());
        assertEquals("[图片, 视频文件]", titles(input(Conversation.ConversationType.GROUP, "group7")).toString());
    }

    /** 视频文件: pick a video, confirm its size, and it is sent to the conversation as an "mp4" file message. */
    @Test
    public void aPickedVideoIsSentAsAnMp4FileAfterConfirming() throws Exception {
        RongExtension input = input(Conversation.ConversationType.GROUP, "group7");
        // Child 1 is the video-file plugin, the second title on the board.
        board(input).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());

        // the conversation screen hands the picker's result back to its chat input
        input.onActivityPluginResult(135, Activity.RESULT_OK, picked(2048));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the size dialog is what sends the file; without this click nothing is sent.
        dialog.findViewById(R.id.dialog_prompt_btn_ok).performClick();

        List<Message> history = history(Conversation.ConversationType.GROUP, "group7");
        FileMessage sent = (FileMessage) history.get(0).getContent();
        assertEquals("mp4", sent.getType());
        // The size reported equals the 2048 bytes written by picked.
        assertEquals(2048, sent.getSize());
    }

    /** No file behind the picked uri: no dialog; a declined dialog, or a cancelled pick: nothing is sent. */
    @Test
    public void aMissingDeclinedOrCancelledVideoIsNotSent() throws Exception {
        RongExtension input = input(Conversation.ConversationType.PRIVATE, "iiyi3003");
        board(input).getChildAt(1).performClick();
        // The uri names a file that was never written, and no dialog may appear.
        input.onActivityPluginResult(135, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.mp4"))));
        assertNull(ShadowDialog.getLatestDialog());

        board(input).getChildAt(1).performClick();
        input.onActivityPluginResult(135, Activity.RESULT_OK, picked(10));
        // Cancelling the dialog must leave the picked 10-byte video unsent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_btn_cancel).performClick();

        board(input).getChildAt(1).performClick();
        // A cancelled pick comes back with no data intent at all.
        input.onActivityPluginResult(135, Activity.RESULT_CANCELED, null);
        // None of the three cases adds a message to the conversation.
        assertEquals(0, history(Conversation.ConversationType.PRIVATE, "iiyi3003").size());
    }
}
