/*
 * osmdroid overlay that marks the last location set on it: a translucent circle sized from the
 * fix's accuracy in meters, topped by a dot with a white rim. draw does nothing while no location
 * is set, and setLocation only stores the fix, which shows up on the map's next draw. Paints are
 * built once, and their style and alpha are switched before each circle, so drawing order decides
 * what covers what.
 */
package ixnorex.com.core.controls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import ixnorex.com.core.helpers.BaseFunctions;

public class MapAccuracyOverlay extends Overlay
{
	private final Paint mLocationPaint;
	private final Paint mLocationBorderPaint;

	private final MapView mMapView;
	
	/**
	 * Used for both the fill and the outline of the accuracy circle; its alpha is set again before
	 * each of them.
	 */
	private Paint mAccuracyPaint;

	private final int radiusLocationCircleBorder;

	private final int radiusLocationCircle;

	private Location location;
	
	public MapAccuracyOverlay(MapView mapView)
	{
		mMapView = mapView;

		mAccuracyPaint = new Paint();
		mAccuracyPaint.setColor(Color.parseColor("#2980b9"));
		mAccuracyPaint.setAntiAlias(true);

        this.mLocationPaint = new Paint();
        mLocationPaint.setFilterBitmap(true);
        mLocationPaint.setColor(Color.parseColor("#5bb1ed"));
        mLocationPaint.setAntiAlias(true);

        this.mLocationBorderPaint = new Paint();
        mLocationBorderPaint.setColor(Color.WHITE);
        mLocationBorderPaint.setAntiAlias(true);

        // Rim and dot radii are converted from 9 and 5 dp to pixels once, using the map view's
        // context.
        radiusLocationCircleBorder = BaseFunctions.dpToPx(mMapView.getContext(),9);
        radiusLocationCircle = BaseFunctions.dpToPx(mMapView.getContext(),5);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapv, boolean shadow)
	{
		if(getLocation() != null) 
			drawMyLocation(canvas, mapv, getLocation());
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	protected void drawMyLocation(final Canvas canvas, final MapView mapView, final Location location)
	{
		final Point screenCoords = new Point();
		final GeoPoint pt = new GeoPoint(location);

		mapView.getProjection().toPixels(pt, screenCoords);

		// Converts meters to pixels with the ground resolution at this latitude and zoom: 20 m
		// accuracy at 0.5 m per pixel gives a 40 px radius.
		float accuracyRadius = location.getAccuracy() / (float) TileSystem.GroundResolution(location.getLatitude(), mapView.getZoomLevel());

		// Draw a circle representing the GPS accuracy is available
		{
			mAccuracyPaint.setAlpha(15);
			mAccuracyPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(screenCoords.x, screenCoords.y, accuracyRadius, mAccuracyPaint);

			mAccuracyPaint.setAlpha(150);
			mAccuracyPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(screenCoords.x, screenCoords.y, accuracyRadius, mAccuracyPaint);
		}

        {
            //kroužek dole
            mLocationBorderPaint.setStyle(Paint.Style.FILL);
            // Each later circle covers the earlier ones: the white 9 dp disk, then a 2 px blue
            // ring on its edge, then the 5 dp blue dot.
            canvas.drawCircle(screenCoords.x,screenCoords.y, radiusLocationCircleBorder, mLocationBorderPaint);
            mLocationPaint.setStyle(Paint.Style.STROKE);
            mLocationPaint.setStrokeWidth(2);
            canvas.drawCircle(screenCoords.x,screenCoords.y, radiusLocationCircleBorder, mLocationPaint);

            //kroužek nahoře
            mLocationPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(screenCoords.x,screenCoords.y, radiusLocationCircle, mLocationPaint);
        }


	}

}
