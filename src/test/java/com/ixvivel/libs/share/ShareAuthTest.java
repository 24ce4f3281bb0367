/*
 * Robolectric tests of the Weibo and QQ sign-in activities, each of which finishes during its own
 * create. The Weibo activity returns RESULT_OK with the stored user info only when SinaPrefs holds
 * an access token whose expiry time is still ahead. Otherwise it finishes cancelled with no result
 * intent, and the QQ activity does the same.
 */
package com.ixvivel.libs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.share.qq.QQAuthActivity;
import com.ixvivel.libs.share.sina.SinaPrefs;
import com.ixvivel.libs.share.sina.WBAuthActivity;
import com.ixvivel.libs.share.sina.model.SinaUserInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareAuthTest {

    @Before
    public void setUp() {
        // Sets up the shared Logger before each test, before any activity is created.
        Logger.init(android.util.Log.VERBOSE, "share", "", false, "share");
    }

    /**
     * Creates the Weibo sign-in activity, asserts that it finished during onCreate, and returns
     * its shadow so the caller can read the result code and intent.
     */
    private ShadowActivity finishedWeiboSignIn() {
        WBAuthActivity activity = Robolectric.buildActivity(WBAuthActivity.class).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    /**
     * Writes a token and a user-info JSON string through SinaPrefs. expiresTime is an absolute
     * epoch-millisecond instant, so callers pick a past or a future value.
     */
    private void storeWeiboSession(long expiresTime) {
        Context context = RuntimeEnvironment.getApplication();
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid("42");
        token.setToken("t0k");
        token.setExpiresTime(expiresTime);
        SinaPrefs.writeAccessToken(context, token);
        SinaPrefs.writeUserInfo(context, "{\"screen_name\":\"Dr. Li\"}");
    }

    @Test
    public void weiboSignInUsesOnlyAnUnexpiredStoredSessionElseTheStandInCancels() {
        // With nothing stored yet, the result is cancelled and no intent is returned.
        ShadowActivity none = finishedWeiboSignIn();
        assertEquals(Activity.RESULT_CANCELED, none.getResultCode());
        assertNull(none.getResultIntent());

        // A token that expired one second ago counts as no session.
        storeWeiboSession(System.currentTimeMillis() - 1000);
        assertEquals(Activity.RESULT_CANCELED, finishedWeiboSignIn().getResultCode());

        // A token valid for another hour is accepted, and the stored JSON comes back as a
        // SinaUserInfo extra under "userInfo".
        storeWeiboSession(System.currentTimeMillis() + 3600 * 1000);
        ShadowActivity stored = finishedWeiboSignIn();
        assertEquals(Activity.RESULT_OK, stored.getResultCode());
        assertEquals("Dr. Li", ((SinaUserInfo) stored.getResultIntent().getSerializableExtra("userInfo")).screen_name);
    }

    @Test
    public void qqSignInIsCancelledWithoutAResult() {
        QQAuthActivity activity = Robolectric.buildActivity(QQAuthActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
