/*
 * Abstract base for the library's video players. Concrete subclasses implement playback,
 * resolution, track and volume control, and report engine events back through the protected on*
 * hooks. The base turns those hooks into TLPlayerEvents status changes, posts a repeating progress
 * callback, and feeds a metrics ReportParam with prebuffering, rebuffering, chunk download and
 * bitrate figures. A metrics report is opened in init and is submitted on completion or close.
 * setParams must run before init, showMyMediaController and any network registration, since they
 * all use the container's context.
 */
package it.ixdevex.secure_player_lib.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import it.ixdevex.metrics_library.ConnectivityType;
import it.ixdevex.metrics_library.MetricsKit;
import it.ixdevex.metrics_library.MetricsKitUtilities;
import it.ixdevex.metrics_library.ReportSession;
import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.secure_player_lib.TLPlayerEvents;
import it.ixdevex.secure_player_lib.TLPlayerManager;
import it.ixdevex.secure_player_lib.TLPlayerParams;
import it.ixdevex.secure_player_lib.metrics_kit.repo.ExitCode;
import it.ixdevex.secure_player_lib.metrics_kit.repo.Kpi;
import it.ixdevex.secure_player_lib.metrics_kit.repo.ReportManager;
import it.ixdevex.secure_player_lib.metrics_kit.repo.ReportParam;
import it.ixdevex.secure_player_lib.metrics_kit.repo.Resource;
import it.ixdevex.secure_player_lib.metrics_kit.trap.GenericTrap;
import it.ixdevex.secure_player_lib.utils.MyMediacontroller;
import it.ixdevex.utils_library.SecurePlayerLog;

import java.util.List;

public abstract class TLPlayer {

    private static final String TAG = "TLPlayer";

    protected Context context;
    protected RelativeLayout playerContainer;
    protected TLPlayerEvents playerCallback;
    protected TLPlayerParams playerParams;
    protected String videoUrl;
    private MyMediacontroller mediacontroller;
    protected int startTime;
    private int updateInterval;
    /**
     * Created on the thread that constructs the player, and the progress runnable runs on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    protected boolean wasPlaying;
    /**
     * Set by setUserAction and cleared when buffering ends; while it is set, buffering periods are
     * not counted as rebuffering.
     */
    private boolean isUserAction;
    /**
     * System.nanoTime at the last buffering start, and 0 until the first one.
     */
    private long startBufferingTime;

    private ReportSession reportSession;
    private ReportParam reportParams;
    private long downloadManifestDelay;
    /**
     * Code of the last error passed to onError, 0 if none; written into the report's ExitCode
     * element.
     */
    private int exitCode;

    protected ConnectivityType.InterfaceEnum currentConnectedInterface = ConnectivityType.InterfaceEnum.NONE;
    private String simOperatorName;
    private String simAPN;
    /**
     * Guards registration so the receiver is registered at most once and is unregistered only
     * while registered, since Android rejects unregistering a receiver that is not registered.
     */
    private boolean networkChangesReceiverIsRegisterd;


    public void setParams(RelativeLayout container, TLPlayerEvents playerCallback, String videoUrl, TLPlayerParams playerParams, int startTime) {
        playerContainer = container;
        // The container's context is used later for the media controller and for registering the
        // network receiver.
        context = container.getContext();
        this.playerCallback = playerCallback;
        this.videoUrl = videoUrl;
        this.playerParams = playerParams;
        this.startTime = startTime;
    }

    public void setMoreMetricsInfo(long downloadManifestDelay){
        this.downloadManifestDelay = downloadManifestDelay;
    }

    public void init() {
        if (playerCallback != null) {
            playerCallback.onStatusChanged(TLPlayerManager.TLPlayerStatus.STATE_PRELOADING);
        }
        registerToNetworkChanges();
        // Opens the metrics session only if none was started on this instance.
        initReport();
    }

    public abstract void onPause();

    public abstract void onResume();

    public void play() {
        // Network changes are watched only while playing; pause, stop and close unregister the
        // receiver.
        registerToNetworkChanges();
        if (mediacontroller != null) {
            mediacontroller.setPlayState();
        }
    }

    public void pause() {
        unregisterFromNetworkChanges();
        if (mediacontroller != null) {
            mediacontroller.setPauseState();
        }
    }

    public void stop() {
        unregisterFromNetworkChanges();
        if (playerCallback != null)
            playerCallback.onStatusChanged(TLPlayerManager.TLPlayerStatus.STATE_IDLE);
    }

    public void close() {
        unregisterFromNetworkChanges();
        // Stops the self-reposting progress runnable started by onStarted.
        handler.removeCallbacks(runnableCode);
        GenericTrap trap = new GenericTrap("userInfo");
        trap.addParameter("state", "stopVideo", false);
        if(playerParams != null && !TextUtils.isEmpty(playerParams.getAssetId()))
            trap.addParameter("assetId", playerParams.getAssetId(), false);
        MetricsKit.getInstance().trap(trap);

        // closeReport hands the session to MetricsKit, so it runs before MetricsKit itself is
        // closed.
        closeReport();
        MetricsKit.getInstance().close();

        if (mediacontroller != null) {
            mediacontroller.close();
        }
        if (playerCallback != null) {
            playerCallback.onStatusChanged(TLPlayerManager.TLPlayerStatus.STATE_IDLE);
        }
    }

