/*
 * Robolectric tests that run the MetricsKit singleton against a local telemetry collector. start()
 * launches the collector with a JSON agent configuration, points MetricsKit at its /config address
 * and calls prepare(). Traps and reports are then handed to the kit, and the messages the
 * collector wrote into the temporary folder are read back through TestHosts.posted. Sending is
 * asynchronous, so each test waits for an exact message count before it asserts anything.
 */
package it.ixdevex.metrics_library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import it.ixdevex.TestHosts;
import it.ixdevex.secure_player_lib.metrics_kit.trap.GenericTrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import servers.TelemetryCollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MetricsKitTest {

    /**
     * userInfo traps are enabled only for the playVideo state, with stopVideo set to NO.
     * downloadManifest is listed with an empty Subtype list and an rttLimit of 100000. Any other
     * type is not listed.
     */
    private static final String FILTER_CONFIG = "{\"AgentConfig\":{\"postUrl\":\"http://127.0.0.1:8090/messages\","
            + "\"eventInterval\":60,\"retryInterval\":60,\"sequences\":0,\"Trap\":["
            + "{\"type\":\"userInfo\",\"level\":\"INFO\",\"rttLimit\":0,\"Subtype\":["
            + "{\"id\":\"state\",\"value\":\"playVideo\",\"enable\":\"YES\"},{\"id\":\"state\",\"value\":\"stopVideo\",\"enable\":\"NO\"}]},"
            + "{\"type\":\"downloadManifest\",\"level\":\"WARNING\",\"rttLimit\":100000,\"Subtype\":[]}]}}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test instance is built, before setUp runs; the connectivity test reads it
     * before init(context).
     */
    private final MetricsKit kit = MetricsKit.getInstance();
    private Path dir;
    private TelemetryCollector collector;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetMetricsKit();
        dir = temp.getRoot().toPath();
    }

    @After
    public void tearDown() throws Exception {
        if (collector != null)
            collector.stop();
        TestHosts.resetMetricsKit();
    }

    /**
     * The collector starts first because its port is only known once it runs, and that port goes
     * into the configuration URL. init(context) precedes setConfigUrl, and prepare() starts the
     * download.
     */
    private void start(String config) throws Exception {
        collector = TestHosts.startCollector(dir, config);
        MetricsKit.getInstance().init(context);
        MetricsKit.getInstance().setConfigUrl("http://127.0.0.1:" + collector.getPort() + "/config").prepare();
    }

    /**
     * A null state leaves the trap with no parameters, which suits unlisted types and types with
     * an empty Subtype list; result goes straight to closeTrap.
     */
    private static GenericTrap trap(String type, String state, boolean result) {
        GenericTrap trap = new GenericTrap(type);
        if (state != null)
            trap.addParameter("state", state, false);
        trap.closeTrap(result);
        return trap;
    }

    @Test
    public void trapsAreFilteredByTheConfigurationAndNumbered() throws Exception {
        // Set before start so every posted message below can be checked for these values.
        MetricsKit.getInstance().setIdentityInfo("3331234567", "sign-1").setKeyHash("hash-1");
        MetricsKit.getInstance().setIMobileUserInformations(new IMobileUserInformations() {
            public String getUsername() { return "mario"; }
            public String getToken() { return "token-1"; }
            public String getMobileOperator() { return "TIM"; }
            public String getMobileApn() { return "wap"; }
        });
        MetricsKit.getInstance().alwaysEnableHwPerfInfo();
        start(FILTER_CONFIG);

        // Sent while the configuration is loading: kept until it arrives, then filtered.
        MetricsKit.getInstance().trap(trap("userInfo", "playVideo", true));
        // Disabled by the stopVideo subtype, so it never reaches the collector.
        MetricsKit.getInstance().trap(trap("userInfo", "stopVideo", true));
        // Not named in the configuration, so it is dropped.
        MetricsKit.getInstance().trap(trap("unlisted", null, true));
        MetricsKit.getInstance().trap(trap("downloadManifest", null, true));
        // Together with the checks on posted.get(0) and get(1), the wait for exactly two messages
        // shows that only the playVideo trap and this failed download are posted out of these
        // five. The failure comes out at ERROR instead of the configured WARNING, while the
        // successful download above is withheld.
        MetricsKit.getInstance().trap(trap("downloadManifest", null, false));
        TestHosts.waitUntil("two messages", () -> TestHosts.posted(dir).size() == 2);
        // Messages go out in order, so a dropped trap would have come before this one.
        UserInfoTrap userInfo = new UserInfoTrap(Enums.LevelEnum.INFO, UserInfoTrap.State.PLAY_VIDEO.toString(), "asset-1");
        assertEquals("playVideo", userInfo.getState());
        MetricsKit.getInstance().trap(userInfo);
        TestHosts.waitUntil("three messages", () -> TestHosts.posted(dir).size() == 3);

        // The first logged request is the configuration GET. Its query must carry the
        // connectivity, device id, app and OS versions, device model, and the cli value given to
        // setIdentityInfo.
        String request = Files.readAllLines(dir.resolve("messages.log")).get(0);
        assertTrue(request, request.matches("GET /config\\?connectivity=\\w+.*&deviceId=[\\w-]+&appVersion=.*&osVersion=Android.*&deviceModel=.*&cli=3331234567"));
        List<String> posted = TestHosts.posted(dir);
        assertTrue(posted.get(0).contains("<P id=\"state\">playVideo</P>"));
        assertTrue(posted.get(1).contains("type=\"downloadManifest\" level=\"ERROR\""));
        int last = 0;
        // msgNum must rise strictly from message to message; because last starts at 0, the first
        // msgNum must be at least 1.
        for (String message : posted) {
            assertTrue(message.contains("keyHash=\"hash-1\""));
            assertTrue(message.contains("<User name=\"mario\" token=\"token-1\""));
            assertTrue(message.contains("<Identity cli=\"3331234567\" intId=\"sign-1\""));
            assertTrue(message.matches(".*<HwPerf cpuLoad=\"\\d+\" memLoad=\"\\d+\".*"));
            Matcher msgNum = Pattern.compile("msgNum=\"(\\d+)\"").matcher(message);
            assertTrue(msgNum.find());
            assertTrue(Integer.parseInt(msgNum.group(1)) > last);
            last = Integer.parseInt(msgNum.group(1));
        }
    }

    @Test
    public void slowInfoTrapIsRaisedToWarning() throws Exception {
        // Only rttLimit drops from 100000 to 0. With that change, the successful downloadManifest
        // trap that the first test sees withheld is posted, at WARNING.
        start(FILTER_CONFIG.replace("\"rttLimit\":100000", "\"rttLimit\":0"));
        MetricsKit.getInstance().trap(trap("downloadManifest", null, true));
        TestHosts.waitUntil("one message", () -> TestHosts.posted(dir).size() == 1);
        assertTrue(TestHosts.posted(dir).get(0).contains("level=\"WARNING\""));
    }

    @Test
    public void withoutConfigurationTrapsAreDroppedAndNoRetryComesWithinTheMinute() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port; each request is counted and answered 503, and a length of -1
        // makes HttpServer send no body.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        try {
            MetricsKit.getInstance().init(context);
            MetricsKit.getInstance().setConfigUrl(TestHosts.base(unavailable) + "config").prepare();
            // One configuration request is expected, and the next 300 ms let the failed download
            // finish before a trap is sent.
            TestHosts.waitUntil("configuration request", () -> requests.get() == 1);
            long end = System.currentTimeMillis() + 300;
            TestHosts.waitUntil("the download to end", () -> System.currentTimeMillis() > end);

            MetricsKit.getInstance().trap(trap("userInfo", "playVideo", true));
            long later = System.currentTimeMillis() + 300;
            TestHosts.waitUntil("a possible retry", () -> System.currentTimeMillis() > later);
            // Still one request after the second wait, so neither the dropped trap nor the elapsed
            // time caused a retry.
            assertEquals(1, requests.get());
            assertFalse(MetricsKit.getInstance().areSequencesEnabled());
        } finally {
            unavailable.stop(0);
        }
    }

    @Test
    public void closedReportIsPostedWithItsSections() throws Exception {
        start(TestHosts.sampleConfig());
        ReportSession session = MetricsKit.getInstance().openReport();
        session.addNetworkEvent("WIFI", "22201");
        session.setPlayerId("EXOPLAYER");
        session.addXml("<ExitCode>3</ExitCode>");
        // closeReport adds sessionDuration, as the posted form below shows.
        assertFalse("no duration before close", session.toXml().contains("sessionDuration"));
        MetricsKit.getInstance().closeReport(session);
        TestHosts.waitUntil("the report", () -> TestHosts.posted(dir).size() == 1);
        // Being the first message, the report has msgNum 1. Its sections keep the order they were
        // added: the Networks block first, then the raw ExitCode XML.
        assertTrue(TestHosts.posted(dir).get(0).matches(".*<Report startTs=\"[-0-9T:.]+Z\" endTs=\"[-0-9T:.]+Z\" sessionDuration=\"\\d+\" "
                + "playerId=\"EXOPLAYER\" msgNum=\"1\" ><Networks><NetEvent ts=\"[-0-9T:.]+Z\" connectivity=\"WIFI\" carrierId=\"22201\" />"
                + "</Networks><ExitCode>3</ExitCode></Report></Message>"));
    }

    @Test
    public void connectivityAndMncFollowTheNetworkAndSim() {
        // Before init(context) the kit reports "NA" as the MNC and NONE as the interface.
        assertEquals("NA", kit.getMnc());
        assertEquals(ConnectivityType.InterfaceEnum.NONE, kit.getConnectivityType().getCurrentConnectedInterface());

        MetricsKit.getInstance().init(context);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves one connected mobile network as the only interface the kit can see.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setSimOperator("22201");
        // An absent SIM makes the MNC null even though an operator code is set.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertNull(MetricsKit.getInstance().getMnc());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        ConnectivityType type = MetricsKit.getInstance().getConnectivityType();
        // LTE with a ready SIM maps to MOBILE_4G. The shadow is given only the operator code, yet
        // a specific operator name is expected.
        assertEquals("MOBILE_4G", type.toString());
        assertEquals("TIM", type.getSimOperatorName());
        assertEquals("22201", MetricsKit.getInstance().getMnc());

        // Each call reads the state afresh, so switching to EDGE gives MOBILE_2G without a new
        // init.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(ConnectivityType.InterfaceEnum.MOBILE_2G, MetricsKit.getInstance().getConnectivityType().getCurrentConnectedInterface());
    }
}
