/*
 * Reports whether any network, a Wi-Fi network or a mobile network is available.
 */
package ui.interfaces;

public interface INetworkProvider
{
    boolean isNetworkAvailable();
    boolean isWifiNetworkAvailable();
    boolean isMobileNetworkAvailable();
}
