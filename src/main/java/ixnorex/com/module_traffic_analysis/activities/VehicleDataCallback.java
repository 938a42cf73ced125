/*
 * Handles the Retrofit response to a vehicle-data request made for a list of vehicle ids. Every
 * outcome dismisses the loading snackbar and stops the refresh spinner. On success it either adds
 * the returned vehicles to the map or copies fresh GPS data into the activity's existing entries
 * and redraws. On failure it removes those vehicles and unchecks their table rows, so the
 * selection matches what the map shows.
 */
package ixnorex.com.module_traffic_analysis.activities;

import android.util.Log;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import ixnorex.com.core.constants.HttpStatusCode;
import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.models.ApiError;
import ixnorex.com.core_traffic_analysis.models.TAVehicleData;
import ixnorex.com.module_traffic_analysis.models.VehicleTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VehicleDataCallback implements Callback<ArrayList<TAVehicleData>> {
    final TrafficAnalysisActivity activity;
    final Snackbar snackbar;
    /**
     * True when the ids are newly selected vehicles to be added to the map; false when the request
     * only refreshes positions of vehicles already shown.
     */
    final boolean addNewVehicles;
    final ArrayList<Integer> vehicleIds;

    VehicleDataCallback(TrafficAnalysisActivity activity, Snackbar snackbar, boolean addNewVehicles,
            ArrayList<Integer> vehicleIds) {
        this.activity = activity;
        this.snackbar = snackbar;
        this.addNewVehicles = addNewVehicles;
        this.vehicleIds = vehicleIds;
    }

    @Override
    public void onFailure(Call<ArrayList<TAVehicleData>> call, Throwable e) {
        snackbar.dismiss();
        Log.e(activity.TAG, e.toString());
        activity.swipeRefreshLayout.setRefreshing(false);
        // Undo the selection of the vehicles whose data could not be loaded
        for (Integer vehicleId : vehicleIds) {
            int id = vehicleId;
            // Only the first entry with this id is removed, and then the scan stops, so the index
            // loop does not keep running over a list that removeVehicle has just changed.
            for (int i = 0; i < activity.vehicleData.size(); i++) {
                if (activity.vehicleData.get(i).getVehicleId() == id) {
                    activity.removeVehicle(activity.vehicleData.get(i));
                    break;
                }
            }
            // An id no longer in the adapter's visible list returns null and has no row to uncheck.
            VehicleTable table = activity.vehiclesTableAdapter.getVehicleTableByVehicleId(id);
            if (table != null) table.IsChecked = false;
        }
        activity.vehiclesTableAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Call<ArrayList<TAVehicleData>> call, Response<ArrayList<TAVehicleData>> response) {
        snackbar.dismiss();
        activity.swipeRefreshLayout.setRefreshing(false);
        if (response.code() == HttpStatusCode.OK) {
            ArrayList<TAVehicleData> list = response.body();
            if (addNewVehicles) {
                activity.addVehiclesOnMap(list);
            } else {
                for (TAVehicleData data : list) {
                    // Each returned entry updates every existing entry with the same vehicle id;
                    // returned ids that are absent from vehicleData are ignored.
                    for (TAVehicleData existing : activity.vehicleData) {
                        if (data.getVehicleId() == existing.getVehicleId()) {
                            existing.setGPSData(data.getGPSData());
                        }
                    }
                }
                activity.redrawVehiclesOnmap();
            }
        } else {
            // A 401 or 403 response ends the session through logout and returns at once; any other
            // non-OK code is passed to ApiError.parseError.
            if (response.code() == HttpStatusCode.Unauthorized || response.code() == HttpStatusCode.Forbidden) {
                BaseFunctions.logout(activity.getActivity());
                return;
            }
            ApiError.parseError(response);
        }
    }
}
