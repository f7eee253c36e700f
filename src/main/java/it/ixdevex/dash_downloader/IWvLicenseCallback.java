/*
 * Receives license results: acquisition and renewal pass a stored key id and session id, and
 * failures pass a TLErrorsLib.
 */
package it.ixdevex.dash_downloader;

import it.ixdevex.secure_player_lib.TLErrorsLib;

public interface IWvLicenseCallback {

    void onLicenseAcquired(byte[] storedKeyId, String sessionId);

    void onLicenseRenewed(byte[] storedKeyId, String sessionId);

    void onError(TLErrorsLib error);

    void onLicenseReleased();
}
