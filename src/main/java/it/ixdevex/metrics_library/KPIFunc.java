package it.ixdevex.metrics_library;

/**
 * Session quality score (ASQoS), from 0 to 100:
 *
 * asqos = 100 * ratio * 10000 / (10000 + setupTime + prebuffTime)
 *             * sessionDuration / (sessionDuration + rebuffDur) / (1 + 0.1 * numRebuff + 0.05 * numOsc)
 *
 * so 100 is a session watched at full bitrate with no setup delay, no prebuffering, no
 * rebuffering and no bitrate oscillation. asqos takes the ratio against the content's maximum
 * bitrate, asqosRel against the limit bitrate.
 */
public class KPIFunc {

    /**
     * bitrate / maxBitrate, at most 1; 0 when the maximum is unknown.
     */
    public static float getBitrateRatio(long bitrate, long maxBitrate) {
        if (maxBitrate <= 0 || bitrate <= 0)
            return 0;
        return Math.min(1f, (float) bitrate / maxBitrate);
    }

    public static float getAsqos(KPIParam param) {
        return score(param, param.bitrateRatio);
    }

    public static float getAsqosRel(KPIParam param) {
        return score(param, param.bitrateRatioRel);
    }

    private static float score(KPIParam p, float ratio) {
        double setup = 10000.0 / (10000.0 + Math.max(0, p.setupTime) + Math.max(0, p.prebuffTime));
        long played = Math.max(0, p.sessionDuration);
        long stalled = Math.max(0, p.rebuffDur);
        double smooth = (played + stalled == 0) ? 1.0 : (double) played / (played + stalled);
        double events = 1.0 + 0.1 * p.numRebuff + 0.05 * p.numOsc;
        return (float) (100.0 * ratio * setup * smooth / events);
    }
}
