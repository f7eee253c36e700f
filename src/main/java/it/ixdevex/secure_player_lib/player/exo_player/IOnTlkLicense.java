package it.ixdevex.secure_player_lib.player.exo_player;

/**
 * Result of a TlkMediaKitHelper licence request.
 */
public interface IOnTlkLicense {

    void OnLicenseAcquired(String url, long rtt);

    void OnLicenseError(int errCode);
}
