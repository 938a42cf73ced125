/*
 * Orders vehicle rows so that checked rows come first and, within each group, the most recently
 * online rows come first.
 */
package ixnorex.com.module_traffic_analysis.helpers;

import java.util.Comparator;

import ixnorex.com.module_traffic_analysis.models.VehicleTable;

/**
 * Comparator for sorting vehicle table
 */
public class VehiclesSortComparator implements Comparator<VehicleTable> {
    @Override
    public int compare(VehicleTable left, VehicleTable right) {
        final Boolean leftIsChecked = new Boolean(left.IsChecked);
        final Boolean rightIsChecked = new Boolean(right.IsChecked);
        // Boolean orders false before true, so comparing right to left puts true first: a checked
        // left row against an unchecked right row gives -1.
        if (rightIsChecked.compareTo(leftIsChecked) != 0)
            return rightIsChecked.compareTo(leftIsChecked);
        return right.getLastOnlineDateTime().compareTo(left.getLastOnlineDateTime());
    }
}
