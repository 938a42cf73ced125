/*
 * Checks three rules of the traffic analysis module without Android. It tests the from/to times
 * and the isOnlineAllowed flag that DateRange derives from each DateRangeType, and the order
 * VehiclesSortComparator gives VehicleTable rows. It also tests the age text and green-checkbox
 * rule VehicleTable derives from its last online time. Rows are built from JSON by
 * Json.DeserializeJson, so only RZ and LastOnlineDataDateString come from the input. Computed
 * ranges are compared against a clock read once when the class loads.
 */
package ixnorex.com.module_traffic_analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixnorex.com.core.helpers.DateTimeUtils;
import ixnorex.com.module_traffic_analysis.helpers.VehiclesSortComparator;
import ixnorex.com.module_traffic_analysis.models.DateRange;
import ixnorex.com.module_traffic_analysis.models.DateRange.DateRangeType;
import ixnorex.com.module_traffic_analysis.models.VehicleTable;

/** The rules the jobs rest on: the ranges of the spinner, the table's order and its age text. */
public class TrafficAnalysisRulesTest {

    /**
     * Read once at class load; DateRange objects built later read the clock again, so assertRange
     * allows 5 seconds of drift.
     */
    private static final DateTime NOW = new DateTime();
    /**
     * Taken from NOW so that day-based and minute-based expectations use the same instant.
     */
    private static final LocalDate TODAY = NOW.toLocalDate();

    /**
     * The name passed is empty because only the type decides the range; the type's name is the
     * failure message, so a failure names the spinner entry.
     */
    private static void assertRange(DateRangeType type, DateTime from, DateTime to) {
        DateRange range = new DateRange("", type);
        assertEquals(type.name(), from.getMillis(), range.getDateFrom().getMillis(), 5000d);
        assertEquals(type.name(), to.getMillis(), range.getDateTo().getMillis(), 5000d);
    }

    /**
     * The expected end of a day is 23:59:59 with zero millis, not the last millisecond.
     */
    private static DateTime endOf(LocalDate day) {
        return day.toDateTimeAtStartOfDay().withTime(23, 59, 59, 0);
    }

    @Test
    public void eachSpinnerEntryGivesItsRange() {
        // Joda weeks start on Monday, so on a Sunday this is six days back.
        LocalDate monday = TODAY.withDayOfWeek(DateTimeConstants.MONDAY);
        assertRange(DateRangeType.MINUTES_AGO_60, NOW.minusMinutes(60), NOW);
        assertRange(DateRangeType.MINUTES_AGO_120, NOW.minusMinutes(120), NOW);
        assertRange(DateRangeType.TODAY, TODAY.toDateTimeAtStartOfDay(), endOf(TODAY));
        assertRange(DateRangeType.YESTERDAY, TODAY.minusDays(1).toDateTimeAtStartOfDay(), endOf(TODAY.minusDays(1)));
        assertRange(DateRangeType.THIS_WEEK, monday.toDateTimeAtStartOfDay(), endOf(TODAY));
        // Last week runs from the Monday before this one to the Sunday before this Monday, at
        // 23:59:59.
        assertRange(DateRangeType.LAST_WEEK, monday.minusWeeks(1).toDateTimeAtStartOfDay(), endOf(monday.minusDays(1)));
        // an interval chosen with the pickers keeps its dates
        DateTime from = NOW.minusDays(3), to = NOW.minusDays(1);
        // Dates given directly are not computed, so they are compared exactly, with no tolerance.
        DateRange chosen = new DateRange("x", from, to);
        assertEquals(from, chosen.getDateFrom());
        assertEquals(to, chosen.getDateTo());
        // online data only for ranges that reach now
        for (DateRangeType type : DateRangeType.values()) {
            // The loop covers every enum constant, so any type not in this list of four must
            // report false.
            assertEquals(type.name(), Arrays.asList(DateRangeType.MINUTES_AGO_60, DateRangeType.MINUTES_AGO_120,
                    DateRangeType.TODAY, DateRangeType.THIS_WEEK).contains(type), new DateRange("", type).isOnlineAllowed());
        }
    }

