/*
 * Builds and sends a license request for one content item. askLicense checks the calling app's
 * package name and the inputs, then fills a template: key=value for API version 1 or JSON for
 * version 2. It encrypts the result with AES under a key derived from the platform id and
 * Base64-encodes it. Version 1 sends it by GET and version 2 by POST. Every outcome, including
 * validation and network failures, comes back as an AskLicenseResponse rather than an exception.
 * Endpoint, platform and padding mode are set at construction, and the debug flag gates all
 * logging.
 */
package it.ixdevex.mediakit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import it.ixdevex.mediakit.aes4all.AES4all;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings({ "deprecation", "unused" })
public class TLHLSLicenseManager {
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    // Library version, reported by getVersion and placed in the User-Agent as TLMediaKit/1.2.0. It
    // is separate from the API level passed to askLicense.
    private String version = "1.2.0";
    private String platform;
    private String endpoint;
    private boolean debugEnabled = false;
    private String paddingMode;

    public TLHLSLicenseManager(String endpoint, String platform) {
        /*
         * endpoint: url del licence server platform: id della piattaforma
		 * verticale, come used-to-be-known bouquet
		 */
	super();
        // Concatenating with "" turns a null argument into the text "null" rather than throwing. A
        // null platform then fails the key lookup as "Invalid platform null", and a null endpoint
        // produces a malformed URL that is reported as error 400.
        this.platform = ("" + platform).trim();

        this.endpoint = ("" + endpoint).trim();
        // encryptAes reads paddingMode, so this must run before any request is built.
        initPaddingModes();
    }

    public String getVersion() {
        return this.version;
    }

    public AskLicenseResponse askLicense(Context ctx, String contentId, String token, String targetUrl) {
        // Defaults to API level 1, which sends the request by GET.
        return askLicense(ctx, contentId, token, targetUrl, 1);
    }

    // Checks run in a fixed order and the first failure sets the error. The package allowlist
    // gives 401. The API level, target URL, token, content id and platform key each give 400.
    // Inputs are trimmed first, so an all-space token counts as missing, while a null one becomes
    // "null" and passes.
    public AskLicenseResponse askLicense(Context ctx, String contentId, String token, String targetUrl, int version) {
        targetUrl = ("" + targetUrl).trim();
        token = ("" + token).trim();
        contentId = ("" + contentId).trim();

        // The response is created before validation so that every error path returns it with the
        // trimmed inputs that dump prints.
        AskLicenseResponse response = new AskLicenseResponse(contentId, token, targetUrl, endpoint, platform);

        if (isAllowedPackage(ctx)) {
            if (version == 1 || version == 2) {

                if (!TextUtils.isEmpty(targetUrl)) {
                    if (!TextUtils.isEmpty(token)) {
                        if (!TextUtils.isEmpty(contentId)) {
                            // Calcolo password per la piattaforma richiesta
                            byte[] password_bytes = getPlatformKey(platform);
                            if (password_bytes != null) {

                                // Messaggio da criptare con queste informazioni formattate
                                try {
                                    String templateStr;
                                    if (version == 2) {
                                        // Versione 2, messaggio JSON
                                        templateStr = "{ \"programid\": \"{PROGRAMID}\", \"target\": \"{TARGETURL}\", \"token\": \"{TOKEN}\" }";
                                    } else {
                                        // Versione 1, messaggio chiave=valore
                                        templateStr = "programid={PROGRAMID};target={TARGETURL};token={TOKEN}";
                                    }
                                    // Substitution is plain text replacement, and each placeholder
                                    // appears once in either template.
                                    templateStr = templateStr.replace("{PROGRAMID}", contentId);
                                    templateStr = templateStr.replace("{TOKEN}", token);
                                    templateStr = templateStr.replace("{TARGETURL}", targetUrl);
                                    String message = templateStr;

                                    // Encripto la stringa
                                    byte[] encrypted = encryptAes(message.getBytes(), password_bytes);

                                    // Codifica in base64
                                    byte[] coded = Base64.encode(encrypted, 0);
                                    // Flag 0 is Base64.DEFAULT, which wraps its output into lines.
                                    // CR and LF are stripped so the value stays on one line for
                                    // the query string or the POST body.
                                    String coded_str = new String(coded, "UTF-8").replace("\n", "").replace("\r", "");
                                    logDebug("Encrypted message created and Base64 applied.");

                                    if (version == 2) {
                                        // POST API
                                        return askLicensePost(ctx, contentId, token, targetUrl, response, coded_str);
                                    } else {
                                        // GET API
                                        return askLicenseGet(ctx, contentId, token, targetUrl, response, coded_str);
                                    }

                                } catch (Exception e) {
                                    // Any exception from message building, encoding or the charset
                                    // lookup becomes error 400 with the exception's message, which
                                    // may be null.
                                    response.setError(400, e.getMessage());
                                }
                            } else {
                                response.setError(400, "Invalid platform " + platform);
                            }
                        } else {
                            response.setError(400, "Missing programid / contentid parameter.");
                        }
                    } else {
                        response.setError(400, "Missing token parameter.");
                    }
                } else {
                    response.setError(400, "Missing target url parameter.");
                }

            } else {
                response.setError(400, "Error, api level " + version + " not supported.");
            }
        } else {
            response.setError(401, "Unauthorized application bundle");
        }

        return response;
    }

