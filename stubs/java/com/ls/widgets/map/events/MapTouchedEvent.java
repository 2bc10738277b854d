/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): a tap on the map, with the objects under it, the topmost first.
 */
package com.ls.widgets.map.events;

import java.util.ArrayList;

public class MapTouchedEvent {

	private final ArrayList<ObjectTouchEvent> touchedObjectIds;

	public MapTouchedEvent(ArrayList<ObjectTouchEvent> touchedObjectIds) {
		this.touchedObjectIds = touchedObjectIds;
	}

	public ArrayList<ObjectTouchEvent> getTouchedObjectIds() {
		return touchedObjectIds;
	}
}
