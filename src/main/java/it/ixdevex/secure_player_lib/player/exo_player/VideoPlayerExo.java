/*
 * Plays content through ExoPlayer as a TLPlayer. init builds the player, track selector, surface
 * and HTTP data sources, then branches on the content's protection. Widevine builds a DRM session
 * manager online or from a stored offline key set. AES128 asks TlkMediaKitHelper for a licence and
 * prepares only when OnLicenseAcquired returns a URL. PlayReady uses a DRM session manager with
 * optional custom data, and any other protection prepares at once. prepareSource picks DASH, HLS,
 * SmoothStreaming or progressive from the content protocol, while two listeners turn ExoPlayer
 * state, errors, tracks, chunk loads, bitrate changes and DRM key events into TLPlayer hooks.
 */
package it.ixdevex.secure_player_lib.player.exo_player;

import android.media.MediaDrm;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import it.ixdevex.dash_downloader.TLDownloadManager;
import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.secure_player_lib.player.ContentManager;
import it.ixdevex.secure_player_lib.player.ContentProperties;
import it.ixdevex.secure_player_lib.player.TLPlayer;
import it.ixdevex.secure_player_lib.utils.VersionAppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * TLPlayer on ExoPlayer: picks the media source from the manifest protocol and the DRM from its
 * protection, then reports the player's events through the TLPlayer hooks.
 */
public class VideoPlayerExo extends TLPlayer implements IOnTlkLicense {

    /**
     * Set in init and cleared by close. The null checks in the controls and licence callbacks turn
     * calls made after close into no-ops.
     */
    private SimpleExoPlayer player;
    /**
     * Shared by setResolution, setLanguage and setSubtitle. Each of them builds on the current
     * parameters, so their constraints add up.
     */
    private DefaultTrackSelector trackSelector;
    private SurfaceView surfaceView;
    private DataSource.Factory dataSourceFactory;
    /**
     * Kept apart from dataSourceFactory because buildDrmSessionManager sends licence requests
     * through the HTTP factory directly, with the same user agent and cross-protocol redirects.
     */
    private DefaultHttpDataSource.Factory httpDataSourceFactory;
    /**
     * Read from ContentManager in init and kept so that onPlayerError can tell Widevine licence
     * failures apart from other errors.
     */
    private ContentProperties.ProtectionType protection;

    /**
     * Makes onStarted fire only on the first STATE_READY; a later READY, after rebuffering or a
     * seek, only ends the buffering.
     */
    private boolean started;
    /**
     * Taken in init just before the licence step; the DRM key callbacks report the current time
     * minus this value as the rtt.
     */
    private long licenseRequestTime;

    /**
     * Every video format, in track order as first reported, so an index given to setResolution is
     * a position in the reported resolutions list.
     */
    private final List<Format> videoFormats = new ArrayList<>();
    private final List<String> audioLanguages = new ArrayList<>();
    private final List<String> subtitleLanguages = new ArrayList<>();
    /**
     * Stays -1 until the matching setter accepts an index. Only the setters change these values,
     * so each holds the last choice made, not what ExoPlayer is actually playing.
     */
    private int currentResolution = -1;
    private int currentLanguage = -1;
    private int currentSubtitle = -1;

