/*
 * Uploads locally stored defect records and their photos to the defects web service in the
 * background, then deletes what the server accepted. Each onHandleWork run first initializes the
 * storage and database singletons. If a network is connected, it runs synchronize under a
 * process-wide lock; otherwise it only schedules another run through AlarmReceiver. synchronize
 * sends each defect that has no server id in its own request, moves its photos onto the returned
 * server id and deletes the local defect, then uploads photos that already have a server id one at
 * a time. Any pending work schedules a new alarm, so leftovers are retried on a later run.
 */
package ixnorex.com.module_defects.services

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

import androidx.core.app.JobIntentService

import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import ixnorex.com.core.auth.ContextAuthHelper
import ixnorex.com.core.auth.CopiedUtils.AuthStateActionCallback
import ixnorex.com.core.constants.HttpStatusCode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.DateTimeUtils
import ixnorex.com.core.helpers.Json
import ixnorex.com.core.helpers.Storage.StorageHelper
import ixnorex.com.core.helpers.Storage.defects.StorageHelperDefects
import ixnorex.com.module_defects.database.DbDefectsHandler
import ixnorex.com.module_defects.helpers.DefectPhotosBitmapCache
import ixnorex.com.module_defects.models.to_send.DefDefect
import ixnorex.com.module_defects.models.to_send.DefPhoto
import ixnorex.com.module_defects.models.to_send.DefValue
import ixnorex.com.module_defects.webService.MDMDefWebService

import retrofit2.Call

class SyncService : JobIntentService() {
    /**
     * Created anew at the start of every run in startProcessing; syncPhotos and deleteDefectPhoto
     * dereference it with !!, so they rely on that step having run first.
     */
    private var photosCache: DefectPhotosBitmapCache? = null

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("SyncService", "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("SyncService", "onDestroy")
    }

    override fun onHandleWork(intent: Intent) {
        Log.e("lifecycle", "SyncService onHandleWork")
        // onHandleWork already runs on the job's worker thread; the job lasts until syncing has finished.
        startProcessing()
    }

    private fun startProcessing() {
        Log.e("SyncService", "startProcessing")

        Log.e("SyncService", "onHandleIntent")
        // The DB and storage helpers used below must be initialized first; the null checks keep
        // any instance that already exists.
        if (StorageHelper.getInstance(applicationContext) == null) {
            StorageHelper.init(applicationContext)
        }
        if (DbDefectsHandler.getInstance() == null) {
            DbDefectsHandler.initializeInstance(applicationContext)
        }
        photosCache =
            DefectPhotosBitmapCache(applicationContext)
        if (isNetworkAvailable(applicationContext)) {
            // lock lives in the companion object, so it is shared by every SyncService instance in
            // the process and two synchronize passes never overlap within it.
            synchronized(lock) {
                synchronize()
            }
        } else {
            // Without a network, nothing is read from the database; the alarm makes a later run
            // retry.
            AlarmReceiver.scheduleNextRun(applicationContext)
        }

        // Reached on both branches, so the service asks to stop whether or not syncing ran.
        stop()
    }

    private fun stop() {
        Log.e("SyncService", "stopping service")
        stopSelf()
    }

    private fun synchronize() {
        Log.e("SyncService", "starting synchronize")
        // DefectId = 0 marks a defect the server has not yet given an id; these have their values
        // saved, so their DefValue rows are loaded and attached below.
        val defectsToSend =
            DefDefect.Database.get(" WHERE DefectId = 0 AND defValuesSaved = 1 ")
        for (d in defectsToSend) {
            d.DefectValues =
                DefValue.Database.get(" WHERE [local_defect_id] = " + d.local_id)
        }
        val defects = DefDefect.Database.get(" WHERE DefectId = 0 AND defValuesSaved = 0 ")
        // Midnight at the start of today. For example, a defect created yesterday at 23:59:59 is
        // before it and is sent, while one created today at 08:00 waits for a later day.
        val dateToday = DateTimeUtils.now().withTime(0, 0, 0, 0)
        val defectsWithoutSavedValues: ArrayList<DefDefect> =
            ArrayList() // created before today 00:00:00 and without saved defect values
        for (d in defects) {
            if (DateTimeUtils.parseDateTimeWithSeconds(d.CreatedDateTimeString)
                    .isBefore(dateToday)
            ) {
                defectsWithoutSavedValues.add(d)
            }
        }
        for (d in defectsWithoutSavedValues) {
            // A defect with no values gets one default DefValue, so it is never sent with an empty
            // value list.
            if (d.DefectValues.size == 0) {
                d.DefectValues.add(DefValue())
            }
        }
        defectsToSend.addAll(defectsWithoutSavedValues)
        Log.e(
            "SyncService",
            defectsToSend.size.toString() + " defects to synchronize"
        )

        //======================================================= PHOTOS 
        val photosToSend =
            DefPhoto.Database.get(" WHERE DefectId > 0 AND uploaded = 0")
        // A new alarm is set only when something is pending. A pass with nothing to send sets
        // none.
        if (defectsToSend.size > 0 || photosToSend.size > 0) {
            AlarmReceiver.scheduleNextRun(applicationContext)
        }
        if (defectsToSend.size > 0) syncDefects(defectsToSend)
        // Photos go after defects; syncPhotos queries again, but runs only when photos were already
        // pending, so photos just re-pointed to new server ids go in the next run (the alarm above).
        if (photosToSend.size > 0) syncPhotos()
    }

