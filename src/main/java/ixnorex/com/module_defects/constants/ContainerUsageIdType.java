/*
 * Integer codes for container usage: litter bin is 1, dustbin is 2.
 */
package ixnorex.com.module_defects.constants;

public class ContainerUsageIdType {
    public static final int LitterBin = 1;
    public static final int Dustbin = 2;
}
