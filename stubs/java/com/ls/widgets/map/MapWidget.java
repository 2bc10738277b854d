/*
 * Stand-in for the offline map widget library (com.ls.widgets.map, not served by any registry): a plain View
 * that draws no map tiles. It draws its layers' objects at map point × scale (the View's scroll shifts them),
 * scrolls when dragged, zooms by its +/- buttons (each level doubles or halves the scale; scale 1 at the
 * starting level) and tells its listeners of taps on objects, drags and zooms. While on screen it passes GPS
 * fixes to its location listener. mapName, the real widget's tile set, is not used.
 */
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ls.widgets.map.config.GPSConfig;
import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnLocationChangedListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapLayer;
import com.ls.widgets.map.model.MapObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map points become view positions through getScale, which bounds uses for both drawing and tap
 * hit tests, so zoomTo only changes the level, rescrolls around the view centre and redraws; a
 * touch counts as a drag once it leaves the touch slop, and otherwise it is a tap tested first
 * against the zoom buttons that onSizeChanged lays out. Zoom and scroll come back only when the
 * bundle filled by saveState is passed to the constructor.
 */
public class MapWidget extends View {

	private final OfflineMapConfig config = new OfflineMapConfig();
	private final Map<Long, MapLayer> layers = new LinkedHashMap<Long, MapLayer>();
	private final List<MapEventsListener> eventsListeners = new ArrayList<MapEventsListener>();
	private OnMapTouchListener touchListener;
	private OnMapScrollListener scrollListener;
	private OnLocationChangedListener locationListener;

	private final int startZoom;
	private int zoom;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragged;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect zoomInBtn = new Rect();
	private final Rect zoomOutBtn = new Rect();

	public MapWidget(Bundle savedInstanceState, Context context, String mapName, int zoom) {
		super(context);
		startZoom = zoom;
		this.zoom = zoom;
		if (savedInstanceState != null) {
			this.zoom = savedInstanceState.getInt("MapWidget.zoom", zoom);
			scrollTo(savedInstanceState.getInt("MapWidget.scrollX"), savedInstanceState.getInt("MapWidget.scrollY"));
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	public OfflineMapConfig getConfig() {
		return config;
	}

	public MapLayer createLayer(long id) {
		MapLayer layer = new MapLayer(this);
		layers.put(id, layer);
		return layer;
	}

	public MapLayer getLayerById(long id) {
		return layers.get(id);
	}

	public float getScale() {
		return (float) Math.pow(2, zoom - startZoom);
	}

	public void saveState(Bundle out) {
		out.putInt("MapWidget.zoom", zoom);
		out.putInt("MapWidget.scrollX", getScrollX());
		out.putInt("MapWidget.scrollY", getScrollY());
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void addMapEventsListener(MapEventsListener listener) {
		eventsListeners.add(listener);
	}

	public void setOnMapScrolledListener(OnMapScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnLocationChangedListener(OnLocationChangedListener listener) {
		locationListener = listener;
	}

	public void zoomIn() {
		if (zoom < config.getMaxZoomLevelLimit()) {
			for (MapEventsListener l : eventsListeners) {
				l.onPreZoomIn();
			}
			zoomTo(zoom + 1);
			for (MapEventsListener l : eventsListeners) {
				l.onPostZoomIn();
			}
		}
	}

	public void zoomOut() {
		if (zoom > 0) {
			for (MapEventsListener l : eventsListeners) {
				l.onPreZoomOut();
			}
			zoomTo(zoom - 1);
			for (MapEventsListener l : eventsListeners) {
				l.onPostZoomOut();
			}
		}
	}

	// The map point at the centre of the view stays there.
	private void zoomTo(int level) {
		float factor = (float) Math.pow(2, level - zoom);
		zoom = level;
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		scrollTo((int) ((getScrollX() + cx) * factor - cx), (int) ((getScrollY() + cy) * factor - cy));
		invalidate();
	}

	// Where an object's drawable lies, in the View's scrolled coordinates.
	private Rect bounds(MapObject o) {
		Drawable d = o.getDrawable();
		int x = (int) (o.getPosition().x * getScale());
		int y = (int) (o.getPosition().y * getScale());
		return new Rect(x - d.getIntrinsicWidth() / 2, y - d.getIntrinsicHeight(), x + d.getIntrinsicWidth()
				- d.getIntrinsicWidth() / 2, y);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		int margin = size / 4;
		zoomOutBtn.set(w - margin - size, h - margin - size, w - margin, h - margin);
		zoomInBtn.set(zoomOutBtn.left, zoomOutBtn.top - size, zoomOutBtn.right, zoomOutBtn.top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (MapLayer layer : layers.values()) {
			for (MapObject o : layer.getMapObjects()) {
				o.getDrawable().setBounds(bounds(o));
				o.getDrawable().draw(canvas);
			}
		}
		if (config.isZoomBtnsVisible()) {
			// The buttons stay in place on screen while the map scrolls.
			canvas.translate(getScrollX(), getScrollY());
			drawButton(canvas, zoomInBtn, "+");
			drawButton(canvas, zoomOutBtn, "-");
		}
	}

	private void drawButton(Canvas canvas, Rect r, String label) {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(r, paint);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(r, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(label, r.exactCenterX(), r.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragged && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
				break;
			}
			dragged = true;
			int dx = (int) (x - lastX);
			int dy = (int) (y - lastY);
			lastX += dx;
			lastY += dy;
			scrollBy(-dx, -dy);
			if (scrollListener != null) {
				scrollListener.onScrolledEvent(this, new MapScrolledEvent(dx, dy));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				onTap((int) x, (int) y);
			}
			break;
		}
		return true;
	}

	private void onTap(int x, int y) {
		if (config.isZoomBtnsVisible() && zoomInBtn.contains(x, y)) {
			zoomIn();
		} else if (config.isZoomBtnsVisible() && zoomOutBtn.contains(x, y)) {
			zoomOut();
		} else if (touchListener != null) {
			ArrayList<ObjectTouchEvent> touched = new ArrayList<ObjectTouchEvent>();
			for (MapLayer layer : layers.values()) {
				for (MapObject o : layer.getMapObjects()) {
					if (bounds(o).contains(x + getScrollX(), y + getScrollY())) {
						// Later objects are drawn on top, so they come first.
						touched.add(0, new ObjectTouchEvent(o.getId()));
					}
				}
			}
			touchListener.onTouch(this, new MapTouchedEvent(touched));
		}
	}

	private final LocationListener gpsListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			locationListener.onLocationChanged(MapWidget.this, location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (locationListener != null) {
			GPSConfig gps = config.getGpsConfig();
			((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(
					gps.isPassiveMode() ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER,
					gps.getMinTime(), gps.getMinDistance(), gpsListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
		super.onDetachedFromWindow();
	}
}
