/*
 * Holds optional DRM and playback settings for TLPlayerManager.prepare: Widevine license URL and
 * key-request headers, a PlayReady override license URL and custom data, personalization URLs, an
 * asset id, the pantos license URL, platform and token, and a downloaded-video id. It is plain
 * storage with getters and setters, nothing is validated, and every field starts as null until
 * set. prepare also accepts no params object at all, which the one-argument overload uses.
 */
package it.ixdevex.secure_player_lib;

import java.util.HashMap;

public class TLPlayerParams {

    private String widevineLicenseUrl;
    /**
     * Maps header names to values for Widevine key requests; stays null unless set.
     */
    private HashMap<String, String> widevineKeyRequestProperties;
    private String playreadyOverrideLicenseUrl;
    private String personalizationUrl;
    private String personalizationRegisterUrl;
    private String playreadyCustomData;
    private String assetId;
    private String pantosLicenseUrl;
    private String pantosPlatform;
    private String pantosToken;
    private String downloadedVideoId;


    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getWidevineLicenseUrl() {
        return widevineLicenseUrl;
    }

    public void setWidevineLicenseUrl(String widevineLicenseUrl) {
        this.widevineLicenseUrl = widevineLicenseUrl;
    }

    /**
     * Returns the stored map itself, so changes the caller makes to it are visible through this
     * object.
     */
    public HashMap<String, String> getWidevineKeyRequestProperties() {
        return widevineKeyRequestProperties;
    }

    public void setWidevineKeyRequestProperties(HashMap<String, String> widevineKeyRequestProperties) {
        this.widevineKeyRequestProperties = widevineKeyRequestProperties;
    }

    public String getPlayreadyOverrideLicenseUrl() {
        return playreadyOverrideLicenseUrl;
    }

    public void setPlayreadyOverrideLicenseUrl(String playreadyOverrideLicenseUrl) {
        this.playreadyOverrideLicenseUrl = playreadyOverrideLicenseUrl;
    }

    public String getPersonalizationUrl() {
        return personalizationUrl;
    }

    public void setPersonalizationUrl(String personalizationUrl) {
        this.personalizationUrl = personalizationUrl;
    }

    public String getPersonalizationRegisterUrl() {
        return personalizationRegisterUrl;
    }

    public void setPersonalizationRegisterUrl(String personalizationRegisterUrl) {
        this.personalizationRegisterUrl = personalizationRegisterUrl;
    }

    public String getPlayreadyCustomData() {
        return playreadyCustomData;
    }

    public void setPlayreadyCustomData(String playreadyCustomData) {
        this.playreadyCustomData = playreadyCustomData;
    }

    public String getPantosLicenseUrl() {
        return pantosLicenseUrl;
    }

    public void setPantosLicenseUrl(String pantosLicenseUrl) {
        this.pantosLicenseUrl = pantosLicenseUrl;
    }

    public String getPantosPlatform() {
        return pantosPlatform;
    }

    public void setPantosPlatform(String pantosPlatform) {
        this.pantosPlatform = pantosPlatform;
    }

    public String getPantosToken() {
        return pantosToken;
    }

    public void setPantosToken(String pantosToken) {
        this.pantosToken = pantosToken;
    }

    /**
     * Unlike the other properties, this setter appears before its getter; both simply store and
     * return the id.
     */
    public void setDownloadedVideoId(String downloadedVideoId) {
        this.downloadedVideoId = downloadedVideoId;
    }

    public String getDownloadedVideoId() {
        return downloadedVideoId;
    }
}
