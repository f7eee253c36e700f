/*
 * Computes playback quality KPIs once, at construction. Counters come from a ReportParam, while
 * media duration and maximum video bitrate are read from ContentManager's shared content
 * properties. Two bitrate ratios are derived and everything is passed to KPIFunc for the asqos and
 * asqosRel scores. The object is a snapshot, so it must be built after the content properties are
 * filled and later changes are not reflected; toXml serializes the stored values.
 */
package it.ixdevex.secure_player_lib.metrics_kit.repo;

import it.ixdevex.metrics_library.KPIFunc;
import it.ixdevex.metrics_library.KPIParam;
import it.ixdevex.secure_player_lib.player.ContentManager;

public class Kpi {

    private float asqos, asqosRel;
    private long sessionDuration, mediaDuration;
    private float bitrateRatio;
    private float bitrateRatioRel;
    private int setupTime;
    private long prebuffTime;
    private long rebuffDur;
    private int numRebuff;
    private int numOsc, numChange;

    /**
     * Every field is assigned before calcolateAsqos runs, because that method copies them into the
     * KPIParam.
     */
    public Kpi(ReportParam params) {
        sessionDuration = params.getDurationWatched();
        mediaDuration = ContentManager.getInstance().getContentProperties().getDuration();
        bitrateRatio = getBitrateRatio(params.getVideoBitrate());
        bitrateRatioRel = getBitrateRatioRel(params.getVideoBitrate(), params.getLimitBitrate());
        setupTime = params.getSetupTime();
        prebuffTime = params.getStartupPrebuffering();
        rebuffDur = params.getRebuffDuration();
        numRebuff = params.getNumRebuff();
        numOsc = params.getNumOsc();
        numChange = params.getNumChange();
        calcolateAsqos();
    }

    /**
     * numChange is not passed to KPIParam, so it affects only the XML output and not either score.
     */
    private void calcolateAsqos() {
        KPIParam param = new KPIParam();
        param.sessionDuration = sessionDuration;
        param.mediaDuration = mediaDuration;
        param.bitrateRatio = bitrateRatio;
        param.bitrateRatioRel = bitrateRatioRel;
        param.setupTime = setupTime;
        param.prebuffTime = prebuffTime;
        param.rebuffDur = rebuffDur;
        param.numRebuff = numRebuff;
        param.numOsc = numOsc;
        asqos = KPIFunc.getAsqos(param);
        asqosRel = KPIFunc.getAsqosRel(param);
    }

    /**
     * Compares the measured average video bitrate with the highest bitrate the shared content
     * properties record for the media.
     */
    private float getBitrateRatio(long bitrate) {
        return KPIFunc.getBitrateRatio(bitrate, ContentManager.getInstance().getContentProperties().getMaxVideoBitrate());
    }

    /**
     * Uses the same KPIFunc ratio as getBitrateRatio, but against the report's limit bitrate
     * instead of the content maximum.
     */
    private float getBitrateRatioRel(long videoBitrate, long limitBitrate) {
        return KPIFunc.getBitrateRatio(videoBitrate, limitBitrate);
    }

    public float getAsqos() {
        return asqos;
    }

    public float getAsqosRel() {
        return asqosRel;
    }

    public float getBitrateRatio() {
        return bitrateRatio;
    }

    public float getBitrateRatioRel() {
        return bitrateRatioRel;
    }

    public int getSetupTime() {
        return setupTime;
    }

    public long getPrebuffTime() {
        return prebuffTime;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        // Both scores are written as attributes of the opening KPI tag.
        sb.append("<KPI asqos=\"").append(getAsqos()).append("\" asqosRel=\"").append(getAsqosRel()).append("\">")
                .append("<BitrateRatio>").append(getBitrateRatio()).append("</BitrateRatio>")
                .append("<BitrateRatioRel>").append(getBitrateRatioRel()).append("</BitrateRatioRel>")
                .append("<SetupTime>").append(getSetupTime()).append("</SetupTime>")
                .append("<PrebuffTime>").append(getPrebuffTime()).append("</PrebuffTime>")
                .append("<RebuffDur>").append(rebuffDur).append("</RebuffDur>")
                .append("<NumRebuff>").append(numRebuff).append("</NumRebuff>")
                .append("<NumChange>").append(numChange).append("</NumChange>")
                .append("<NumOsc>").append(numOsc).append("</NumOsc>")
                .append("</KPI>");
        return sb.toString();
    }
}
