/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): told of each GPS fix while the map is on screen.
 */
package com.ls.widgets.map.interfaces;

import android.location.Location;

import com.ls.widgets.map.MapWidget;

public interface OnLocationChangedListener {

	void onLocationChanged(MapWidget v, Location location);
}
