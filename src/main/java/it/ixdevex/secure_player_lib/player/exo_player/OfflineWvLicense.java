/*
 * Manages Widevine offline licenses for DASH content through one ExoPlayer OfflineLicenseHelper,
 * which the constructor builds and every operation shares. Acquire, renew and release each start
 * an AsyncTask. Its doInBackground calls the helper and wraps the outcome in a TLErrorsLib, with
 * code 0 meaning success. Its onPostExecute sends success to the matching IWvLicenseCallback
 * method and any other code to onError. The remaining-duration query instead runs synchronously on
 * the caller's thread, and release() frees the helper and then cancels the tasks still referenced.
 */
package it.ixdevex.secure_player_lib.player.exo_player;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import it.ixdevex.dash_downloader.IWvLicenseCallback;
import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.secure_player_lib.utils.VersionAppUtils;
import it.ixdevex.utils_library.SecurePlayerLog;

import java.util.HashMap;

@SuppressWarnings("CheckReturnValue")
public class OfflineWvLicense {

    private static final String TAG = "OfflineWvLicense";

    /**
     * Shared by the license helper for its requests and by AcquireLicenseTask for loading the
     * manifest; it is created with the library version as its user agent.
     */
    private DefaultHttpDataSourceFactory httpDataSourceFactory;
    private OfflineLicenseHelper offlineLicenseHelper;
    private IWvLicenseCallback wvLicenseCallback;


    /**
     * Each field keeps only the most recent task of its kind, so starting another of the same kind
     * replaces the reference and cancelAllTasks can no longer reach the earlier one.
     */
    private AcquireLicenseTask acquireLicenseTask;
    private RenewLicenseTask renewLicenseTask;
    private ReleaseLicenseTask releaseLicenseTask;

    /**
     * Delegates with null key request parameters, so license requests carry no extra parameters.
     */
    public OfflineWvLicense(String defaultLicenseServerUrl, IWvLicenseCallback callback) {
        this(defaultLicenseServerUrl, callback, null);
    }

    public OfflineWvLicense(String defaultLicenseServerUrl, IWvLicenseCallback callback, HashMap<String, String> optionalKeyRequestParameters) {
        // Creating the helper no longer throws, so no error is reported from here.
        this.wvLicenseCallback = callback;

        httpDataSourceFactory = new DefaultHttpDataSourceFactory(VersionAppUtils.getLibraryVersion());
        // The default URL can be forced only when there is one: reading a stored key set needs none.
        this.offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(defaultLicenseServerUrl, !TextUtils.isEmpty(defaultLicenseServerUrl), httpDataSourceFactory, optionalKeyRequestParameters, new DrmSessionEventListener.EventDispatcher());
    }

    /**
     * Acquires an offline license in a background task; the result is reported to the callback.
     */
    public void acquireLicense(String mpdUrl, String contentTitle) {

        // AsyncTask.execute runs tasks one at a time on the shared serial executor, so an acquire
        // started right after a renew waits until the renew finishes.
        acquireLicenseTask = new AcquireLicenseTask(mpdUrl, contentTitle);
        acquireLicenseTask.execute();

    }

    /**
     * Should be called on a Thread, because it operates sync
     * Returns the remaining playback duration (Pair.first) and the remaining renewal duration (Pair.second) for a
     * Widevine offline license, or null on error.
     */
    public Pair<Long, Long> getLicenseDurationRemainingSec(byte[] keySetId) {
        // Left null when the helper throws, so a null return comes after the error has already
        // been passed to onError.
        Pair<Long, Long> remainingDuration = null;
        try {
            remainingDuration = offlineLicenseHelper.getLicenseDurationRemainingSec(keySetId);

        } catch (Exception ex) {
            Log.w(TAG, "getLicenseDurationRemainingSec: " + ex);
            // Unlike the tasks, which report on the main thread from onPostExecute, this error
            // reaches the callback on whatever thread called this method.
            this.onError(new TLErrorsLib(TLErrorsLib.GET_LICENSE_DURATION_FAILED, Log.getStackTraceString(ex)));
        }
        return remainingDuration;
    }


