/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.MapView (old 1.x/2.x API): a plain view with
 * no map tiles. It keeps the centre and zoom its MapController sets and its list of overlays,
 * draws the overlays, and offers a tap to them as the point under the finger. Screen and map are
 * related by the Web Mercator projection (256-pixel tiles, world 256 << zoom pixels wide).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	/** The live list: overlays added to or removed from it are drawn or dropped. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	Point toPixels(GeoPoint point) {
		double size = 256L << mZoom;
		return new Point(
				(int) Math.round(lngToX(point.getLongitudeE6() / 1E6, size) - lngToX(mCenter.getLongitudeE6() / 1E6, size) + getWidth() / 2),
				(int) Math.round(latToY(point.getLatitudeE6() / 1E6, size) - latToY(mCenter.getLatitudeE6() / 1E6, size) + getHeight() / 2));
	}

	private GeoPoint fromPixels(float x, float y) {
		double size = 256L << mZoom;
		double worldX = lngToX(mCenter.getLongitudeE6() / 1E6, size) + x - getWidth() / 2;
		double worldY = latToY(mCenter.getLatitudeE6() / 1E6, size) + y - getHeight() / 2;
		double lng = worldX / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	private static double lngToX(double lng, double size) {
		return (lng + 180) / 360 * size;
	}

	private static double latToY(double lat, double size) {
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			// The overlay drawn last is on top and gets the tap first.
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The map has no child views.
	}
}
