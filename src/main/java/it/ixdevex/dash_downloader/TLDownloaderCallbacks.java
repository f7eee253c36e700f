package it.ixdevex.dash_downloader;

import android.util.Pair;

import it.ixdevex.secure_player_lib.TLErrorsLib;

import java.util.ArrayList;

public interface TLDownloaderCallbacks {

    /**
     * Function used to notify that all the files are been downloaded correctly for the content
     */
    void onReadyForNextDownload();

    /**
     * Function used to notify there was an errors for this content download
     * @param error the error that occurred
     */
    void onError(TLErrorsLib error);

    /**
     * Function used to notify that all the info ( audios streams, video bitrates, subtitles) of this content
     * have been obtained correctly from the manifest and are listed in the video bitrate list passed as parameter
     * @param videoBitrateInfo the ids and bitrates of the video representations
     */
    void onInfoComplete(ArrayList<Pair<String, String>> videoBitrateInfo);
}
