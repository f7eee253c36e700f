package it.ixdevex.metrics_library;

/**
 * A parameter filter of a configured trap, e.g. id "state", value "playVideo", enable "YES".
 */
public class Subtype {
    public String id;
    public String value;
    public String enable;
}
