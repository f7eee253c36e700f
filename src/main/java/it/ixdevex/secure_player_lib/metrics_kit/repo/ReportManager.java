/*
 * Builds a Resource describing the current media from its URL, an optional asset id and
 * ContentManager's shared content properties. Numbers are stored as decimal strings, and the limit
 * bitrate is always set to the maximum bitrate.
 */
package it.ixdevex.secure_player_lib.metrics_kit.repo;

import android.text.TextUtils;

import it.ixdevex.secure_player_lib.player.ContentManager;
import it.ixdevex.secure_player_lib.player.ContentProperties;

public class ReportManager {


    public Resource getResource(String videoUrl,String assetid) {
        Resource resource = new Resource();
        resource.setMediaUrl(videoUrl);

        // A null or empty asset id leaves the Resource's assetId unset.
        if(!TextUtils.isEmpty(assetid)){
            resource.setAssetId(assetid);
        }

        ContentProperties props = ContentManager.getInstance().getContentProperties();
        long videoLength = props.getDuration();
        long minBitrate = props.getMinVideoBitrate();
        long maxBitrate = props.getMaxVideoBitrate();
        resource.setMinBitrate("" + minBitrate);
        resource.setMaxBitrate("" + maxBitrate);
        // Because limit equals max, Resource.toXml writes the limitBitrate attribute unless the
        // max bitrate is 0.
        resource.setLimitBitrate("" + maxBitrate);
        resource.setDuration("" + videoLength);
        return resource;
    }

}
