/*
 * Holds the inputs and the outcome of one license request. The manager fills the constructor
 * fields first, then sets either an error or the server's reply through setUrl, and callers check
 * hasError before they read getUrl. An errCode of 0 means success, so calling setError with code 0
 * would make hasError report no error.
 */
package it.ixdevex.mediakit;

import android.text.TextUtils;

import java.util.ArrayList;

public class AskLicenseResponse {
    public int errCode = 0;
    public String errMessage;
    private String contentId;
    private String token;
    private String targetUrl;
    private String licenseServer;
    private String platform;
    private String url;

    public AskLicenseResponse(String contentId, String token, String targetUrl, String licenseServer, String platform) {
        this.contentId = contentId;
        this.token = token;
        this.targetUrl = targetUrl;
        this.licenseServer = licenseServer;
        this.platform = platform;
    }

    public void setError(int errCode, String errMessage) {
        this.errCode = errCode;
        this.errMessage = errMessage;
    }

    public boolean hasError() {
        return this.errCode != 0;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String dump() {
        ArrayList<String> log = new ArrayList<>();
        log.add("Platform: " + this.platform);
        log.add("ContentID: " + this.contentId);
        log.add("Token: " + this.token);
        log.add("TargetURL: " + this.targetUrl);
        log.add("License Server: " + this.licenseServer);
        // When errCode is nonzero this shows the message with its code, for example "Denied
        // (401)". Otherwise it shows the URL, which stays null until setUrl is called.
        log.add("Response: " + (this.hasError() ? this.errMessage  + " ("+ this.errCode +")" : this.url));
        return TextUtils.join("\n\n", log);
    }

    @Override
    public String toString() {
        return dump();
    }
}
