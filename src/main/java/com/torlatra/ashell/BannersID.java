/*
 * Holds the MoPub banner ad unit id as a shared compile-time constant.
 */
package com.torlatra.ashell;

public class BannersID {

    public final static String MOPUB_BANNER_ID = "YOUR_MOPUB_BANNER_ID";

}
