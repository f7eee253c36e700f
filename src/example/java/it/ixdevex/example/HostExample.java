/*
 * Drives the libraries from a Robolectric test in the order a host app would. MetricsKit is
 * initialised and prepared with the collector URL from -Dcollector. A TLPlayerManager then plays
 * -Dstream into a layout of a built Activity, and a TLDownloadManager prepares -Dmpd into a
 * temporary directory and starts the first bitrate it offers. Every callback goes through print,
 * and runUntil polls the recorded lines while advancing the main looper, so each stage waits for
 * its ready or error line before the next begins. Finally KioskService and the renderer wrappers
 * are created, and the entries then found in Runtime.registrations and TypeManager.activations are
 * printed.
 */
package it.ixdevex.example;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import dratalor.KioskService;
import it.ixdevex.dash_downloader.TLDownloadInfo;
import it.ixdevex.dash_downloader.TLDownloadManager;
import it.ixdevex.dash_downloader.TLDownloaderCallbacks;
import it.ixdevex.metrics_library.MetricsKit;
import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.secure_player_lib.TLPlayerEvents;
import it.ixdevex.secure_player_lib.TLPlayerManager;
import mono.android.Runtime;
import mono.android.TypeManager;
import sollator.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host app's part, under Robolectric: starts MetricsKit, plays a stream, prepares and
 * starts a download, and creates the Xamarin wrappers as the managed host would.
 * mvn -B -q test -Pexample -Dcollector=URL -Dstream=URL -Dmpd=URL
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Every printed line, in arrival order. The runUntil conditions below match these exact
     * strings, so changing a print text can make a wait run to its 20 s limit.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * The line is recorded before it is printed, so a condition checked right afterwards already
     * sees it.
     */
    private void print(String line) {
        seen.add(line);
        System.out.println(line);
    }

    /** Lets the main looper run until the condition holds or 20 s pass. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // This is a deadline 20 s from now. On timeout the loop simply ends and run carries on
        // without failing, so a stage that never reports still lets the next one start.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // This advances the paused main looper's clock by 20 ms and runs the tasks due in that
            // span. The short real sleep below gives threads outside the looper time to post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    @Test
    public void run() throws Exception {
        // MetricsKit is initialised with the application before the configuration URL is set and
        // prepare is called.
        Context app = RuntimeEnvironment.getApplication();
        MetricsKit.getInstance().init(app);
        MetricsKit.getInstance().setConfigUrl(System.getProperty("collector")).prepare();

        // setup() takes the Activity through create, start and resume, so the layout set next
        // belongs to a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        TLPlayerManager player = new TLPlayerManager();
        // The layout is handed over before prepare, so the player has a container for its view.
        player.setView(layout);
        player.setTLPlayerEvents(new TLPlayerEvents() {
            public void onError(TLErrorsLib error) { print("player onError: " + error); }
            public void onStatusChanged(TLPlayerManager.TLPlayerStatus status) { print("player onStatusChanged: " + status); }
            public void onProgressChanged() { print("player onProgressChanged: " + player.getCurrentTimeOffset() + " ms"); }
            public void onResolutionsParsed(List<String> resolutions) { print("player onResolutionsParsed: " + resolutions); }
            public void onAudioReady(List<String> audioList) { print("player onAudioReady: " + audioList); }
            public void onSubtitlesReady(List<String> subtitlesList) { print("player onSubtitlesReady: " + subtitlesList); }
            public void onSecondScreenEvent(int eventId, int displayId) { print("player onSecondScreenEvent: " + eventId + " " + displayId); }
        });
        player.prepare(System.getProperty("stream"), null, 0);
        // The wait ends on the exact STATE_READY status line or on any player error. The duration
        // on the next line is read however the wait ended, timeout included.
        runUntil(() -> seen.contains("player onStatusChanged: STATE_READY") || seen.stream().anyMatch(s -> s.startsWith("player onError")));
        print("player duration: " + player.getDuration() + " ms");
        player.close();

        TLDownloadManager downloads = new TLDownloadManager(app);
        downloads.registerCallbacks(new TLDownloaderCallbacks() {
            public void onReadyForNextDownload() { print("download onReadyForNextDownload"); }
            public void onError(TLErrorsLib error) { print("download onError: " + error); }
            // The first element of the first pair is passed to startDownload, so the download uses
            // whichever entry the library lists first. An empty list starts nothing, and the wait
            // below then ends only on another callback or the timeout.
            public void onInfoComplete(ArrayList<Pair<String, String>> videoBitrateInfo) {
                print("download onInfoComplete: " + videoBitrateInfo);
                if (!videoBitrateInfo.isEmpty())
                    downloads.startDownload(videoBitrateInfo.get(0).first);
            }
        });
        // "example-video" is the id that getInfo reads back below. The manifest comes from -Dmpd
        // and the files go to a new temporary directory.
        downloads.prepare("example-video", System.getProperty("mpd"), Files.createTempDirectory("download").toString());
        // The info is read at the first ready or error line, so its byte counts and percentage
        // describe that moment and may be partial.
        runUntil(() -> seen.stream().anyMatch(s -> s.startsWith("download onReadyForNextDownload") || s.startsWith("download onError")));
        TLDownloadInfo info = downloads.getInfo("example-video");
        print("download getInfo: status " + info.getStatus() + ", " + info.getDownloadedBytes() + "/" + info.getTotalBytes()
                + " bytes, " + info.getPercentageDownloaded() + "%, extra " + info.getExtraInfo());

        // Robolectric creates the service and runs its create step before the wrappers are built.
        Robolectric.buildService(KioskService.class).create();
        // grid and coverflow are kept in variables because DataSource and CoverflowDataSource
        // below take them as arguments.
        ContentGridViewRenderer grid = new ContentGridViewRenderer(activity);
        CoverflowGridViewRenderer coverflow = new CoverflowGridViewRenderer(activity, null);
        // Each wrapper is built from the activity, or from a view or renderer made from it.
        Object[] wrappers = {new CircleButtonRenderer(activity), new CircularSeekBarRenderer(activity), new ContentSearchGridViewRenderer(activity),
                new CoverflowMobileRenderer(activity), new CoverflowRenderer(activity), new CustomDatePickerRenderer(activity),
                new CustomEntryRenderer(activity), new CustomFrameRenderer(activity), new CustomSwitchRenderer(activity),
                new GradientContentPageRenderer(activity), new GridViewRenderer(activity), new GridViewCellRenderer_GridViewCellContainer(activity),
                new ContentTileViewHolder(new View(activity)), new DataSource(grid), new CoverflowDataSource(coverflow)};
        // One line per recorded registration, giving its managed type and the method names of its
        // natives, in list order.
        for (Runtime.Registration registration : Runtime.registrations)
            print("runtime register: " + registration.managedType + " natives " + registration.natives.stream().map(m -> m.getName()).toList());
        // One line per recorded activation, giving its managed type, its signature and the Java
        // class of the created instance.
        for (TypeManager.Activation activation : TypeManager.activations)
            print("runtime activate: " + activation.managedType + " (" + activation.signature + ") " + activation.instance.getClass().getName());

        // The telemetry sender posts off the main thread: give it a moment before the JVM ends.
        Thread.sleep(1000);
    }
}
