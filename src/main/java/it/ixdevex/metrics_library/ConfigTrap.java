package it.ixdevex.metrics_library;

/**
 * One trap type of the configuration: the level it must reach and the rtt that raises INFO to
 * WARNING.
 */
public class ConfigTrap {
    public String type;
    public String level;
    public long rttLimit;
    public Subtype[] Subtype = new Subtype[0];
}
