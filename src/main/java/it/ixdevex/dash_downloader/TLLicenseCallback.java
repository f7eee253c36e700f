/*
 * Listener for license acquisition, renewal and release; no event passes any argument.
 */
package it.ixdevex.dash_downloader;

public interface TLLicenseCallback {

    void onLicenseAcquired();

    void onLicenseRenewed();

    void onLicenseReleased();

}
