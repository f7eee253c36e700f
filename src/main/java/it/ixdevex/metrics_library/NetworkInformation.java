/*
 * Holds the network details attached to a trap: operator, APN, connectivity label and carrier
 * code. The two-argument constructor leaves operator and APN null, so their getters return null
 * for those instances.
 */
package it.ixdevex.metrics_library;

public class NetworkInformation {
    private String operator;
    private String apn;
    private String connectivity;
    private String mnc;

    public NetworkInformation(String operator, String apn, String connectivity, String mnc) {

        this.operator = operator;
        this.apn = apn;
        this.connectivity = connectivity;
        this.mnc = mnc;
    }

    public NetworkInformation(String connectivity, String mnc) {

        this.connectivity = connectivity;
        this.mnc = mnc;
    }

    public String getMnc() {

        return this.mnc;
    }

    public String getOperator() {

        return this.operator;
    }

    public String getApn() {
        return this.apn;
    }

    public String getConnectivity() {
        return this.connectivity;
    }
}
