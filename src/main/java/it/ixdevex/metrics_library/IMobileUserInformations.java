package it.ixdevex.metrics_library;

/**
 * User and operator details, handed in by the app through MetricsKit.setIMobileUserInformations.
 */
public interface IMobileUserInformations {

    String getUsername();

    String getToken();

    String getMobileOperator();

    String getMobileApn();
}