    /**
     * Renews the license in a background task; the result is reported to the callback.
     */
    public void renewlicense(byte[] keySetId, String mpdUrl) {
        // The caller's key set id is not touched; the renewed id is delivered through
        // onLicenseRenewed.
        renewLicenseTask = new RenewLicenseTask(keySetId, mpdUrl);
        renewLicenseTask.execute();
    }

    /**
     * Releases the license in a background task; the result is reported to the callback.
     */
    public void releaseLicense(byte[] keySetId) {
        releaseLicenseTask = new ReleaseLicenseTask(keySetId);
        releaseLicenseTask.execute();
    }

    public void release() {

        // The null check lets release() run a second time, in which case it only nulls the fields
        // again and cancels tasks.
        if (offlineLicenseHelper != null)
            offlineLicenseHelper.release();

        offlineLicenseHelper = null;
        httpDataSourceFactory = null;

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no callback fires
        // for tasks cancelled here.
        cancelAllTasks();

    }

    private void cancelAllTasks() {


        if (acquireLicenseTask != null)
            acquireLicenseTask.cancel(true);

        if (renewLicenseTask != null)
            renewLicenseTask.cancel(true);


        if (releaseLicenseTask != null)
            releaseLicenseTask.cancel(true);

    }


    /**
     * Loads the DASH manifest, takes the DRM init data from its first period and downloads a
     * license for that format; videoId is only handed back to the callback with the new key set
     * id.
     */
    private class AcquireLicenseTask extends AsyncTask<Void, Void, TLErrorsLib> {
        private String videoUrl;
        private String videoId;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask always runs
         * after doInBackground returns.
         */
        private byte[] offlineLicenseKeySetId;

        public AcquireLicenseTask(String videoUrl, String videoId) {
            this.videoUrl = videoUrl;
            this.videoId = videoId;
        }

        @Override
        protected TLErrorsLib doInBackground(Void... params) {
            TLErrorsLib tlErrors;
            try {
                Uri videoUri = Uri.parse(videoUrl);
                HttpDataSource httpDataSource = httpDataSourceFactory.createDataSource();

                DashManifest manifest = DashUtil.loadManifest(httpDataSource, videoUri);
                // Only period 0 is consulted, so the license is requested for the DRM data of the
                // first period alone.
                Format format = DashUtil.loadFormatWithDrmInitData(httpDataSource, manifest.getPeriod(0));

                offlineLicenseKeySetId = offlineLicenseHelper.downloadLicense(format);

                // An empty array is treated like null: either way the helper returned no usable
                // key set id and the acquire is reported as failed.
                if (offlineLicenseKeySetId == null || (offlineLicenseKeySetId != null &&
                        offlineLicenseKeySetId.length <= 0)) {
                    logWarning("offlineLicenseKeySetId error");
                    tlErrors = new TLErrorsLib(TLErrorsLib.DOWNLOAD_WV_LICENSE_FAILED, "offlineLicenseKeySetId null");

                } else {
                    // Code 0 is the success marker that every onPostExecute in this class checks.
                    tlErrors = new TLErrorsLib(0);
                }


            } catch (Exception e) {
                logWarning("InterruptedException: " + e);
                // Any exception, whether from parsing, loading the manifest or the license
                // request, becomes DOWNLOAD_WV_LICENSE_FAILED with the stack trace as its detail.
                tlErrors = new TLErrorsLib(TLErrorsLib.DOWNLOAD_WV_LICENSE_FAILED, Log.getStackTraceString(e));
            }

            return tlErrors;
        }

        @Override
        protected void onPostExecute(TLErrorsLib tlErrorsLib) {
            super.onPostExecute(tlErrorsLib);

            // Never null here, because every path through doInBackground assigns a TLErrorsLib.
            if (tlErrorsLib.getCode() == 0) {

                if (wvLicenseCallback != null)
                    wvLicenseCallback.onLicenseAcquired(offlineLicenseKeySetId, videoId);

            } else {
                onError(tlErrorsLib);
            }
        }
    }


