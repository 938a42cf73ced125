/*
 * Holds the state shared by the sewer-drain screens as LiveData and fills it from web-service
 * calls that each run after ContextAuthHelper has supplied fresh tokens. Permissions load as soon
 * as the instance is created. Choosing a date loads that day's work plans, and the first plan, or
 * one chosen later by id, becomes the selected plan. Selecting a plan loads its sewer drains,
 * requests one trajectory per vehicle and starts the SignalR vehicle feed for it. The drain list,
 * whether loaded, posted against or extended from SignalR, drives the not-served count and the top
 * menu progress, and late answers are checked against the plan and day still selected before they
 * are published.
 */
package ixnorex.com.module_sewer_drain.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ixnorex.com.core.auth.AuthHelper
import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.DateTimeUtils
import ixnorex.com.module_sewer_drain.MainActivity
import ixnorex.com.module_sewer_drain.business.PolicyManager
import ixnorex.com.module_sewer_drain.models.DateItem
import ixnorex.com.module_sewer_drain.models.Permission
import ixnorex.com.module_sewer_drain.models.PolicyByClaimsRequest
import ixnorex.com.module_sewer_drain.models.PolicyResult
import ixnorex.com.module_sewer_drain.models.Position
import ixnorex.com.module_sewer_drain.models.SewerDrainOnWorkPlan
import ixnorex.com.module_sewer_drain.models.SewerDrainServedActivity
import ixnorex.com.module_sewer_drain.models.SewerDrainServing
import ixnorex.com.module_sewer_drain.models.SewerDrainServingActivity
import ixnorex.com.module_sewer_drain.models.VehiclePositionsWrapper
import ixnorex.com.module_sewer_drain.models.WorkPlan
import ixnorex.com.module_sewer_drain.utils.Event
import ixnorex.com.module_sewer_drain.webService.SignalRVehiclePosition
import ixnorex.com.module_sewer_drain.webService.WebService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every network method follows one pattern: it raises its loading flag, and then requests tokens.
 * On a token exception it lowers the flag and posts a generic "error" event. Otherwise it enqueues
 * the Retrofit call, and the callbacks write the results into the fields below and lower the flag
 * on each outcome.
 */
class SharedViewModel : ViewModel() {

    /**
     * Gets calculateProgressBar with the current drain list after each drain load, each
     * served-activity post and each SignalR addition, and with an empty list when a day has no
     * plans.
     */
    val topMenuViewModel = TopMenuViewModel()
    val topSearchRowViewModel = TopSearchRowViewModel()
    /**
     * Its notServedCount is written only by recountNotServedSewers.
     */
    val mapViewModel = MapViewModel()

    /**
     * The work plan load and the permission loads started in init both raise and lower this flag,
     * so its value reflects whichever of them finished last.
     */
    var isLoadingWorkPlans = MutableLiveData(false)
    var isLoadingServingTypes = MutableLiveData(false)
    var isLoadingSewerDrainOnWorkPlans = MutableLiveData(false)
    var isLoadingWorkPlanTrajectory = MutableLiveData(false)
    /**
     * Lowered on every outcome of postSetSewerDrainsServingActivities, including a token error.
     */
    var isPostingSewerDrainActivities = MutableLiveData(false)

    // seznam vsech aktivit na vyber pri pridavani/editaci aktivty
    var allServingActivities = MutableLiveData<List<SewerDrainServingActivity>>(ArrayList())

    /**
     * getWorkPlansFromApi and getVehicleTrajectory read its date with !!, so an item holding a
     * date must be stored before either runs.
     */
    var selectedDateItem = MutableLiveData<DateItem>()
    var workPlans = MutableLiveData<List<WorkPlan>>(ArrayList())
    /**
     * Becomes null when the chosen day returns no plans. getSewerDrainsOnWorkPlanFromApi,
     * getVehicleTrajectory and postSetSewerDrainsServingActivities read it with !!, so they need a
     * selected plan.
     */
    var selectedWorkPlan = MutableLiveData<WorkPlan>()
    /**
     * Stays an empty string when the plan has no vehicles or the first vehicle has no driver name.
     */
    var selectedFirstDriverName = MutableLiveData<String>()