    // Sends the encoded message as the raw request body to endpoint/acquirelicense/platform. A 200
    // or 201 reply's body becomes the response URL, and any other status becomes the error with
    // the HTTP code and reason phrase. Any exception, including a malformed URL or I/O failure,
    // becomes error 400.
    private AskLicenseResponse askLicensePost(Context ctx, String contentId, String token, String targetUrl,
                                              AskLicenseResponse response, String coded_str) {
        String urlProgram = "askLicensePOST";
        logDebug("-- API " + urlProgram);
        try {
            URL url;
            String licenseServerPost = "{ENDPOINT}/acquirelicense/{PLATFORM}";
            licenseServerPost = licenseServerPost.replace("{ENDPOINT}", endpoint);
            licenseServerPost = licenseServerPost.replace("{PLATFORM}", platform);
            url = new URL(licenseServerPost);
            HttpURLConnection connection = null;

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("User-Agent", getUserAgent(ctx));
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");

            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which loses nothing here because
            // Base64 text is ASCII.
            wr.writeBytes(coded_str);
            wr.flush();
            wr.close();

            logDebug(urlProgram + " Sending post parameters..");

            // disconnect runs whether reading the reply succeeds or throws. A thrown exception
            // still reaches the outer catch and becomes error 400.
            try {
                int responseCode = connection.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    StringBuilder responseBody = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        // Every line gets a trailing "\n", so a one-line body "abc" is stored as
                        // "abc\n".
                        responseBody.append(line + "\n");
                    }

                    in.close();

                    response.setUrl(responseBody.toString());
                    logDebug(urlProgram + " - risposta del server: [" + response + "]");
                } else {
                    response.setError(responseCode, connection.getResponseMessage());
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            response.setError(400, e.getMessage());
        }

        logDebug(urlProgram + " " + response.dump());
        return response;
    }

    // Puts the encoded message in the r query parameter of a GET to endpoint/license/platform. It
    // handles the reply the same way as askLicensePost: 200 or 201 sets the URL, another status
    // sets that code and reason, and an exception sets 400.
    private AskLicenseResponse askLicenseGet(Context ctx, String contentId, String token, String targetUrl,
                                             AskLicenseResponse response, String coded_str) {
        String urlProgram = "askLicenseGET";
        logDebug("-- API " + urlProgram);
        try {
            URL url;
            String licenseServerGet = "{ENDPOINT}/license/{PLATFORM}?r={CODED}";
            licenseServerGet = licenseServerGet.replace("{ENDPOINT}", endpoint);
            licenseServerGet = licenseServerGet.replace("{PLATFORM}", platform);
            licenseServerGet = licenseServerGet.replace("{CODED}", coded_str);

            url = new URL(licenseServerGet);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("User-Agent", getUserAgent(ctx));

            try {
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    StringBuilder responseBody = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        responseBody.append(line + "\n");
                    }

                    in.close();

                    response.setUrl(responseBody.toString());
                    logDebug(urlProgram + " - risposta del server: [" + response + "]");

                } else {
                    response.setError(responseCode, conn.getResponseMessage());
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            response.setError(400, e.getMessage());
        }

        logDebug(urlProgram + " " + response.dump());
        return response;
    }

    // Maps a known platform id to a 16-byte key through deriveKey. Several ids use the same seed
    // and therefore get the same key. Matching is exact and case-sensitive, and an unknown id
    // returns null, which askLicense reports as an invalid platform.
    private byte[] getPlatformKey(String platform) {
        byte[] password_bytes = null;
        if (platform.equals("cubovision")) {
            password_bytes = deriveKey((char) 0xfd);
        } else if (platform.equals("serieatim")) {
            password_bytes = deriveKey((char) 0xea);
        } else if (platform.equals("bobapp")) {
            password_bytes = deriveKey((char) 0xca);
        } else if (platform.equals("cvmobile")) {
            password_bytes = deriveKey((char) 0xfd);
        } else if (platform.equals("timvision")) {
            password_bytes = deriveKey((char) 0xfd);
        }
        return password_bytes;
    }

    // Expands one seed byte into 16 bytes over three passes. Each pass fills positions 1 to 15 as
    // a chain, where each value is a rotation of the previous one XORed with a constant. It then
    // rewrites position 0 from position 15 before the next pass. The result depends only on the
    // seed. Entries can exceed 0xff, but only their low 8 bits matter, because rotateByte masks
    // its input and toByteArray keeps the low byte.
    private byte[] deriveKey(char seed) {
        int[] chars = {seed, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int a = 0x55;
        int b = 0xa5;
        int x = 0x31;
        int Y = 0xff;

        for (int i = 0; i < 3; i++) {
            chars[1] = (a ^ rotateByte(chars[0], 6));
            // j steps by 2 from 2 to 14, writing j and j+1, so the writes cover indices 2 to 15
            // and stay within the 16 entries.
            for (int j = 2; j < chars.length; j += 2) {
                chars[j] = b ^ rotateByte(chars[j - 1], 3);
                chars[j + 1] = x ^ rotateByte(chars[j], 6);
            }
            chars[0] = (Y ^ (rotateByte(chars[15], 5)));
        }

        return toByteArray(chars);
    }

    private static byte[] toByteArray(int[] array) {
        byte[] byteArray = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            // The cast keeps only the low 8 bits, so 0x1A3 becomes (byte) 0xA3.
            byteArray[i] = (byte) array[i];
        }
        return byteArray;
    }

