package it.ixdevex.metrics_library;

import android.os.Environment;
import android.os.StatFs;

import java.io.RandomAccessFile;

/**
 * CPU load and data-partition space, for the HwPerf element of a trap.
 */
public class HwPerfInfo {

    /** {all jiffies, idle jiffies} at the previous reading; zeros before the first. */
    private static long[] lastCpuTimes = {0, 0};

    /**
     * The share of the time since the previous reading (since boot for the first) the CPUs were
     * busy, from /proc/stat: 0..1, 0 when unreadable. It does not wait, since traps are built on
     * the caller's thread.
     */
    public static synchronized float readCPUUsage() {
        try {
            long[] now = readCpuTimes();
            long total = now[0] - lastCpuTimes[0];
            long idle = now[1] - lastCpuTimes[1];
            lastCpuTimes = now;
            return (total <= 0) ? 0 : (float) (total - idle) / total;
        } catch (Exception e) {
            MetricsLog.w("HwPerfInfo - readCPUUsage: " + e);
            return 0;
        }
    }

    /**
     * @return {all jiffies, idle jiffies} of the "cpu" line
     */
    private static long[] readCpuTimes() throws Exception {
        try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
            String[] toks = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < toks.length; i++)
                total += Long.parseLong(toks[i]);
            // idle + iowait
            long idle = Long.parseLong(toks[4]) + (toks.length > 5 ? Long.parseLong(toks[5]) : 0);
            return new long[]{total, idle};
        }
    }

    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }
}
