/*
 * Robolectric tests for the ContentManager singleton. downloadManifest fetches a manifest from the
 * class-wide media host, returns 0 or a negative error code, and fills the singleton's
 * ContentProperties, which the tests then read. Those properties persist between calls, so the
 * download helper clears them before each fetch. The DASH, Smooth Streaming and HLS parsers are
 * also fed local or altered manifests directly.
 */
package it.ixdevex.secure_player_lib.player;

import com.sun.net.httpserver.HttpServer;

import it.ixdevex.TestHosts;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    @ClassRule
    public static final TestHosts.Media media = new TestHosts.Media();
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final ContentManager manager = ContentManager.getInstance();
    /**
     * Held by the singleton, so values from one parse remain until clearData().
     */
    private final ContentProperties props = manager.getContentProperties();

    private int download(String path) {
        props.clearData();
        return manager.downloadManifest(media.url(path));
    }

    @Test
    public void dashManifestFillsTheContentProperties() {
        assertEquals(0, download("clear.mpd"));
        assertEquals(ContentProperties.ProtocolType.MPD, props.getProtocol());
        // Both video renditions are listed, and the min and max bitrates are the list's ends.
        assertArrayEquals(new int[]{800000, 1500000}, props.getBitrateList());
        assertEquals(800000, props.getMinVideoBitrate());
        assertEquals(1500000, props.getMaxVideoBitrate());
        assertEquals(128000, props.getAudioBitrate());
        assertEquals(ContentProperties.ProtectionType.CLEAR, props.getProtection());

        // The helper cleared the properties first, so the protection now comes from widevine.mpd
        // alone.
        assertEquals(0, download("widevine.mpd"));
        assertEquals(ContentProperties.ProtectionType.WIDEVINE, props.getProtection());
    }

    @Test
    public void hlsMasterFindsAesInItsVariant() {
        assertEquals(0, download("aes.m3u8"));
        assertEquals(ContentProperties.ProtocolType.M3U8, props.getProtocol());
        assertArrayEquals(new int[]{800000, 1500000}, props.getBitrateList());
        assertEquals(ContentProperties.ProtectionType.AES128, props.getProtection());
    }

    @Test
    public void smoothStreamingManifestIsFetchedBelowTheIsm() {
        // The URL names the .ism directory, while the served manifest sits below it at
        // ss.ism/manifest.
        assertEquals(0, download("ss.ism"));
        assertEquals(ContentProperties.ProtocolType.ISM, props.getProtocol());
        assertArrayEquals(new int[]{800000, 1500000}, props.getBitrateList());
        assertEquals(128000, props.getAudioBitrate());
    }

    @Test
    public void optionalManifestFormsAreRead() throws Exception {
        Path untyped = temp.getRoot().toPath().resolve("untyped.mpd");
        // Removes the optional type="static" attribute from a copy of the manifest.
        Files.writeString(untyped, Files.readString(TestHosts.MEDIA.resolve("clear.mpd")).replace("type=\"static\" ", ""));
        props.clearData();
        assertEquals("an MPD without its optional type", 0, manager.parseLocalDash(untyped.toString()));
        assertArrayEquals(new int[]{800000, 1500000}, props.getBitrateList());

        props.clearData();
        // A Protection block is inserted before the video StreamIndex, and both bitrates must
        // still be read.
        new SsParser().parse(new ByteArrayInputStream(Files.readString(TestHosts.MEDIA.resolve("ss.ism/manifest"))
                .replace("<StreamIndex Type=\"video\"", "<Protection><ProtectionHeader SystemID=\"edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\">"
                        + "AAAAQHBzc2g=</ProtectionHeader></Protection><StreamIndex Type=\"video\"")
                .getBytes()), props);
        assertArrayEquals("a Widevine header with its payload", new int[]{800000, 1500000}, props.getBitrateList());

        props.clearData();
        // The variant line is an absolute URL, not one relative to the master's URL, and AES128 is
        // still found through it.
        new HlsParser().parse(media.url("aes.m3u8"), "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,CODECS=\"avc1.4d401e\"\n"
                + media.url("v1/index.m3u8") + "\n", props);
        assertEquals("an absolute variant URL", ContentProperties.ProtectionType.AES128, props.getProtection());
    }

    @Test
    public void downloadFailuresGiveTheirCodes() throws Exception {
        assertEquals(-31404, download("missing.mpd"));
        assertEquals(-10012, download("broken.mpd"));
        // A non-numeric port makes the URL unusable, which gives -31003.
        assertEquals(-31003, manager.downloadManifest("http://127.0.0.1:notaport/x.mpd"));
        // Stopped before the request, so nothing listens on that port and the download gives
        // -10010.
        HttpServer closed = TestHosts.serve(TestHosts.MEDIA);
        String url = TestHosts.base(closed) + "clear.mpd";
        closed.stop(0);
        assertEquals(-10010, manager.downloadManifest(url));
    }
}