    // Returns true only for names on a fixed list, for names under one prefix, or for three names
    // that are allowed only when platform equals one specific id. A null context or a failing
    // getPackageName leaves the name empty, which yields false and so error 401. Rejections are
    // logged only when debug is on.
    private boolean isAllowedPackage(Context ctx) {
        boolean isValid = false;

        String packageName = "";
        try {
            packageName = ctx.getPackageName();
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(packageName)) {
            // startsWith lets any package whose name begins with this prefix pass, not just one
            // exact name.
            isValid = packageName.startsWith("it.ixdevex.secure_player")
                    || packageName.equals("it.ixdevex.calcio")
                    || packageName.equals("it.ixdevex.mediakit.demo")
                    || packageName.equals("it.ixdevex.cubovision")
                    || packageName.equals("com.google.android.exoplayer.demo")
                    || packageName.equals("com.google.android.exoplayer2.demo")
                    || packageName.equals("com.trenitalia.portalefrecce")
                    // I pacchetti seguenti sono ammessi solo con la piattaforma serieatim
                    || (packageName.equals("it.ixdevex.serieatim") && !TextUtils.isEmpty(platform)
                    && platform.equals("serieatim"))

                    || (packageName.equals("it.engbms.serieatim") && !TextUtils.isEmpty(platform)
                    && platform.equals("serieatim"))

                    || (packageName.equals("it.ixdevex.androidvideomonitor") && !TextUtils.isEmpty(platform)
                    && platform.equals("serieatim"));

            if (!isValid) {
                logError("Package name: [" + packageName + "] NOT allowed");
            }
        } else {
            logError("isAllowed - Errore nella lettura del packageName");
        }

        return isValid;
    }

    public void setDebugEnabled(Boolean enabled) {
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        this.debugEnabled = enabled;
    }

    public void setDebugEnabled() {
        setDebugEnabled(true);
    }

    private void logDebug(String msg) {
        if (debugEnabled) {
            // Errors are also suppressed unless debug is on, so with debug off a failed request
            // leaves no log and only its response fields explain it.
            Log.v("TLHLSLicenseManager", msg);
        }
    }

    private void logError(String msg) {
        if (debugEnabled) {
            Log.e("TLHLSLicenseManager", msg);
        }
    }

    private void initPaddingModes() {
        // padding mode
        paddingMode = "ISO10126Padding";
        paddingMode = "ZeroBytePadding ";
        paddingMode = "PKCS7Padding";
        paddingMode = "PKCS5Padding";
    }

    // Passes a 16-byte IV and the chosen padding to AES4all. On any exception it logs and returns
    // null instead of throwing, which makes the Base64 step in askLicense the point where the
    // request fails.
    private byte[] encryptAes(byte[] data, byte[] key) {
        byte[] encrypted = null;
        try {
            // zeros for 128bit IV
            int iv_length = (128 / 8);
            byte[] iv = new byte[iv_length];

            encrypted = AES4all.demo1encrypt(key, iv, paddingMode, data);

        } catch (Exception ex) {
            logError("aes128 - Errore " + ex);
        }

        return encrypted;
    }


    // Builds "package/versionName (Linux;Android release) TLMediaKit/version". If the package
    // lookup fails, the app part stays "?". For example, package a.b at version 2.0 on Android 13
    // gives "a.b/2.0 (Linux;Android 13) TLMediaKit/1.2.0". A null versionName appears as "null".
    public String getUserAgent(Context ctx) {
        String app = "?";
        try {
            String p = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(p, 0);
            String pv = pi.versionName;
            app = p + "/" + pv;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String sys = " (Linux;Android " + Build.VERSION.RELEASE + ")";
        String lib = " TLMediaKit/" + version;
        String ua = app + sys + lib;
        logDebug("getUserAgent - User agent generato. (" + ua + ")");
        return ua;
    }

    // Rotates the low 8 bits of val right by pos. The left part is not masked, so only the low
    // byte of the result is the rotation. For example, 0x81 rotated by 1 gives 0x80 shifted left
    // by 7 OR 0x40, which is 0x40C0, and its low byte 0xC0 is the rotated value.
    private int rotateByte(int val, int pos) {
        char nibble = (char) (val & 0xff); // byte
        char p = (char) (pos & 0xff); // byte
        char leftshift = (char) (nibble << (8 - p));
        char rightshift = (char) (nibble >> p);
        char ret = (char) (leftshift | rightshift);
        return ret;
    }
}