    var sewerDrainsOnWorkPlan = MutableLiveData<List<SewerDrainOnWorkPlan>?>() //null kdyz je chyba, prazdna kdyz je seznam ze serveru prazdny

    // seznam nactenych trajektorii k danemu work planu, pokazde se prenastavuje cely pri zmene work planu
    var vehicleTrajectoryPoints = MutableLiveData<ArrayList<VehiclePositionsWrapper>>()

    // Events
    var showErrorSnackbarEvent = MutableLiveData<Event<String>>()
    /**
     * Emitted once the server answers a post of served activities, whatever the status code, and
     * carries the drain that was posted.
     */
    var markerSetActivitiesEvent = MutableLiveData<Event<SewerDrainOnWorkPlan>>()
    var showNewSewerDrainsDialogEvent = MutableLiveData<Event<Int>>() //number of new sewer drains

    init {
        // Permissions are requested once per view model instance, as soon as it is constructed.
        getPolicyByClaimsPost()
    }

    /**
     * An id not found in workPlans, or the plan already selected, changes nothing and starts no
     * requests.
     */
    fun setSelectedWorkPlanById(id: String) {
        workPlans.value?.firstOrNull { it.id == id }?.let { workPlan ->
            if (selectedWorkPlan.value != workPlan) {
                selectedWorkPlan.value = workPlan

                // The driver name is that of the plan's first vehicle; a plan without vehicles shows
                // none.
                selectedFirstDriverName.value = ""
                if ((workPlan.vehiclesAndDrivers?.size ?: 0) > 0) {
                    //najdi nakonec vybraneho ridice, prvni
                    val firstVehicle = workPlan.vehiclesAndDrivers?.first()
                    selectedFirstDriverName.value = firstVehicle?.firstDriverName ?: ""
                }

                // Both loads read selectedWorkPlan, so it must be assigned above before they
                // start.
                getSewerDrainsOnWorkPlanFromApi()
                getVehicleTrajectory()

                SignalRVehiclePosition.initSignalRVehicles(workPlan)
            }
        }
    }

    fun setSelectedDate(dateItem: DateItem) {
        selectedDateItem.value = dateItem
        // A CHOOSE item is only stored; no work plans are fetched for it.
        if (dateItem.type != DateItem.DateType.CHOOSE)
            getWorkPlansFromApi()
    }

