/*
 * Ad events reach the implementer through these four methods, and an error carries only a text
 * message.
 */
package com.quaretec.listener;

/**
 * Callbacks of an InterstitialAd.
 */
public interface AdListener {

	public void onAdClose();

	public void onAdLoaded();

	public void onError(String error);

	public void onProgressChanged(int progress);
}
