/*
 * Collects metrics packets (traps and report sessions), filters them against a JSON configuration
 * downloaded from a URL, and passes the packets that survive to MetricsIntentService as XML. There
 * is one shared instance, obtained with getInstance. init must receive a non-null Context before
 * trap, closeReport or the connectivity lookups do anything, and setConfigUrl must run before
 * prepare because prepare downloads from configUrl. ConfigTask fetches and validates the
 * configuration off the main thread; its onPostExecute stores it and calls onConfigurationChanged,
 * which sends the service its settings and replays the packets buffered meanwhile. A packet that
 * arrives with no configuration is buffered while a download runs; otherwise it triggers a
 * rate-limited retry instead of being stored.
 */
package it.ixdevex.metrics_library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import it.ixdevex.metrics_library.ConnectivityType.InterfaceEnum;
import it.ixdevex.metrics_library.Enums.LevelEnum;
import it.ixdevex.secure_player_lib.utils.VersionAppUtils;
import it.ixdevex.utils_library.DeviceId;
import it.ixdevex.utils_library.DeviceUtils;
import it.ixdevex.utils_library.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

public class MetricsKit {

    private static final String TAG = "MetricsKit";

    /**
     * One minute (1000 ms * 60). retryConfiguration waits at least this long before starting a new
     * download, counted from when the last download started.
     */
    private static final long CONFIGURATION_RETRY_MILLISECS = 1000 * 60;

    /**
     * Sent to the service as CONFIGURATION_VERSION by initializeService.
     */
    private final int metricsVer = 1;

    /**
     * Set only when init gets a non-null Context. While it is false, trap and closeReport return
     * early, and getConnectivityType and getMnc return defaults.
     */
    private boolean hasContext;
    private Context context;
    private Configuration configuration;

    protected static final int MESSAGE_NUMBER_LIMIT = 10000;
    private String configUrl;

    /**
     * These placeholders stay until init replaces them. They are URL-encoded into the config URL
     * and sent to the service, so calling setConfigUrl before init embeds the placeholder texts.
     */
    private String appVersion = "Version undefined";
    private String osVersion = "OS version undefined";
    private String deviceModel = "Device model undefined";
    private String deviceId = "Device id undefined";
    /**
     * Empty until setDeviceType is called; sent to the service as CONFIGURATION_DEVICE_TYPE.
     */
    private String deviceType = "";

    private String xmlNameSpace = "Namespace undefined";

    private IMobileUserInformations authenticationInfos;
    private IdentityInfo mIdentityInfo;
    /**
     * When true, trap calls enableHwPerfInfo on each trap before it is enqueued.
     */
    private boolean isEnabledHwPerfInfo;
    /**
     * Start time of the last download, set in ConfigTask.onPreExecute. It is null before the first
     * download, which lets retryConfiguration start one immediately.
     */
    private Date lastConfigurationDownload;

    /**
     * Packets received while a download is in progress. onConfigurationChanged replays them and
     * then clears the list once a configuration exists.
     */
    private ArrayList<IPacket> temporaryBuffer;

    /**
     * True from ConfigTask.onPreExecute until onPostExecute. It decides whether newPacket buffers
     * a packet or asks for a retry.
     */
    private boolean configurationInProgress = false;

    /**
     * Singleton
     */
    private MetricsKit() {

        hasContext = false;
    }

    private static MetricsKit istanza = null;

    /**
     * Singleton getInstance
     *
     * @return the shared instance
     */
    public static MetricsKit getInstance() {

        // The instance is created on the first call and reused by every later call.
        if (istanza == null)
            istanza = new MetricsKit();
        return istanza;
    }

    /**
     * Basic initialization
     *
     * @param context
     */
    public void init(Context context) {

        // A null Context leaves every field at its placeholder and hasContext false, so the kit
        // does nothing.
        if (context != null) {

            this.context = context;
            appVersion = VersionAppUtils.getApplicationVersionAndName(context);
            osVersion = "Android " + Build.VERSION.RELEASE;
            deviceModel = DeviceUtils.getDeviceModel();
            deviceId = DeviceId.getId(context);
            xmlNameSpace = "http://tilab.ixdevex.it/agent/Message";

            hasContext = true;

            // The service is initialized with the same Context; later CONFIGURE, SEND and STOP
            // requests go through its shared instance.
            MetricsIntentService.getInstance().init(context);
        }
    }

