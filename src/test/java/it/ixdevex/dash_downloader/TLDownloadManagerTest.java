package it.ixdevex.dash_downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import it.ixdevex.TestHosts;
import it.ixdevex.secure_player_lib.TLErrorsLib;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import servers.LicenseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadRows.class)
public class TLDownloadManagerTest {

    /**
     * A fresh folder for each test; the manager writes the playlist and the download destinations
     * below it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * One fixture server for the whole class; media.url turns a fixture name into its http URL on
     * that server's port.
     */
    @ClassRule
    public static final TestHosts.Media media = new TestHosts.Media();
    /**
     * Started once for the class on port 0, so it takes any free port; tests read the port back
     * from its address.
     */
    private static HttpServer licenses;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback log in arrival order: "ready", "info" or "error <code>"; waitUntil polls it, and
     * prepareRejectsBadArguments compares it whole.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last list passed to onInfoComplete; each pair holds a representation id and its bitrate
     * as text.
     */
    private List<Pair<String, String>> bitrates;
    private TLDownloadManager manager;
    private String folder;

    @BeforeClass
    public static void startServers() throws Exception {
        licenses = LicenseServer.start(0);
    }

    @AfterClass
    public static void stopServers() {
        licenses.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        // Destination paths are compared as strings against folder, so folder is taken in
        // canonical form.
        folder = temp.newFolder("dl").getCanonicalPath();
        manager = newManager();
    }

    @After
    public void tearDown() {
        // Removes the stored settings so the next test's manager does not load this test's
        // downloads; storedMapSurvivesAPauseAndCancelRemovesEverything shows that a new manager
        // reads them back.
        manager.deleteSettingsFiles();
    }

    /**
     * Every manager built here reports into the same events and bitrates fields, so a second
     * manager in one test adds to the same log.
     */
    private TLDownloadManager newManager() {
        TLDownloadManager downloadManager = new TLDownloadManager(context);
        downloadManager.registerCallbacks(new TLDownloaderCallbacks() {
            @Override
            public void onReadyForNextDownload() {
                events.add("ready");
            }

            @Override
            public void onError(TLErrorsLib error) {
                events.add("error " + error.getCode());
            }

            @Override
            public void onInfoComplete(ArrayList<Pair<String, String>> videoBitrateInfo) {
                bitrates = videoBitrateInfo;
                events.add("info");
            }
        });
        return downloadManager;
    }

    /**
     * Shadow of the context's DownloadManager, through which tests count, read and alter queued
     * requests.
     */
    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The DownloadManager request queued for the n-th file of the download. */
    private ShadowDownloadManager.ShadowRequest request(int n) {
        // downloadsReferences holds the DownloadManager ids indexed by file, so n = 0 is the first
        // file queued.
        long[] ids = manager.getInfoContents().get("video-1").downloadsReferences;
        return shadowOf(downloads().getRequest(ids[n]));
    }

    /**
     * Prepares under the fixed id video-1 and blocks until onInfoComplete has fired, running the
     * main looper meanwhile.
     */
    private void prepare(String manifest) {
        manager.prepare("video-1", media.url(manifest), folder);
        TestHosts.waitUntil("bitrate list", () -> events.contains("info"));
    }

    @Test
    public void segmentTemplateDownloadKeepsTheChosenRepresentation() throws Exception {
        prepare("clear.mpd");
        // Pair.toString gives "Pair{first second}": the fixture has two video representations, at
        // 800000 and 1500000.
        assertEquals("[Pair{v1 800000}, Pair{v2 1500000}]", bitrates.toString());

        // A new String instance, so the choice only matches if ids are compared by value rather
        // than by reference.
        manager.startDownload(new String("v2"));
        TestHosts.waitUntil("queued", () -> events.contains("ready"));
        String playlist = Files.readString(Path.of(folder, TLDownloadManager.PLAYLIST_FILENAME));
        assertFalse(playlist.contains("\"v1\""));
        assertTrue(playlist.contains("\"v2\"") && playlist.contains("\"a1\""));
        // Six requests, all below folder; the first one is the chosen video's init segment, in a
        // v2 subfolder.
        assertEquals(6, downloads().getRequestCount());
        for (int n = 0; n < 6; n++)
            assertTrue(request(n).getDestination().getPath().startsWith(folder + "/"));
        assertEquals(folder + "/v2/init.mp4", request(0).getDestination().getPath());
    }

