/*
 * Describes a reporting period, either by fixed dates or by a preset type whose bounds are worked
 * out from the current clock each time they are read. For preset types, getDateFrom and getDateTo
 * compute the start and end from the type. CHOOSE_INTERVAL and CHOSEN use the stored dates
 * instead. isOnlineAllowed is true for the presets that end now or at the end of today.
 */
package ixnorex.com.module_traffic_analysis.models;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DateRange {
    private int id;
    private String title;
    private DateRangeType type;

    private DateTime dateFrom;
    private DateTime dateTo;

    /**
     * The type stays null here, so isOnlineAllowed is false and both getters fall through to the
     * unset dates.
     */
    public DateRange(String title) {
        this.title = title;
    }

    /**
     * CHOSEN makes both getters return these dates exactly as given, with no end-of-day
     * adjustment.
     */
    public DateRange(String title, DateTime dateFrom, DateTime dateTo) {
        this.title = title;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.type = DateRangeType.CHOSEN;
    }

    /**
     * No dates are stored here, so the bounds only come from the preset computations.
     */
    public DateRange(String title, DateRangeType type) {
        this.title = title;
        this.type = type;
    }

    public DateRangeType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOnlineAllowed() {
        return getType() == DateRange.DateRangeType.MINUTES_AGO_60 ||
                getType() == DateRange.DateRangeType.MINUTES_AGO_120 ||
                getType() == DateRange.DateRangeType.TODAY ||
                getType() == DateRange.DateRangeType.THIS_WEEK;
    }

    public DateTime getDateFrom() {
        // A chosen interval starts at the stored instant as is; only its end is stretched to the
        // end of the day.
        if (this.type == DateRangeType.CHOOSE_INTERVAL)
            return dateFrom;

        // The clock is read separately in each getter, so the two bounds of a 60-minute range come
        // from two reads a moment apart.
        final DateTime now = new DateTime();
        final LocalDate today = now.toLocalDate();
        final LocalDate yesterday = today.minusDays(1);

        if (type == DateRangeType.MINUTES_AGO_60) {
            return now.minusHours(1);
        }

        if (type == DateRangeType.MINUTES_AGO_120) {
            return now.minusHours(2);
        }

        if (type == DateRangeType.TODAY) {
            return today.toDateTimeAtStartOfDay(now.getZone());
        }

        if (type == DateRangeType.YESTERDAY) {
            return yesterday.toDateTimeAtStartOfDay(now.getZone());
        }

        if (type == DateRangeType.THIS_WEEK) {
            // Joda day 1 is Monday, so on a Thursday this is the Monday of the same week at 00:00.
            return today.withDayOfWeek(1).toDateTimeAtStartOfDay(now.getZone());
        }

        if (type == DateRangeType.LAST_WEEK) {
            // Monday of the previous week at 00:00.
            return today.withDayOfWeek(1).minusWeeks(1).toDateTimeAtStartOfDay(now.getZone());
        }

        // Reached for CHOSEN and for a null type.
        return dateFrom;
    }

    public DateTime getDateTo() {
        if (this.type == DateRangeType.CHOOSE_INTERVAL)
            return dateTo.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);

        final DateTime now = new DateTime();
        final LocalDate today = now.toLocalDate();
        final LocalDate yesterday = today.minusDays(1);

        if (type == DateRangeType.MINUTES_AGO_60) {
            return now;
        }

        if (type == DateRangeType.MINUTES_AGO_120) {
            return now;
        }

        if (type == DateRangeType.TODAY) {
            return today.toDateTimeAtStartOfDay(now.getZone()).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        }

        if (type == DateRangeType.YESTERDAY) {
            return yesterday.toDateTimeAtStartOfDay(now.getZone()).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        }

        if (type == DateRangeType.THIS_WEEK) {
            // This week ends at the end of today, not on Sunday, because later days have no data
            // yet.
            return today.toDateTimeAtStartOfDay(now.getZone()).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        }

        if (type == DateRangeType.LAST_WEEK) {
            // Day 7 is Sunday, so this is the previous week's Sunday at 23:59:59.
            return today.withDayOfWeek(7).minusWeeks(1).toDateTimeAtStartOfDay(now.getZone()).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        }

        return dateTo;
    }

    public enum DateRangeType {
        MINUTES_AGO_60, MINUTES_AGO_120, TODAY, YESTERDAY, THIS_WEEK, LAST_WEEK, CHOOSE_INTERVAL, CHOSEN
    }

}