    /**
     * Configuration download and initialization
     */
    public MetricsKit prepare() {

        log("Download configuration.. (" + configUrl + ")");

        // execute runs ConfigTask.doInBackground off the main thread and delivers the result to
        // onPostExecute. configUrl is whatever setConfigUrl built, query parameters included.
        new ConfigTask().execute(configUrl);

        return this;
    }

    /**
     * Set the device type
     *
     * @param type
     */
    public MetricsKit setDeviceType(String type) {

        deviceType = type;

        log("Set device type. (" + type + ")");

        // Resends the settings so the new type takes effect. Before a configuration has been
        // downloaded this only stores the field.
        onConfigurationChanged();

        return this;
    }

    /**
     * Set the app's version.
     * By default, it is set by init().
     *
     * @param appVersion
     */
    public void setAppVersion(String appVersion) {

        this.appVersion = appVersion;

        log("Set app version. (" + appVersion + ")");

        onConfigurationChanged();
    }

    /**
     * Set namespace for XML
     *
     * @param namespace
     */
    public void setMessageNamespace(String namespace) {

        this.xmlNameSpace = namespace;

        log("Set namespace. (" + namespace + ")");

        onConfigurationChanged();
    }

    /**
     * Re-initializes the service and enqueues the packets buffered while the configuration was downloading.
     */
    private void onConfigurationChanged() {

        // Without a configuration the settings stay only in the fields, because initializeService
        // has no postUrl to send.
        if (configuration == null) //configuration is null
            return;

        // The service is configured first so that the replayed packets are sent with the current
        // settings.
        initializeService();

        boolean hasTemporaryPackets = (temporaryBuffer != null && temporaryBuffer.size() > 0);

        if (hasTemporaryPackets) {

            log("Queue temporary " + temporaryBuffer.size() + " packets..");

            // newPacket now sees a non-null configuration, so each buffered packet goes through
            // configurationCheck instead of back into the buffer.
            for (IPacket packet : temporaryBuffer)
                newPacket(packet);

            // Setting the list to null lets a later download start a fresh buffer.
            temporaryBuffer = null;
        }
    }

    /**
     * Set the configuration url
     *
     * @param url
     * @return this instance
     */
    public MetricsKit setConfigUrl(String url) {

        // The query string is built once here from the current device data. Later changes to the
        // app version or identity reach the URL only if this is called again.
        configUrl = editConfigUrl(url);

        return this;
    }

    private String editConfigUrl(String url) {

        String changed = null;

        try {

            // Concatenation turns a null url into the text "null" instead of throwing.
            changed = url + "";
            changed = changed.trim();
            // Adds "?" when the URL has no query yet, otherwise "&". For example "base" becomes
            // "base?connectivity=..." and "base?a=1" becomes "base?a=1&connectivity=...".
            changed = changed + ((changed.indexOf('?') < 0) ? "?" : "&");
            changed += "connectivity=" + getConnectivityType().toString();

            // carrierId is added whenever getMnc returns a non-empty value: the SIM operator code
            // when the SIM is ready, or "NA" when there is no Context.
            if (!TextUtils.isEmpty(getMnc())) {
                changed += "&carrierId=" + getMnc();
            }

            changed += "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8");
            changed += "&appVersion=" + URLEncoder.encode(appVersion, "UTF-8");
            changed += "&osVersion=" + URLEncoder.encode(osVersion, "UTF-8");
            changed += "&deviceModel=" + URLEncoder.encode(deviceModel, "UTF-8");

            if (mIdentityInfo != null) {

                changed += "&cli=" + URLEncoder.encode(mIdentityInfo.getCli(), "UTF-8");

            }
        } catch (UnsupportedEncodingException e) {

            // On failure the method returns null, and configUrl becomes null.
            logError("" + e);

            changed = null;
        }

