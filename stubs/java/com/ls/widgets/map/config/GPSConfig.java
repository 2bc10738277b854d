/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): how MapWidget asks for GPS fixes, passive or GPS provider, minimum time (ms) and distance (m).
 */
package com.ls.widgets.map.config;

public class GPSConfig {

	private boolean passiveMode;
	private int minTime;
	private int minDistance;

	public void setPassiveMode(boolean passiveMode) {
		this.passiveMode = passiveMode;
	}

	public boolean isPassiveMode() {
		return passiveMode;
	}

	public void setGPSUpdateInterval(int minTime, int minDistance) {
		this.minTime = minTime;
		this.minDistance = minDistance;
	}

	public int getMinTime() {
		return minTime;
	}

	public int getMinDistance() {
		return minDistance;
	}
}