    private fun syncDefects(defects: List<DefDefect>){
        try {

            for (d in defects) {

                // appVersion is reset to the build date-time string before each upload, so the
                // diagnostic text that uploadDefects appends starts fresh for this request.
                d.appVersion = BaseFunctions.getBuildDateTimeString()
                // Each defect goes in its own one-element request, so the returned id list maps to
                // exactly that defect.
                ArrayList<DefDefect>().apply {
                    add(d)
                    uploadDefects(this)
                }
            }
        } catch (ex: IOException) {
            // If an IOException reaches this point, the remaining defects in the list are skipped
            // this run. They stay local with DefectId = 0 and are picked up again next time.
            ex.printStackTrace()
            Log.e("SyncService", "ERROR MDMDefWebService.Def().uploadDefect - " + ex.message)
        }
    }

    private fun uploadDefects(defects: List<DefDefect>) {
        // JSON snapshots of the whole defect and photo tables are taken once, before any
        // appVersion is changed. They are appended as diagnostic text to each defect sent.
        val allDefectJson = Json.SerializeJson(DefDefect.Database.get())
        val allDefectPhotosJson = Json.SerializeJson(DefPhoto.Database.get())
        for (d in defects) {

            val defPhotos =
                DefPhoto.Database.getByLocalDefectId(d.local_id)

            // Serializes the entire defects list (only d when called from syncDefects) before this
            // iteration changes d.appVersion.
            val defJson = Json.SerializeJson(defects)
            val DefPhotosJson = Json.SerializeJson(defPhotos)
            val allDefValues: String = Json.SerializeJson(DefValue.Database.get())

            d.appVersion =
                d.appVersion + " Pocet Fotiek: " + defPhotos.size + " def guid:" + d.Guid + "### DefectJson= " + defJson + " ### DefPhotosJson= " + DefPhotosJson
            d.appVersion =
                d.appVersion + " ### allDefectJson=" + allDefectJson + " ### allDefectPhotosJson=" + allDefectPhotosJson + " ### allDefValues=" + allDefValues
        }
        ContextAuthHelper(applicationContext).performActionWithFreshTokensSync(
            object : AuthStateActionCallback {
                override fun execute(
                    accessToken: String?,
                    accessTokenAuthorizationHeader: String?,
                    idToken: String?,
                    exception: Exception?
                ) {
                    // On a token error nothing is uploaded or deleted, so the defect stays in the
                    // local table for the next run.
                    if (exception != null) {
                        val msg =
                            "ERROR MDMDefWebService.Def().uploadDefect - " + exception.message
                        Log.e("SyncService", msg)
                        return
                    }
                    val call: Call<List<Int?>?> =
                        MDMDefWebService.Def(applicationContext).uploadDefects(accessTokenAuthorizationHeader, defects)
                    // Retrofit's execute() runs the request synchronously on this worker thread
                    // and throws IOException on network failure.
                    val response = call.execute()
                    if (response.isSuccessful) {
                        Log.e(
                            "SyncService",
                            "MDMDefWebService.Def().uploadDefects onResponse status code = " + response.code()
                        )
                        // Only 200 triggers the id mapping. Any other 2xx code leaves the local
                        // rows untouched, so the defect is sent again on the next run.
                        if (response.code() == HttpStatusCode.OK)           /* 200 */ {
                            // attach local photos to the server defect id and remove the local defect

                            val newIds = response.body()
                            for (i in defects.indices) {
                                // Assumes the server returns one id per sent defect, in the same
                                // order. A null entry throws before this defect's photos are moved
                                // or its rows deleted.
                                val newId = newIds!![i] ?: throw NullPointerException()
                                val d = defects[i]
                                val defPhotos =
                                    DefPhoto.Database.getByLocalDefectId(d.local_id)
                                for (dbPhoto in defPhotos) {
                                    // Photos that already carry a server id are left as they are.
                                    if (dbPhoto.DefectId > 0) continue
                                    // A positive DefectId makes the photo match syncPhotos' query
                                    // (DefectId > 0 AND uploaded = 0). Clearing local_defect_id
                                    // detaches it from the local defect that is about to be
                                    // deleted.
                                    dbPhoto.DefectId = newId
                                    dbPhoto.local_defect_id = 0
                                    DefPhoto.Database.updateByLocalId(dbPhoto)
                                }
                                // The defect and its values are removed only after its photos
                                // carry the server id, so the defect is not uploaded again.
                                deleteDefectData(d)
                            }
                        }
                    } else {
                        // A null error body throws instead of logging.
                        Log.e(
                            "SyncService",
                            "ERROR MDMDefWebService.Def().uploadDefect - " + (response.errorBody()
                                ?: throw java.lang.NullPointerException()).string()
                        )
                    }
                }
            })
    }

