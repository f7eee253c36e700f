/*
 * Checks that TlkMediaKitHelper and TLHLSLicenseManager report a licence refusal for this app. The
 * callback logs 0 for a granted licence and the error code otherwise, so errors reads as the
 * sequence of outcomes. The local licence server is started within the test and stopped in
 * finally.
 */
package it.ixdevex.mediakit;

import com.sun.net.httpserver.HttpServer;

import it.ixdevex.TestHosts;
import it.ixdevex.secure_player_lib.player.exo_player.IOnTlkLicense;
import it.ixdevex.secure_player_lib.player.exo_player.TlkMediaKitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import servers.LicenseServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TLHLSLicenseManagerTest {

    /**
     * Filled from the callback; tests wait on its size, since the outcomes arrive asynchronously.
     */
    private final List<Integer> errors = new ArrayList<>();
    private final IOnTlkLicense callback = new IOnTlkLicense() {
        @Override
        public void OnLicenseAcquired(String url, long rtt) {
            errors.add(0);
        }

        @Override
        public void OnLicenseError(int errCode) {
            errors.add(errCode);
        }
    };

    /**
     * Uses a new helper for each call, so each request depends only on the given platform and
     * server.
     */
    private void ask(String platform, String server) {
        TlkMediaKitHelper helper = new TlkMediaKitHelper();
        helper.initMediaKit(platform, server);
        helper.askLicense(RuntimeEnvironment.getApplication(), "asset-1", "token-1", "http://127.0.0.1/stream.m3u8", callback);
    }

    @Test
    public void thisAppIsNotOnTheAllowListSoNoLicenceIsGranted() throws Exception {
        HttpServer licenses = LicenseServer.start(0);
        try {
            String server = "http://127.0.0.1:" + licenses.getAddress().getPort();
            ask("", server);
            TestHosts.waitUntil("empty platform", () -> errors.size() == 1);
            ask("serieatim", "");
            TestHosts.waitUntil("empty server", () -> errors.size() == 2);
            ask("serieatim", server);
            TestHosts.waitUntil("refusal", () -> errors.size() == 3);
            // An empty platform gives -12202, an empty server gives -12203, and a complete request
            // gets the server's HTTP 401.
            assertEquals(List.of(-12202, -12203, 401), errors);

            // The same request sent straight through TLHLSLicenseManager returns the status and
            // the server's message in the response object.
            AskLicenseResponse post = new TLHLSLicenseManager(server, "serieatim")
                    .askLicense(RuntimeEnvironment.getApplication(), "asset-1", "token-1", "http://127.0.0.1/stream.m3u8", 2);
            assertEquals(401, post.errCode);
            assertEquals("Unauthorized application bundle", post.errMessage);
        } finally {
            licenses.stop(0);
        }
    }
}
