package com.ts.zlzs.utils.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.ts.zlzs.utils.attachment.CustomAttachment;
import com.ts.zlzs.utils.attachment.CustomAttachmentBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clinic's custom NIM attachment through the app's CustomAttachmentParser. */
@RunWith(RobolectricTestRunner.class)
public class CustomAttachmentParserTest {

    /**
     * An "end" notice built as ImChatActivity builds one from the history (body.data), sent to the patient
     * session and read back: the stand-in keeps custom attachments as JSON and remakes them through the parser
     * LoadingActivity registers.
     */
    @Test
    public void endNoticeSurvivesTheParserRoundTrip() throws Exception {
        // Registered before anything is sent or read, so the history read below can rebuild custom
        // attachments through it.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
        NIMClient.getService(AuthService.class).login(new LoginInfo("doc88", "t0k3n"));
        CustomAttachmentBase custom = new CustomAttachment();
        // op holds JSON as text: its value is the string {"key":"end"}, which is parsed a second
        // time at the end of the test.
        custom.fromJson(JSON.parseObject("{\"op\":\"{\\\"key\\\":\\\"end\\\"}\"}"));
        IMMessage message = NIMClient.newMessage("patient9", SessionTypeEnum.P2P, MsgTypeEnum.custom, 1000);
        message.setAttachment(custom);
        NIMClient.getService(MsgService.class).sendMessage(message, false);

        // Filled by the callback; the size check below relies on it having run before setCallback
        // returns.
        final List<IMMessage> back = new ArrayList<>();
        // Reads everything newer than time 0 in the patient9 session, up to 100 messages, to find
        // the one sent above.
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage("patient9", SessionTypeEnum.P2P, 0),
                        QueryDirectionEnum.QUERY_NEW, 100, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        back.addAll(result);
                    }
                });

        assertEquals(1, back.size());
        assertTrue(back.get(0).getAttachment() instanceof CustomAttachment);
        // A different object shows the attachment was remade by the parser, not handed back as
        // stored.
        assertNotSame(custom, back.get(0).getAttachment());
        String json = back.get(0).getAttachment().toJson(false);
        assertEquals(custom.toJson(false), json);
        // read as ImChatActivity.handleTipMessage / isEndMessage read it: type 0, data.op a JSON string
        JSONObject read = new JSONObject(json);
        assertEquals(0, read.getInt("type"));
        assertEquals("end", new JSONObject(read.getJSONObject("data").getString("op")).getString("key"));
    }

    /** Only type 0 is the app's; anything else, or no JSON at all, gives no attachment (filterMessages drops it). */
    @Test
    public void otherTypesAndBrokenJsonGiveNoAttachment() {
        CustomAttachmentParser parser = new CustomAttachmentParser();
        // Type 3 is not the app's, so this gives no attachment even though the JSON is whole.
        assertNull(parser.parse("{\"type\":3,\"data\":{\"tip\":{\"text\":\"x\"}}}"));
        // Cut-off JSON must give null rather than throw.
        assertNull(parser.parse("{\"type\":0,"));
        String tip = "{\"type\":0,\"data\":{\"tip\":{\"for\":\"doc88\",\"text\":\"请尽快回复\"}}}";
        // Compared as parsed objects, so field order in toJson does not matter.
        assertEquals(JSON.parseObject(tip), JSON.parseObject(parser.parse(tip).toJson(false)));
    }
}
