/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): told before and after each zoom step.
 */
package com.ls.widgets.map.interfaces;

public interface MapEventsListener {

	void onPreZoomIn();

	void onPostZoomIn();

	void onPreZoomOut();

	void onPostZoomOut();
}
