/*
 * Wraps a secure video player behind one facade: the caller supplies a container view and an event
 * callback, then prepare validates the URL, starts a second-screen check and runs a background
 * task that either parses a local DASH manifest or downloads a remote one. Only when that task
 * returns 0 is the ExoPlayer-based player built. After that, the public control and query methods
 * forward to it. Before the player exists they do nothing or return 0 or -1. setView must come
 * before prepare, and errors reach the caller only if a callback was set, since onError drops them
 * otherwise.
 */
package it.ixdevex.secure_player_lib;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.util.Util;

import it.ixdevex.dash_downloader.FileUtilities;
import it.ixdevex.metrics_library.MetricsKit;
import it.ixdevex.secure_player_lib.metrics_kit.trap.GenericTrap;
import it.ixdevex.secure_player_lib.player.ContentManager;
import it.ixdevex.secure_player_lib.player.ContentProperties;
import it.ixdevex.secure_player_lib.player.TLPlayer;
import it.ixdevex.secure_player_lib.player.exo_player.VideoPlayerExo;
import it.ixdevex.utils_library.FileUtils;
import it.ixdevex.utils_library.SecondScreenCheck;
import it.ixdevex.utils_library.SecurePlayerLog;

public class TLPlayerManager {

    private static final String TAG = "TLPlayerManager";
    private Context context;
    private RelativeLayout playerContainer;
    private TLPlayerEvents playerCallback;
    private String videoUrl;
    private TLPlayerParams playerParams;
    private int startTime;
    private ParseOrDownloadTask parseOrDownloadTask;
    private long downloadManifestDelay;
    private boolean showInnerMediaController;
    private final SecondScreenCheck secondScreenCheck = new SecondScreenCheck();

    /**
     * The container must be non-null, because its context is read right away and later used by the
     * second-screen check.
     */
    public void setView(RelativeLayout container) {
        this.playerContainer = container;
        this.context = playerContainer.getContext();
    }

    public void setTLPlayerEvents(TLPlayerEvents callback) {
        this.playerCallback = callback;
    }

    /**
     * Shorthand for prepare with no extra parameters and playback starting at 0 ms.
     */
    public void prepare(String url) {
        prepare(url, null, 0);
    }

