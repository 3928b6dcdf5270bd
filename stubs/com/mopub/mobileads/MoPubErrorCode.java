/*
 * Holds only three codes; MoPub's own MoPubErrorCode has many more.
 */
package com.mopub.mobileads;

/**
 * Stand-in for MoPub's SDK: the error codes the custom events report.
 */
public enum MoPubErrorCode {
    UNSPECIFIED,
    NETWORK_TIMEOUT,
    ADAPTER_CONFIGURATION_ERROR
}
