/*
 * Bridges an interstitial SDK into MoPub as a custom event. loadInterstitial builds and requests
 * the ad and registers this object as its AdListener. Each SDK callback is then translated into
 * the matching MoPub listener call. Every callback uses the listener stored during load, and
 * showInterstitial needs the ad object that load created.
 */
package com.torlatra.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.quaretec.ad.InterstitialAd;
import com.quaretec.listener.AdListener;
import com.torlatra.ashell.R;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

class QuaretecAdForMopub extends CustomEventInterstitial implements AdListener {

    private InterstitialAd mInterstitialAd;
    private CustomEventInterstitialListener mInterstitialListener;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;
        // The ad is built from an Activity; with any other context no ad is created, failure is
        // reported at once, and mInterstitialAd stays null.
        if (context instanceof Activity) {
            mInterstitialAd = new InterstitialAd((Activity) context, "YOUR_QUARETEC_ZONE_ID");
            mInterstitialAd.setAdListener(this);
            mInterstitialAd.setCountDownTime(8);
            mInterstitialAd.setCloseImageResource(R.drawable.close);
            // The request is only started here; the outcome arrives later through onAdLoaded or
            // onError.
            mInterstitialAd.getAd();
        } else {
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        Log.d("MoPub", "Quaretec show()");
        mInterstitialAd.show();
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    public void onAdClose() {
        Log.d("MoPub", "Quaretec onAdClose()");
        mInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void onAdLoaded() {
        Log.d("MoPub", "Quaretec onAdLoaded()");
        // Only this SDK callback tells MoPub the interstitial is ready to show.
        mInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onError(String error) {
        Log.d("MoPub", "Quaretec onError() " + error);
        // Every SDK error, whatever its text, is reported to MoPub as a network timeout; the text
        // only reaches the log.
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
    }

    @Override
    public void onProgressChanged(int progress) {
        // Progress is only logged and never forwarded to the MoPub listener.
        Log.d("MoPub", "Quaretec onProgressChanged() " + progress);
    }
}