    private fun syncPhotos() {
        Log.e("SyncService", "Starting syncPhotos")
        // Runs the query again instead of reusing synchronize's list, so it sees the photos that
        // uploadDefects just moved onto server ids in this same pass.
        val dbPhotos =
            DefPhoto.Database.get(" WHERE DefectId > 0 AND uploaded = 0")
        Log.e(
            "SyncService",
            dbPhotos.size.toString() + " photos to synchronize"
        )
        val allDefectJson = Json.SerializeJson(DefDefect.Database.get())
        val allDefectPhotosJson = Json.SerializeJson(DefPhoto.Database.get())
        for (dbPhoto in dbPhotos) {
            val photoData: ByteArray? =
                photosCache!!.getBytes(dbPhoto.photoFileName)
            // A photo whose bytes the cache cannot return is skipped. Its row stays and is tried
            // again on the next run.
            if (photoData == null) continue
            val photoDataPart = MultipartBody.Part.createFormData(
                "photoData",
                "photoData",
                RequestBody.create(MediaType.parse("image/*"), photoData)
            )
            Log.e("SyncService", "calling MDMDefWebService.Def().uploadPhoto")
            try {
                val dbPhotoJson = Json.SerializeJson(dbPhoto)
                val allDefectCurrentPhotosJson =
                    Json.SerializeJson(DefDefect.Database.get(" WHERE DefectId = " + dbPhoto.DefectId))
                val appVersion =
                    BaseFunctions.getBuildDateTimeString() + "| DefectId=" + dbPhoto.DefectId.toString()
                val appVersionWithJson = appVersion + "## dbPhotoJson=" + dbPhotoJson + " ###" + allDefectCurrentPhotosJson + " ### allDefectJson=" + allDefectJson + " ### allDefectPhotosJson=" + allDefectPhotosJson


                // The upload waits for fresh tokens. If getting a token fails, the photo row is
                // kept and retried later.
                ContextAuthHelper(applicationContext).performActionWithFreshTokensSync(
                    object : AuthStateActionCallback {
                        override fun execute(
                            accessToken: String?,
                            accessTokenAuthorizationHeader: String?,
                            idToken: String?,
                            exception: Exception?
                        ) {
                            if (exception != null) {
                                val msg =
                                    "ERROR MDMDefWebService.Def().uploadPhoto - " + exception.message
                                Log.e("SyncService", msg)
                                return
                            }
                            val call: Call<Int?> =
                                MDMDefWebService.Def(applicationContext).uploadPhoto(
                                    accessTokenAuthorizationHeader,
                                    dbPhoto.DefectId,
                                    dbPhoto.CreatedDateTimeString,
                                    photoDataPart,
                                    appVersionWithJson
                                )
                            val response = call.execute()
                            if (response.isSuccessful) {
                                Log.e(
                                    "SyncService",
                                    "MDMDefWebService.Def().uploadPhoto onResponse status code = " + response.code()
                                )
                                // Concatenating the Int? body with "" turns 1 into "1", null into
                                // "null" and 0 into "0". Only a 200 response with body 1 deletes
                                // the local photo.
                                if (response.code() == HttpStatusCode.OK && "" + response.body() == "1")            /* 200 */ {
                                    // remove the uploaded photo locally
                                    deleteDefectPhoto(dbPhoto)
                                } else {
                                    Log.e(
                                        "SyncService",
                                        "MDMDefWebService.Def().uploadPhoto onResponse status code = " + response.code()
                                    )
                                }
                            } else {
                                // Here the error body is concatenated as an object, not read with
                                // string() as in uploadDefects.
                                Log.e(
                                    "SyncService",
                                    "ERROR MDMDefWebService.Def().uploadPhoto - " + response.errorBody()
                                )
                            }
                        }
                    })
            } catch (ex: IOException) {
                ex.printStackTrace()
                Log.e("SyncService", "ERROR MDMDefWebService.Def().uploadPhoto - " + ex.message)
            }
        }
    }

    private fun deleteDefectData(d: DefDefect) {
        DefDefect.Database.delete(" WHERE local_id = " + d.local_id)
        DefValue.Database.delete(" WHERE local_defect_id = " + d.local_id)
    }

    private fun deleteDefectPhoto(dbPhoto: DefPhoto) {
        DefPhoto.Database.delete(" WHERE local_id = " + dbPhoto.local_id)
        // savePhotosToDevice defaults to false here. When it is true, the image file stays in the
        // cache after its row is deleted.
        if (!StorageHelperDefects.savePhotosToDevice.get(applicationContext, false))
            photosCache!!.delete(dbPhoto.photoFileName)
    }

    // Get current connectivity status
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var result = false
        // Connected only if there is an active network and it reports isConnected. With no active
        // network the result stays false.
        if (connectivityManager.activeNetworkInfo != null) {
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo!!.isConnected) result = true
        }
        return result
    }

    companion object {
        private val lock = Any()
    }
}