    /**
     * Reads selectedDateItem instead of taking a parameter, so setSelectedDate stores the item
     * before it calls this method.
     */
    fun getWorkPlansFromApi() {
        isLoadingWorkPlans.value = true

        // The request covers one day: a date on the 5th asks for plans from the 5th up to the 6th,
        // both formatted as ISO strings by DateTimeUtils.
        val dateFrom = selectedDateItem.value!!.date!!
        val dateTo = dateFrom.plusDays(1)

        ContextAuthHelper(MainActivity.activity).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, bearerToken: String, idToken: String?, ex: java.lang.Exception?) {
                // negative api call
                if (ex != null) {
                    isLoadingWorkPlans.value = false
                    showErrorSnackbarEvent.value = Event("error")
                    return
                }

                // positive api call
                WebService.getInstance(MainActivity.activity)
                    .getWorkPlansGet(bearerToken, DateTimeUtils.formatDateTimeToISO(dateFrom), DateTimeUtils.formatDateTimeToISO(dateTo))
                    .enqueue(object : Callback<List<WorkPlan>> {

                        override fun onResponse(call: Call<List<WorkPlan>>, response: Response<List<WorkPlan>>) {
                            if (response.code() == HttpStatusCode.OK) {
                                workPlans.value = response.body()

                                val wps = workPlans.value
                                if (wps != null && wps.size > 0) {
                                    // Unlike setSelectedWorkPlanById, the first plan is assigned
                                    // without comparing it to the current one, so reloading the
                                    // same day fetches drains and trajectories again and restarts
                                    // the vehicle feed.
                                    selectedWorkPlan.value = wps[0]

                                    selectedFirstDriverName.value = ""
                                    if ((wps[0].vehiclesAndDrivers?.size ?: 0) > 0) {
                                        //najdi nakonec vybraneho ridice, prvni
                                        val firstVehicle = wps[0].vehiclesAndDrivers?.first()
                                        selectedFirstDriverName.value = firstVehicle?.firstDriverName ?: ""
                                    }

                                    getSewerDrainsOnWorkPlanFromApi()
                                    getVehicleTrajectory()

                                    // The !! reads the plan assigned a few lines above.
                                    SignalRVehiclePosition.initSignalRVehicles(selectedWorkPlan.value!!)
                                } else {
                                    // A null or empty body clears the selection, the driver, the
                                    // drains and the progress of the previous plan.
                                    selectedWorkPlan.value = null
                                    selectedFirstDriverName.value = ""
                                    // An empty list rather than null, so recountNotServedSewers
                                    // yields 0 and addNewSewerDrainsFromSignalR can still add
                                    // drains to it.
                                    sewerDrainsOnWorkPlan.value = ArrayList()
                                    recountNotServedSewers()
                                    topMenuViewModel.calculateProgressBar(ArrayList())
                                }
                            } else {
                                // On a non-OK status the previous plans, selection and drains are
                                // kept.
                                showErrorSnackbarEvent.value = Event(response.toString())
                            }

                            isLoadingWorkPlans.value = false
                        }

                        override fun onFailure(call: Call<List<WorkPlan>>, t: Throwable) {
                            isLoadingWorkPlans.value = false
                            showErrorSnackbarEvent.value = Event(t.toString())
                        }
                    })
            }
        })
    }

    /** Vola novejsi verzi */
    fun getPolicyByClaimsPost() {
        // Uses the work plan loading flag, which the deprecated fallback lowers as well when it
        // ends.
        isLoadingWorkPlans.value = true

        ContextAuthHelper(MainActivity.activity)
            .performActionWithFreshTokens(object : AuthStateActionCallback {
                /**
                 * Called when fresh tokens have been successfully obtained, or when an exception
                 * has occurred.
                 *
                 * @param accessToken the access token as a JWT string
                 * @param ex          any exception that occurred while obtaining the tokens
                 */
                override fun execute(accessToken: String?, bearerToken: String, idToken: String?, ex: java.lang.Exception?) {
                    // negative api call
                    if (ex != null) {
                        isLoadingWorkPlans.value = false
                        showErrorSnackbarEvent.value = Event("error")
                        return
                    }

                    // positive api call
                    WebService.getInstance(MainActivity.activity)
                        .getAllPermissions(bearerToken)
                        .enqueue(object : Callback<List<Permission>> {
                            override fun onResponse(call: Call<List<Permission>>, response: Response<List<Permission>>) {
                                if (response.code() == HttpStatusCode.OK) {
                                    // A 200 with no body leaves PolicyManager unchanged but still
                                    // lowers the flag.
                                    response.body()?.let { PolicyManager.setPermissions(it) }
                                    isLoadingWorkPlans.value = false
                                } else {
                                    //call deprecated if new one fails
                                    loadPermissionsFromDeprecatedApi(accessToken, bearerToken)
                                }
                            }

                            override fun onFailure(call: Call<List<Permission>>, t: Throwable) {
                                //call deprecated if new one fails
                                loadPermissionsFromDeprecatedApi(accessToken, bearerToken)
                            }
                        })
                }
            })
    }

    /** old deprecated api */
    fun loadPermissionsFromDeprecatedApi(accessToken: String?, bearerToken: String) {
        // The user id read from the access token is sent as the single value of the "sub" claim,
        // together with a fixed policy name.
        val userId = AuthHelper.getUserIdFromToken(accessToken)
        val policyRequest = PolicyByClaimsRequest(mapOf("sub" to arrayOf(userId)), "pd3_sewerDrains_mobil")

        WebService.getInstance(MainActivity.activity)
            .getPolicyByClaims(bearerToken, policyRequest)
            .enqueue(object : Callback<PolicyResult> {
                override fun onResponse(call: Call<PolicyResult>, response: Response<PolicyResult>) {
                    if (response.code() == HttpStatusCode.OK) {
                        // The older endpoint's result goes to PolicyManager.setClaims, whereas the
                        // newer one feeds setPermissions.
                        response.body()?.permissions?.let { PolicyManager.setClaims(it) }
                    } else {
                        showErrorSnackbarEvent.value = Event(response.toString())
                    }

                    isLoadingWorkPlans.value = false
                }

                override fun onFailure(call: Call<PolicyResult>, t: Throwable) {
                    isLoadingWorkPlans.value = false
                    showErrorSnackbarEvent.value = Event(t.toString())
                }
            })
    }

    fun getAllServingTypesFromApi() {
        isLoadingServingTypes.value = true

        ContextAuthHelper(MainActivity.activity).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, bearerToken: String, idToken: String?, ex: java.lang.Exception?) {
                // negative api call
                if (ex != null) {
                    isLoadingServingTypes.value = false
                    showErrorSnackbarEvent.value = Event("error")
                    return
                }

                // positive api call
                WebService.getInstance(MainActivity.activity)
                    .getServingActivitiesGet(bearerToken)
                    .enqueue(object : Callback<List<SewerDrainServingActivity>> {
                        override fun onResponse(call: Call<List<SewerDrainServingActivity>>, response: Response<List<SewerDrainServingActivity>>) {
                            if (response.code() == HttpStatusCode.OK) {
                                // A 200 with a null body stores null in the list.
                                allServingActivities.value = response.body()
                            } else {
                                showErrorSnackbarEvent.value = Event(response.toString())
                            }

                            isLoadingServingTypes.value = false
                        }

                        override fun onFailure(call: Call<List<SewerDrainServingActivity>>, t: Throwable) {
                            isLoadingServingTypes.value = false
                            showErrorSnackbarEvent.value = Event(t.toString())
                        }
                    })
            }
        })
    }

    fun getSewerDrainsOnWorkPlanFromApi() {
        isLoadingSewerDrainOnWorkPlans.value = true
        // The plan id is captured before the request, so the answer can be matched to the plan
        // that was selected when the request was sent.
        val workPlanId = selectedWorkPlan.value!!.id

        ContextAuthHelper(MainActivity.activity).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, bearerToken: String, idToken: String?, ex: java.lang.Exception?) {
                // negative api call
                if (ex != null) {
                    sewerDrainsOnWorkPlan.value = null

                    isLoadingSewerDrainOnWorkPlans.value = false
                    showErrorSnackbarEvent.value = Event("error")
                    return
                }

                // positive api call
                WebService.getInstance(MainActivity.activity)
                    .getSewerDrainsOnWorkPlanGet(bearerToken, workPlanId)
                    .enqueue(object : Callback<List<SewerDrainOnWorkPlan>> {
                        override fun onResponse(call: Call<List<SewerDrainOnWorkPlan>>, response: Response<List<SewerDrainOnWorkPlan>>) {
                            // Example: the user selects plan A, then plan B before A's drains
                            // arrive. A's answer then finds B selected and is discarded.
                            if (selectedWorkPlan.value?.id != workPlanId) {
                                // A late answer for a plan the user has left meanwhile is dropped.
                            } else if (response.code() == HttpStatusCode.OK) {
                                sewerDrainsOnWorkPlan.value = response.body()
                                // The count and the progress are recomputed only after the new
                                // list is stored, since both read it.
                                recountNotServedSewers()

                                sewerDrainsOnWorkPlan.value?.let { data ->
                                    topMenuViewModel.calculateProgressBar(data)
                                }
                            } else {
                                sewerDrainsOnWorkPlan.value = null

                                showErrorSnackbarEvent.value = Event(response.toString())
                            }

                            isLoadingSewerDrainOnWorkPlans.value = false
                        }

                        override fun onFailure(call: Call<List<SewerDrainOnWorkPlan>>, t: Throwable) {
                            // Uses the same guard as onResponse, so a failure for a plan the user
                            // has left does not wipe the drains of the current plan.
                            if (selectedWorkPlan.value?.id == workPlanId) sewerDrainsOnWorkPlan.value = null

                            isLoadingSewerDrainOnWorkPlans.value = false
                            showErrorSnackbarEvent.value = Event(t.toString())
                        }
                    })
            }
        })
    }

    /**
     * Sends one request per vehicle of the selected plan for the same one-day window as the work
     * plan load, then publishes all the trajectories together.
     */
    fun getVehicleTrajectory() {
        isLoadingWorkPlanTrajectory.value = true

        val dateFrom = selectedDateItem.value!!.date!!
        val dateTo = dateFrom.plusDays(1)
        val workPlanId = selectedWorkPlan.value!!.id
        // Vehicles without a vehicleId get no request, and the !! on vehicleId in onResponse
        // relies on this filter.
        val vehicles = selectedWorkPlan.value?.vehiclesAndDrivers?.filter { it.vehicleId != null } ?: listOf()

        // The previous plan's trajectories are cleared at once, before any answer arrives.
        vehicleTrajectoryPoints.value = ArrayList() //trajectory smaze, vymaze se celkove vsechny

        val wrapperArrayTrajectory = ArrayList<VehiclePositionsWrapper>()
        // The local function and every callback below share this counter. Each vehicle's request
        // adds one to it exactly once, whether the token step fails, the server answers or the
        // call fails.
        var returnedApiCallsCount = 0
        val vehiclesCount = vehicles.size

        // aby se ukazaly vsechny trajektorie najednou, az se vrati vsechny api cally
        fun checkIAllApiAreReturnAndFinicshTaskIfYes() {

            // Example: with 3 vehicles, where one gets an HTTP error, the third callback brings
            // the count to 3. The check then publishes a list of 2 wrappers, and the failed
            // vehicle is simply absent.
            if (returnedApiCallsCount >= vehiclesCount) {
                //trajectory naplni daty, ktere jsou v wrapperArrayTrajectory, ktery se naplni back webservis callem
                isLoadingWorkPlanTrajectory.value = false
                // Late answers for a plan or day the user has left meanwhile are not published.
                if (selectedWorkPlan.value?.id == workPlanId && selectedDateItem.value?.date == dateFrom)
                    vehicleTrajectoryPoints.value = wrapperArrayTrajectory
            }
        }

        for (vehicle in vehicles) {
            // api call
            ContextAuthHelper(MainActivity.activity).performActionWithFreshTokens(object : AuthStateActionCallback {
                override fun execute(accessToken: String?, bearerToken: String, idToken: String?, ex: java.lang.Exception?) {
                    // negative api call
                    if (ex != null) {
                        returnedApiCallsCount++
                        showErrorSnackbarEvent.value = Event("error")

                        checkIAllApiAreReturnAndFinicshTaskIfYes()
                        return
                    }

                    // positive api call
                    WebService.getInstance(MainActivity.activity)
                        .getVehicleTrajectoryGet(bearerToken, workPlanId, vehicle.vehicleId, DateTimeUtils.formatDateTimeToISO(dateFrom), DateTimeUtils.formatDateTimeToISO(dateTo))
                        .enqueue(object : Callback<List<Position>> {
                            override fun onResponse(call: Call<List<Position>>, response: Response<List<Position>>) {
                                returnedApiCallsCount++

                                if (response.code() == HttpStatusCode.OK) {

                                    // wrapper pro jednotlivou trajektorii abych vedel ke kteremu vozidlu patri
                                    val vehiclePositions = VehiclePositionsWrapper(vehicle.vehicleId!!, response.body()!!.toMutableList())
                                    // Wrappers are added in the order the answers arrive, not in
                                    // the order of the plan's vehicles.
                                    wrapperArrayTrajectory.add(vehiclePositions)
                                } else {
                                    showErrorSnackbarEvent.value = Event(response.toString())
                                }

                                checkIAllApiAreReturnAndFinicshTaskIfYes()
                            }

                            override fun onFailure(call: Call<List<Position>>, t: Throwable) {
                                returnedApiCallsCount++

                                showErrorSnackbarEvent.value = Event(t.toString())

                                checkIAllApiAreReturnAndFinicshTaskIfYes()
                            }
                        })
                }
            })
        }

        if (vehiclesCount == 0) {
            // With no vehicles no callback fires, so the check runs once here; 0 >= 0 passes at
            // once and the loading flag is lowered.
            checkIAllApiAreReturnAndFinicshTaskIfYes()
        }

        vehicleTrajectoryPoints.value = ArrayList()
    }

    fun postSetSewerDrainsServingActivities(newActivities: Array<SewerDrainServedActivity>, sewerDrain: SewerDrainOnWorkPlan) {
        isPostingSewerDrainActivities.value = true

        // The container ties the new activities to the currently selected plan id and the drain's
        // sewerDrainId.
        val servingContainer = SewerDrainServing(selectedWorkPlan.value!!.id, sewerDrain.sewerDrainId, newActivities)

        ContextAuthHelper(MainActivity.activity).performActionWithFreshTokens(object : AuthStateActionCallback {
            override fun execute(accessToken: String?, bearerToken: String, idToken: String?, ex: java.lang.Exception?) {
                // negative api call
                if (ex != null) {
                    isPostingSewerDrainActivities.value = false

                    showErrorSnackbarEvent.value = Event("error")
                    return
                }

                // positive api call
                WebService.getInstance(MainActivity.activity)
                    .requestSetSewerDrainsServingActivities(bearerToken, servingContainer, "0")
                    .enqueue(object : Callback<Void> {
                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                            if (response.code() == HttpStatusCode.OK) {
                                //okay zatim
                            } else {
                                showErrorSnackbarEvent.value = Event(response.toString())
                            }

                            isPostingSewerDrainActivities.value = false

                            // This event and the progress recalculation follow any server answer,
                            // OK or not, but they do not run on onFailure or on a token error.
                            markerSetActivitiesEvent.value = Event(sewerDrain)

                            // The progress is recomputed from the drain list as it stands. This
                            // method does not change the list itself.
                            if (sewerDrainsOnWorkPlan.value != null) {
                                sewerDrainsOnWorkPlan.value?.let { data ->
                                    topMenuViewModel.calculateProgressBar(data)
                                }
                            }
                        }

                        override fun onFailure(call: Call<Void>, t: Throwable) {
                            isPostingSewerDrainActivities.value = false

                            showErrorSnackbarEvent.value = Event(t.toString())
                        }
                    })
            }
        })
    }

