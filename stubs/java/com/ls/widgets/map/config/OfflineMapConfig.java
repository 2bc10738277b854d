/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): the settings of a MapWidget. The widget reads the zoom level limit and whether its zoom buttons show;
 * pinch zoom and fling are not done by this stand-in, so those settings are only kept.
 */
package com.ls.widgets.map.config;

public class OfflineMapConfig {

	private boolean pinchZoomEnabled;
	private boolean flingEnabled;
	private int maxZoomLevelLimit = Integer.MAX_VALUE;
	private boolean zoomBtnsVisible;
	private final GPSConfig gpsConfig = new GPSConfig();
	private final MapGraphicsConfig graphicsConfig = new MapGraphicsConfig();

	public void setPinchZoomEnabled(boolean enabled) {
		pinchZoomEnabled = enabled;
	}

	public void setFlingEnabled(boolean enabled) {
		flingEnabled = enabled;
	}

	public void setMaxZoomLevelLimit(int limit) {
		maxZoomLevelLimit = limit;
	}

	public int getMaxZoomLevelLimit() {
		return maxZoomLevelLimit;
	}

	public void setZoomBtnsVisible(boolean visible) {
		zoomBtnsVisible = visible;
	}

	public boolean isZoomBtnsVisible() {
		return zoomBtnsVisible;
	}

	public GPSConfig getGpsConfig() {
		return gpsConfig;
	}

	public MapGraphicsConfig getGraphicsConfig() {
		return graphicsConfig;
	}
}
