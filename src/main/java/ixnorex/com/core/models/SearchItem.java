/*
 * Describes one search result shown with a title and subtitle and tagged as either a GPS position
 * or a vehicle. Each constructor fills only the fields for its kind, so the others keep Java
 * defaults. The checked flag is the only mutable state.
 */
package ixnorex.com.core.models;

import org.osmdroid.util.GeoPoint;

public class SearchItem {

    private String title;
    private String subTitle;
    private SearchItemType type;
    /**
     * Stays null unless the GeoPoint constructor is used.
     */
    private GeoPoint geoPoint;
    /**
     * Stays 0 unless the id constructor is used.
     */
    private int vehicleId;
    /**
     * Starts false and is changed only through setChecked.
     */
    private boolean isChecked;

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getTitle() {
        return title;
    }

    public SearchItemType getType() {
        return type;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public SearchItem(String title, String subTitle, SearchItemType type) {
        this.title = title;
        this.type = type;
        this.subTitle = subTitle;

    }

    /**
     * Used for vehicle results; the id is kept in vehicleId and geoPoint stays null.
     */
    public SearchItem(int id, String title, String subTitle, SearchItemType type) {
        this.title = title;
        this.type = type;
        this.subTitle = subTitle;
        this.vehicleId =id;
    }

    /**
     * Used for location results; vehicleId stays 0.
     */
    public SearchItem(GeoPoint geoPoint, String title, String subTitle, SearchItemType type) {
        this.geoPoint = geoPoint;
        this.title = title;
        this.type = type;
        this.subTitle = subTitle;
    }

    public enum SearchItemType {
        Gps, Vehicle
    }
}
