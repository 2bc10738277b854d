/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): a drawable on the map, placed with the middle of its bottom edge on a map point (map pixels at
 * scale 1), and the id a tap on it reports.
 */
package com.ls.widgets.map.model;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class MapObject {

	private final Object id;
	private final Drawable drawable;
	private final Point position;

	public MapObject(Object id, Drawable drawable, Point position) {
		this.id = id;
		this.drawable = drawable;
		this.position = position;
	}

	public Object getId() {
		return id;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public Point getPosition() {
		return position;
	}
}
