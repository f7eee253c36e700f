package it.ixdevex.secure_player_lib.player;

import com.sun.net.httpserver.HttpServer;

import it.ixdevex.TestHosts;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    @ClassRule
    public static final TestHosts.Media media = new TestHosts.Media();
    private final ContentManager manager = ContentManager.getInstance();
    private final ContentProperties props = manager.getContentProperties();

    private int download(String path) {
        props.clearData();
        return manager.downloadManifest(media.url(path));
    }

    @Test
    public void dashManifestFillsTheContentProperties() {
        assertEquals(0, download("clear.mpd"));
        assertEquals(ContentProperties.ProtocolType.MPD, props.getProtocol());
        assertArrayEquals(new int[]{800000, 1500000}, props.getBitrateList());
        assertEquals(800000, props.getMinVideoBitrate());
        assertEquals(1500000, props.getMaxVideoBitrate());
        assertEquals(128000, props.getAudioBitrate());
        assertEquals(ContentProperties.ProtectionType.CLEAR, props.getProtection());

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
        assertEquals(0, download("ss.ism"));
        assertEquals(ContentProperties.ProtocolType.ISM, props.getProtocol());
        assertArrayEquals(new int[]{800000, 1500000}, props.getBitrateList());
        assertEquals(128000, props.getAudioBitrate());
    }

    @Test
    public void downloadFailuresGiveTheirCodes() throws Exception {
        assertEquals(-31404, download("missing.mpd"));
        assertEquals(-10012, download("broken.mpd"));
        assertEquals(-31003, manager.downloadManifest("http://127.0.0.1:notaport/x.mpd"));
        HttpServer closed = TestHosts.serve(TestHosts.MEDIA);
        String url = TestHosts.base(closed) + "clear.mpd";
        closed.stop(0);
        assertEquals(-10010, manager.downloadManifest(url));
    }
}
