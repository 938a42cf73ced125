/*
 * Same kind of osmdroid popup for a vehicle's current position, showing registration text, date,
 * speed and a tinted circle. Unlike the end-position window it caches no text views and finds each
 * one in mView on every setter call. Touches inside the window are consumed and, when set, also
 * forwarded to an external listener.
 */
package ixnorex.com.core_traffic_analysis.controls;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.core_traffic_analysis.R;

public class PositionInfoWindow extends InfoWindow {


    public PositionInfoWindow(MapView mapView) {
        // The superclass inflates this layout into mView, which addEventHandlers needs.
        super(R.layout.cta_screen_current_position_info_window, mapView);
        addEventHandlers();
    }

    public void show(GeoPoint gp) {
        // Opens at the point with no item and zero offset; content comes from the setters rather
        // than onOpen.
        open(null, gp, 0, 0);
        this.geoPoint = gp;
    }

    @Override
    public void onOpen(Object item) {
    }

    @Override
    public void onClose() {
    }

    public void setRz(String rz) {
        TextView tv = mView.findViewById(R.id.RzTextView);
        tv.setText(rz);
    }

    private GeoPoint geoPoint;

    public void setDate(org.joda.time.DateTime date) {
        // Formats as day.month. hour:minute, for example 7.3. 9:05; unlike the end-position window
        // it leaves the text colors alone.
        String sDate = DateTimeUtils.INSTANCE.format(date, "d.M. H:mm");

        TextView tv = mView.findViewById(R.id.DateTextView);
        tv.setText(sDate);
    }

    public void setSpeed(String speed) {
        TextView tv = mView.findViewById(R.id.SpeedTextView);
        tv.setText(speed);
    }

    public void setColor(int color) {
        ImageView civ = mView.findViewById(R.id.CircleColorImageView);
        try {
            // Tints the circle by multiplication; failures are silently ignored.
            civ.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
        }
    }

    private View.OnTouchListener onTouchListener;

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    private void addEventHandlers() {
        mView.setOnTouchListener(new View.OnTouchListener() {
            /**
             *  By doing this we prevent touch to be considered as click outside of infowindow and prevent closing info window when touched inside of
             *  info window
             */

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onTouchListener != null) {
                    onTouchListener.onTouch(v, event);
                }
                // Returning true consumes the event even when no listener is set.
                return true;
            }
        });
    }
}
