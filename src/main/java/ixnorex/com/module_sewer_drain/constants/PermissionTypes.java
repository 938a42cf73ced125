/*
 * Holds one string constant whose value matches its field name exactly.
 */
package ixnorex.com.module_sewer_drain.constants;

public class PermissionTypes {
    public static final String CanSetSewerDrainServedOrUnserved = "CanSetSewerDrainServedOrUnserved";
}
