/*
 * Receives Wi-Fi state broadcasts and forwards the four states, disabling, disabled, enabling and
 * enabled, to matching static Launcher methods.
 */
package com.torlatra.ashell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public class WifiReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // The state is read from the intent's extras; any value outside the four cases falls to
        // default and is ignored.
        int wifiState = b.getInt(WifiManager.EXTRA_WIFI_STATE);
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                Launcher.disablingWifi();
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                Launcher.disableWifi();
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                Launcher.enablingWifi();
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                Launcher.enableWifi();
                break;
            default:
                break;
        }
    }
}
