package it.ixdevex.metrics_library;

/**
 * Keeps the key hash given by MetricsKit.setKeyHash; MetricsIntentService puts it on each message.
 */
public class HashUtilitiy {

    private static String hashCode;

    public static void setHashCode(String hash) {
        hashCode = hash;
    }

    public static String getHashCode() {
        return hashCode;
    }
}
