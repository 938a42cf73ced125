/*
 * Builds and fills an osmdroid popup for a vehicle's last known position, showing registration
 * text, date, optional speed and a tinted circle. The constructor inflates the layout through
 * InfoWindow, caches the three text views and installs a touch handler. Callers set the content
 * through the setters and call show to open it at a point, which is also remembered for
 * getGeoPoint. setDate also colors the registration text green or red by how recent the date is.
 */
package ixnorex.com.core_traffic_analysis.controls;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.joda.time.Minutes;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.core_traffic_analysis.R;

public class EndPositionInfoWindow extends InfoWindow {

    private TextView SpeedTextView, DateTextView, RzTextView;
    private GeoPoint geoPoint;
    private View.OnTouchListener onTouchListener;

    public EndPositionInfoWindow(MapView mapView) {
        // The superclass inflates the layout into mView, so view lookups and the touch handler
        // must come after this call.
        super(R.layout.cta_screen_end_position_info_window, mapView);
        initViewVariables();
        addEventHandlers();
    }

    public void show(GeoPoint gp) {
        geoPoint = gp;
        // The item argument is null because onOpen ignores it; the zero offsets anchor the window
        // on the point itself.
        open(null, gp, 0, 0);
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setRz(String rz) {
        RzTextView.setText(rz);
    }

    public void setColor(int color) {
        ImageView civ = mView.findViewById(R.id.CircleColorImageView);
        try {
            // MULTIPLY keeps the drawable's shading and tints it toward the given color; any
            // exception, including a missing image view, is swallowed.
            civ.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {

        }
    }

    public void setDate(org.joda.time.DateTime date) {
        String sDate = DateTimeUtils.INSTANCE.format(date, "d.M. H:mm");
        DateTextView.setText(sDate);

        try {
            // Whole minutes from date to now, truncated: 5 min 59 s gives 5 (green), 6 min gives 6
            // (red), and a future date gives a negative value (green).
            int diffInMinutes = Minutes.minutesBetween(date, new org.joda.time.DateTime()).getMinutes();

            int colorRed = ContextCompat.getColor(mMapView.getContext(), R.color.dark_red);
            int colorGreen = ContextCompat.getColor(mMapView.getContext(), R.color.green);

            RzTextView.setTextColor(diffInMinutes <= 5 ? colorGreen : colorRed);
        } catch (Exception e) {

        }

    }

    /**
     * Returns the displayed formatted text, not the original DateTime.
     */
    public String getDateString() {
        return DateTextView.getText().toString();
    }

    public void setSpeed(String speed) {
        SpeedTextView.setText(speed);
    }

    @Override
    public void onOpen(Object item) {

    }

    @Override
    public void onClose() {

    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void showHideSpeedTextView(boolean show) {
        SpeedTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initViewVariables() {
        SpeedTextView = mView.findViewById(R.id.SpeedTextView);
        DateTextView = mView.findViewById(R.id.DateTextView);
        RzTextView = mView.findViewById(R.id.RzTextView);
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
                    // The forwarded listener's return value is ignored; the window consumes the
                    // touch whatever it returns.
                    onTouchListener.onTouch(v, event);
                }
                return true;
            }
        });
    }
}