    private class RenewLicenseTask extends AsyncTask<Void, Void, TLErrorsLib> {
        private byte[] offlineLicenseKeySetId;
        private String mpdUrl;

        public RenewLicenseTask(byte[] offlineLicenseKeySetId, String mpdUrl) {
            this.offlineLicenseKeySetId = offlineLicenseKeySetId;
            this.mpdUrl = mpdUrl;

        }

        @Override
        protected TLErrorsLib doInBackground(Void... params) {
            TLErrorsLib tlErrors;
            try {

                // The field is overwritten with the renewed id, so onLicenseRenewed reports the
                // new key set id rather than the one passed in.
                offlineLicenseKeySetId = offlineLicenseHelper.renewLicense(offlineLicenseKeySetId);
                tlErrors = new TLErrorsLib(0);
            } catch (Exception e) {
                logWarning("OfflineWvLicense renewLicense - DrmSession.DrmSessionException " + Log.getStackTraceString(e));
                tlErrors = new TLErrorsLib(TLErrorsLib.RENEW_LICENSE_ERROR, Log.getStackTraceString(e));
            }

            return tlErrors;
        }

        @Override
        protected void onPostExecute(TLErrorsLib tlErrorsLib) {
            super.onPostExecute(tlErrorsLib);

            if (tlErrorsLib.getCode() == 0) {

                // mpdUrl is not used for renewal; it only travels back to the callback with the
                // result.
                if (wvLicenseCallback != null)
                    wvLicenseCallback.onLicenseRenewed(offlineLicenseKeySetId, mpdUrl);

            } else {
                onError(tlErrorsLib);
            }
        }
    }

    private class ReleaseLicenseTask extends AsyncTask<Void, Void, TLErrorsLib> {
        private byte[] offlineLicenseKeySetId;

        public ReleaseLicenseTask(byte[] offlineLicenseKeySetId) {
            this.offlineLicenseKeySetId = offlineLicenseKeySetId;
        }

        @Override
        protected TLErrorsLib doInBackground(Void... params) {
            TLErrorsLib tlErrors;
            try {
                // Releasing needs only the stored key set id, so unlike acquiring, no manifest is
                // loaded.
                offlineLicenseHelper.releaseLicense(offlineLicenseKeySetId);
                tlErrors = new TLErrorsLib(0);
            } catch (Exception e) {
                logWarning("OfflineWvLicense releaseLicense - DrmSession.DrmSessionException " + Log.getStackTraceString(e));
                tlErrors = new TLErrorsLib(TLErrorsLib.RELEASE_LICENSE_ERROR, Log.getStackTraceString(e));
            }

            return tlErrors;
        }

        @Override
        protected void onPostExecute(TLErrorsLib tlErrorsLib) {
            super.onPostExecute(tlErrorsLib);

            if (tlErrorsLib.getCode() == 0) {

                if (wvLicenseCallback != null)
                    wvLicenseCallback.onLicenseReleased();

            } else {
                onError(tlErrorsLib);
            }
        }
    }

    /**
     * Used by the synchronous query and all three tasks; with no callback set, the error is only
     * logged by the caller before reaching here.
     */
    private void onError(TLErrorsLib errorsLib) {
        if (wvLicenseCallback != null)
            wvLicenseCallback.onError(errorsLib);
    }

    /**
     * Prefixes every message with the class tag so these lines can be told apart in the shared
     * SecurePlayerLog output.
     */
    private void logWarning(String msg) {
        SecurePlayerLog.w("[OfflineWvLicense] " + msg);
    }

    private void logError(String msg) {
        SecurePlayerLog.e("[OfflineWvLicense] " + msg);
    }

    private void logDebug(String msg) {
        SecurePlayerLog.d("[OfflineWvLicense] " + msg);
    }
}
