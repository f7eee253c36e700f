/*
 * Pairs a network snapshot with the timestamp taken when the event is constructed; Networks
 * collects these events.
 */
package it.ixdevex.metrics_library;

public class NetEvent {

	private NetworkInformation networksInformations;
    private String ts;

    public NetEvent(NetworkInformation networksInformations) {

        this.ts = MetricsKitUtilities.getTimestamp();
        this.networksInformations = networksInformations;
    }

    public NetworkInformation getNetworksInformations() {

        return this.networksInformations;
    }

    public String getTs() {

        return this.ts;
    }
}
