package com.brilavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Part of the host stand-in: the host's network. Robolectric's connected network carries no
 * capability beyond its transport, so WorkManager's CONNECTED constraint (internet, validated) never
 * holds; here a network that is connected reaches the internet and is validated, as on a device.
 */
@Implements(ConnectivityManager.class)
public class ShadowHostConnectivity extends ShadowConnectivityManager {

    @Implementation
    @Override
    protected NetworkCapabilities getNetworkCapabilities(Network network) {
        NetworkCapabilities caps = super.getNetworkCapabilities(network);
        NetworkInfo info = network == null ? null : getNetworkInfo(network);
        // On a device, NET_CAPABILITY_VALIDATED appears only after the system's connectivity check
        // passes; here every connected network gets it and INTERNET at once.
        if (caps != null && info != null && info.isConnected()) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return caps;
    }
}
