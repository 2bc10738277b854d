/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): told of each step of a drag.
 */
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;

public interface OnMapScrollListener {

	void onScrolledEvent(MapWidget v, MapScrolledEvent event);
}
