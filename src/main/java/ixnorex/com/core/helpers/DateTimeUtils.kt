package ixnorex.com.core.helpers

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import ixnorex.com.core.constants.Formats

object DateTimeUtils {

    fun now(): DateTime {
        // Current instant in the default time zone.
        return DateTime()
    }

    fun formatDate(dt: DateTime): String {
        return format(dt, Formats.DefaultDateFormat)
    }

    fun formatDateTimeToISO(dt: DateTime): String {
        return format(dt, Formats.ISOFormat)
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

    /**
     * The input must match the seconds pattern exactly, or parsing throws.
     */
    fun parseDateTimeWithSeconds(dateTimeString: String): DateTime {
        return parseDateTime(dateTimeString, Formats.DefaultDateTimeFormatWithSeconds)
    }

    fun parseDateTime(dateTimeString: String): DateTime {
        return parseDateTime(dateTimeString, Formats.DefaultDateTimeFormat)
    }

    fun parseDateTimeISO(dateTimeString: String): DateTime {
        return parseDateTime(dateTimeString, Formats.ISOFormat)
    }

    fun parseDateTime(dateTimeString: String, formatString: String): DateTime {
        // Throws IllegalArgumentException on a string not matching the pattern; nothing here
        // catches it.
        return DateTime.parse(dateTimeString, DateTimeFormat.forPattern(formatString))
    }

    fun format(dt: DateTime, format: String): String {
        // Prints in the DateTime's own time zone, with no zone conversion.
        return DateTimeFormat.forPattern(format).print(dt)
    }

}
