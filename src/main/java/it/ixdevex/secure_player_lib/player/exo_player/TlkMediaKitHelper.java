/*
 * Fetches an HLS license on a background AsyncTask through TLHLSLicenseManager and reports either
 * the resulting content URL or an error code to an IOnTlkLicense callback. When metrics are
 * available it also records a GenericTrap for the request and sends it to MetricsKit. The platform
 * and license server are checked before asking. initMediaKit must run first: until it does,
 * licServer is null, so every request fails with RIGHTS_URL_AES128_EMPTY and no metrics are
 * recorded.
 */
package it.ixdevex.secure_player_lib.player.exo_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import it.ixdevex.mediakit.AskLicenseResponse;
import it.ixdevex.mediakit.TLHLSLicenseManager;
import it.ixdevex.metrics_library.MetricsKit;
import it.ixdevex.secure_player_lib.TLErrorsLib;
import it.ixdevex.secure_player_lib.metrics_kit.trap.GenericTrap;
import it.ixdevex.utils_library.SecurePlayerLog;

public class TlkMediaKitHelper {

    /**
     * Default used until initMediaKit replaces it; initMediaKit may also set it empty, which makes
     * every request fail with PLATFORM_AES128_EMPTY.
     */
    private String platform = "serieatim";

    private String licServer;
    /**
     * Null until initMediaKit runs; while null, no trap is built or sent and the reported rtt is
     * 0.
     */
    private MetricsKit metrics;


    public void initMediaKit(String platform, String licServer){
        this.metrics = MetricsKit.getInstance();
        this.platform = platform;
        this.licServer = licServer;
    }

    public void askLicense(Context context, String playSessionId, String primaryAuthToken, String streamUrl, IOnTlkLicense callback){
        // The arguments travel as an untyped Object array whose order must match the casts in
        // doInBackground.
        new TlkMediaKitHelperAsync().execute(context, playSessionId, primaryAuthToken, streamUrl, callback);
    }

    private class TlkMediaKitHelperAsync extends AsyncTask<Object, Void, AskLicenseResponse> {

        private GenericTrap licenseTrap;
        private IOnTlkLicense callback;

        @Override
        protected AskLicenseResponse doInBackground(Object... params){
            final Context context = (Context) params[0];
            final String playSessionId = (String) params[1];
            final String primaryAuthToken = (String) params[2];
            final String streamUrl = (String) params[3];
            // Kept in a field because onPostExecute, which runs later on the main thread, has no
            // access to the params array.
            callback = (IOnTlkLicense) params[4];

            TLHLSLicenseManager hlsLicenseManager = new TLHLSLicenseManager(licServer, platform);
            // Any logging level other than NONE turns on the manager's debug output.
            if (SecurePlayerLog.getLoggingLevel() != SecurePlayerLog.NONE)
                hlsLicenseManager.setDebugEnabled();

            if(metrics != null){
                licenseTrap = new GenericTrap("acquireLicenseHLS");
                licenseTrap.addParameter("mediaUrl", streamUrl, true);
                licenseTrap.addParameter("licenseEndPoint", licServer, true);
                licenseTrap.addParameter("licensePlatform ", platform, true);
            }

            // Placeholder so the validation branches have a response to mark as failed. Platform
            // is checked first, so with both values empty only PLATFORM_AES128_EMPTY is reported.
            AskLicenseResponse askLicenseResponse = new AskLicenseResponse(null, null, null, null, null);

            if(TextUtils.isEmpty(platform)) {
                askLicenseResponse.setError(TLErrorsLib.PLATFORM_AES128_EMPTY, "platform empty");
            }
            else if(TextUtils.isEmpty(licServer)) {
                askLicenseResponse.setError(TLErrorsLib.RIGHTS_URL_AES128_EMPTY, "rightsUrl empty");
            }
            else {
                // Replaces the placeholder with the manager's own response, which carries either
                // the content URL or its own error code.
                askLicenseResponse = hlsLicenseManager.askLicense(context, playSessionId, primaryAuthToken, streamUrl);
            }

            return askLicenseResponse;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(AskLicenseResponse askLicenseResponse) {
            super.onPostExecute(askLicenseResponse);
            if (askLicenseResponse.hasError()) {
                callback.OnLicenseError(askLicenseResponse.errCode);

                if(metrics != null){
                    // licenseTrap exists here only because metrics was non-null when
                    // doInBackground created it.
                    licenseTrap.closeTrap(false);
                    metrics.trap(licenseTrap);
                }

            } else {
                // Stays 0 when metrics are off, so callers then receive no timing.
                long rtt = 0;
                if(metrics != null) {
                    licenseTrap.addParameter("contentUrl", askLicenseResponse.getUrl(), true);
                    // The trap is closed as successful before resultCode is added, and getRtt is
                    // read only after closing.
                    licenseTrap.closeTrap(true);
                    licenseTrap.addParameter("resultCode", ""+askLicenseResponse.errCode, false);
                    metrics.trap(licenseTrap);
                    rtt = licenseTrap.getRtt();
                }

                // The callback receives the URL from the license response rather than the
                // requested streamUrl.
                callback.OnLicenseAcquired(askLicenseResponse.getUrl(), rtt);
            }
        }
    }
}
