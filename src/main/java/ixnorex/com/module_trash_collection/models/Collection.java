/*
 * Models one collection: identifiers, vehicle, driver and up to three assistants, container and
 * street totals, and planned, parking and watch timestamps kept as strings. No constructor fills
 * the fields, and apart from setRZ and setDriverName they are only read here. Date strings are
 * parsed on demand through DateTimeUtils; for the parking and planned times an empty string yields
 * null, and the matching *String helpers turn that null into "--".
 */
package ixnorex.com.module_trash_collection.models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

import ixnorex.com.core.helpers.DateTimeUtils;

public class Collection {

    private int ID_COLLECTION;
    private String CollectionNumber;
    private String CollectionDate;

    // Vehicle data
    private int ID_VEHICLE;
    private String VehicleRZ;

    // Driver data
    private int ID_DRIVER;
    private String DriverName;

    // Assistans data
    private int ID_DRIVER_Assistant1;
    private String Assistant1Name;

    private int ID_DRIVER_Assistant2;
    private String Assistant2Name;

    private int ID_DRIVER_Assistant3;
    private String Assistant3Name;

    private String UserClosedName;

    //main totals
    private int TotalStreets;
    private int TotalContainers;

    //statistic info
    private int TotalServedStreets;
    private int TotalPartialyServedStreets;
    private int TotalServedContainers;
    private int TotalAddedContainers;
    private int UnknownStops;
    private int SuspiciousStops;

    private int ClosedBy;
    private int assistants;

    private String WatchFrom;
    private String WatchTo;

    private String PlannedStartDateTime;
    private String PlannedEndDateTime;
    private String StartedParkingRealTime;
    private String FinishedParkingRealTime;
    private String LastValidOnlineDataDate;


    public int getCollectionId() {
        return ID_COLLECTION;
    }

    public String getCollectionNumber() {
        return CollectionNumber;
    }

    public String getVehicleRZ() {
        return VehicleRZ;
    }

    /**
     * Writes VehicleRZ, the same field getVehicleRZ returns.
     */
    public void setRZ(String RZ) { this.VehicleRZ = RZ; }

    public int getVehicleId() {
        return ID_VEHICLE;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        this.DriverName = driverName;
    }

    public int getTotalContainersCount() {
        return TotalContainers;
    }

    public int getServedContainersCount() {
        return TotalServedContainers;
    }

    /**
     * Served count over total, e.g. 12 served of 40 gives "12 / 40".
     */
    public String getProgressBarText() {
        return TotalServedContainers + " / " + TotalContainers;
    }

    /**
     * Skips empty names and joins the rest with ", ": "A", "", "C" gives "A, C", and three empty
     * names give "--". All three names must be non-null, since length() is called on each.
     */
    public String getAssistantNames() {
        ArrayList<String> data = new ArrayList<>();

        if(Assistant1Name.length() > 0) {
            data.add(Assistant1Name);
        }

        if(Assistant2Name.length() > 0) {
            data.add(Assistant2Name);
        }

        if(Assistant3Name.length() > 0) {
            data.add(Assistant3Name);
        }

        String result = TextUtils.join(", ", data);

        if (result.length() == 0) {
            return "--";
        }

        return result;
    }

    /**
     * Formats through DateTimeUtils.formatTime when a start time exists; an empty raw string gives
     * "--". The finished and planned variants below follow the same rule.
     */
    public String getStartedParkingTimeString() {
        DateTime startedParkingDateTime = this.getStartedParkingTime();

        if (startedParkingDateTime == null) {
            return "--";
        } else {
            return DateTimeUtils.INSTANCE.formatTime(startedParkingDateTime);
        }
    }

    public String getFinishedParkingTimeString() {
        DateTime finishedParkingDateTime = this.getFinishedParkingTime();

        if (finishedParkingDateTime == null) {
            return "--";
        } else {
            return DateTimeUtils.INSTANCE.formatTime(finishedParkingDateTime);
        }
    }

    /**
     * An empty raw string returns null instead of being parsed; the field itself must be non-null.
     * The finished, planned-start and planned-end getters use the same check.
     */
    public DateTime getStartedParkingTime() {
        if (this.StartedParkingRealTime.length() == 0) {
            return null;
        }

        return DateTimeUtils.INSTANCE.parseDateTime(this.StartedParkingRealTime);
    }

    public DateTime getFinishedParkingTime() {
        if (this.FinishedParkingRealTime.length() == 0) {
            return null;
        }

        return DateTimeUtils.INSTANCE.parseDateTime(this.FinishedParkingRealTime);
    }

    public String getPlannedStartDateTimeTimeString() {
        DateTime plannedStartDateTime = this.getPlannedStartDateTime();

        if (plannedStartDateTime == null) {
            return "--";
        } else {
            return DateTimeUtils.INSTANCE.formatTime(plannedStartDateTime);
        }
    }

    public String getPlannedEndDateTimeTimeString() {
        DateTime plannedEndDateTime = this.getPlannedEndDateTime();

        if (plannedEndDateTime == null) {
            return "--";
        } else {
            return DateTimeUtils.INSTANCE.formatTime(plannedEndDateTime);
        }
    }

    public DateTime getPlannedStartDateTime() {
        if (this.PlannedStartDateTime.length() == 0) {
            return null;
        }

        return DateTimeUtils.INSTANCE.parseDateTime(this.PlannedStartDateTime);
    }

    public DateTime getPlannedEndDateTime() {
        if (this.PlannedEndDateTime.length() == 0) {
            return null;
        }

        return DateTimeUtils.INSTANCE.parseDateTime(this.PlannedEndDateTime);
    }

    /**
     * Unlike the parking and planned getters, there is no empty-string check here, so the raw
     * WatchFrom text always goes to parseDateTime; getWatchTo works the same way.
     */
    public DateTime getWatchFrom() {
        return DateTimeUtils.INSTANCE.parseDateTime(this.WatchFrom);
    }

    public DateTime getWatchTo() {
        return DateTimeUtils.INSTANCE.parseDateTime(this.WatchTo);
    }
}
