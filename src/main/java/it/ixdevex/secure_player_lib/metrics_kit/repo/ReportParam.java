/*
 * Accumulates playback metrics for one session: prebuffering timestamps, manifest and license
 * delays, rebuffer count and duration, per-track bytes and milliseconds for average bitrates,
 * bitrate changes and oscillations, and watched time from start and stop pairs. updateValue
 * derives the setup time and startup prebuffering from the raw values. Kpi reads the results
 * through the getters, and the package-private fields are also open to other classes in the
 * package.
 */
package it.ixdevex.secure_player_lib.metrics_kit.repo;

import it.ixdevex.utils_library.SecurePlayerLog;

import java.util.Date;

public class ReportParam {

    long startPrebufferingTime, stopPrebufferingTime;
    long downloadManifestDelay, checkLicenseDelay;
    long startupPrebuffering;
    private long videoByteDownloaded;
    private long audioByteDownloaded;
    private long videoDownloadedMSec;
    private long audioDownloadedMSec;
    private static final String TAG = "ReportParam";

    Date startTime;

    Date stopTime;
    long rebuffDur;
    long duration;
    int numRebuff;
    int oldBitrate;
    int numOsc;
    boolean isIncreasing;
    int numChange;

    public int getNumOsc() {
        return numOsc;
    }

    public int getNumChange() {
        return numChange;
    }

    /**
     * Example sequence 1000, 2000, 1500: 1000 only becomes oldBitrate because no earlier bitrate
     * exists, and 2000 counts one change and marks a rise. 1500 counts a second change and, since
     * it falls after a rise, one oscillation. Repeating the current bitrate changes nothing.
     */
    public void bitrateChange(int bitrate) {
        if (bitrate != oldBitrate) {
            if (oldBitrate != 0) {
                numChange++;
                if (isIncreasing && bitrate < oldBitrate)
                    numOsc++;
                if (bitrate > oldBitrate)
                    isIncreasing = true;
                else
                    isIncreasing = false;
            }
            oldBitrate = bitrate;
        }
    }

    int setupTime;

    /**
     * Setup time is manifest delay plus license delay truncated to int. Startup prebuffering is
     * derived only when the stop timestamp is later than the start, and only if not already set.
     */
    public void updateValue() {

        setSetupTime((int) (getDownloadManifestDelay() + getCheckLicenseDelay()));

        if (stopPrebufferingTime > startPrebufferingTime) {
            setStartupPrebuffering(stopPrebufferingTime - startPrebufferingTime);
        }
    }

    public void addRebuffEvent(long rebuffTime) {
        numRebuff++;
        rebuffDur += rebuffTime;
    }

    public long getRebuffDuration() {
        return rebuffDur;
    }

    public int getNumRebuff() {
        return numRebuff;
    }

    public void addVideoStats(long bytes, long millis) {
        videoByteDownloaded += bytes;
        videoDownloadedMSec += millis;
    }

    public void addAudioStats(long bytes, long millis) {
        audioByteDownloaded += bytes;
        audioDownloadedMSec += millis;
    }

    /**
     * Average bits per second from bytes and milliseconds: 250000 bytes over 1000 ms gives
     * 250000*8*1000/1000 = 2000000. A zero time yields 0 instead of dividing by zero.
     */
    public long getVideoBitrate() {
        if (videoDownloadedMSec == 0)
            return 0;
        else {
            return (videoByteDownloaded * 8 * 1000) / videoDownloadedMSec;
        }
    }

    public long getAudioBitrate() {
        if (audioDownloadedMSec == 0)
            return 0;
        else {
            return (audioByteDownloaded * 8 * 1000) / audioDownloadedMSec;
        }
    }

    /**
     * First value wins: 0 counts as unset, so once a nonzero value is stored, later calls are
     * ignored. The two timestamp setters below follow the same rule.
     */
    public void setStartupPrebuffering(long startupPrebuffering) {
        if (this.startupPrebuffering == 0)
            this.startupPrebuffering = startupPrebuffering;
    }

    public void setStopPrebufferingTime(long time) {
        if (this.stopPrebufferingTime == 0)
            this.stopPrebufferingTime = time;
    }

    public void setStartPrebufferingTime(long time) {
        if (this.startPrebufferingTime == 0)
            this.startPrebufferingTime = time;
    }

    public void setCheckLicenseDelay(long checkLicenseDelay) {
        this.checkLicenseDelay = checkLicenseDelay;
    }

    public void setDownloadManifestDelay(long downloadManifestDelay) {
        this.downloadManifestDelay = downloadManifestDelay;
    }

    String downloadStartTime;

    public void setDownloadStartTime(String downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public int getSetupTime() {
        return setupTime;
    }

    public void setSetupTime(int setupTime) {
        this.setupTime = setupTime;
    }

    public long getStartupPrebuffering() {
        return startupPrebuffering;
    }

    public long getCheckLicenseDelay() {
        return checkLicenseDelay;
    }

    public long getDownloadManifestDelay() {
        return downloadManifestDelay;
    }

    long currentPosition;

    /**
     * Marks the start of a watched interval; stop adds the time elapsed since the latest start.
     */
    public void start() {
        startTime = new Date();
    }

    /**
     * If start was never called, the stop time is recorded but nothing is added to the watched
     * duration.
     */
    public void stop() {
        stopTime = new Date();
        if (startTime != null) {
            duration += (stopTime.getTime() - startTime.getTime());
        }
    }

    private void logDebug(String msg) {
        SecurePlayerLog.d(TAG + " " + msg);
    }

    public long getDurationWatched() {
        return duration;
    }

    long limitBitrate;

    public void setLimitBitrate(long limitBitrate) {
        this.limitBitrate = limitBitrate;
    }

    public long getLimitBitrate() {
        return limitBitrate;
    }
}
