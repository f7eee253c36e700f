/*
 * Holds descriptive media attributes as strings and renders them as one Resource element, with the
 * media URL wrapped in CDATA. limitBitrate starts as an empty string while the other fields start
 * null.
 */
package it.ixdevex.secure_player_lib.metrics_kit.repo;

import android.text.TextUtils;

public class Resource {


    private String assetId, duration, minBitrate, maxBitrate, limitBitrate = "", mediaUrl;


    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMinBitrate(String minBitrate) {
        this.minBitrate = minBitrate;
    }

    public void setMaxBitrate(String maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    /**
     * An empty or null limit gives 0. Otherwise the string is parsed, and Long.valueOf throws
     * NumberFormatException for non-numeric text.
     */
    public long getLimitBitrate() {
        return (TextUtils.isEmpty(limitBitrate)) ? 0 : Long.valueOf(limitBitrate);
    }

    public void setLimitBitrate(String limitBitrate) {
        this.limitBitrate = limitBitrate;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }


    public String toXml() {

        StringBuilder sb = new StringBuilder();
        sb.append("<Resource ");
        sb.append("assetId=\"" + assetId + "\" ");
        sb.append("duration=\"" + duration + "\" ");
        sb.append("minBitrate=\"" + minBitrate + "\" ");
        // The limitBitrate attribute is left out when it is empty or "0", so a missing limit and a
        // zero limit produce the same XML.
        if (!TextUtils.isEmpty(limitBitrate) && !limitBitrate.equals("0"))
            sb.append("limitBitrate=\"" + limitBitrate + "\" ");
        sb.append("maxBitrate=\"" + maxBitrate + "\" >");
        sb.append("<mediaUrl><![CDATA[" + mediaUrl + "]]></mediaUrl>");
        sb.append("</Resource>");
        return sb.toString();
    }

}