//region Other methods

    /** Pocita pocet zatim nerealizovanych drainu */
    fun recountNotServedSewers() {
        // Drains not served (a null isServed too, as in the progress) are counted. A null list (an
        // earlier load error) gives 0.
        mapViewModel.notServedCount.value = sewerDrainsOnWorkPlan.value?.count { it.isServed != true } ?: 0
    }

    fun addNewSewerDrainsFromSignalR(sewerDrainsToAdd: List<SewerDrainOnWorkPlan>) {

        // Nothing is added while the last load left the list null. A new list instance is
        // assigned, so observers get a fresh value. Drains already in the list are skipped, so
        // 10 existing drains plus 2 new ones gives 12, and the dialog event carries 2.
        val list = ArrayList(sewerDrainsOnWorkPlan.value ?: return).toMutableList()
        // Each incoming drain is checked only against the drains that were in the list before this
        // call.
        val added = sewerDrainsToAdd.filter { new -> list.none { it.sewerDrainId == new.sewerDrainId } }
        if (added.isEmpty()) return
        list.addAll(added)
        sewerDrainsOnWorkPlan.value = list
        // The count and the progress are recomputed from the extended list, and the dialog event
        // fires only when at least one drain was actually added.
        recountNotServedSewers()
        topMenuViewModel.calculateProgressBar(list)
        showNewSewerDrainsDialogEvent.value = Event(added.size)
    }

//endregion
}
