/*
 * Collection type codes; dustbin and litter bin are numbered the other way round from
 * ContainerUsageIdType.
 */
package ixnorex.com.module_defects.constants;

public class L11CollectionType {
    public static final int Dustbin = 1;
    public static final int LitterBin = 2;
    public static final int BinDistribution = 3;
}