    @Override
    public void init() {
        super.init();

        trackSelector = new DefaultTrackSelector(context);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.addListener(playerListener);
        player.addAnalyticsListener(analyticsListener);
        // Playback begins as soon as preparation allows, with no separate play call.
        player.setPlayWhenReady(true);

        surfaceView = new SurfaceView(context);
        // Added at index 0, so the surface fills the container beneath the other child views.
        playerContainer.addView(surfaceView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.setVideoSurfaceView(surfaceView);

        httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent("SecurePlayer/" + VersionAppUtils.getLibraryVersion())
                .setAllowCrossProtocolRedirects(true);
        dataSourceFactory = new DefaultDataSourceFactory(context, httpDataSourceFactory);

        protection = ContentManager.getInstance().getContentProperties().getProtection();
        // Every protection except CLEAR needs playerParams. Without them the error is reported and
        // the player stays built but unprepared.
        if (protection != ContentProperties.ProtectionType.CLEAR && playerParams == null) {
            onError(TLErrorsLib.EXO_DRM_ERROR_PLAYER_PARAMS_NULL);
            return;
        }
        licenseRequestTime = System.currentTimeMillis();
        switch (protection) {
            case WIDEVINE:
                prepareWidevine();
                break;
            case AES128:
                TlkMediaKitHelper mediaKitHelper = new TlkMediaKitHelper();
                // Nothing is prepared here; the helper's answer comes back to this object through
                // OnLicenseAcquired or OnLicenseError.
                mediaKitHelper.initMediaKit(playerParams.getPantosPlatform(), playerParams.getPantosLicenseUrl());
                mediaKitHelper.askLicense(context, playerParams.getAssetId(), playerParams.getPantosToken(), videoUrl, this);
                break;
            case PLAYREADY:
                HashMap<String, String> keyRequestParameters = new HashMap<>();
                // PRCustomData goes into the key request only when custom data is given.
                if (!TextUtils.isEmpty(playerParams.getPlayreadyCustomData()))
                    keyRequestParameters.put("PRCustomData", playerParams.getPlayreadyCustomData());
                // If the scheme is unsupported, isSchemeSupported has already reported the error
                // and no source is prepared.
                if (isSchemeSupported(C.PLAYREADY_UUID))
                    prepareSource(videoUrl, buildDrmSessionManager(C.PLAYREADY_UUID, playerParams.getPlayreadyOverrideLicenseUrl(), null, keyRequestParameters, null));
                break;
            default:
                // Clear content has no licence step, so it reports the licence as acquired with
                // rtt 0 before preparing.
                onLicenseAcquired(0);
                prepareSource(videoUrl, null);
        }
    }

    /**
     * With a downloaded video id, playback is offline and uses the stored key set, which must
     * exist and have time left. Without one, the licence URL must be http or https with a host.
     * Each failure reports its own error and leaves the player unprepared.
     */
    private void prepareWidevine() {
        String licenseUrl = playerParams.getWidevineLicenseUrl();
        String downloadedVideoId = playerParams.getDownloadedVideoId();
        byte[] offlineKeySetId = null;

        if (!TextUtils.isEmpty(downloadedVideoId)) {
            if (!isSchemeSupported(C.WIDEVINE_UUID))
                return;
            // The stored entry is looked up by id; a missing entry and an empty key set id both
            // report OFFLINE_LICENSE_KEY_NOT_FOUND.
            TLDownloadManager.VideoInfo videoInfo = new TLDownloadManager(context).getInfoContents().get(downloadedVideoId);
            if (videoInfo == null || TextUtils.isEmpty(videoInfo.offlineLicenseKeySetId)) {
                onError(TLErrorsLib.OFFLINE_LICENSE_KEY_NOT_FOUND);
                return;
            }
            // The key set id is stored as Base64 and decoded here to the raw bytes that the DRM
            // session manager takes.
            offlineKeySetId = Base64.decode(videoInfo.offlineLicenseKeySetId, Base64.DEFAULT);
            // A null result reports GET_LICENSE_DURATION_FAILED. A first value of 0 or less
            // reports OFFLINE_LICENSE_KEY_EXPIRED before any source is built.
            Pair<Long, Long> remaining = new OfflineWvLicense(licenseUrl, null).getLicenseDurationRemainingSec(offlineKeySetId);
            if (remaining == null) {
                onError(TLErrorsLib.GET_LICENSE_DURATION_FAILED);
                return;
            }
            if (remaining.first <= 0) {
                onError(TLErrorsLib.OFFLINE_LICENSE_KEY_EXPIRED);
                return;
            }
        } else {
            if (TextUtils.isEmpty(licenseUrl)) {
                onError(TLErrorsLib.WIDEVINE_URL_EMPTY);
                return;
            }
            Uri licenseUri = Uri.parse(licenseUrl);
            if (!("http".equalsIgnoreCase(licenseUri.getScheme()) || "https".equalsIgnoreCase(licenseUri.getScheme()))
                    || TextUtils.isEmpty(licenseUri.getHost())) {
                onError(TLErrorsLib.WIDEVINE_URL_INVALID);
                return;
            }
            if (!isSchemeSupported(C.WIDEVINE_UUID))
                return;
        }
        // Both paths share the licence URL and request properties; offlineKeySetId stays null on
        // the online path.
        prepareSource(videoUrl, buildDrmSessionManager(C.WIDEVINE_UUID, licenseUrl, playerParams.getWidevineKeyRequestProperties(), null, offlineKeySetId));
    }

    /**
     * Reports -12101 when the device has no DRM for the scheme.
     */
    private boolean isSchemeSupported(UUID scheme) {
        if (MediaDrm.isCryptoSchemeSupported(scheme))
            return true;
        onError(TLErrorsLib.EXO_DRM_ERROR_UNSUPPORTED_SCHEME);
        return false;
    }

    /**
     * Licence requests go over HTTP to licenseUrl with the optional headers, and
     * keyRequestParameters go into the DRM key request. An offline key set puts the manager in
     * MODE_PLAYBACK, so it plays from the stored keys.
     */
    private DefaultDrmSessionManager buildDrmSessionManager(UUID scheme, String licenseUrl, Map<String, String> requestProperties,
                                                            Map<String, String> keyRequestParameters, byte[] offlineKeySetId) {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory);
        if (requestProperties != null) {
            for (Map.Entry<String, String> property : requestProperties.entrySet())
                drmCallback.setKeyRequestProperty(property.getKey(), property.getValue());
        }
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(scheme, FrameworkMediaDrm.DEFAULT_PROVIDER);
        if (keyRequestParameters != null)
            builder.setKeyRequestParameters(keyRequestParameters);
        DefaultDrmSessionManager drmSessionManager = builder.build(drmCallback);
        if (offlineKeySetId != null)
            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, offlineKeySetId);
        return drmSessionManager;
    }

    private void prepareSource(String url, DefaultDrmSessionManager drmSessionManager) {
        Uri uri = Uri.parse(url);
        // A downloaded manifest is given as a plain path.
        if (TextUtils.isEmpty(uri.getScheme()))
            uri = Uri.fromFile(new File(url));

        MediaSourceFactory factory;
        ContentProperties.ProtocolType protocol = ContentManager.getInstance().getContentProperties().getProtocol();
        // The protocol comes from ContentManager, not from the URL. Anything other than MPD, M3U8
        // or ISM plays as a progressive file.
        if (protocol == ContentProperties.ProtocolType.MPD)
            factory = new DashMediaSource.Factory(dataSourceFactory);
        else if (protocol == ContentProperties.ProtocolType.M3U8)
            factory = new HlsMediaSource.Factory(dataSourceFactory);
        else if (protocol == ContentProperties.ProtocolType.ISM)
            factory = new SsMediaSource.Factory(dataSourceFactory);
        else
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        if (drmSessionManager != null)
            factory.setDrmSessionManager(drmSessionManager);

        // startTime is passed as the start position in milliseconds. Because playWhenReady was set
        // in init, playback follows preparation.
        player.setMediaSource(factory.createMediaSource(MediaItem.fromUri(uri)), startTime);
        player.prepare();
    }

    @Override
    public void OnLicenseAcquired(String url, long rtt) {
        // Ignores a helper answer that arrives after close has released the player.
        if (player == null)
            return;
        onLicenseAcquired(rtt);
        // The URL from the helper, trimmed of surrounding whitespace, is prepared in place of
        // videoUrl, with no DRM session manager.
        prepareSource(url.trim(), null);
    }

    @Override
    public void OnLicenseError(int errCode) {
        if (player == null)
            return;
        // The helper's own checks keep their codes; any refusal of the licence is -12201.
        onError((errCode == TLErrorsLib.PLATFORM_AES128_EMPTY || errCode == TLErrorsLib.RIGHTS_URL_AES128_EMPTY) ? errCode : TLErrorsLib.EXO_ACQUIRE_PANTOS_LICENSE_FAILED);
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // BUFFERING and READY bracket every buffering period; ENDED signals completion. IDLE
            // reports nothing.
            if (state == Player.STATE_BUFFERING) {
                onBuffering(true);
            } else if (state == Player.STATE_READY) {
                if (!started) {
                    started = true;
                    onStarted();
                }
                // READY ends any buffering, including the initial load, after onStarted on the
                // first pass.
                onBuffering(false);
            } else if (state == Player.STATE_ENDED) {
                onCompletion();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Walks the cause chain. A DrmSessionException anywhere in it, with Widevine content,
            // maps to WIDEVINE_ACQUIRE_LICENSE_ERR; any other error maps to EXO_PLAYER_ERROR,
            // including DRM failures under PlayReady or AES128. Both pass the top-level message
            // along.
            Throwable cause = error;
            while (cause != null && !(cause instanceof DrmSession.DrmSessionException))
                cause = cause.getCause();
            if (cause != null && protection == ContentProperties.ProtectionType.WIDEVINE)
                onError(TLErrorsLib.WIDEVINE_ACQUIRE_LICENSE_ERR, error.getMessage());
            else
                onError(TLErrorsLib.EXO_PLAYER_ERROR, error.getMessage());
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The lists are reported once, when the tracks of the stream are first known.
            if (trackGroups.length == 0 || !videoFormats.isEmpty() || !audioLanguages.isEmpty() || !subtitleLanguages.isEmpty())
                return;
            // A track whose sample MIME type gives no type falls back to its container MIME type,
            // and a missing language becomes "und". Audio and subtitle lists keep one entry per
            // language, while video keeps every format, so two renditions of the same size are
            // listed twice.
            for (int g = 0; g < trackGroups.length; g++) {
                TrackGroup group = trackGroups.get(g);
                for (int t = 0; t < group.length; t++) {
                    Format format = group.getFormat(t);
                    int type = MimeTypes.getTrackType(format.sampleMimeType);
                    if (type == C.TRACK_TYPE_UNKNOWN)
                        type = MimeTypes.getTrackType(format.containerMimeType);
                    String language = TextUtils.isEmpty(format.language) ? "und" : format.language;
                    if (type == C.TRACK_TYPE_VIDEO)
                        videoFormats.add(format);
                    else if (type == C.TRACK_TYPE_AUDIO && !audioLanguages.contains(language))
                        audioLanguages.add(language);
                    else if (type == C.TRACK_TYPE_TEXT && !subtitleLanguages.contains(language))
                        subtitleLanguages.add(language);
                }
            }
            List<String> resolutions = new ArrayList<>();
            for (Format format : videoFormats)
                resolutions.add(format.width + "x" + format.height + " (" + format.bitrate / 1000 + " kbps)");
            onResolutionsParsed(resolutions);
            // Audio and subtitle lists go out as copies, while setLanguage and setSubtitle keep
            // indexing the originals.
            onAudioReady(new ArrayList<>(audioLanguages));
            onSubtitlesReady(new ArrayList<>(subtitleLanguages));
        }
    };

    private final AnalyticsListener analyticsListener = new AnalyticsListener() {
        @Override
        public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            // Only media chunks are counted; manifest, initialisation and DRM loads are skipped.
            if (mediaLoadData.dataType != C.DATA_TYPE_MEDIA)
                return;
            // Each completed chunk passes its bytes and its load time in milliseconds.
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO)
                onVideoChunckDownloaded(loadEventInfo.bytesLoaded, loadEventInfo.loadDurationMs);
            else if (mediaLoadData.trackType == C.TRACK_TYPE_AUDIO)
                onAudioChunckDownloaded(loadEventInfo.bytesLoaded, loadEventInfo.loadDurationMs);
        }

        @Override
        public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
            // Only video format switches report a bitrate, and it is ExoPlayer's value, which may
            // be unset.
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO && mediaLoadData.trackFormat != null)
                onBitrateChanged(mediaLoadData.trackFormat.bitrate);
        }

        @Override
        public void onDrmKeysLoaded(EventTime eventTime) {
            // Freshly loaded and restored keys both report the time since init took
            // licenseRequestTime, through the same hook that the clear and AES128 paths use.
            onLicenseAcquired(System.currentTimeMillis() - licenseRequestTime);
        }

        @Override
        public void onDrmKeysRestored(EventTime eventTime) {
            onLicenseAcquired(System.currentTimeMillis() - licenseRequestTime);
        }
    };

    @Override
    public void play() {
        super.play();
        // super comes first in play, pause and stop; once close has released the player, only the
        // TLPlayer side is updated.
        if (player != null)
            player.play();
    }

    @Override
    public void pause() {
        super.pause();
        if (player != null)
            player.pause();
    }

    @Override
    public void stop() {
        super.stop();
        if (player != null)
            player.stop();
    }

    @Override
    public void close() {
        // The player is released before its surface is removed and super closes. Setting player to
        // null makes later controls and late licence callbacks no-ops.
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceView != null) {
            playerContainer.removeView(surfaceView);
            surfaceView = null;
        }
        super.close();
    }

    @Override
    public void onPause() {
        // Saves the playing state before pausing, so onResume restarts only a player that was
        // playing; one paused by the user stays paused.
        wasPlaying = isPlaying();
        pause();
    }

    @Override
    public void onResume() {
        if (wasPlaying)
            play();
    }

    /**
     * The entry at that index of the reported list is chosen by its bitrate.
     */
    @Override
    public void setResolution(int quality) {
        // Out-of-range indexes are ignored, including every index given before the tracks are
        // reported.
        if (quality < 0 || quality >= videoFormats.size())
            return;
        int bitrate = videoFormats.get(quality).bitrate;
        // Setting the minimum and maximum to the same bitrate pins the video to it. For example,
        // index 1 of formats at 800000 and 2500000 bit/s fixes 2500000, and any other format at
        // that bitrate stays allowed.
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoBitrate(bitrate).setMinVideoBitrate(bitrate));
        currentResolution = quality;
    }

    @Override
    public int getCurrentResolution() {
        return currentResolution;
    }

    /**
     * This player shows no controller of its own.
     */
    @Override
    public void hideController() {
    }

    @Override
    public float getVolume() {
        return (player != null) ? player.getVolume() : 0;
    }

    @Override
    public void setVolume(float volume) {
        if (player != null)
            player.setVolume(Math.max(0f, Math.min(1f, volume)));
    }

    @Override
    public int getCurrentTimeOffset() {
        // The position in milliseconds, narrowed to int; 0 once closed.
        return (player != null) ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void setCurrentTimeOffset(int position) {
        if (player != null) {
            // The buffering that follows a seek is not rebuffering.
            setUserAction();
            player.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        // True only while play-when-ready is set and the player is neither idle nor ended, so
        // buffering counts as playing.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public int getDuration() {
        // C.TIME_UNSET, which ExoPlayer returns before the duration is known, is reported as 0, as
        // is a closed player.
        if (player == null || player.getDuration() == C.TIME_UNSET)
            return 0;
        return (int) player.getDuration();
    }

    @Override
    public void setSubtitle(int count) {
        if (count < 0 || count >= subtitleLanguages.size())
            return;
        // This only sets a preferred language, so the selector may still pick another text track
        // when none matches.
        trackSelector.setParameters(trackSelector.buildUponParameters().setPreferredTextLanguage(subtitleLanguages.get(count)));
        currentSubtitle = count;
    }

    @Override
    public int getCurrentSubtitle() {
        return currentSubtitle;
    }

    @Override
    public void setLanguage(int count) {
        if (count < 0 || count >= audioLanguages.size())
            return;
        // This only sets a preferred audio language; the choice is recorded as currentLanguage
        // even if the selector ends up on another track.
        trackSelector.setParameters(trackSelector.buildUponParameters().setPreferredAudioLanguage(audioLanguages.get(count)));
        currentLanguage = count;
    }

    @Override
    public int getCurrentLanguage() {
        return currentLanguage;
    }
}
