/*
 * Callback interface through which a player reports errors as TLErrorsLib values, status changes,
 * progress, lists of resolutions, audio tracks and subtitles, and second-screen events that carry
 * an int event id and a display id.
 */
package it.ixdevex.secure_player_lib;

import java.util.List;

public interface TLPlayerEvents {
    public static final int DISPLAY_ADDED = 0;
    public static final int DISPLAY_REMOVED = 1;

    void onError(TLErrorsLib error);
    void onStatusChanged(TLPlayerManager.TLPlayerStatus status);
    void onProgressChanged();
    void onResolutionsParsed(List<String> resolutions);
    void onAudioReady(List<String> audioList);
    void onSubtitlesReady(List<String> subtitlesList);

    void onSecondScreenEvent (int eventId, int displayId);
}
