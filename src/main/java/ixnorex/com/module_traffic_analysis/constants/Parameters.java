/*
 * Mutable static settings for how long a vehicle counts as recently active and for timer
 * intervals.
 */
package ixnorex.com.module_traffic_analysis.constants;

public class Parameters {
    public static int MaxOldMinutesToBeActive = 5;
    public static long VehicleTablePrintTableTimerSeconds = 1000;
    public static long VehicleTableRefreshFromWs = 10000;
}
