/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): the colours of the location accuracy area. This stand-in draws no location, so they are only kept.
 */
package com.ls.widgets.map.config;

public class MapGraphicsConfig {

	private int accuracyAreaColor;
	private int accuracyAreaBorderColor;

	public void setAccuracyAreaColor(int color) {
		accuracyAreaColor = color;
	}

	public void setAccuracyAreaBorderColor(int color) {
		accuracyAreaBorderColor = color;
	}
}
