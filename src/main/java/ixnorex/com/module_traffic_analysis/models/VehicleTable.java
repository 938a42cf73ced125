/*
 * Row model for a vehicle list, filled by Gson from the web service JSON through its field names
 * or built with the constructor. Its getters turn null text into empty strings. The last-online
 * time is kept as text and parsed on every read, and it drives three things: the comparator order,
 * the elapsed-time label and the green-checkbox test against Parameters.MaxOldMinutesToBeActive.
 * filterDataByString keeps the rows whose RZ or position contains a key, ignoring case.
 */
package ixnorex.com.module_traffic_analysis.models;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Minutes;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.module_traffic_analysis.constants.Parameters;

public class VehicleTable {
    private int ID_VEHICLE;
    private String RZ;

    private String LastOnlineDataDateString;
    private String LastOnlineDataPeriodString;
    private long LastOnlineDataDateMilliseconds;

    private String LastGeoPosition;
    public int HighlightColor;
    /**
     * Read directly by VehiclesSortComparator to put checked rows ahead of unchecked ones.
     */
    public boolean IsChecked;

    public VehicleTable() {
    }

    /**
     * The date string is left null, so getLastOnlineDateTime returns the earliest possible instant
     * for rows built this way.
     */
    public VehicleTable(String RZ, int LastOnlineDataDateMilliseconds, String LastGeoPosition) {
        this.RZ = RZ;
        this.LastOnlineDataDateMilliseconds = LastOnlineDataDateMilliseconds;
        this.LastGeoPosition = LastGeoPosition;
    }

    public String getRZ() {
        return this.RZ == null ? "" : this.RZ;
    }

    public String getLastGeoPosition() {
        return this.LastGeoPosition == null ? "" : this.LastGeoPosition;
    }

    public DateTime getLastOnlineDateTime() {
        // Rows with no date get the earliest possible instant, so they sort last under the
        // newest-first order.
        DateTime result = new DateTime(Long.MIN_VALUE);
        // Two or more colons mean seconds are present: a time such as 12:30:45 goes to the seconds
        // parser, while 12:30 goes to the plain one.
        if (this.LastOnlineDataDateString != null)
            if (StringUtils.countMatches(this.LastOnlineDataDateString, ":") > 1)
                result = DateTimeUtils.INSTANCE.parseDateTimeWithSeconds(this.LastOnlineDataDateString);
            else
                result = DateTimeUtils.INSTANCE.parseDateTime(this.LastOnlineDataDateString);

        return result;
    }

    public void setLastOnlineDataDateString(String lastOnlineDataDateString) {
        this.LastOnlineDataDateString = lastOnlineDataDateString;
    }

    public String getLastOnlineDataDateString() {
        // Any failure while parsing or formatting gives an empty label instead of an exception.
        try {
            final DateTime now = DateTimeUtils.INSTANCE.now();
            final DateTime lastOnline = getLastOnlineDateTime();

            // Zero printing and the two-digit minimum apply to the fields after days; hours show
            // only when not zero. 1 day, 5 minutes and 3 seconds print "1 d 05 m 03 s", 2 hours
            // and 5 minutes "02 h 05 m 00 s".
            final PeriodFormatter periodFormatter = new PeriodFormatterBuilder()
                    .appendMonths().appendSuffix(" M", " M")
                    .appendDays().printZeroAlways().minimumPrintedDigits(2).appendSuffix(" d", " d")
                    .appendSeparator(" ")
                    .printZeroRarelyLast().appendHours().appendSuffix(" h", " h").appendSeparator(" ").printZeroAlways()
                    .appendMinutes().appendSuffix(" m", " m")
                    .appendSeparator(" ").appendSeconds()
                    .appendSuffix(" s", " s")
                    .toFormatter();

            // Duration.toPeriod holds only hours and smaller fields, and normalizing to the
            // day-time type rolls them into days: 30 hours becomes 1 day 6 hours.
            return periodFormatter.print(Duration.millis(now.getMillis() - lastOnline.getMillis()).toPeriod().normalizedStandard(PeriodType.dayTime()));
        } catch (Exception e) {
            return "";
        }
    }

    public int getVehicleId() {
        return this.ID_VEHICLE;
    }

    /**
     * Any exception, including an overflowing minute count for a row with no date, leaves the
     * result false.
     */
    public boolean ShouldBeCheckboxGreen() {
        boolean result = false;
        try {
            final DateTime oldLastOnline = getLastOnlineDateTime();
            final int minutesSinceDatRetrieved = Minutes.minutesBetween(oldLastOnline, new DateTime()).getMinutes();
            // A strict test: with the limit at 5, a row last online 4 minutes ago is green and one
            // 5 minutes ago is not. A time in the future gives negative minutes and is also green.
            if (minutesSinceDatRetrieved < Parameters.MaxOldMinutesToBeActive)
                result = true;
        } catch (Exception ignore) {}

        return result;
    }

    /**
     * Metoda, ktorá vráti zoznam vyfiltrovaných položiek podľa kľúču.
     * @param allItems Všetky položky.
     * @param filterKey Kľúč vo forme reťazca pre vyfiltrovanie.
     * @return Zoznam vyfiltrovaných položiek podľa kľúču.
     */
    public static ArrayList<VehicleTable> filterDataByString(ArrayList<VehicleTable> allItems, String filterKey) {
        // With an empty or null key, the input list itself is returned rather than this new list.
        final ArrayList<VehicleTable> filteredItemList = new ArrayList<>();

        // Ak je kľúč prázdny, tak nie je potrebné vôbec nič filtrovať
        if (filterKey == null || filterKey.length() == 0)
            return allItems;

        for (VehicleTable item : allItems) {
            // Porovnávame bez ohľadu na veľkosť písma
            final String rz = item.getRZ().toLowerCase();
            final String position = item.getLastGeoPosition().toLowerCase();

            // Ak vyhovuje kľúču, tak ho pridáme do vyfiltrovaného zoznamu
            if (rz.contains(filterKey.toLowerCase()) || position.contains(filterKey.toLowerCase()))
                filteredItemList.add(item);
        }

        return filteredItemList;
    }
}
