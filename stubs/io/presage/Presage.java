package io.presage;

import io.presage.utils.IADHandler;

/**
 * Stand-in for Ogury's Presage SDK (an ad service, not to be had here). It has no ads: every
 * lookup reports that none is found, unless a test's own call to setAdAvailable says otherwise.
 */
public class Presage {

    private static final Presage sInstance = new Presage();

    private boolean mAdAvailable;

    public static Presage getInstance() {
        return sInstance;
    }

    public void setAdAvailable(boolean available) {
        mAdAvailable = available;
    }

    /**
     * Answers at once on the caller's thread from the flag, unlike the SDK, which looks an ad up
     * over the network.
     */
    public void adToServe(String type, IADHandler handler) {
        if (mAdAvailable) {
            handler.onAdFound();
        } else {
            handler.onAdNotFound();
        }
    }
}
