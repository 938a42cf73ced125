/*
 * Formats and parses Joda-Time DateTime values through patterns kept in Formats, so callers share
 * one set of date layouts. Each named formatter and pattern parser delegates to the generic format
 * or parseDateTime(String, String), which build a new DateTimeFormat from the pattern on each
 * call. Formatting keeps the DateTime's own zone, except the ISO printer, which converts to UTC
 * first. Pattern parsers throw on input that does not fit, while parseDateTimeISO returns null
 * instead.
 */
package ixnorex.com.core.helpers

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

import ixnorex.com.core.constants.Formats

object DateTimeUtils {

    /**
     * Current instant in the JVM default time zone.
     */
    fun now(): DateTime {
        return DateTime()
    }

    fun formatDate(dt: DateTime): String {
        return format(dt, Formats.DefaultDateFormat)
    }

    fun formatDateTimeToISO(dt: DateTime): String {
        // The pattern ends in a literal 'Z', so the time is printed in UTC.
        return format(dt.withZone(DateTimeZone.UTC), Formats.ISOFormat)
    }

    fun formatDateTime(dt: DateTime): String {
        return format(dt, Formats.DefaultDateTimeFormat)
    }

    fun formatDateTimeWithSeconds(dt: DateTime): String {
        return format(dt, Formats.DefaultDateTimeFormatWithSeconds)
    }

    fun formatTime(dt: DateTime): String {
        return format(dt, Formats.TimeFormat)
    }

    fun formatTimeWithSeconds(dt: DateTime): String {
        return format(dt, Formats.TimeFormatWithSeconds)
    }

    fun parseDateTimeWithSeconds(dateTimeString: String): DateTime {
        return parseDateTime(dateTimeString, Formats.DefaultDateTimeFormatWithSeconds)
    }

    fun parseDateTime(dateTimeString: String): DateTime {
        return parseDateTime(dateTimeString, Formats.DefaultDateTimeFormat)
    }

    /**
     * Any ISO date-time (milliseconds and offset optional, none read as UTC); null when it is not one.
     */
    fun parseDateTimeISO(dateTimeString: String): DateTime? {
        return try { ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(dateTimeString) } catch (e: IllegalArgumentException) { null }
    }

    /**
     * Throws IllegalArgumentException when the text does not fit the pattern.
     */
    fun parseDateTime(dateTimeString: String, formatString: String): DateTime {
        return DateTime.parse(dateTimeString, DateTimeFormat.forPattern(formatString))
    }

    fun format(dt: DateTime, format: String): String {
        return DateTimeFormat.forPattern(format).print(dt)
    }

}
