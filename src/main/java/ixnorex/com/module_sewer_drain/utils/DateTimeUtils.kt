/*
 * Declares DateTimeUtils as a singleton object with no members.
 */
package ixnorex.com.module_sewer_drain.utils

object DateTimeUtils