    public void setUpdateInterval(int i) {
        updateInterval = i;
    }

    public abstract void setResolution(int quality);

    public abstract int getCurrentResolution();

    public abstract void hideController();

    public void showMyMediaController() {
        // Each call builds and adds a new controller, and needs setParams to have supplied the
        // context and container.
        mediacontroller = new MyMediacontroller(context);
        mediacontroller.attachToPlayer(this);
        playerContainer.addView(mediacontroller);
    }

    protected boolean onStarted() {
        if (mediacontroller != null) {
            mediacontroller.setStartedState();
        }
        if (reportParams != null) {
            reportParams.start();
        }

        // The runnable reposts itself, so once started the progress callback fires every
        // updateInterval ms until close.
        if (updateInterval > 0) {
            handler.post(runnableCode);
        }

        // The duration from the subclass's getDuration is stored as a string in the shared content
        // properties.
        ContentManager.getInstance().getContentProperties().setDuration("" + getDuration());

        if(reportParams != null) {
            // Together with the start mark set in onLicenseAcquired, this bounds the prebuffering
            // interval from license acquisition to playback start.
            reportParams.setStopPrebufferingTime(System.currentTimeMillis());
        }

        return true;
    }

    protected void onCompletion() {
        l("onCompletion");
        // closeReport nulls the session, so a later close submits nothing further.
        closeReport();

        if (playerCallback != null)
            playerCallback.onStatusChanged(TLPlayerManager.TLPlayerStatus.STATE_ENDEND);
    }


    protected void onBuffering(boolean isBuffering) {
        if (playerCallback != null) {
            if (isBuffering) {
                playerCallback.onStatusChanged(TLPlayerManager.TLPlayerStatus.STATE_BUFFERING);
            } else {
                playerCallback.onStatusChanged(TLPlayerManager.TLPlayerStatus.STATE_READY);
            }
        }

        // Rebuffering is timed only for buffering the user did not cause. Example: a start at
        // nanoTime 5,000,000,000 and an end at 7,250,000,000 give (7,250,000,000 - 5,000,000,000)
        // / 1,000,000 = 2250 ms, added as a rebuffer event.
        if(!isUserAction) {
            if (isBuffering) {
                startBufferingTime = System.nanoTime();
                l("startBufferingTime: start "+ startBufferingTime / 1000000L);
            } else if (startBufferingTime > 0) {
                long endBufferingTime = System.nanoTime();
                endBufferingTime = (endBufferingTime - startBufferingTime)/1000000L;
                l("startBufferingTime: end - start: "+ endBufferingTime);
                addBufferingTime(endBufferingTime);
            }
        }

        // The user flag lasts until the buffering it caused ends, so both the start and the end
        // callbacks of that episode are left out.
        if(!isBuffering){
            isUserAction=false;
        }
    }


    private void addBufferingTime(long bufferingTime) {
        if(reportParams != null) {
            reportParams.addRebuffEvent(bufferingTime);
        }
    }



    protected void onResolutionsParsed(List<String> resolutions) {
        if (playerCallback != null)
            playerCallback.onResolutionsParsed(resolutions);
    }


    protected void onAudioReady(List<String> audioList) {
        if (playerCallback != null)
            playerCallback.onAudioReady(audioList);
    }


    protected void onSubtitlesReady(List<String> subtitlesList) {
        if (playerCallback != null)
            playerCallback.onSubtitlesReady(subtitlesList);
    }



    public abstract float getVolume();

    public abstract void setVolume(float volume);

    public abstract int getCurrentTimeOffset();

    public abstract void setCurrentTimeOffset(int position);

    public abstract boolean isPlaying();

    public abstract int getDuration();

    public abstract void setSubtitle(int count);

    public abstract int getCurrentSubtitle();

    public abstract void setLanguage(int count);

    public abstract int getCurrentLanguage();