    /**
     * A null time is written as JSON null, not as a quoted string; IsChecked is set afterwards
     * because the JSON does not carry it.
     */
    private static VehicleTable vehicle(String plate, String lastOnline, boolean checked) {
        VehicleTable vehicle = ixnorex.com.core.helpers.Json.DeserializeJson(
                "{\"RZ\":\"" + plate + "\",\"LastOnlineDataDateString\":" + (lastOnline == null ? "null" : "\"" + lastOnline + "\"") + "}",
                VehicleTable.class);
        vehicle.IsChecked = checked;
        return vehicle;
    }

    @Test
    public void tableSortsCheckedFirstThenNewestWithOrWithoutSeconds() {
        List<VehicleTable> table = new ArrayList<>(Arrays.asList(
                vehicle("old", "1.3.2024 8:00", false),
                vehicle("none", null, false),
                vehicle("checkedOld", "1.3.2024 7:00:10", true),
                vehicle("new", "1.3.2024 8:00:30", false),
                vehicle("checkedNew", "2.3.2024 6:00", true)));
        table.sort(new VehiclesSortComparator());
        List<String> plates = new ArrayList<>();
        for (VehicleTable v : table) plates.add(v.getRZ());
        // Checked rows come before unchecked ones, and within each group the newer time comes
        // first whether or not it has seconds. For example, "new" at 8:00:30 sorts before "old" at
        // 8:00 on the same day. The row with no time goes last.
        assertEquals(Arrays.asList("checkedNew", "checkedOld", "new", "old", "none"), plates);
    }

    @Test
    public void ageTextAndOnlineCircleFromTheLastData() {
        // Each case is an offset before now (hours:minutes:seconds) and a regex for the text. The
        // seconds may read one higher because the clock moves between building the time and
        // reading the text, so 0:05:03 may show 03 or 04 s. The cases show that zero hours are
        // dropped after days (24:05:03 gives "1 d 05 m"), while zero minutes are kept once hours
        // show.
        String[][] cases = {
                {"0:05:03", "05 m 0[34] s"},
                {"2:05:00", "02 h 05 m 0[01] s"},
                {"24:05:03", "1 d 05 m 0[34] s"},
                {"27:00:09", "1 d 03 h 00 m (09|10) s"},
        };
        for (String[] c : cases) {
            String[] hms = c[0].split(":");
            // Millis are zeroed so the formatted text with seconds loses nothing and the offset
            // stays whole seconds.
            DateTime at = new DateTime().withMillisOfSecond(0).minusHours(Integer.parseInt(hms[0])).minusMinutes(Integer.parseInt(hms[1]))
                    .minusSeconds(Integer.parseInt(hms[2]));
            // The time passes through the app's own formatter and back through JSON parsing before
            // the text is derived.
            VehicleTable vehicle = vehicle("x", DateTimeUtils.INSTANCE.formatDateTimeWithSeconds(at), false);
            String text = vehicle.getLastOnlineDataDateString();
            assertTrue(c[0] + " -> " + text, text.matches(c[1]));
        }
        // green under 5 minutes, with or without seconds
        assertTrue(vehicle("x", DateTimeUtils.INSTANCE.formatDateTimeWithSeconds(new DateTime().minusMinutes(4)), false).ShouldBeCheckboxGreen());
        // Without seconds the minute is truncated, adding up to 59 s of age; 3 minutes still stays
        // under the 5-minute limit.
        assertTrue(vehicle("x", DateTimeUtils.INSTANCE.formatDateTime(new DateTime().minusMinutes(3)), false).ShouldBeCheckboxGreen());
        // Exactly 5 minutes is not green, so the limit is strictly below 5 minutes.
        assertFalse(vehicle("x", DateTimeUtils.INSTANCE.formatDateTimeWithSeconds(new DateTime().minusMinutes(5)), false).ShouldBeCheckboxGreen());
        // A row with no last data time is never green.
        assertFalse(vehicle("x", null, false).ShouldBeCheckboxGreen());
    }
}
