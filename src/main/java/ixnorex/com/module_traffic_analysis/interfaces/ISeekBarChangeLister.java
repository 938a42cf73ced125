/*
 * Callback for a seek bar change on a row, with its item, vehicle data and row position.
 */
package ixnorex.com.module_traffic_analysis.interfaces;

import ixnorex.com.core_traffic_analysis.models.TAVehicleData;

public interface ISeekBarChangeLister<T> {
    void OnSeekBarChanged(T item, TAVehicleData vehicleData, final int position);
}
