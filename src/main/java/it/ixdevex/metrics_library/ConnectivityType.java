/*
 * Holds the current network interface, which starts as NONE, together with the SIM operator name
 * and APN; toString gives only the interface name.
 */
package it.ixdevex.metrics_library;

public class ConnectivityType {

    /**
     * Declared from no connection, through Wi-Fi, to 2G, 3G and 4G mobile.
     */
    public enum InterfaceEnum {
        NONE,
        WIFI,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G
    }

    /**
     * The NONE default gives toString a value before any setter has been called.
     */
    private InterfaceEnum currentConnectedInterface = InterfaceEnum.NONE;
    private String simOperatorName;
    private String simAPN;

    public InterfaceEnum getCurrentConnectedInterface() {
        return currentConnectedInterface;
    }

    public void setCurrentConnectedInterface(InterfaceEnum currentConnectedInterface) {
        this.currentConnectedInterface = currentConnectedInterface;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    public String getSimAPN() {
        return simAPN;
    }

    public void setSimAPN(String simAPN) {
        this.simAPN = simAPN;
    }

    /**
     * The interface name, as sent after "connectivity=" in the configuration URL.
     */
    @Override
    public String toString() {
        return currentConnectedInterface.toString();
    }
}
