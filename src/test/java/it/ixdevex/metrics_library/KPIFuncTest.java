/*
 * Checks the quality score from KPIFunc: a session at full bitrate with no delays scores 100, and
 * each setup or prebuffer delay, rebuffer or oscillation lowers it, as does a lower bitrate ratio.
 */
package it.ixdevex.metrics_library;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KPIFuncTest {

    /**
     * Baseline: session and media both last 60 s, both bitrate ratios are 1, and every other field
     * keeps its default.
     */
    private static KPIParam perfect() {
        KPIParam param = new KPIParam();
        param.sessionDuration = 60000;
        param.mediaDuration = 60000;
        param.bitrateRatio = 1f;
        param.bitrateRatioRel = 1f;
        return param;
    }

    @Test
    public void fullBitrateWithoutDelaysScoresHighestAndEachFaultLowersIt() {
        assertEquals(100f, KPIFunc.getAsqos(perfect()), 0.001);
        float best = KPIFunc.getAsqos(perfect());

        KPIParam param = perfect();
        // 750000 / 1500000 = 0.5 halves the score to 50, while getAsqosRel reads bitrateRatioRel,
        // which is still 1.
        param.bitrateRatio = KPIFunc.getBitrateRatio(750000, 1500000);
        assertEquals(50f, KPIFunc.getAsqos(param), 0.001);
        assertEquals("Rel takes the limit's ratio", 100f, KPIFunc.getAsqosRel(param), 0.001);

        param = perfect();
        param.setupTime = 2000;
        assertTrue(KPIFunc.getAsqos(param) < best);
        param = perfect();
        param.prebuffTime = 2000;
        assertTrue(KPIFunc.getAsqos(param) < best);
        param = perfect();
        param.rebuffDur = 5000;
        assertTrue(KPIFunc.getAsqos(param) < best);
        param = perfect();
        param.numRebuff = 1;
        assertTrue(KPIFunc.getAsqos(param) < best);
        param = perfect();
        param.numOsc = 1;
        assertTrue(KPIFunc.getAsqos(param) < best);
    }

    @Test
    public void bitrateRatioIsCappedAndZeroWithoutAMaximum() {
        // 3000000 / 1500000 would be 2 but is capped at 1; a zero maximum gives 0 instead of a
        // division.
        assertEquals(1f, KPIFunc.getBitrateRatio(3000000, 1500000), 0.001);
        assertEquals(0f, KPIFunc.getBitrateRatio(800000, 0), 0.001);
    }
}
