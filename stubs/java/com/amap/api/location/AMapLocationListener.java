/*
 * Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): the listener
 * LocationManagerProxy hands each fix to as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
