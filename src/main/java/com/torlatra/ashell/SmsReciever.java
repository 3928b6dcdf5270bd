/*
 * On every broadcast, ignores the intent and calls Launcher.addNewMessage once.
 */
package com.torlatra.ashell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReciever extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        Launcher.addNewMessage();
    }
}
