/*
 * Adapts an interstitial from the imported Presage SDK to MoPub's custom-event contract. Loading
 * reports success at once, and the actual ad lookup happens only when MoPub asks to show it. Both
 * outcomes of that lookup go to the listener saved during load, so showInterstitial depends on
 * loadInterstitial having run first.
 */
package com.torlatra.ads;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.Map;

public class OguryAdForMopab extends CustomEventInterstitial {

    CustomEventInterstitialListener customEventInterstitialListener;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.customEventInterstitialListener = customEventInterstitialListener;
        // Reports loaded without requesting anything, so a missing ad surfaces only later, as a
        // failure from showInterstitial.
        customEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void showInterstitial() {
        Presage.getInstance().adToServe("interstitial", new IADHandler() {
            @Override
            public void onAdNotFound() {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }

            @Override
            public void onAdFound() {
                customEventInterstitialListener.onInterstitialShown();
            }
        });
    }
}
