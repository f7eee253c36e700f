package it.ixdevex.metrics_library;

/**
 * Inputs of the session quality score. Times are in milliseconds.
 */
public class KPIParam {
    public long sessionDuration;
    public long mediaDuration;
    public float bitrateRatio;
    public float bitrateRatioRel;
    public int setupTime;
    public long prebuffTime;
    public long rebuffDur;
    public int numRebuff;
    public int numOsc;
}
