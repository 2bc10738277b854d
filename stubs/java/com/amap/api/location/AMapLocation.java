/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): a fix passed on by
 * LocationManagerProxy, a copy of the Android Location it came from.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
