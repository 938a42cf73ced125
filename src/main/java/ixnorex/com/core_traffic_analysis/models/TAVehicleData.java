/*
 * Holds one vehicle's data, its id, registration text, group colors and list of GPS points,
 * together with the map objects drawn for it. The non-transient fields carry the vehicle's data,
 * while the transient ones hold markers, the track polyline, two info windows, a navigation marker
 * and a highlight color that callers attach. A static helper finds a vehicle in a list by id, and
 * getClosestGpsData picks the GPS point nearest in time to a given moment.
 */
package ixnorex.com.core_traffic_analysis.models;

import java.util.ArrayList;

import org.joda.time.Seconds;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

import ixnorex.com.core_traffic_analysis.controls.EndPositionInfoWindow;
import ixnorex.com.core_traffic_analysis.controls.PositionInfoWindow;

public class TAVehicleData {

    private int ID_VEHICLE;
    private String RZ;
    private ArrayList<String> GroupColors;
    private String ROM;

    /**
     * Transient fields are excluded from Java serialization, so these map objects never travel
     * with the vehicle's data.
     */
    private transient int highlightColor;

    public int getVehicleId() {
        return ID_VEHICLE;
    }

    private ArrayList<TAVehicleGPS> GPSData;

    /**
     * Linear scan returning the first match, so with duplicate ids the earlier entry wins; returns
     * null when no id matches or the list is empty.
     */
    public static TAVehicleData getVehicleDataByVehicleId(ArrayList<TAVehicleData> list, int vehicleId) {
        for (TAVehicleData vehicleData : list) {
            if (vehicleData.getVehicleId() == vehicleId) {
                return vehicleData;
            }
        }
        return null;
    }

    private boolean IsLastPositionEver;

    public String getRZ() {
        return RZ;
    }

    public ArrayList<TAVehicleGPS> getGPSData() {
        return GPSData;
    }

    public void setGPSData(ArrayList<TAVehicleGPS> gPSData) {
        GPSData = gPSData;
    }

    private transient ArrayList<Marker> markers;
    private transient Polyline polyline;
    private transient PositionInfoWindow positionInfoWindow;
    private transient EndPositionInfoWindow endPositionInfoWindow;
    private transient Marker navigationMarker;

    public TAVehicleData() {
        super();
        // Starts as an empty list so getMarkers does not return null for objects built by this
        // constructor.
        markers = new ArrayList<Marker>();
    }

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public ArrayList<Marker> getMarkers() {
        return markers;
    }

    public PositionInfoWindow getPositionInfoWindow() {
        return positionInfoWindow;
    }

    public void setPositionInfoWindow(PositionInfoWindow positionInfoWindow) {
        this.positionInfoWindow = positionInfoWindow;
    }

    public EndPositionInfoWindow getEndPositionInfoWindow() {
        return endPositionInfoWindow;
    }

    public void setEndPositionInfoWindow(EndPositionInfoWindow endPositionInfoWindow) {
        this.endPositionInfoWindow = endPositionInfoWindow;
    }

    public Marker getNavigationMarker() {
        return navigationMarker;
    }

    public void setNavigationMarker(Marker navigationMarker) {
        this.navigationMarker = navigationMarker;
    }

    /**
     * Returns null for an empty GPS list and throws NullPointerException if the list itself is
     * null.
     */
    public TAVehicleGPS getClosestGpsData(org.joda.time.DateTime timeToFind) {
        TAVehicleGPS firstClose = null;
        int prevDifference = 0;
        for (int i = 0; i < this.getGPSData().size(); i++) {
            // Absolute distance in whole seconds, so points before and after the target are
            // treated alike.
            int currDiff = Math.abs(Seconds.secondsBetween(timeToFind, this.getGPSData().get(i).getDateTime()).getSeconds());

            if (firstClose == null) {
                firstClose = this.getGPSData().get(i);
                prevDifference = currDiff;
            } else {
                // Using <= lets a later point win ties: points at 10:00:00, 10:00:30 and 10:01:00
                // searched for 10:00:45 give 45, 15 and 15 seconds, so 10:01:00 is returned.
                if (currDiff <= prevDifference) {
                    firstClose = this.getGPSData().get(i);
                    prevDifference = currDiff;
                }
            }
        }

        return firstClose;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }
}