    @Test
    public void baseUrlDownloadMatchesAnEqualIdAndRemovesEveryOtherVideo() throws Exception {
        prepare("baseurl.mpd");
        // Three video representations: low, mid and high.
        assertEquals(3, bitrates.size());
        manager.startDownload(new String("high"));
        TestHosts.waitUntil("queued", () -> events.contains("ready"));
        String playlist = Files.readString(Path.of(folder, TLDownloadManager.PLAYLIST_FILENAME));
        assertFalse(playlist.contains("\"low\""));
        assertFalse(playlist.contains("\"mid\""));
        assertTrue(playlist.contains("\"high\"") && playlist.contains("\"audio\""));
        // One request for the chosen video file and one for the audio file.
        assertEquals(2, downloads().getRequestCount());
        assertEquals(folder + "/video_high.mp4", request(0).getDestination().getPath());
        assertEquals(folder + "/audio.mp4", request(1).getDestination().getPath());
    }

    @Test
    public void entryOutsideTheFolderIsRefused() {
        prepare("escape.mpd");
        manager.startDownload("high");
        // Even when the download is refused, ready is still signalled, and the wait depends on
        // that; the error is checked afterwards.
        TestHosts.waitUntil("refused", () -> events.contains("ready"));
        assertTrue(events.contains("error -20007"));
        // Nothing at all is queued once the refusal happens.
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void prepareRejectsBadArguments() throws Exception {
        // No wait follows these three calls; the final assertion expects their errors -20001,
        // -20002 and -20003 first, in call order.
        manager.prepare("", "http://x/a.mpd", folder);
        manager.prepare("id", "", folder);
        manager.prepare("id", "http://x/a.mpd", "");
        // An HLS playlist is refused as not being a DASH url.
        manager.prepare("id", media.url("aes.m3u8"), folder);
        TestHosts.waitUntil("not a DASH url", () -> events.contains("error -20006"));
        manager.prepare("id", media.url("broken.mpd"), folder);
        TestHosts.waitUntil("not XML", () -> events.contains("error -10012"));
        // A plain file is given as the folder, so the manifest cannot be written below it.
        manager.prepare("id", media.url("clear.mpd"), temp.newFile().getPath());
        TestHosts.waitUntil("the manifest cannot be written", () -> events.contains("error -30004"));
        assertEquals(List.of("error -20001", "error -20002", "error -20003", "error -20006", "error -10012", "error -30004"), events);
    }

    @Test
    public void manifestTimescaleAndSchemeCaseAreRead() throws Exception {
        // The fixture is rewritten in memory: the Widevine scheme UUID is upper-cased, and the
        // segment timing moves from 5000 units at timescale 1000 to 450000 units at 90000, which
        // is 5 s in both cases.
        String mpd = Files.readString(TestHosts.MEDIA.resolve("widevine.mpd"))
                .replace("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed", "EDEF8BA9-79D6-4ACE-A3C8-27DCD51D21ED")
                .replace("timescale=\"1000\" duration=\"5000\"", "timescale=\"90000\" duration=\"450000\"");
        DashObj dash = new DashParser().parse(new ByteArrayInputStream(mpd.getBytes()));
        assertTrue("an uppercase Widevine scheme", dash.isWidevineProtected());
        // 450000 / 90000 = 5 s per segment; with the init file that makes three files per track,
        // and six over the two tracks.
        assertEquals("init and two 5 s segments for each track", 6, dash.getUrlsToDownload("v1").size());
    }

    @Test
    public void infoFollowsTheDownloadRowsAndOutlivesThem() {
        prepare("baseurl.mpd");
        manager.startDownload("low");
        TestHosts.waitUntil("queued", () -> events.contains("ready"));

        ShadowDownloadManager.ShadowRequest video = request(0);
        ShadowDownloadManager.ShadowRequest audio = request(1);
        video.setStatus(DownloadManager.STATUS_RUNNING);
        // Sizes near 3 GB, so summing them in an int would overflow; the sums must be longs.
        video.setTotalSize(2_999_999_900L);
        video.setBytesSoFar(1_499_999_900L);
        audio.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        audio.setTotalSize(100);
        audio.setBytesSoFar(100);
        TLDownloadInfo info = manager.getInfo("video-1");
        // One file still running makes the whole download running, even though the audio is done.
        assertEquals(DownloadManager.STATUS_RUNNING, info.getStatus());
        // (1,499,999,900 + 100) / (2,999,999,900 + 100) = 1,500,000,000 / 3,000,000,000, which
        // gives 50 percent over both files.
        assertEquals(50, info.getPercentageDownloaded());

        video.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        video.setBytesSoFar(2_999_999_900L);
        // Once every file has succeeded, the combined status is successful too.
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, manager.getInfo("video-1").getStatus());

        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(video.getId(), audio.getId());
        // With the rows removed from DownloadManager, getInfo still reports the last known status
        // and size.
        info = manager.getInfo("video-1");
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, info.getStatus());
        // 2,999,999,900 + 100 = 3,000,000,000, which is above Integer.MAX_VALUE of 2,147,483,647.
        assertEquals("sizes past 2 GB", 3_000_000_000L, info.getTotalBytes());