        return changed;
    }

    /**
     * Enqueue a packet
     *
     * @param trap
     */
    public void trap(Trap trap) {

        // Without a Context the trap is ignored, not buffered.
        if (!hasContext)
            return;

        // Operator, APN, current interface and carrier code are captured at enqueue time, so they
        // describe the network when the trap is raised.
        trap.setNetworkInformation(new NetworkInformation(getMobileOperator(), getMobileApn(),
                getConnectivityType().getCurrentConnectedInterface().toString(), getMnc()));

        // Username and token are empty strings when no IMobileUserInformations has been set.
        trap.setUserInformation(new User(getUsername(), getToken()));

        trap.setIdentityInfo(mIdentityInfo);

        // The custom XML from addXml is added to every trap while it is non-empty.
        if (!TextUtils.isEmpty(customXml))
            trap.addXml(customXml);

        if (isEnabledHwPerfInfo)
            trap.enableHwPerfInfo();

        log("Trap enqueued.");

        newPacket(trap);
    }

    /**
     * New packet
     *
     * @param packet
     */
    private void newPacket(IPacket packet) {

        if (packet == null) {

            log("ServiceTest - no new packet ");
            return;
        }

        // With no configuration, the packet is buffered while a download runs. Otherwise a new
        // download is requested, and in that case the packet itself is not stored.
        if (this.configuration == null) {

            if (configurationInProgress) {

                if (temporaryBuffer == null)
                    temporaryBuffer = new ArrayList<>();

                temporaryBuffer.add(packet);

                log("Salvataggio del pacchetto temporaneo, configurazione in corso.. (" + temporaryBuffer.size() + " pacchetti temporanei)");

            } else {

                retryConfiguration();
            }

        } else {

            // configurationCheck returns null for traps the configuration rejects. Accepted
            // packets are serialized with toXml and sent to the service as a SEND request.
            if (configurationCheck(packet) == null) //confirmation failed. Discard packet..
                logWarning("Packet discarded.");
            else
                MetricsIntentService.getInstance().onHandleIntent(MetricsIntentService.SEND, null, packet.toXml()); //confirmation OK. Enqueue packet..

        }
    }

    private void retryConfiguration() {

        // Continues only when there is no configuration and no download running, so a second
        // ConfigTask is not started alongside the first.
        if (!(configuration == null && !configurationInProgress))
            return;

        log("Trying to retry configuration..");

        if (this.context != null) {

            if (NetworkUtils.isNetworkAvailable(context)) {

                // Example: a download that started 40 s ago gives 40000 ms, which is not above
                // 60000, so the warning reports (60000 - 40000) / 1000 = 20 secs to wait. At 61 s,
                // prepare runs again.
                long elapsedFromLastDownload = lastConfigurationDownload == null ? 0
                        : new Date().getTime() - lastConfigurationDownload.getTime();

                if (lastConfigurationDownload == null || elapsedFromLastDownload > CONFIGURATION_RETRY_MILLISECS)
                    this.prepare();
                else
                    logWarning("Too little time to retry configuration. (wait " + ((CONFIGURATION_RETRY_MILLISECS - elapsedFromLastDownload) / 1000) + " secs)");
            } else {

                logWarning("No internet connection to retry configuration.");
            }
        }
    }

    /**
     * The level is global: it changes the MetricsLog threshold for every caller that logs through
     * MetricsLog.
     */
    public static void setLogLevel(int logLevel) {

        MetricsLog.setLoggingLevel(logLevel);
    }

    /**
     * Applica il filtro della configData
     *
     * @param packet
     * @return the packet, or null if it is discarded
     */
    private IPacket configurationCheck(IPacket packet) {

        // Only traps are filtered; other packets, such as report sessions, pass through unchanged.
        if (packet instanceof Trap) {

            boolean confirm = false;
            Trap trap = (Trap) packet;

            // The first configuration entry whose type matches the trap name, ignoring case,
            // decides the result. A trap with no matching entry is rejected because confirm ends
            // false.
            for (ConfigTrap t : configuration.AgentConfig.Trap) {

                confirm = trap.getName().equalsIgnoreCase(t.type);

                if (confirm) {

                    // userInfo entries are decided by their subtypes rather than by level.
                    if (t.type.equals("userInfo")) {

                        confirm = checkTrapParameters(trap, t.Subtype);
                        break;
                    } else {

                        LevelEnum confLevel = null;

                        try {

                            // A level name that is null or is not a LevelEnum constant falls back
                            // to ERROR.
                            confLevel = LevelEnum.valueOf(t.level);
                        } catch (Exception e) {

                            confLevel = LevelEnum.ERROR;
                        }

                        // An INFO trap is promoted to WARNING before the level test when getRtt
                        // reaches the entry's rttLimit. For example, 800 against a limit of 500 is
                        // promoted.
                        if (trap.getRtt() >= t.rttLimit && trap.getLevel() == LevelEnum.INFO)
                            trap.setLevel(LevelEnum.WARNING);

                        // The trap is kept when its level's ordinal is at least the configured
                        // one, so the result depends on the declaration order of LevelEnum.
                        confirm = trap.getLevel().ordinal() >= confLevel.ordinal();
                        break;
                    }
                }
            }

            if (!confirm) {

                packet = null;

                log("configurationCheck - Trap scartata [" + trap.getName() + "]");
            }
        }

        return packet;
    }

    /**
     * The result starts as true. Each subtype with id "state" whose value matches the trap's state
     * parameter, ignoring case, sets the result from its enable flag, so the last match wins. A
     * trap without a "state" parameter is always accepted. For example, state "play" against a
     * subtype {state, play, NO} is rejected.
     */
    private boolean checkTrapParameters(Trap trap, Subtype[] stList) {

        boolean confirm = true;

        for (Subtype subtype : stList) {

            if (trap.hasParameter("state")) {

                if (subtype.id.equalsIgnoreCase("state")
                        && trap.getParameter("state").getValue().equalsIgnoreCase(subtype.value))
                    confirm = "YES".equalsIgnoreCase(subtype.enable);
            }
        }

        return confirm;
    }

    /**
     * True only when a loaded configuration has an AgentConfig whose sequences count is positive.
     */
    public boolean areSequencesEnabled() {

        return configuration != null && configuration.AgentConfig != null && configuration.AgentConfig.sequences > 0;
    }

    /**
     * Creates and activates the report
     *
     * @return the new report session
     */
    public ReportSession openReport() {

        // The identity is attached even without a Context, so the session is still usable; only
        // the log line is skipped.
        ReportSession session = new ReportSession();
        session.setIdentityInfo(mIdentityInfo);

        if (!hasContext)
            return session;

        log("New report opened.");

        return session;
    }

    /**
     * Chiude il report e lo accoda
     *
     * @param session istanza del report segnalata in apertura
     */
    public void closeReport(ReportSession session) {

        // Without a Context the session is neither closed nor sent. close runs before newPacket so
        // that the session is finished before it is filtered and serialized.
        if (!hasContext)
            return;

        if (session != null) {

            session.close();

            log("Report enqueued.");

            newPacket(session);
        }
    }

    private void log(String s) {

        MetricsLog.d(TAG + " - " + s);
    }

    private void logWarning(String s) {

        MetricsLog.w(TAG + " - " + s);
    }

    private void logError(String error) {

        MetricsLog.e(TAG + " - " + error);
    }

    /**
     * Sends the service a CONFIGURE request. The map holds the configuration's post URL and the
     * device and app fields, and the + "" turns any null into the text "null".
     */
    private void initializeService() {

        if (configuration == null)
            return;

        HashMap<String, String> initialization = new HashMap<>();

        initialization.put("CONFIGURATION_SERVER_URL", configuration.AgentConfig.postUrl + "");
        initialization.put("CONFIGURATION_XML_NAMESPACE", xmlNameSpace + "");
        initialization.put("CONFIGURATION_VERSION", metricsVer + "");
        initialization.put("CONFIGURATION_DEVICE_TYPE", deviceType + "");
        initialization.put("CONFIGURATION_APP_VERSION", appVersion + "");
        initialization.put("CONFIGURATION_OS_VERSION", osVersion + "");
        initialization.put("CONFIGURATION_DEVICE_MODEL", deviceModel + "");
        initialization.put("CONFIGURATION_DEVICE_ID", deviceId + "");

        MetricsIntentService.getInstance().onHandleIntent(MetricsIntentService.CONFIGURE, initialization, null);
    }

    /**
     * Prima di applicare la configurazione effettuo un controllo di validità sulla configuration trasmessa
     *
     * @param config
     * @return Restituisce true se la configuration è valida, false se è null o contiene dati errati
     */
    private boolean isConfigValid(Configuration config) {

        // A configuration is valid when AgentConfig has positive eventInterval and retryInterval
        // and a non-null postUrl and Trap list. This runs inside doInBackground's try, so an
        // exception thrown here also discards the configuration.
        boolean isConfigConsistent = config != null;

        if (isConfigConsistent) {

            ArrayList<Boolean> dataCheck = new ArrayList<>();

            dataCheck.add(config.AgentConfig != null);
            dataCheck.add(config.AgentConfig.eventInterval > 0);
            dataCheck.add(config.AgentConfig.retryInterval > 0);
            dataCheck.add(config.AgentConfig.postUrl != null);
            dataCheck.add(config.AgentConfig.Trap != null);

            for (boolean confirm : dataCheck) //Controllo i dati della configuration
                if (!confirm) {

                    log("Configuration is not valid!!!");
                    isConfigConsistent = false;
                    break;
                }
        }

        return isConfigConsistent;
    }

    /**
     * Identity information
     *
     * @param Cli
     * @param sign
     */
    public MetricsKit setIdentityInfo(String Cli, String sign) {

        // The identity is attached to traps and reports created afterwards. Its cli reaches the
        // config URL only if it is set before setConfigUrl.
        this.mIdentityInfo = new IdentityInfo(Cli, sign);
        return this;
    }

    /**
     * User authentication
     *
     * @param authenticationInfos
     */
    public MetricsKit setIMobileUserInformations(IMobileUserInformations authenticationInfos) {

        this.authenticationInfos = authenticationInfos;
        return this;
    }

    /**
     * Traps will include HW information
     */
    public void alwaysEnableHwPerfInfo() {

        isEnabledHwPerfInfo = true;
    }

    /**
     * Stores the hash in HashUtilitiy's static state, where it is shared by all callers.
     */
    public void setKeyHash(String hashCode) {

        HashUtilitiy.setHashCode(hashCode);
    }

    /**
     * Traps will not include HW information
     */
    public void alwaysDisableHwPerfInfo() {

        isEnabledHwPerfInfo = false;
    }

    /**
     * Null until addXml is called. A later call replaces the stored XML rather than appending to
     * it.
     */
    private String customXml;

    /**
     * Sets custom XML that is added to every trap.
     *
     * @param xml the custom XML.
     */
    public void addXml(String xml) {

        this.customXml = xml;
    }


    /**
     * Username
     *
     * @return the username, or an empty string
     */
    public String getUsername() {

        return (authenticationInfos != null) ? authenticationInfos.getUsername() : "";
    }

    public String getToken() {

        return (authenticationInfos != null) ? authenticationInfos.getToken() : "";
    }

    /**
     * Mobile provider
     *
     * @return the mobile operator, or "NA"
     */
    public String getMobileOperator() {

        return (authenticationInfos != null) ? authenticationInfos.getMobileOperator() : "NA";
    }

    /**
     * Mobile APN
     *
     * @return the mobile APN, or "NA"
     */
    public String getMobileApn() {

        return (authenticationInfos != null) ? authenticationInfos.getMobileApn() : "NA";
    }

    /**
     * Builds a new ConnectivityType on each call. The SIM APN and operator name are set only when
     * the SIM is ready, and the interface comes from the first connected network that
     * ConnectivityManager reports. MissingPermission is suppressed, so the host app must hold the
     * permissions these system calls need.
     */
    @SuppressLint("MissingPermission")
    public ConnectivityType getConnectivityType() {

        ConnectivityType connection = new ConnectivityType();
        InterfaceEnum connectivity = InterfaceEnum.NONE;
        TelephonyManager telephonyManager;
        // -1 matches no network type constant, so without a TelephonyManager a connected mobile
        // network is reported as 3G.
        int netType = -1;

        if (!hasContext)
            return connection;

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {

            connectivity = InterfaceEnum.NONE;
        } else {

            netType = telephonyManager.getNetworkType();

            String carrier = telephonyManager.getSimOperator(); //Codice del gestore della SIM

            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {

                connection.setSimAPN(getMobileApn());

                // Known SIM operator codes map to fixed names; any other code is reported with its
                // raw value.
                if (carrier.equals("22201")) //TI
                    connection.setSimOperatorName("TIM");
                else if (carrier.equals("22210")) //VF
                    connection.setSimOperatorName("VODAFONE");
                else if (carrier.equals("22299"))
                    connection.setSimOperatorName("H3G");
                else if (carrier.equals("22288"))
                    connection.setSimOperatorName("WIND");
                else
                    connection.setSimOperatorName("UNKNOWN OPERATOR - MCC/MNC:" + carrier); //Codice del gestore della SIM
            }
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the first connected network counts, because of the break. A connected type that is
        // neither mobile nor Wi-Fi leaves the interface as NONE.
        for (NetworkInfo info : connManager.getAllNetworkInfo()) {

            if (info.isConnected()) {

                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                    // LTE maps to 4G, GPRS and EDGE map to 2G, and every other mobile type,
                    // unknown included, maps to 3G.
                    if (netType == TelephonyManager.NETWORK_TYPE_LTE)
                        connectivity = InterfaceEnum.MOBILE_4G;
                    else if (netType == TelephonyManager.NETWORK_TYPE_GPRS || netType == TelephonyManager.NETWORK_TYPE_EDGE)
                        connectivity = InterfaceEnum.MOBILE_2G;
                    else
                        connectivity = InterfaceEnum.MOBILE_3G;
                } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {

                    connectivity = InterfaceEnum.WIFI;
                }

                break;
            }
        }

        connection.setCurrentConnectedInterface(connectivity);

        return connection;
    }

    /**
     * Returns "NA" without a Context, the SIM operator code when the SIM is ready, and null
     * otherwise.
     */
    public String getMnc() {

        if (!hasContext)
            return "NA";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
                ? telephonyManager.getSimOperator() : null;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public void close() {

        // Only sends STOP to the service; the configuration, the buffer and the instance are kept.
        MetricsIntentService.getInstance().onHandleIntent(MetricsIntentService.STOP, null, null);
    }

    class ConfigTask extends AsyncTask<String, Void, Configuration> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Set before the download starts, so packets that arrive during it are buffered, and
            // retryConfiguration's one-minute interval counts from this moment.
            configurationInProgress = true;
            lastConfigurationDownload = new Date();
        }

        @Override
        protected Configuration doInBackground(String... params) {

            String jsonData = null ;

            Configuration configData = null;

            String url = params[0];

            Scanner s = null;

            try {

                // The \A delimiter makes next() return the whole stream as a single token.
                s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");

                jsonData = s.next();

                s.close();

            } catch (Exception e) {

                // Any connection or read failure leaves jsonData null, so the method returns null.
                logError(e+"");

                if(s != null)
                    s.close();
            }

            if (!TextUtils.isEmpty(jsonData)) {

                try {

                    // Gson fills Configuration fields by name. A parse error and a failed validity
                    // check both give null.
                    configData = new Gson().fromJson(jsonData, Configuration.class);

                    if ( !isConfigValid(configData))
                        configData = null;

                } catch (Exception e) {

                    e.printStackTrace();

                    logError("MetricsKit - gson exception" + e);

                    configData = null;
                }
            }

            if(configData == null){

                logError("Configuration is null");
            }
            return configData;
        }

        @Override
        protected void onPostExecute(Configuration configData) {

            super.onPostExecute(configData);

            // Runs on the main thread. A null result clears any earlier configuration, after which
            // new packets request a retry again.
            configuration = configData;

            configurationInProgress = false;

            log("Configuration download terminated. (" + ((configData == null) ? "error while downloading" : "success") + ")");

            onConfigurationChanged();
        }
    }
}
