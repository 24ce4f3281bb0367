/*
 * Robolectric tests of VoiceClickHandler. Clicking a view tagged with a VoiceItemTag downloads the
 * voice file from the tag's URL to its local path and plays it through VoicePlayer, or reports
 * failure through the tag's callback. Each test serves the audio from a MockWebServer, gives
 * external storage a reported size through ShadowStatFs, and tells ShadowMediaPlayer which local
 * files are playable. State codes reported by the callback collect in states, and ids passed to
 * the handler's listener collect in played.
 */
package com.ixvivel.libs.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvishew.xlog.LogLevel;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class VoiceDownloadQueueTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> played = new ArrayList<>();
    /**
     * Every state code the tag's callback reports, in order; tests compare its string form.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Data-source strings the media player shadow accepts; any other source gets no media info and
     * cannot play.
     */
    private final List<String> playableSources = new ArrayList<>();
    private Application app;
    private VoicePlayer player;
    private VoiceClickHandler handler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Logger.init(LogLevel.ALL, "ZLZS", "zlzs", false, "zlzs");
        Host.setUp();
        // Gives the external storage directory a reported size and free space before any file is
        // written.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Robolectric's media player plays only the local voice files it is told about
        ShadowMediaPlayer.setMediaInfoProvider(source -> playableSources.contains(source.toString())
                ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null);
        server.start();
        player = new VoicePlayer();
        // The lambda records each id the handler passes to its listener.
        handler = new VoiceClickHandler(app, player, id -> played.add(String.valueOf(id)));
    }

    @After
    public void tearDown() throws Exception {
        // Releases the player so no media player carries over into the next test.
        player.releasePlayer();
        server.shutdown();
    }

    /**
     * Builds a view whose VoiceItemTag carries the URL, the local path, the playing key, the two
     * indicator views and a callback that appends each state code.
     */
    private View voiceView(String url, String filePath) {
        VoiceItemTag tag = new VoiceItemTag();
        tag.url = url;
        tag.filePath = filePath;
        tag.playingKey = "answer-17";
        tag.playingImage = new ImageView(app);
        tag.loadingBar = new ProgressBar(app);
        tag.callback = (stateCode, u, path) -> states.add(stateCode);
        View view = new View(app);
        view.setTag(tag);
        return view;
    }

    /**
     * Polls up to 250 × 20 ms until at least count state codes have arrived, idling the main
     * looper each time so callbacks posted there are delivered.
     */
    private void waitForStates(int count) throws InterruptedException {
        for (int i = 0; i < 250 && states.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** the first click downloads the voice into local storage and plays the local copy; the next click plays it without fetching */
    @Test
    public void voiceIsFetchedOnceAndPlayedFromLocalCopy() throws Exception {
        byte[] amr = "#!AMR\n voice answer".getBytes("UTF-8");
        server.enqueue(new MockResponse().setBody(new Buffer().write(amr)));
        // The local path is derived from the two ids and registered as playable, so the shadow
        // player can start it once it has been downloaded.
        String path = VoiceFileUtils.getRecorderFilePath("42", "17");
        playableSources.add(DataSource.toDataSource(path).toString());
        View view = voiceView(server.url("/voice/17.amr").toString(), path);
        VoiceItemTag tag = (VoiceItemTag) view.getTag();

        handler.onClickAction(view);
        waitForStates(2);

        // The fetch reported exactly two states, 1 and then 10, and the file holds the served
        // bytes.
        assertEquals("[1, 10]", states.toString());
        assertArrayEquals(amr, Files.readAllBytes(new File(path).toPath()));
        assertTrue(player.isPlaying());
        assertEquals("[answer-17]", played.toString());
        assertEquals(View.VISIBLE, tag.loadingBar.getVisibility());
        assertEquals(View.GONE, tag.playingImage.getVisibility());

        handler.stopPlaying();
        assertFalse(player.isPlaying());
        // A second click, with the file already on disk, plays it with no new request and no new
        // callback state.
        handler.onClickAction(view);
        assertTrue(player.isPlaying());
        assertEquals(1, server.getRequestCount());
        assertEquals("[1, 10]", states.toString());
    }

    /** a voice that can't be fetched reports -1, is tried once more, and after the second failure of the same URL the queue stops */
    @Test
    public void brokenVoiceUrlIsRetriedOnceThenReportsFailure() throws Exception {
        // Two 404s are queued: one for the first attempt and one for the retry.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        String path = VoiceFileUtils.getRecorderFilePath("42", "18");

        handler.onClickAction(voiceView(server.url("/voice/18.amr").toString(), path));
        waitForStates(4);
        // After the four states arrive, a further wait and idle give any third request time to
        // happen, which the request count would then reveal.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // -1 follows each of the two attempts; nothing plays and the listener is never called.
        assertEquals("[1, -1, 1, -1]", states.toString());
        assertEquals(2, server.getRequestCount());
        assertFalse(player.isPlaying());
        assertEquals("[]", played.toString());
    }
}
