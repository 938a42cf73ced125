/*
 * Receives the vehicle table list for the traffic-analysis screen. A 200 response hands the list
 * to the activity, 401 or 403 logs out, and any other code only stops the refresh spinner.
 */
package ixnorex.com.module_traffic_analysis.activities;

import java.util.ArrayList;

import ixnorex.com.core.constants.HttpStatusCode;
import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.helpers.NetworkUtility;
import ixnorex.com.module_traffic_analysis.models.VehicleTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VehicleTableCallback implements Callback<ArrayList<VehicleTable>> {
    final TrafficAnalysisActivity activity;

    VehicleTableCallback(TrafficAnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<ArrayList<VehicleTable>> call, Throwable e) {
        // A failure while the device reports being online triggers logout; when offline, only the
        // spinner is stopped and the current table stays as it is.
        if (NetworkUtility.isOnline(activity.getApplicationContext())) {
            BaseFunctions.logout(activity.getActivity());
        } else {
            activity.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponse(Call<ArrayList<VehicleTable>> call, Response<ArrayList<VehicleTable>> response) {
        activity.swipeRefreshLayout.setRefreshing(false);
        if (response.code() == HttpStatusCode.OK) {
            ArrayList<VehicleTable> list = response.body();
            activity.setTableVehicleData(list);
        } else if (response.code() == HttpStatusCode.Unauthorized || response.code() == HttpStatusCode.Forbidden) {
            BaseFunctions.logout(activity.getActivity());
        }
    }
}
