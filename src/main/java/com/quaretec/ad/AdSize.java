/*
 * Ties each ad format to a request code string and a width and height, looked up through two
 * static maps keyed by the constant. BannerAd converts the dimension to pixels to size itself, and
 * both ad classes send the code with their ad request.
 */
package com.quaretec.ad;

import java.util.HashMap;
import java.util.Map;

public enum AdSize{
	BANNER {		
		@Override
		public String toString(){
			return "BANNER";
		}
	}, 
	BANNER2 {		
		@Override
		public String toString(){
			return "BANNER2";
		}
	}, 	
	BANNER_SQUARE {		
		@Override
		public String toString(){
			return "BANNER_SQUARE";
		}
	}, 	
	BANNER_SQUARE2 {		
		@Override
		public String toString(){
			return "BANNER_SQUARE2";
		}
	}, 	
	INTERSTITIAL {		
		@Override
		public String toString(){
			return "INTERSITIAL";
		}
	};
	
	/**
	 * Filled by double-brace initialization, which creates an anonymous HashMap subclass; HashMap
	 * is Serializable, hence the serialVersionUID.
	 */
	private static final Map<AdSize, String> adSizeCodeMap = new HashMap<AdSize, String>(){
		private static final long serialVersionUID = 1L;

		{
			put(AdSize.BANNER, "1@x22"); 
			put(AdSize.BANNER2, "1@x21");
			put(AdSize.BANNER_SQUARE, "1@x24");
			put(AdSize.BANNER_SQUARE2, "1@x23");
			put(AdSize.INTERSTITIAL, "1@x25");
		}
	};

	private static final Map<AdSize, AdDimension> adSizeDimensionMap = new HashMap<AdSize, AdDimension>() {
		private static final long serialVersionUID = 1L;

		{
			put(AdSize.BANNER, new AdDimension(300, 50)); // 300x50
			put(AdSize.BANNER2, new AdDimension(320, 50)); // 320x50
			put(AdSize.BANNER_SQUARE2, new AdDimension(300, 250)); // 300x250
			put(AdSize.BANNER_SQUARE, new AdDimension(200, 200)); // 200x200
			put(AdSize.INTERSTITIAL, new AdDimension(-1,-1));
		}
	};
	
	/**
	 * Returns null for a null argument, since HashMap.get finds no such key.
	 */
	public static String getAdSizeCode(AdSize adSize) {
		return adSizeCodeMap.get(adSize);
	}
	
	public static AdDimension getAdSizeDimension(AdSize adSize) {
		return adSizeDimensionMap.get(adSize);
	}
}