    /**
     * Calls onProgressChanged, then reposts itself updateInterval ms later on the same handler,
     * and keeps running until close removes it.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            if (playerCallback != null) {
                playerCallback.onProgressChanged();
            }

            handler.postDelayed(runnableCode, updateInterval);
        }
    };

    public void setUserAction(){
        isUserAction = true;
    }




    protected void onLicenseAcquired(long delay) {
        if(reportParams!= null){
            // Marks the start of prebuffering and of the download, and records how long the
            // license took.
            reportParams.setStartPrebufferingTime(System.currentTimeMillis());
            // set time download start
            reportParams.setDownloadStartTime(MetricsKitUtilities.getTimestamp());
            // set check license delay
            reportParams.setCheckLicenseDelay(delay);
        }
    }

    protected void onAudioChunckDownloaded(long size, long delay) {
        if(reportParams != null) {
            reportParams.addAudioStats(size, delay);
        }
    }

    protected void onVideoChunckDownloaded(long size, long delay) {
        if(reportParams != null) {
            reportParams.addVideoStats(size, delay);
        }
    }

    protected void onBitrateChanged(int newRateBitrate) {
        if(reportParams != null) {
            reportParams.bitrateChange(newRateBitrate);
        }
    }

    protected void onError(int errorCode) {
        onError(errorCode, null);
    }

    protected void onError(int code, String description) {
        onError(new TLErrorsLib(code, description));
    }

    /**
     * The code is kept for the report's exit code; listeners get the error first, then an idle
     * status.
     */
    protected void onError(TLErrorsLib error) {
        exitCode = error.getCode();
        if (playerCallback != null) {
            playerCallback.onError(error);
            playerCallback.onStatusChanged(TLPlayerManager.TLPlayerStatus.STATE_IDLE);
        }
    }

    protected void le(String message) {
        SecurePlayerLog.e(TAG + " - " +message);
    }

    protected void lw(String message) {
        SecurePlayerLog.w(TAG + " - " +message);
    }

    protected void l(String message) {
        SecurePlayerLog.d(TAG + " - " +message);
    }

    private void initReport() {
        // reportParams is assigned only here, so a report is opened at most once per player
        // instance even if init runs again.
        if(reportParams == null) {
            GenericTrap trap = new GenericTrap("userInfo");
            trap.addParameter("state", "playVideo", false);
            if(playerParams != null && !TextUtils.isEmpty(playerParams.getAssetId()))
                trap.addParameter("assetId", playerParams.getAssetId(), false);
            trap.addParameter("url", videoUrl, true);

            MetricsKit instance = MetricsKit.getInstance();
            instance.trap(trap);

            reportSession = instance.openReport();
            // Seeds currentConnectedInterface and the SIM fields that the network receiver later
            // compares against and reports.
            refreshCurrentConnectivityType();
            reportSession.addNetworkEvent( instance.getConnectivityType().getCurrentConnectedInterface().toString(), instance.getMnc());

            reportParams = new ReportParam();
            reportParams.setDownloadManifestDelay(downloadManifestDelay);
        }
    }

    private void closeReport() {
        // The session is nulled after submission, so completion followed by close, or repeated
        // closes, submit the report once.
        if(reportParams != null && reportSession != null) {
            reportParams.stop();

            reportSession.setPlayerId("EXOPLAYER");


            ReportManager reportManager = new ReportManager();
            // The Resource is looked up by URL and asset id, with an empty asset id when no params
            // were given; its limit bitrate goes into the KPI and its XML into the report.
            Resource res = reportManager.getResource(videoUrl, playerParams != null? playerParams.getAssetId():"");

            reportParams.updateValue();
            reportParams.setLimitBitrate(res.getLimitBitrate());

            Kpi kpi = new Kpi(reportParams);

            ExitCode exitCode = new ExitCode();
            // This stays 0 unless onError recorded a code.
            exitCode.setExitCode(""+this.exitCode);

            reportSession.addXml(res.toXml());
            reportSession.addXml(exitCode.toXml());
            reportSession.addXml(kpi.toXml());

            MetricsKit.getInstance().closeReport(reportSession);
            reportSession = null;
        }
    }

    private void registerToNetworkChanges() {
        if(!networkChangesReceiverIsRegisterd){
            IntentFilter intentFilter= new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The Wi-Fi Direct actions are added only on API 14 and later, where WifiP2pManager
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            }

            context.registerReceiver(networkChangesReceiver, intentFilter);
            networkChangesReceiverIsRegisterd = true;
        }
    }

    private void unregisterFromNetworkChanges(){
        if (networkChangesReceiverIsRegisterd){
            context.unregisterReceiver(networkChangesReceiver);
            networkChangesReceiverIsRegisterd = false;
        }
    }

    private BroadcastReceiver networkChangesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A network event is added only when the connected interface type changes, not on
            // every broadcast, and only while a report session is open.
            ConnectivityType.InterfaceEnum oldConnectionType = currentConnectedInterface;
            refreshCurrentConnectivityType();
            if(oldConnectionType != currentConnectedInterface) { // changed connection type
                if (MetricsKit.getInstance() != null && reportSession != null) {
                    l("CONNECTIVITY: changing type from " + oldConnectionType.toString() + " to " + currentConnectedInterface.toString());
                    reportSession.addNetworkEvent(simOperatorName, simAPN, currentConnectedInterface.toString(), MetricsKit.getInstance().getMnc());
                }
            }
        }
    };

    private void refreshCurrentConnectivityType(){
        ConnectivityType connectivityType = MetricsKit.getInstance().getConnectivityType();
        // If MetricsKit has no connectivity info, the previous interface and SIM values are kept.
        if(connectivityType != null) {
            currentConnectedInterface = connectivityType.getCurrentConnectedInterface();
            simOperatorName = connectivityType.getSimOperatorName();
            simAPN = connectivityType.getSimAPN();
        }
    }
}
