/*
 * Holds a shared, mutable tooltip display duration of five seconds, in milliseconds.
 */
package ixnorex.com.module_trash_collection.constants;

public class Constants {
    public static int TooltipDurationInMilliseconds = 5000;  // 5s
}
