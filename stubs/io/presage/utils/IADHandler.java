package io.presage.utils;

/**
 * Stand-in for Ogury's Presage SDK (an ad service, not to be had here): what an ad lookup reports.
 */
public interface IADHandler {
    void onAdNotFound();

    void onAdFound();
}
