package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for MoPub's SDK (an ad service, not to be had here): the base of an interstitial
 * custom event, with only the members the adapters use. MoPub calls loadInterstitial, then
 * showInterstitial; the custom event reports to the listener.
 */
public abstract class CustomEventInterstitial {

    /**
     * This listener has no onInterstitialClicked or onLeaveApplication, which MoPub's listener
     * has.
     */
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
