/*
 * Pairs a display title with a date choice. The five relative types are worked out from the
 * current clock on every getDate call; the other types return the stored date.
 */
package ixnorex.com.module_trash_collection.models;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DateItem {
    private DateType type;
    private DateTime date;
    private String title;

    public DateItem(DateType type, String title) {
        this.type = type;
        this.title = title;
    }

    public DateItem(DateType type, DateTime date, String title) {
        this.date = date;
        this.type = type;
        this.title = title;
    }

    /**
     * Builds "now" in the device's default zone. Each relative type returns the start of a day in
     * that zone. For example, TOMORROW gives the start of the day after now's local date, so calls
     * either side of midnight return different values.
     */
    public DateTime getDate() {
        DateTime dt = new DateTime();
        LocalDate localDate = dt.toLocalDate();
        LocalDate yesterday = localDate.minusDays(1);

        if (type == DateType.TODAY) {
            return localDate.toDateTimeAtStartOfDay(dt.getZone());
        } else if (type == DateType.YESTERDAY) {
            return yesterday.toDateTimeAtStartOfDay(dt.getZone());
        } else if (type == DateType.DAY_BEFORE_YESTERDAY) {
            return localDate.minusDays(2).toDateTimeAtStartOfDay(dt.getZone());
        } else if (type == DateType.TOMORROW) {
            return localDate.plusDays(1).toDateTimeAtStartOfDay(dt.getZone());
        } else if (type == DateType.DAY_AFTER_TOMORROW) {
            return localDate.plusDays(2).toDateTimeAtStartOfDay(dt.getZone());
        }

        // CHOOSE and CHOSEN fall through to the stored date. That date is null when the
        // two-argument constructor was used.
        return this.date;
    }

    public DateType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Returns only the title, so anything that renders the item through toString shows the
        // title and not the date.
        return title;
    }

    public enum DateType {
        TODAY,
        YESTERDAY,
        DAY_BEFORE_YESTERDAY,
        TOMORROW,
        DAY_AFTER_TOMORROW,
        CHOOSE,
        CHOSEN
    }
}
