/*
 * Keeps one process-wide sender that posts metrics XML to the collector. Callers drive it through
 * onHandleIntent. CONFIGURE copies the settings map. SEND numbers the packet, wraps it in a
 * Message element built from those settings and the key hash, and queues an HTTP POST on a
 * single-thread executor. STOP shuts that executor down. Because the executor has one thread,
 * posts leave in the order the SENDs were handled. Before any CONFIGURE the settings are empty, so
 * the attributes read "null" and the post fails inside post, where it is only logged.
 */
package it.ixdevex.metrics_library;

import android.content.Context;
import android.text.TextUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The sender: numbers each packet, wraps it in a message element and posts it to the collector,
 * one at a time and in order, off the main thread.
 */
public class MetricsIntentService {

    /**
     * These are the command codes for onHandleIntent; its switch ignores any other value.
     */
    public static final int STOP = 10000;
    public static final int CONFIGURE = 10001;
    public static final int SEND = 10002;

    /**
     * Created lazily by the synchronized getInstance, so all callers share one counter, one
     * settings map and one executor.
     */
    private static MetricsIntentService instance;

    private HashMap<String, String> settings = new HashMap<>();
    private ExecutorService sender;
    /**
     * The last number used. The first SEND gives 1, and the count wraps to 0 at
     * MetricsKit.MESSAGE_NUMBER_LIMIT, so with a limit of N the sequence runs 1 to N-1, then 0, 1
     * and so on.
     */
    private int messageNumber;

    private MetricsIntentService() {
    }

    public static synchronized MetricsIntentService getInstance() {
        if (instance == null)
            instance = new MetricsIntentService();
        return instance;
    }

    /**
     * Starts the sender; the settings come with CONFIGURE.
     */
    public synchronized void init(Context context) {
        // Only the executor is started here; SEND also starts one whenever none exists.
        startSender();
    }

    /**
     * Synchronized, so the counter update, settings swap and executor replacement never interleave
     * between calling threads.
     */
    public synchronized void onHandleIntent(int what, HashMap<String, String> settings, String xml) {
        switch (what) {
            case CONFIGURE:
                // The map is copied, so later changes to the caller's map do not reach queued
                // messages. It replaces the earlier settings as a whole rather than merging with
                // them.
                this.settings = new HashMap<>(settings);
                break;
            case SEND:
                // The number is taken now, so messages count up in the order they are queued.
                messageNumber = (messageNumber + 1) % MetricsKit.MESSAGE_NUMBER_LIMIT;
                // The number replaces the {XML_PACKET_NUMBER} placeholder before wrapping; a
                // packet without the placeholder is sent unnumbered.
                final String message = wrap(xml.replace("{XML_PACKET_NUMBER}", "" + messageNumber));
                // The URL is read now, on the calling thread, so a CONFIGURE handled after this
                // SEND does not redirect this post.
                final String serverUrl = this.settings.get("CONFIGURATION_SERVER_URL");
                // This recreates the executor if STOP has cleared it.
                startSender();
                sender.execute(new Runnable() {
                    @Override
                    public void run() {
                        post(serverUrl, message);
                    }
                });
                break;
            case STOP:
                // What is queued still goes out; a later SEND starts a new sender.
                if (sender != null)
                    sender.shutdown();
                sender = null;
                break;
        }
    }

    private void startSender() {
        if (sender == null)
            sender = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the Message start tag from the settings in a fixed attribute order, and a missing key
     * is written as the text null. keyHash is added only when HashUtilitiy holds a non-empty hash.
     */
    private String wrap(String packet) {
        StringBuilder xml = new StringBuilder("<Message ");
        xml.append("xmlns=\"").append(settings.get("CONFIGURATION_XML_NAMESPACE")).append("\" ");
        xml.append("version=\"").append(settings.get("CONFIGURATION_VERSION")).append("\" ");
        xml.append("deviceType=\"").append(settings.get("CONFIGURATION_DEVICE_TYPE")).append("\" ");
        xml.append("appVersion=\"").append(settings.get("CONFIGURATION_APP_VERSION")).append("\" ");
        xml.append("osVersion=\"").append(settings.get("CONFIGURATION_OS_VERSION")).append("\" ");
        xml.append("deviceModel=\"").append(settings.get("CONFIGURATION_DEVICE_MODEL")).append("\" ");
        xml.append("deviceId=\"").append(settings.get("CONFIGURATION_DEVICE_ID")).append("\" ");
        if (!TextUtils.isEmpty(HashUtilitiy.getHashCode()))
            xml.append("keyHash=\"").append(HashUtilitiy.getHashCode()).append("\" ");
        return xml.append(">").append(packet).append("</Message>").toString();
    }

    /**
     * Sends one POST per message with 30 s connect and read timeouts. The response code is only
     * logged, and any exception is logged and the message dropped, with no retry.
     */
    private static void post(String serverUrl, String message) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(message.getBytes("UTF-8"));
            }
            // getResponseCode waits for the server's reply, so the single sender thread takes the
            // next message only after this one has finished.
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            MetricsLog.d("MetricsIntentService - message posted (" + responseCode + ")");
        } catch (Exception e) {
            MetricsLog.e("MetricsIntentService - post failed: " + e);
        }
    }
}
