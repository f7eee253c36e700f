/*
 * Downloads a DASH manifest and its media segments into a local folder through Android's
 * DownloadManager, optionally obtaining an offline Widevine license first, and keeps a per-video
 * record of download ids, final size, caller JSON and the license key set id. prepare validates
 * its input and starts CreateDirInfoFileTask, whose onPostExecute starts DownloadMpdTask; that
 * task fetches and parses the manifest into dashObj and reports the representations through
 * onInfoComplete. startDownload(String) must come after that report, because StartDownloadTask
 * walks videoBitrateList, which is assigned only there. For protected content a license is
 * requested first, and the license callback starts the download. The per-video records live in
 * infoMapFromFile, loaded once from a JSON file and written back only by writeInfoMapOnFile, on
 * pause or when getInfo sees every file succeed.
 */
package it.ixdevex.dash_downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.secure_player_lib.player.exo_player.OfflineWvLicense;
import it.ixdevex.utils_library.SecurePlayerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TLDownloadManager {
    /**
     * The manifest is saved under this name inside folderPath, so mpdPath is always folderPath +
     * separator + "playlist.mpd".
     */
    public static final String PLAYLIST_FILENAME = "playlist.mpd";

    private final String TAG = "TLDownloadManager";

    private String videoId;
    private String videoUrl;
    private String wvLicenseUrl;
    private HashMap<String, String> optionalKeyRequestParameters;
    private String folderPath;

    /**
     * The running tasks are kept in fields so that cancelAllTasks can stop them from
     * notifyOnPause.
     */
    private CreateDirInfoFileTask createDirInfoFileTask;
    private AsyncTask<Void, Void, Integer> startDownloadTask;
    private DownloadMpdTask downloadMpdTask;

    private DownloadManager downloadManager;
    private DashObj dashObj;
    /**
     * Set by startDownload(String) for protected content, and read once and cleared by
     * onLicenseAcquired, which then starts the deferred download.
     */
    private boolean startDownloadWhenLicenseAcquired;

    private String representationIdSelected;
    private boolean continueDownloadOnMobileNet;
    private TLLicenseCallback tlLicenseCallback;

    /**
     * Pairs whose first member is a representation id, filled from dashObj after the manifest is
     * parsed; StartDownloadTask removes every id here except the selected one.
     */
    private ArrayList<Pair<String, String>> videoBitrateList;
    private Context context;
    /**
     * Path of the JSON bookkeeping file; set by CreateDirInfoFileTask or resolved lazily by
     * getInfoDownloaderPath.
     */
    private String infoDownloaderPath;

    private String mpdPath;
    private boolean isActivityInForeground;
    /**
     * In-memory copy of the bookkeeping file keyed by videoId; license callbacks update it from
     * new threads while other methods use it on the calling thread.
     */
    private ConcurrentHashMap<String, VideoInfo> infoMapFromFile;
    private OldDownloaderManager oldDownloaderManager;
    private TLDownloaderCallbacks tLDownloaderCallbacks;
    private OfflineWvLicense offlineWvLicense;

    public TLDownloadManager(Context context) {
        this.context = context;
    }

    private IWvLicenseCallback wvLicenseCallback = new IWvLicenseCallback() {
        // Each OfflineWvLicense built by init receives this callback. License events go to
        // tlLicenseCallback, and errors go to the downloader callbacks through onExtError.
        @Override
        public void onLicenseAcquired(final byte[] offlineLicenseKeySetId, final String videoId) {
            if (tlLicenseCallback != null) {
                tlLicenseCallback.onLicenseAcquired();
            }

            // Saving the key set id only updates the in-memory map; the file is written later by
            // writeInfoMapOnFile. The save is synchronized with saveInfoContent, so the two merges
            // into one record do not interleave.
            new Thread(new Runnable() {
                public void run() {
                    saveOfflineLicenseKeySetId(videoId, offlineLicenseKeySetId);
                }
            }).start();

            // Runs the download deferred by startDownload(String); clearing the flag means a later
            // acquireLicense call only saves the new key and does not start another download.
            if (startDownloadWhenLicenseAcquired) {
                startDownload();
                startDownloadWhenLicenseAcquired = false;
            }
        }

        @Override
        public void onLicenseRenewed(final byte[] offlineLicenseKeySetId, final String videoId) {
            if (tlLicenseCallback != null) {
                tlLicenseCallback.onLicenseRenewed();
            }

            // A renewal stores the new key set id over the old one in the same record.
            new Thread(new Runnable() {
                public void run() {
                    saveOfflineLicenseKeySetId(videoId, offlineLicenseKeySetId);
                }
            }).start();
        }

        @Override
        public void onLicenseReleased() {
            if (tlLicenseCallback != null) {
                tlLicenseCallback.onLicenseReleased();
            }
        }

        @Override
        public void onError(TLErrorsLib error) {
            // License errors are reported to the downloader callbacks, not to tlLicenseCallback.
            onExtError(error);
        }
    };

    /*
     * Prepare part
     */

    public void prepare(String videoId, String videoUrl, String folderPath) {
        // Each shorter overload fills the missing license URL, request parameters and info path
        // with null and ends in the six-argument version.
        prepare(videoId, videoUrl, folderPath, null);
    }

    public void prepare(String videoId, String videoUrl, String folderPath, String infoInnerFileDownloaderPath) {
        prepare(videoId, videoUrl, null, null, folderPath, infoInnerFileDownloaderPath);
    }

    public void prepare(String videoId, String videoUrl, String wvLicenseUrl, HashMap<String, String> optionalKeyRequestParameters, String folderPath) {
        prepare(videoId, videoUrl, wvLicenseUrl, optionalKeyRequestParameters, folderPath, null);
    }

    public void prepare(String videoId, String videoUrl, String wvLicenseUrl, HashMap<String, String> optionalKeyRequestParameters, String folderPath, String infoInnerFileDownloaderPath) {
        // An empty id, URL or folder reports an error and returns before any field changes;
        // onExtError drops the error if registerCallbacks has not been called yet.
        if (TextUtils.isEmpty(videoId)) {
            onExtError(new TLErrorsLib(TLErrorsLib.ID_NULL));
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            onExtError(new TLErrorsLib(TLErrorsLib.VIDEO_URL_DTO_NULL));
            return;
        }
        if (TextUtils.isEmpty(folderPath)) {
            onExtError(new TLErrorsLib(TLErrorsLib.PATH_NULL));
            return;
        }

        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.wvLicenseUrl = wvLicenseUrl;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.folderPath = folderPath;
        // Example: folderPath "/sdcard/v1" gives mpdPath "/sdcard/v1/playlist.mpd", the target of
        // DownloadMpdTask and later of the representation pruning.
        mpdPath = this.folderPath + File.separator + PLAYLIST_FILENAME;

        // Starts the asynchronous chain; the manifest is only requested after this task has
        // settled infoDownloaderPath.
        createDirInfoFileTask = new CreateDirInfoFileTask(infoInnerFileDownloaderPath);
        createDirInfoFileTask.execute();
    }

    public void startDownload(String representationIdSelected) {
        this.representationIdSelected = representationIdSelected;

        // If dashObj is still null because the manifest is not parsed, this takes the unprotected
        // path.
        if (dashObj != null && dashObj.isWidevineProtected()) {
            acquireLicense(videoUrl, videoId, wvLicenseUrl, optionalKeyRequestParameters);
            startDownloadWhenLicenseAcquired = true;
        } else {
            startDownload();
        }
    }

    public void continueDownloadOnMobileNet(boolean isAllowed) {
        // Read in startDownloadContent, so it affects only requests enqueued after this call.
        continueDownloadOnMobileNet = isAllowed;
    }

    public void setTLLicenseCallback(TLLicenseCallback tlLicenseCallback) {
        this.tlLicenseCallback = tlLicenseCallback;
    }

    /**
     * Cancels the local tasks, releases the current license session and flushes the records to
     * disk; transfers already enqueued in DownloadManager keep running.
     */
    public void notifyOnPause() {
        isActivityInForeground = false;
        cancelAllTasks();
        if (offlineWvLicense != null) {
            offlineWvLicense.release();
        }
        writeInfoMapOnFile();
    }

    public void notifyOnResume() {
        isActivityInForeground = true;
    }

    private void cancelAllTasks() {
        // cancel(true) interrupts a running doInBackground, and a cancelled AsyncTask skips
        // onPostExecute, so a cancelled CreateDirInfoFileTask never starts DownloadMpdTask.
        if (startDownloadTask != null) {
            startDownloadTask.cancel(true);
        }
        if (createDirInfoFileTask != null) {
            createDirInfoFileTask.cancel(true);
        }
        if (downloadMpdTask != null) {
            downloadMpdTask.cancel(true);
        }
    }

    private void startDownload() {
        // The task receives the current list, selection and mpdPath as snapshots; later changes to
        // the fields do not reach a running task.
        startDownloadTask = new StartDownloadTask(videoBitrateList, representationIdSelected, mpdPath);
        startDownloadTask.execute();
    }

    /*
     * Download part
     */

    private void downloadTracks(String representationIdSelected) throws IllegalArgumentException {
        // Asks dashObj for the relative segment URLs of the chosen representation, enqueues each
        // one, then records the returned ids. An IllegalArgumentException from any enqueue leaves
        // the loop, skips saveInfoContent and reaches StartDownloadTask.
        if (videoUrl != null && dashObj != null) {
            ArrayList<String> contentsToDownload = dashObj.getUrlsToDownload(representationIdSelected);
            if (contentsToDownload != null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                ArrayList<Long> downloadsReferences = new ArrayList<Long>();

                String baseUrl = videoUrl.substring(0, videoUrl.lastIndexOf('/') + 1);
                for (int i = 0; i < contentsToDownload.size(); i++) {
                    Long downloadReference = startDownloadContent(baseUrl, contentsToDownload.get(i));
                    downloadsReferences.add(downloadReference);
                }

                // This updates the map in memory only; the ids reach the file on the next
                // writeInfoMapOnFile.
                saveInfoContent(videoId, videoUrl, downloadsReferences);
            }
        }
    }

    /**
     * Enqueues one segment into folderPath under the same relative path it has on the server.
     * Hidden notification, the chosen networks and no roaming apply to each request.
     */
    private long startDownloadContent(String baseUrl, String contentUrl) throws IllegalArgumentException {
        if (!isInsideFolder(folderPath, contentUrl)) {
            logError("TLDownloadManager content path outside download folder.");
            throw new IllegalArgumentException("Content path outside download folder");
        }
        Uri source = Uri.parse(baseUrl + contentUrl);
        // Removes a file left by an earlier attempt, so the destination does not still hold the
        // old file.
        FileUtilities.deleteIfExists(folderPath + File.separator + contentUrl);
        DownloadManager.Request request = new DownloadManager.Request(source);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        if (continueDownloadOnMobileNet) {
            // Mobile data is allowed only after continueDownloadOnMobileNet(true); otherwise only
            // Wi-Fi is used.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        request.setAllowedOverRoaming(false);
        Uri destination = Uri.parse("file://" + folderPath + File.separator + contentUrl);
        request.setDestinationUri(destination);

        try {
            // The returned id is what getInfo queries and cleanSharedAndReferences removes; the
            // exception is logged and rethrown so the task can report it.
            return downloadManager.enqueue(request);
        } catch (IllegalArgumentException e) {
            logError("TLDownloadManagerdownloadManager enqueue exception.");
            throw e;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Example: base "/data/v" and
     * "../x" give "/data/x", which does not start with "/data/v/", so the result is false. The
     * added separator stops "/data/v2/a" from matching the base "/data/v". An IOException also
     * counts as outside.
     */
    private boolean isInsideFolder(String baseFolder, String relativePath) {
        try {
            String basePath = new File(baseFolder).getCanonicalPath();
            String targetPath = new File(baseFolder + File.separator + relativePath).getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(basePrefix);
        } catch (IOException e) {
            return false;
        }
    }

    /*
     * Get Information
     */

    public TLDownloadInfo getInfo(String videoId) {
        // The value the private getInfo uses for failure. The statuses there are DownloadManager
        // status codes read from the cursor.
        final int UNKNOWN_STATUS_NOT_FOUND = DownloadManager.STATUS_FAILED;

        // With no stored ids, the method returns STATUS_FAILED with CONTENT_NOT_FOUND and never
        // queries DownloadManager.
        ArrayList<Long> downloadReferences = getDownloadReferences(videoId);

        if ((downloadReferences == null) || (downloadReferences.size() <= 0)) {
            TLDownloadInfo infoDownload = new TLDownloadInfo();
            infoDownload.setStatus(UNKNOWN_STATUS_NOT_FOUND);
            infoDownload.setExtraInfo(TLErrorsLib.CONTENT_NOT_FOUND);
            return infoDownload;
        }

        return getInfo(videoId, downloadReferences);
    }

    /**
     * Queries each stored id in turn, collecting its status and summing its byte counts, and then
     * merges the statuses into one result. If DownloadManager has no row for an id, the stored
     * final size is returned instead when it is nonzero; otherwise the result is
     * CONTENT_NOT_FOUND. Example: statuses [SUCCESSFUL, RUNNING, PENDING] give RUNNING, and
     * [SUCCESSFUL, SUCCESSFUL] give SUCCESSFUL.
     */
    private TLDownloadInfo getInfo(String videoId, ArrayList<Long> downloadReferences) {
        final int SUCCESSFUL_STATUS = DownloadManager.STATUS_SUCCESSFUL;
        final int FAILED_STATUS = DownloadManager.STATUS_FAILED;
        final int ON_AIR_STATUS = DownloadManager.STATUS_RUNNING;
        final int PAUSED_STATUS = DownloadManager.STATUS_PAUSED;
        final int PENDING_STATUS = DownloadManager.STATUS_PENDING;

        TLDownloadInfo infoDownload = new TLDownloadInfo();
        ArrayList<Integer> statusesContent = new ArrayList<Integer>();
        Cursor cursor = null;
        DownloadManager.Query query = new DownloadManager.Query();
        int status = FAILED_STATUS;
        long totalDownloadedBytes = 0;
        long totalBytes = 0;
        int extraInfo = 0;

        if (downloadReferences != null) {
            try {
                for (int i = 0; i < downloadReferences.size(); i++) {
                    // One Query object is reused; setFilterById replaces the filter on each pass.
                    query.setFilterById(downloadReferences.get(i));
                    if (downloadManager == null) {
                        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    }
                    cursor = downloadManager.query(query);

                    if (cursor.moveToFirst()) {
                        Pair<Integer, Integer> infoStatus = checkStatus(cursor);
                        statusesContent.add(infoStatus.first);

                        // extraInfo keeps the reason code of the last failed or paused file;
                        // running and pending files leave it unchanged.
                        if ((infoStatus.first == DownloadManager.STATUS_FAILED) || (infoStatus.first == DownloadManager.STATUS_PAUSED)) {
                            extraInfo = infoStatus.second;
                        }

                        Pair<Long, Long> bytesDownloadedSoFarTotal = getInfoBytes(cursor);
                        // Sums are long, so totals above 2 GB do not wrap.
                        totalDownloadedBytes = totalDownloadedBytes + bytesDownloadedSoFarTotal.first;
                        totalBytes = totalBytes + bytesDownloadedSoFarTotal.second;
                    } else {
                        // The stored bytesContent is nonzero only if an earlier call saw every
                        // file succeed, so the fallback reports success with that total and no
                        // downloaded count.
                        long legacyContentDownloadSize = getBytesDownloadedContent(videoId);
                        if (legacyContentDownloadSize != 0) {
                            status = SUCCESSFUL_STATUS;
                            infoDownload.setStatus(status);
                            infoDownload.setTotalBytes(legacyContentDownloadSize);
                            return infoDownload;
                        }

                        status = FAILED_STATUS;
                        infoDownload.setStatus(status);
                        extraInfo = TLErrorsLib.CONTENT_NOT_FOUND;
                        infoDownload.setExtraInfo(extraInfo);
                        return infoDownload;
                    }

                    // Closes each cursor before the next query; the finally block covers the early
                    // returns and the exception path.
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // Any exception during the loop ends it with GET_INFO_EXCEPTION in place of the
                // partial sums.
                logError("TLDownloadManager query exception");
                status = FAILED_STATUS;
                infoDownload.setStatus(status);
                extraInfo = TLErrorsLib.GET_INFO_EXCEPTION;
                infoDownload.setExtraInfo(extraInfo);
                return infoDownload;
            } finally {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
            }
        }

        // Any failed file, or no files at all, means failure. Otherwise the first status present
        // in the order running, paused, pending wins, and success needs all files in none of them.
        if (!statusesContent.isEmpty() && !statusesContent.contains(FAILED_STATUS)) {
            if (statusesContent.contains(ON_AIR_STATUS)) {
                status = ON_AIR_STATUS;
            } else if (statusesContent.contains(PAUSED_STATUS)) {
                status = PAUSED_STATUS;
            } else if (statusesContent.contains(PENDING_STATUS)) {
                status = PENDING_STATUS;
            } else {
                status = SUCCESSFUL_STATUS;
                // Records the final size and saves the file, so the fallback above can still
                // answer after the DownloadManager rows are gone; this repeats on each call that
                // sees all files done.
                saveBytesDownloadedContent(videoId, totalBytes);
                writeInfoMapOnFile();
            }
        } else {
            status = FAILED_STATUS;
        }

        // DownloadManager reports -1 for a size it does not know yet, so totalBytes can be low
        // while files are still pending.
        infoDownload.setTotalBytes(totalBytes);
        infoDownload.setDownloadedBytes(totalDownloadedBytes);
        infoDownload.setStatus(status);
        infoDownload.setExtraInfo(extraInfo);

        return infoDownload;
    }

    /**
     * Returns (status, reason) from the current row; getInfo uses the reason only for failed or
     * paused rows.
     */
    private Pair<Integer, Integer> checkStatus(Cursor cursor) {
        int columnIndexStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndexStatus);

        int columnIndexReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = cursor.getInt(columnIndexReason);

        return new Pair<Integer, Integer>(status, reason);
    }

    /**
     * The pair is (downloaded, total), the reverse of the order the columns are read in.
     */
    private Pair<Long, Long> getInfoBytes(Cursor cursor) {
        int columnIndexTotalBytes = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        long totalBytes = cursor.getLong(columnIndexTotalBytes);

        int columnIndexDownloadedBytes = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        long downloadedBytes = cursor.getLong(columnIndexDownloadedBytes);

        return new Pair<Long, Long>(downloadedBytes, totalBytes);
    }

    /**
     * Register before prepare, or validation errors and the onInfoComplete report are lost.
     */
    public void registerCallbacks(TLDownloaderCallbacks callbacks) {
        this.tLDownloaderCallbacks = callbacks;
    }

    /*
     * Clean part
     */

    public int cancelDownload(String videoId, String folderPath) {
        // Removes the record and the DownloadManager entries, then deletes folderPath even if
        // videoId is empty. It returns 0, ID_NULL, or REFERENCE_DOWNLOAD_NOT_FOUND when the record
        // had no ids. The map change stays in memory until writeInfoMapOnFile runs.
        int result = 0;

        if (!TextUtils.isEmpty(videoId)) {
            result = cleanSharedAndReferences(videoId);
        } else {
            result = TLErrorsLib.ID_NULL;
        }

        if (!TextUtils.isEmpty(folderPath)) {
            FileUtilities.deleteRecursive(new File(folderPath));
        }

        return result;
    }

    private int cleanSharedAndReferences(String videoId) {
        // The ids are read before removeVideoId, because removing the record drops them.
        ArrayList<Long> downloadReferences = getDownloadReferences(videoId);

        removeVideoId(videoId);

        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        int remove = 0;

        if (downloadReferences != null) {
            for (int i = 0; i < downloadReferences.size(); i++) {
                logDebug("TLDownloadManager cleanSharedAndReferences: downloadManager.remove: " + i);
                downloadManager.remove(downloadReferences.get(i));
            }
        } else {
            remove = TLErrorsLib.REFERENCE_DOWNLOAD_NOT_FOUND;
        }

        return remove;
    }

    /*
     * Inner Info Downloader File Path
     */

    private String getInfoFilePath() {
        // Fixed pointer file under external storage whose text is the path of the bookkeeping
        // file.
        String sPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        sPath = sPath + File.separator
                + ".SecPlExample" + File.separator
                + "infoFilePathDtoExample" + File.separator
                + "no_delete.txt";

        return sPath;
    }

    /**
     * Bookkeeping file used when no path is passed to prepare and the pointer file is empty or
     * missing.
     */
    private String getDefaultInfoDownloaderPath() {
        String sPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        sPath = sPath + File.separator
                + ".ExampleVideo" + File.separator
                + "donwloaderInfo" + File.separator
                + "info_no_delete.txt";

        return sPath;
    }

    /**
     * Deletes only the pointer file and the default bookkeeping file; a custom path from prepare
     * stays. The cached path and map stay in memory, so a later writeInfoMapOnFile writes the file
     * again.
     */
    public void deleteSettingsFiles() {
        FileUtilities.deleteRecursive(new File(getInfoFilePath()));
        FileUtilities.deleteRecursive(new File(getDefaultInfoDownloaderPath()));
    }

    /**
     * The path is resolved in order: the cached field, the pointer file's text, then the default
     * path. The first non-empty one is cached.
     */
    private String getInfoDownloaderPath() {

        if (TextUtils.isEmpty(infoDownloaderPath)) {
            infoDownloaderPath = FileUtilities.readTextFile(getInfoFilePath());
        }

        if (TextUtils.isEmpty(infoDownloaderPath)) {
            infoDownloaderPath = getDefaultInfoDownloaderPath();
        }

        return infoDownloaderPath;
    }


    /*
     * Manifest
     */

    private int downloadMpdFile(String videoUrl) {
        // Runs on DownloadMpdTask's background thread. It returns 0 after a successful download
        // and parse, FileUtilities.downloadFile's nonzero code, PARSING_ERROR, or
        // CONTENT_FORMAT_NOT_SUPPORTED.
        int isValid = 0;

        // The check ignores case, so "V.MPD" passes, but "v.mpd?t=1" fails because the URL does
        // not end in ".mpd".
        if (videoUrl.toLowerCase().endsWith(".mpd")) {

            isValid = FileUtilities.downloadFile(videoUrl, mpdPath);
            if (isValid == 0) {
                try (FileInputStream sourceFileStream = new FileInputStream(mpdPath)) {
                    // dashObj is assigned on the background thread and read in onPostExecute after
                    // the task ends.
                    dashObj = new DashParser().parse(sourceFileStream);
                } catch (Exception e) {
                    logWarning("TLDownloadManager downloadManifestHere: " + e);
                    isValid = TLErrorsLib.PARSING_ERROR;
                }
            }
        } else {
            isValid = TLErrorsLib.CONTENT_FORMAT_NOT_SUPPORTED;
        }

        return isValid;
    }

    /*
     * Log
     */

    private void logWarning(String info) {
        // Each log helper adds the class prefix before passing the text to SecurePlayerLog.
        SecurePlayerLog.w("TLDownloadManager - " + info);
    }

    private void logError(String info) {
        SecurePlayerLog.e("TLDownloadManager - " + info);
    }

    private void logDebug(String info) {
        SecurePlayerLog.d("TLDownloadManager - " + info);
    }

    /*
     * Tasks
     */

    private class DownloadMpdTask extends AsyncTask<Void, Void, Integer> {

        /**
         * URL of the manifest to fetch, copied from the outer field when CreateDirInfoFileTask
         * finishes.
         */
        private String videoUrl;

        public DownloadMpdTask(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return downloadMpdFile(videoUrl);
        }

        @Override
        protected void onPostExecute(Integer resultMpd) {
            // Any nonzero code is reported as an error. On success the representation list is
            // stored for StartDownloadTask and sent to the caller; a null dashObj sends nothing.
            if (resultMpd != 0) {
                onExtError(new TLErrorsLib(resultMpd));
            } else {
                if (dashObj != null) {
                    videoBitrateList = dashObj.getVideoBitrateList();
                    if (tLDownloaderCallbacks != null) {
                        tLDownloaderCallbacks.onInfoComplete(videoBitrateList);
                    }
                }
            }
        }
    }

    /**
     * Settles the bookkeeping path, records it in the pointer file if that file is absent, and
     * then starts the manifest download. A pointer file written earlier is kept; for example, with
     * "/a/info.txt" already recorded, a later prepare with "/b/info.txt" leaves the pointer at
     * "/a/info.txt", while this instance uses "/b/info.txt".
     */
    private class CreateDirInfoFileTask extends AsyncTask<Void, Void, String> {

        private String innerInfoDownloaderPath;

        public CreateDirInfoFileTask(String innerInfoDownloaderPath) {
            this.innerInfoDownloaderPath = innerInfoDownloaderPath;
        }

        @Override
        protected String doInBackground(Void... params) {

            //use the default path when none was given
            if (TextUtils.isEmpty(innerInfoDownloaderPath)) {
                innerInfoDownloaderPath = getDefaultInfoDownloaderPath();
            }

            String infoFilePath = getInfoFilePath();
            File infoFileDir = new File(infoFilePath);

            // The file is written only when it is missing, so the first recorded path is kept
            // across runs.
            if (!infoFileDir.exists()) {
                FileUtilities.writeTextFile(infoFilePath, innerInfoDownloaderPath);
            }

            return innerInfoDownloaderPath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // getInfoContents loads the map only once, so a call made before this point has
            // already read the file named in the pointer file.
            infoDownloaderPath = result;

            downloadMpdTask = new DownloadMpdTask(videoUrl);
            downloadMpdTask.execute();
        }
    }

    /**
     * Removes every other representation from the saved manifest and then enqueues the segments of
     * the chosen one. The result is 0 on success or -1 when an enqueue threw.
     */
    private class StartDownloadTask extends AsyncTask<Void, Void, Integer> {

        private ArrayList<Pair<String, String>> videoBitrateList;
        private String representationIdSelected;
        private String mpdPath;

        public StartDownloadTask(ArrayList<Pair<String, String>> videoBitrateList, String representationIdSelected, String mpdPath) {
            this.videoBitrateList = videoBitrateList;
            this.representationIdSelected = representationIdSelected;
            this.mpdPath = mpdPath;
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            ArrayList<String> representationIdsToRemove = new ArrayList<String>();
            // Example: ids [v1, v2, v3] with v2 selected remove [v1, v3]; a selection that is not
            // in the list removes all three.
            for (int j = 0; j < videoBitrateList.size(); j++) {
                if (!TextUtils.equals(videoBitrateList.get(j).first, representationIdSelected)) {
                    representationIdsToRemove.add(videoBitrateList.get(j).first);
                }
            }
            MpdXmlUtilities.removeRepresentations(mpdPath, representationIdsToRemove);

            int exception = 0;

            try {
                downloadTracks(representationIdSelected);
            } catch (IllegalArgumentException e) {
                exception = -1;
            }

            return exception;
        }

        @Override
        protected void onPostExecute(Integer exception) {
            super.onPostExecute(exception);

            if (tLDownloaderCallbacks != null) {
                // An enqueue failure is reported as NATIVE_DOWNLOAD_MANAGER_DISABLED;
                // onReadyForNextDownload follows in both cases.
                if (exception == -1) {
                    tLDownloaderCallbacks.onError(new TLErrorsLib(TLErrorsLib.NATIVE_DOWNLOAD_MANAGER_DISABLED));
                }

                tLDownloaderCallbacks.onReadyForNextDownload();
            }
        }
    }

    /*
     * DRM and Offline Part
     */

    public class VideoInfo {
        /**
         * One record per video, serialized with Gson. The ids come from DownloadManager,
         * bytesContent is the final size saved on success, appInfo comes from addInfoContent, and
         * the license id is Base64 text.
         */
        public String videoUrl;
        public long[] downloadsReferences;
        public long bytesContent;
        public JsonObject appInfo;
        public String offlineLicenseKeySetId;
    }

    /**
     * Merges into any existing record, so its license id, appInfo and size remain while the id
     * list is replaced; a record is created if none exists.
     */
    private synchronized void saveInfoContent(String videoId, String videoUrl, ArrayList<Long> downloadsReferences) {
        long[] referencesArray = new long[downloadsReferences.size()];
        for (int i = 0; i < downloadsReferences.size(); i++) {
            referencesArray[i] = downloadsReferences.get(i);
        }

        VideoInfo videoInfo;

        infoMapFromFile = getInfoContents();
        if (infoMapFromFile.containsKey(videoId)) {
            videoInfo = infoMapFromFile.get(videoId);
        } else {
            videoInfo = new VideoInfo();
        }

        videoInfo.videoUrl = videoUrl;
        videoInfo.downloadsReferences = referencesArray;

        infoMapFromFile.put(videoId, videoInfo);
    }

    private synchronized void saveOfflineLicenseKeySetId(String videoId, byte[] offlineLicenseKeySetId) {
        VideoInfo videoInfo;

        // Creates the record when it is missing, so a license obtained before the download starts
        // is kept and later merged with the ids.
        infoMapFromFile = getInfoContents();
        if (infoMapFromFile.containsKey(videoId)) {
            videoInfo = infoMapFromFile.get(videoId);
        } else {
            videoInfo = new VideoInfo();
        }

        // Base64.DEFAULT adds line breaks. getOfflineIdFromVideoId decodes with the same flag.
        videoInfo.offlineLicenseKeySetId = Base64.encodeToString(offlineLicenseKeySetId, Base64.DEFAULT);

        infoMapFromFile.put(videoId, videoInfo);
    }

    /**
     * Changes memory only; an unknown id is logged and ignored.
     */
    public void saveBytesDownloadedContent(String videoId, long bytesContent) {
        infoMapFromFile = getInfoContents();
        if (infoMapFromFile.containsKey(videoId)) {
            infoMapFromFile.get(videoId).bytesContent = bytesContent;
        } else {
            SecurePlayerLog.w("TLDownloadManager videoId not found");
        }
    }

    /**
     * Returns 0 for an unknown id or one that never finished, which getInfo treats as no stored
     * size.
     */
    private long getBytesDownloadedContent(String videoId) {
        long bytesDownloadedContent = 0;

        infoMapFromFile = getInfoContents();
        if (infoMapFromFile.containsKey(videoId)) {
            bytesDownloadedContent = infoMapFromFile.get(videoId).bytesContent;
        } else {
            SecurePlayerLog.w("TLDownloadManager videoId not found");
        }

        return bytesDownloadedContent;
    }

    /**
     * Attaches the caller's JSON only to a record that already exists, one made by an enqueue or a
     * license save; the file gets it on the next writeInfoMapOnFile.
     */
    public void addInfoContent(String videoId, JsonObject jsonObject) {
        infoMapFromFile = getInfoContents();
        if (infoMapFromFile.containsKey(videoId)) {
            infoMapFromFile.get(videoId).appInfo = jsonObject;
        } else {
            SecurePlayerLog.w("TLDownloadManager videoId not found");
        }
    }

    private void removeVideoId(String videoId) {
        infoMapFromFile = getInfoContents();
        if (infoMapFromFile.containsKey(videoId)) {
            infoMapFromFile.remove(videoId);
        } else {
            SecurePlayerLog.w("TLDownloadManager videoId not found");
        }
    }

    /**
     * Reads the file only while the map is null; after that the live map itself is returned to
     * callers. Empty text or the literal "null" gives an empty map, and a parse error is logged
     * and also gives an empty map.
     */
    public ConcurrentHashMap<String, VideoInfo> getInfoContents() {
        if (infoMapFromFile == null) {
            String fileContents = FileUtilities.readTextFile(getInfoDownloaderPath());

            if (TextUtils.isEmpty(fileContents) || fileContents.equals("null")) {
                infoMapFromFile = new ConcurrentHashMap<>();
            } else {
                try {
                    Type type = new TypeToken<ConcurrentHashMap<String, VideoInfo>>() {
                    }.getType();
                    infoMapFromFile = new Gson().fromJson(fileContents, type);
                } catch (Exception e) {
                    SecurePlayerLog.e("TLDownloadManager getInfoContents - " + e);
                    infoMapFromFile = new ConcurrentHashMap<>();
                }
            }
        }

        return infoMapFromFile;
    }

    /**
     * Copies the stored array into a new list; returns null for a missing record or a record
     * without ids, such as one holding only a license.
     */
    private ArrayList<Long> getDownloadReferences(String videoId) {
        infoMapFromFile = getInfoContents();
        VideoInfo videoInfo = infoMapFromFile.get(videoId);
        if (videoInfo != null) {
            if (videoInfo.downloadsReferences != null) {
                ArrayList<Long> downloadsReferences = new ArrayList<>();
                for (int i = 0; i < videoInfo.downloadsReferences.length; i++) {
                    downloadsReferences.add(videoInfo.downloadsReferences[i]);
                }
                return downloadsReferences;
            }
        }
        return null;
    }

    /**
     * Replaces the whole file with the JSON of the map; nothing is written if the map was never
     * loaded.
     */
    private void writeInfoMapOnFile() {
        if (infoMapFromFile != null) {
            String serializedString = new Gson().toJson(infoMapFromFile);
            FileUtilities.writeTextFile(getInfoDownloaderPath(), serializedString);
        }
    }

    public void acquireLicense(String videoUrl, String videoId, String wvLicenseUrl, HashMap<String, String> optionalKeyRequestParameters) {
        // Each license call builds a new OfflineWvLicense through init, replacing the instance
        // that notifyOnPause releases.
        init(wvLicenseUrl, optionalKeyRequestParameters);
        offlineWvLicense.acquireLicense(videoUrl, videoId);
    }

    public Pair<Long, Long> getLicenseDurationRemainingSec(String videoId) {
        // Only the stored key set is queried, so no license URL or parameters are passed; a
        // missing key gives an error and a null result.
        init(null, null);
        byte[] offlineLicenseKeySetId = getOfflineIdFromVideoId(videoId);
        if (offlineLicenseKeySetId == null) {
            onExtError(new TLErrorsLib(TLErrorsLib.OFFLINE_LICENSE_KEY_NOT_FOUND));
            return null;
        }
        return offlineWvLicense.getLicenseDurationRemainingSec(offlineLicenseKeySetId);
    }

    public void renewLicense(String videoId, String wvLicenseUrl, HashMap<String, String> optionalKeyRequestParameters) {
        init(wvLicenseUrl, optionalKeyRequestParameters);
        // The stored Base64 id is decoded and sent with the video id, so onLicenseRenewed can save
        // the new key under the same record.
        byte[] offlineLicenseKeySetId = getOfflineIdFromVideoId(videoId);
        if (offlineLicenseKeySetId == null) {
            onExtError(new TLErrorsLib(TLErrorsLib.OFFLINE_LICENSE_KEY_NOT_FOUND));
            return;
        }
        offlineWvLicense.renewlicense(offlineLicenseKeySetId, videoId);
    }

    public void releaseLicense(String videoId, String wvLicenseUrl, HashMap<String, String> optionalKeyRequestParameters) {
        init(wvLicenseUrl, optionalKeyRequestParameters);
        // A video with no stored key reports OFFLINE_LICENSE_KEY_NOT_FOUND and nothing is
        // released.
        byte[] offlineLicenseKeySetId = getOfflineIdFromVideoId(videoId);
        if (offlineLicenseKeySetId == null) {
            onExtError(new TLErrorsLib(TLErrorsLib.OFFLINE_LICENSE_KEY_NOT_FOUND));
            return;
        }
        offlineWvLicense.releaseLicense(offlineLicenseKeySetId);
    }

    private void init(String wvLicenseUrl, HashMap<String, String> optionalKeyRequestParameters) {
        offlineWvLicense = new OfflineWvLicense(wvLicenseUrl, wvLicenseCallback, optionalKeyRequestParameters);
    }

    private void onExtError(TLErrorsLib e) {
        // Errors are dropped when no callbacks are registered.
        if (tLDownloaderCallbacks != null) {
            tLDownloaderCallbacks.onError(e);
        }
    }

    /**
     * Returns null when the video has no entry or no stored license.
     */
    private byte[] getOfflineIdFromVideoId(String videoId) {
        byte[] offlineLicenseKeySetId = null;
        infoMapFromFile = getInfoContents();
        if (infoMapFromFile.containsKey(videoId) && infoMapFromFile.get(videoId).offlineLicenseKeySetId != null) {
            offlineLicenseKeySetId = Base64.decode(infoMapFromFile.get(videoId).offlineLicenseKeySetId, Base64.DEFAULT);
        }

        return offlineLicenseKeySetId;
    }

    /*
     * Backwards compatibility
     */

    public OldDownloaderManager getOldDownloaderManager() {
        // Created on first use and then reused.
        if (oldDownloaderManager == null) {
            oldDownloaderManager = new OldDownloaderManager();
        }
        return oldDownloaderManager;
    }

    /**
     * Resolves and deletes folders in the legacy layout, where each video folder is named by the
     * String.hashCode of its URL.
     */
    public class OldDownloaderManager {

        public String getPathFromVideoUrl(String downloadFolder, String url) {
            String downloadPath = null;

            //hash of the url is the folder name
            int hash;
            if (url != null) {
                // hashCode can be negative, so the folder name may start with '-'; a null URL
                // gives a null path.
                hash = url.hashCode();
                downloadPath = downloadFolder + "/" + hash;
            }

            return downloadPath;
        }

        public void deletOldContent(String path) {

            // An empty or null path is ignored, so nothing is deleted.
            if (!TextUtils.isEmpty(path)) {
                FileUtilities.deleteRecursive(new File(path));
            }
        }
    }
}
