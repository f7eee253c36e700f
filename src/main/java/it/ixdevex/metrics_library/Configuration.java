package it.ixdevex.metrics_library;

/**
 * The agent configuration, read by Gson from the configuration JSON: field names are its keys.
 */
public class Configuration {

    public AgentConfig AgentConfig;

    public static class AgentConfig {
        public String postUrl;
        public int eventInterval;
        public int retryInterval;
        public int sequences;
        public ConfigTrap[] Trap;
    }
}
