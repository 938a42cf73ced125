/*
 * Represents a selectable date whose title is all that toString returns. The five relative types
 * compute their day from the current clock on each read of date. CHOOSE and CHOSEN return the date
 * given to the second constructor, or null if none was given.
 */
package ixnorex.com.module_sewer_drain.models

import org.joda.time.DateTime

class DateItem {
    enum class DateType {
        TODAY,
        YESTERDAY,
        DAY_BEFORE_YESTERDAY,
        TOMORROW,
        DAY_AFTER_TOMORROW,
        /**
         * invident that it is the item to choose new date
         */
        CHOOSE,
        CHOSEN
    }


    val type: DateType

    private val title: String

    private var chosenDate: DateTime? = null

    val date: DateTime?
        get() {
            // The date is recomputed on every read, so a TODAY item kept past midnight yields the
            // next day. For example, on the 10th DAY_BEFORE_YESTERDAY gives the 8th at start of
            // day in the default zone.
            val dateTime = DateTime()
            //set a local date
            val today = dateTime.toLocalDate()
            val yesterday = today.minusDays(1)
            return if (type == DateType.TODAY) {
                today.toDateTimeAtStartOfDay(dateTime.zone)
            } else if (type == DateType.YESTERDAY) {
                yesterday.toDateTimeAtStartOfDay(dateTime.zone)
            } else if (type == DateType.DAY_BEFORE_YESTERDAY) {
                today.minusDays(2).toDateTimeAtStartOfDay(dateTime.zone)
            } else if (type == DateType.TOMORROW) {
                today.plusDays(1).toDateTimeAtStartOfDay(dateTime.zone)
            } else if (type == DateType.DAY_AFTER_TOMORROW) {
                today.plusDays(2).toDateTimeAtStartOfDay(dateTime.zone)
            } else {
                // This branch is reached by CHOOSE and CHOSEN; it is null when the item was built
                // with the title-only constructor.
                chosenDate
            }
        }

    constructor(type: DateType, title: String) {
        this.type = type
        this.title = title
    }

    /**
     * chosen time
     */
    constructor(type: DateType, date: DateTime, title: String): this(type, title) {
        this.chosenDate = date
    }

    override fun toString(): String {
        return title
    }
}
