/*
 * Pairs a location with the context that a Geocoder needs, and looks up the city name only when
 * asked.
 */
package com.quaretec.deviceinfo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.util.List;

/**
 * A location and the city it lies in, as the geocoder tells it.
 */
public class LocationInfo {

	private Location mLocation;
	private Context mContext;

	public LocationInfo(Location location, Context context) {
		mLocation = location;
		mContext = context;
	}

	/**
	 * Returns "N/A" when the geocoder knows no city there or fails.
	 */
	public String getCity() {
		String city = null;
		try {
			// Only one address is asked for, and its locality is used. An empty or null list, a
			// null locality, or any exception (a null location included) all end as "N/A".
			List<Address> addresses = new Geocoder(mContext).getFromLocation(
					mLocation.getLatitude(), mLocation.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				city = addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			Log.e("QuaretecAndroidLib", "Unable to get city: " + e.getMessage());
		}
		return city == null ? "N/A" : city;
	}
}
