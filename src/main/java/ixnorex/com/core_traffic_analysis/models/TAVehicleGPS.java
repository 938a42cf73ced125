/*
 * Represents one GPS fix of a vehicle: coordinates in two forms, a timestamp string and a map of
 * named reading values. The timestamp and position are computed on first access and cached in
 * transient fields. getSpeedValue looks up the speed reading, and a transient back-reference links
 * the fix to the vehicle that owns it.
 */
package ixnorex.com.core_traffic_analysis.models;

import java.util.Map;

import org.osmdroid.util.GeoPoint;

import ixnorex.com.core.helpers.DateTimeUtils;

public class TAVehicleGPS {
    /**
     * One named reading: its value text and a type string, both kept as strings.
     */
    public class Value {
        public String Value;
        public String ValueType;
    }

    private double GPSX;
    private double GPSY;
    private double Lat;
    private double Long;
    private String DateString;
    private Map<String, Value> Values;
    private long ID_ONLINE_DATA;

    private transient org.joda.time.DateTime dateTime = null;
    public org.joda.time.DateTime getDateTime() {
        if (dateTime != null)
            return dateTime;

        // Parsed once on first call; later calls return the cached result even if DateString
        // changes.
        dateTime = DateTimeUtils.INSTANCE.parseDateTimeWithSeconds(DateString);
        return dateTime;
    }

    public String getDateString() {
        return DateString;
    }

    public String getSpeedValue() {
        String res = "";
        for (Map.Entry<String, Value> ve : Values.entrySet()) {
            // The key match ignores case, so "Speed" or "SPEED" also match; if several keys match,
            // the last one iterated wins, and "" is returned when none does.
            if (ve.getKey().toLowerCase().equals("speed"))
                res = ve.getValue().Value;
        }

        return res;
    }

    private transient GeoPoint geoPoint = null;
    public GeoPoint getGeoPoint() {
        if (geoPoint == null) {
            // Both GPSX and GPSY must be nonzero to be used, with GPSY as latitude; for example
            // GPSX = 0 falls back to Lat and Long.
            if (GPSY != 0 && GPSX != 0) {
                geoPoint = new GeoPoint(GPSY, GPSX);
            } else {
                geoPoint = new GeoPoint(Lat, Long);
            }
        }
        return geoPoint;
    }

    /**
     * Null until setParentVehicleData is called.
     */
    private transient TAVehicleData parentVehicleDataHelper;

    public TAVehicleData getParentVehicleData() {
        return parentVehicleDataHelper;
    }

    public void setParentVehicleData(TAVehicleData parentVehicleData) {
        parentVehicleDataHelper = parentVehicleData;
    }
}