        info = manager.getInfo("unknown");
        // 16 is DownloadManager.STATUS_FAILED; the extra info carries -20004 for an id that was
        // never prepared.
        assertEquals(16, info.getStatus());
        assertEquals(-20004, info.getExtraInfo());
    }

    @Test
    public void storedMapSurvivesAPauseAndCancelRemovesEverything() {
        prepare("baseurl.mpd");
        manager.startDownload("mid");
        TestHosts.waitUntil("queued", () -> events.contains("ready"));
        JsonObject appInfo = new JsonObject();
        appInfo.addProperty("title", "Film");
        // Attaches app data to the entry; notifyOnPause then stores the map, so a manager built
        // afterwards can read it.
        manager.addInfoContent("video-1", appInfo);
        manager.notifyOnPause();

        TLDownloadManager reopened = newManager();
        assertEquals("Film", reopened.getInfoContents().get("video-1").appInfo.get("title").getAsString());
        // Cancelling returns 0 and removes the queued requests, the folder and the map entry; a
        // second cancel of the same id returns -20000.
        assertEquals(0, reopened.cancelDownload("video-1", folder));
        assertEquals(0, downloads().getRequestCount());
        assertFalse(new File(folder).exists());
        assertNull(reopened.getInfoContents().get("video-1"));
        assertEquals(-20000, reopened.cancelDownload("video-1", folder));
    }

    @Test
    public void oldDownloadsLiveInAFolderNamedByTheUrlHash() throws Exception {
        TLDownloadManager.OldDownloaderManager old = manager.getOldDownloaderManager();
        String path = old.getPathFromVideoUrl(folder, "http://host/video.mpd");
        // The folder name is the decimal String.hashCode of the URL, which can be negative.
        assertEquals(folder + "/" + "http://host/video.mpd".hashCode(), path);
        assertTrue(new File(path, "seg").mkdirs());
        // The folder is removed even though it holds a subfolder.
        old.deletOldContent(path);
        assertFalse(new File(path).exists());
    }

    @Test
    public void widevineLicenceStepsReachTheDrmAndAreRefused() throws Exception {
        // The licence server path used for every Widevine step; here it refuses each one.
        String licenseUrl = "http://127.0.0.1:" + licenses.getAddress().getPort() + "/widevine";
        manager.prepare("wv-1", media.url("widevine.mpd"), licenseUrl, null, folder);
        TestHosts.waitUntil("bitrate list", () -> events.contains("info"));
        manager.startDownload("v1");
        // Acquisition is refused with -21004, and no file is queued while the download waits for a
        // licence.
        TestHosts.waitUntil("acquire refused", () -> events.contains("error -21004"));
        assertEquals("the download waits for the licence", 0, downloads().getRequestCount());

        manager.renewLicense("wv-1", licenseUrl, null);
        // Renewing a video with no stored key set reports -21005 before renewLicense returns, so
        // the last event is read without a wait.
        assertEquals("error -21005", events.get(events.size() - 1));

        // A key set stored by an earlier acquisition.
        Path info = Path.of(Environment.getExternalStorageDirectory().getAbsolutePath(), ".ExampleVideo", "donwloaderInfo", "info_no_delete.txt");
        // Written where a new manager reads its stored download info: wv-2 gets a key set id, and
        // clear-1 gets none.
        Files.createDirectories(info.getParent());
        Files.writeString(info, "{\"wv-2\":{\"offlineLicenseKeySetId\":\"a2V5LXNldA==\"},\"clear-1\":{\"videoUrl\":\"x\"}}");
        // This manager loads the file written above.
        TLDownloadManager stored = newManager();
        assertNull(stored.getLicenseDurationRemainingSec("clear-1"));
        assertEquals("a video with no licence", "error -21005", events.get(events.size() - 1));
        // Even with a stored key set, no remaining duration comes back here; the failure is
        // reported as -21001.
        assertNull(stored.getLicenseDurationRemainingSec("wv-2"));
        assertEquals("error -21001", events.get(events.size() - 1));
        stored.renewLicense("wv-2", licenseUrl, null);
        // Renew and release are answered in the background and refused with -21002 and -21003.
        TestHosts.waitUntil("renew refused", () -> events.contains("error -21002"));
        stored.releaseLicense("wv-2", licenseUrl, null);
        TestHosts.waitUntil("release refused", () -> events.contains("error -21003"));
    }
}