    /**
     * The arguments are stored before validation so that onResume can rerun prepare with exactly
     * the same values after the task was cancelled.
     */
    public void prepare(String url, TLPlayerParams playerParams, int startTimeMs) {
        this.videoUrl = url;
        this.playerParams = playerParams;
        this.startTime = startTimeMs;

        Log.i("SecurePlayer", "Versione player: 6.6.19");

        // Validation order matters: an empty or null URL is reported before a missing container,
        // and either error stops prepare before any task is started.
        if (TextUtils.isEmpty(videoUrl)) {
            onError(new TLErrorsLib(TLErrorsLib.VIDEO_URL_NULL));
            return;
        }

        if (playerContainer == null) {
            onError(new TLErrorsLib(TLErrorsLib.PLAYER_VIEW_CONTAINER_NULL));
            return;
        }

        secondScreenCheck.checkSecondScreen(context, playerCallback);


        // The thread-pool executor runs the task in parallel with other AsyncTasks instead of
        // queueing it on the default serial executor.
        parseOrDownloadTask = new ParseOrDownloadTask(videoUrl);
        parseOrDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setUpdateInterval(int intervalMS) {
        if (player != null)
            player.setUpdateInterval(intervalMS);
    }


    public void play() {
        if (player != null) {
            player.play();
        }
    }

    /**
     * While the player is still null, a running task is left alone, but a task cancelled by
     * onPause or close restarts the whole prepare sequence with the saved arguments.
     */
    public void onResume() {
        if (player != null) {
            player.onResume();
        } else if (parseOrDownloadTask != null && parseOrDownloadTask.isCancelled()) {
            prepare(videoUrl, playerParams, startTime);
        }
    }

    /**
     * Before the player exists, pausing cancels the manifest task, so initPlayer is never reached;
     * a cancelled AsyncTask calls onCancelled rather than onPostExecute.
     */
    public void onPause() {
        if (player != null) {
            player.onPause();
        } else {
            cancelTasks();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getDuration() {
        return (player != null) ? player.getDuration() : 0;
    }

    public void setCurrentTimeOffset(int positionMS) {
        if (player != null)
            player.setCurrentTimeOffset(positionMS);
    }


    public int getCurrentTimeOffset() {
        return (player != null) ? player.getCurrentTimeOffset() : 0;
    }

    public void pause() {
        if (player != null)
            player.pause();
    }

    public void stop() {
        if (player != null)
            player.stop();
    }

    public void setVolume(float level) {
        if (player != null)
            player.setVolume(level);
    }


    public float getVolume() {
        return (player != null) ? player.getVolume() : 0;
    }

    /**
     * The second-screen check is stopped in every case, whether or not a player was created.
     */
    public void close() {
        secondScreenCheck.stopSecondScreenCheck();
        if (player != null)
            player.close();
        else {
            cancelTasks();
        }
    }

    public void setLanguage(int id) {
        if (player != null)
            player.setLanguage(id);
    }

    public void setSubtitle(int index) {
        if (player != null)
            player.setSubtitle(index);
    }


    public int getCurrentLanguage() {
        return (player != null) ? player.getCurrentLanguage() : -1;
    }

    public int getCurrentSubtitle() {
        return (player != null) ? player.getCurrentSubtitle() : -1;
    }

    public void setResolution(int res) {
        if (player != null)
            player.setResolution(res);
    }

    public int getCurrentResolution() {
        return (player != null) ? player.getCurrentResolution() : -1;
    }


    /**
     * cancel(true) also interrupts the worker thread if doInBackground is already running.
     */
    private void cancelTasks() {

        if (parseOrDownloadTask != null) {
            parseOrDownloadTask.cancel(true);
        }
    }

    /**
     * Stays null until the manifest task succeeds; every forwarding method checks it for that
     * reason.
     */
    private TLPlayer player;

    /**
     * Runs on the main thread from onPostExecute. Parameters and the measured manifest delay are
     * set before init so the player sees them during setup. The inner controller appears only if
     * the debug flag was set before the task finished.
     */
    private void initPlayer() {
        logDebug("Play con EXO Player..");
        player = new VideoPlayerExo();

        player.setParams(playerContainer, playerCallback, videoUrl, playerParams, startTime);
        player.setMoreMetricsInfo(downloadManifestDelay);
        player.init();

        player.hideController();
        if (showInnerMediaController)
            player.showMyMediaController();
    }

    private void onError(int errorCode) {
        onError(errorCode, null);
    }

    private void onError(int errorCode, String description) {
        onError(new TLErrorsLib(errorCode, description));
    }

    /**
     * With no callback registered, the error is silently discarded.
     */
    private void onError(TLErrorsLib error) {
        if (playerCallback != null) {
            playerCallback.onError(error);
        }
    }

    private static void logError(String msg) {
        SecurePlayerLog.e(TAG + " - " + msg);
    }

    private static void logWarning(String msg) {
        SecurePlayerLog.w(TAG + " - " + msg);
    }

    private static void logDebug(String msg) {
        SecurePlayerLog.d(TAG + " - " + msg);
    }

    /**
     * Runs off the main thread and returns 0 on success or a TLErrorsLib error code; that code
     * then decides in onPostExecute between building the player and reporting an error.
     */
    private class ParseOrDownloadTask extends AsyncTask<Void, Void, Integer> {

        private GenericTrap manifestDw;
        private boolean downloading;
        private String videoUrl;

        public ParseOrDownloadTask(String videoUrl) {
            this.videoUrl = videoUrl;
            downloading = false;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The shared content properties are cleared on every run so that values from a
            // previously prepared video do not leak into this one.
            ContentManager.getInstance().getContentProperties().clearData();
            Uri videoUri = Uri.parse(videoUrl);
            // A local file must exist on disk and end in .mpd, compared case-insensitively, so a
            // path ending in Movie.MPD is parsed as DASH while Movie.mp4 yields
            // LOCAL_CONTENT_NO_DASH.
            if (Util.isLocalFileUri(videoUri)) {
                if (FileUtilities.isContentOnDisk(videoUrl)) {
                    if (videoUrl.toLowerCase().endsWith(".mpd")) {
                        ContentManager.getInstance().getContentProperties().setProtocol(ContentProperties.ProtocolType.MPD);
                        return ContentManager.getInstance().parseLocalDash(videoUrl);
                    } else {
                        return TLErrorsLib.LOCAL_CONTENT_NO_DASH;
                    }
                } else {
                    return TLErrorsLib.LOCAL_CONTENT_NOT_FOUND;
                }
            } else if (FileUtils.isRemoteUrl(videoUrl)) {
                // The flag tells onPostExecute that a download trap was opened and must be
                // reported.
                downloading = true;
                manifestDw = new GenericTrap("downloadManifest");
                return ContentManager.getInstance().downloadManifest(videoUrl);
            }

            // Reached when the URI is neither a local file nor a remote URL.
            return TLErrorsLib.INVALID_URI;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Metrics are sent only for remote downloads. On success the trap's round-trip time
            // becomes downloadManifestDelay, which initPlayer later hands to the player; on
            // failure the error code is attached instead.
            if (downloading) {
                manifestDw.addParameter("url", videoUrl, true);
                if (result == 0) {
                    manifestDw.closeTrap(true);
                    manifestDw.addParameter("resultCode", "" + result, false);
                    downloadManifestDelay = manifestDw.getRtt();
                } else {
                    manifestDw.addErrorCode(result);
                    manifestDw.closeTrap(false);
                }
                MetricsKit.getInstance().trap(manifestDw);
            }

            if (result == 0) {
                logDebug("TLPlayerManagerInitPlayerTask for streaming");
                initPlayer();
            } else {
                onError(result);
            }
        }
    }

    /**
     * Exposes a switch that makes initPlayer show the library's own media controller.
     */
    public class DebugInterface {

        public void showInnerMediaController() {
            showInnerMediaController = true;
        }

    }

    public enum TLPlayerStatus {
        STATE_PRELOADING,
        STATE_IDLE,
        STATE_READY,
        STATE_BUFFERING,
        STATE_ENDEND
    }

    private DebugInterface debugInterface;

    /**
     * Created lazily on first request and the same instance is returned afterwards.
     */
    public DebugInterface getDebugInterface() {
        if (debugInterface == null)
            debugInterface = new DebugInterface();
        return debugInterface;
    }
}
