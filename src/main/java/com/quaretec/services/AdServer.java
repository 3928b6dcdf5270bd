package com.quaretec.services;

/**
 * Single process-wide holder of the ad server URL, which is fixed when the instance is built: the
 * system property quaretec.adserver.url, or the default server.
 */
public class AdServer {

	private String mServerUrl;
	
	private AdServer() {
		mServerUrl = System.getProperty("quaretec.adserver.url", "http://ad.directrev.com/RealMedia/ads/adstream_sx.ads");
	}

	/**
	 * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance call.
	 */
	private static class AdServerHolder {
		private final static AdServer mInstance = new AdServer();
	}

	public static AdServer getInstance() {
		return AdServerHolder.mInstance;
    }
	
	public String GetServerURL() {
		return mServerUrl;
	}
}
