package it.ixdevex.metrics_library;

public class Enums {

    /**
     * Trap levels, lowest first: MetricsKit.configurationCheck compares ordinals.
     */
    public enum LevelEnum {
        INFO,
        WARNING,
        ERROR
    }
}
