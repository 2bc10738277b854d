/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): a layer of map objects, drawn in the order they were added.
 */
package com.ls.widgets.map.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapLayer {

	private final View map;
	private final List<MapObject> mapObjects = new ArrayList<MapObject>();

	public MapLayer(View map) {
		this.map = map;
	}

	public void addMapObject(MapObject mapObject) {
		mapObjects.add(mapObject);
		map.invalidate();
	}

	public List<MapObject> getMapObjects() {
		return mapObjects;
	}
}
