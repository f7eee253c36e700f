/*
 * Robolectric tests that run TLPlayerManager on manifests from a local media host shared by the
 * whole class. The player's view goes into a RelativeLayout set as the content of a fully set-up
 * Activity. Managers are built through play(), and Events records every callback in arrival order,
 * so tests can wait on the log and compare whole sequences. JUnit makes a new test instance for
 * each test, so the log starts empty each time, while all managers within one test share one
 * Events.
 */
package it.ixdevex.secure_player_lib;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.sun.net.httpserver.HttpServer;

import it.ixdevex.TestHosts;
import it.ixdevex.metrics_library.MetricsKit;
import it.ixdevex.secure_player_lib.utils.MyMediacontroller;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.LicenseServer;
import servers.TelemetryCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TLPlayerManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @ClassRule
    public static final TestHosts.Media media = new TestHosts.Media();
    private RelativeLayout layout;
    private final Events events = new Events();

    /**
     * Callbacks are appended as strings: status names as they are, errors as "error <code>", and
     * second-screen events as "display <eventId>". The list callbacks keep the last list they
     * received.
     */
    static class Events implements TLPlayerEvents {
        final List<String> log = new ArrayList<>();
        List<String> resolutions, audio, subtitles;
        /**
         * Set by play() before prepare(), so the PRELOADING callback reaches the new manager.
         */
        TLPlayerManager manager;
        int progressCalls;

        @Override public void onError(TLErrorsLib error) { log.add("error " + error.getCode()); }
        @Override public void onStatusChanged(TLPlayerManager.TLPlayerStatus status) {
            log.add(status.name());
            // The player exists from PRELOADING on, and takes the interval until it starts.
            if (status == TLPlayerManager.TLPlayerStatus.STATE_PRELOADING)
                manager.setUpdateInterval(100);
        }
        @Override public void onProgressChanged() { progressCalls++; }
        @Override public void onResolutionsParsed(List<String> list) { resolutions = list; log.add("resolutions"); }
        @Override public void onAudioReady(List<String> list) { audio = list; log.add("audio"); }
        @Override public void onSubtitlesReady(List<String> list) { subtitles = list; log.add("subtitles"); }
        @Override public void onSecondScreenEvent(int eventId, int displayId) { log.add("display " + eventId); }
    }

    @Before
    public void setUp() throws Exception {
        TestHosts.resetMetricsKit();
        // Clears ExoPlayer's static decoder cache so codec lookups from an earlier test are not
        // reused.
        MediaCodecUtil.clearDecoderInfoCache();
        // setup() takes the Activity through creation to resumed, so the layout sits in a live
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
    }

    /**
     * Container and listener are set before prepare(), so callbacks raised while preparing are
     * logged.
     */
    private TLPlayerManager play(String url, TLPlayerParams params) {
        TLPlayerManager manager = new TLPlayerManager();
        events.manager = manager;
        manager.setView(layout);
        manager.setTLPlayerEvents(events);
        manager.prepare(url, params, 0);
        return manager;
    }

    @Test
    public void clearDashStreamPlaysAndIsControlled() {
        TLPlayerManager manager = play(media.url("clear.mpd"), null);
        TestHosts.waitUntil("READY", () -> events.log.contains("STATE_READY"));
        // The whole sequence is fixed: PRELOADING, BUFFERING, the three track lists, then READY.
        assertEquals(Arrays.asList("STATE_PRELOADING", "STATE_BUFFERING", "resolutions", "audio", "subtitles", "STATE_READY"), events.log);
        // Each label joins the frame size with the bitrate in kbps, so 800000 bps shows as 800
        // kbps.
        assertEquals(Arrays.asList("640x360 (800 kbps)", "1280x720 (1500 kbps)"), events.resolutions);
        assertEquals(Arrays.asList("it"), events.audio);
        // In milliseconds: 10000 is a ten-second clip.
        assertEquals(10000, manager.getDuration());
        TestHosts.waitUntil("progress callbacks", () -> events.progressCalls >= 2);

        // Index 1 is the second resolution entry, 1280x720.
        manager.setResolution(1);
        assertEquals(1, manager.getCurrentResolution());
        manager.setLanguage(0);
        assertEquals(0, manager.getCurrentLanguage());
        // -1 means no subtitle track is selected.
        assertEquals(-1, manager.getCurrentSubtitle());
        assertTrue(manager.isPlaying());
        manager.pause();
        assertFalse(manager.isPlaying());
        manager.onPause();
        manager.onResume();
        // After an explicit pause, onPause followed by onResume must leave playback paused.
        assertFalse("resumes only what was playing", manager.isPlaying());
        manager.play();
        assertTrue(manager.isPlaying());
        manager.setVolume(0.5f);
        assertEquals(0.5f, manager.getVolume(), 0.001);
        manager.stop();
        assertFalse("a stopped player is not playing", manager.isPlaying());

        manager.close();
        assertEquals("STATE_IDLE", events.log.get(events.log.size() - 1));
        assertEquals("the player's view leaves the container", 0, layout.getChildCount());
        int progressCalls = events.progressCalls;
        // Advancing the main looper by one second would run any pending progress update, so an
        // unchanged count shows that close stopped them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no progress after close", progressCalls, events.progressCalls);
    }

    @Test
    public void downloadedManifestPlaysFromItsFile() throws Exception {
        Path local = temp.newFolder().toPath().resolve("playlist.mpd");
        // The same clear.mpd is copied into a temporary folder and passed as a plain file path,
        // not a URL.
        Files.copy(TestHosts.MEDIA.resolve("clear.mpd"), local);
        TLPlayerManager manager = play(local.toString(), null);
        TestHosts.waitUntil("READY", () -> events.log.contains("STATE_READY"));
        assertEquals(2, events.resolutions.size());
        assertEquals(10000, manager.getDuration());
        manager.close();
    }

    @Test
    public void manifestErrorsAreReported() throws Exception {
        play(null, null);
        play(media.url("missing.mpd"), null);
        play(media.url("broken.mpd"), null);
        play(temp.getRoot() + "/missing.mpd", null);
        // The four plays are started back to back and their errors may arrive in any order, so the
        // codes are checked as a set.
        TestHosts.waitUntil("four errors", () -> events.log.stream().filter(e -> e.startsWith("error")).count() == 4);
        assertTrue(events.log.containsAll(Arrays.asList("error -10006", "error -31404", "error -10012", "error -10008")));
    }

    @Test
    public void drmErrorsFollowTheProtection() throws Exception {
        HttpServer licenses = LicenseServer.start(0);
        try {
            // Built from the port actually bound, since the server was started on port 0.
            String licenseUrl = "http://127.0.0.1:" + licenses.getAddress().getPort() + "/license";
            // One params object is reused and changed step by step, so each case keeps the
            // settings of the cases before it. Each step waits for its own code before the next
            // play.
            TLPlayerParams params = new TLPlayerParams();
            play(media.url("widevine.mpd"), null);
            TestHosts.waitUntil("no params", () -> events.log.contains("error -12102"));
            play(media.url("widevine.mpd"), params);
            TestHosts.waitUntil("no licence url", () -> events.log.contains("error -12300"));
            params.setWidevineLicenseUrl("ftp://licenses");
            play(media.url("widevine.mpd"), params);
            TestHosts.waitUntil("invalid licence url", () -> events.log.contains("error -12302"));
            params.setWidevineLicenseUrl(licenseUrl);
            play(media.url("widevine.mpd"), params);
            TestHosts.waitUntil("no Widevine on this host", () -> events.log.contains("error -12101"));
            params.setDownloadedVideoId("never-downloaded");
            play(media.url("widevine.mpd"), params);
            // Earlier -12101 entries stay in the log, so the later waits count two and then three.
            TestHosts.waitUntil("no Widevine on this host", () -> events.log.stream().filter("error -12101"::equals).count() == 2);
            play(media.url("playready.mpd"), params);
            TestHosts.waitUntil("no PlayReady on this host", () -> events.log.stream().filter("error -12101"::equals).count() == 3);

            params.setPantosPlatform("serieatim");
            params.setPantosLicenseUrl(licenseUrl);
            params.setPantosToken("token");
            params.setAssetId("asset");
            play(media.url("aes.m3u8"), params);
            TestHosts.waitUntil("licence client refuses", () -> events.log.contains("error -12201"));
            // Emptying only the platform changes the code from -12201 to -12202.
            params.setPantosPlatform("");
            play(media.url("aes.m3u8"), params);
            TestHosts.waitUntil("empty platform", () -> events.log.contains("error -12202"));
        } finally {
            licenses.stop(0);
        }
    }

    @Test
    public void debugMediaControllerShowsTheDuration() {
        // Wired by hand because the inner media controller is requested between setTLPlayerEvents
        // and prepare(), which play() leaves no room for.
        TLPlayerManager manager = new TLPlayerManager();
        events.manager = manager;
        manager.setView(layout);
        manager.setTLPlayerEvents(events);
        manager.getDebugInterface().showInnerMediaController();
        manager.prepare(media.url("clear.mpd"), null, 0);
        TestHosts.waitUntil("READY", () -> events.log.contains("STATE_READY"));
        // Only direct children of the layout are searched; if none matches, controller stays null
        // and the calls below fail the test.
        MyMediacontroller controller = null;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof MyMediacontroller)
                controller = (MyMediacontroller) layout.getChildAt(i);
        // The 10000 ms duration is shown as 0:00:10.
        assertTrue(texts(controller).contains("0:00:10"));
        manager.close();
        controller.setStartedState();
        controller.close();
    }

    /**
     * Collects the text of the view and of all its descendants, depth-first in child order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void secondScreenEventsReachTheListener() {
        TLPlayerManager manager = play(media.url("missing.mpd"), null);
        // A second prepare() on the same manager; the final count shows it still yields one event
        // per display.
        manager.prepare(media.url("missing.mpd"), null, 0);
        // Adding a display is logged as event 0 and removing it as event 1.
        int displayId = ShadowDisplayManager.addDisplay("");
        TestHosts.waitUntil("display added", () -> events.log.contains("display 0"));
        ShadowDisplayManager.removeDisplay(displayId);
        TestHosts.waitUntil("display removed", () -> events.log.contains("display 1"));
        manager.close();
        ShadowDisplayManager.addDisplay("");
        // After close, a new display and an idle main looper must not add another "display 0".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one event per display while prepared, none after close", 1, events.log.stream().filter("display 0"::equals).count());
    }

    @Test
    public void playbackSendsSessionTelemetry() throws Exception {
        Path dir = temp.getRoot().toPath();
        TelemetryCollector collector = TestHosts.startCollector(dir, TestHosts.sampleConfig());
        try {
            // Set up like MetricsKitTest.start and before play(), so the playback's traps and
            // report get posted.
            MetricsKit.getInstance().init(RuntimeEnvironment.getApplication());
            MetricsKit.getInstance().setConfigUrl("http://127.0.0.1:" + collector.getPort() + "/config").prepare();
            TLPlayerManager manager = play(media.url("clear.mpd"), null);
            TestHosts.waitUntil("READY", () -> events.log.contains("STATE_READY"));
            manager.close();
            // Closing the player brings the count to four, and the checks then look among them for
            // a downloadManifest trap, playVideo and stopVideo states, and a report.
            TestHosts.waitUntil("four messages", () -> TestHosts.posted(dir).size() == 4);
            String all = String.join("\n", TestHosts.posted(dir));
            assertTrue(all.contains("type=\"downloadManifest\""));
            assertTrue(all.contains("<P id=\"state\">playVideo</P>"));
            assertTrue(all.contains("<P id=\"state\">stopVideo</P>"));
            String report = TestHosts.posted(dir).stream().filter(m -> m.contains("<Report ")).findFirst().get();
            // In order: Networks with a connectivity event, a Resource with the 10000 ms duration,
            // ExitCode 0, then a KPI with a numeric asqos.
            assertTrue(report.matches(".*<Networks><NetEvent [^>]*connectivity=.*</Networks><Resource .*duration=\"10000\".*</Resource>"
                    + "<ExitCode>0</ExitCode><KPI asqos=\"[0-9.]+\" asqosRel=.*</KPI></Report>.*"));
        } finally {
            collector.stop();
        }
    }
}
