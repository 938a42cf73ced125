/*
 * Takes one photo for a defect action item and hands it on to the photo editor. The action item
 * data arrives as a sticky event and is kept in a companion field. Each resume checks the camera
 * permission, then starts either the in-app camera screen or a stock camera app. Both write to a
 * temporary file whose path is kept in mCurrentPhotoPath. On the result, the file is read and
 * deleted, then decoded, scaled, rotated by its EXIF orientation and added to the action item
 * before the editor starts. The activity finishes after any camera result.
 */
package ixnorex.com.module_defects.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ixnorex.com.core.helpers.BaseFunctions
import ixnorex.com.core.helpers.BitmapDiskCache
import ixnorex.com.core.helpers.BitmapScaler
import ixnorex.com.core.helpers.ExifUtil
import ixnorex.com.core.helpers.Storage.defects.StorageHelperDefects
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.activities.cameraView.CameraViewActivity
import ixnorex.com.module_defects.eventBusEvents.StartCameraEvent
import ixnorex.com.module_defects.eventBusEvents.StartPhotoEditorEvent
import ixnorex.com.module_defects.helpers.DefectsCameraBitmapCache
import ixnorex.com.module_defects.models.dto.CameraDataDto
import ixnorex.com.module_defects.models.dto.ImageDto

class TakePictureCameraActivity : AppCompatActivity() {
    /**
     * Set by createImageFile and read in onActivityResult; it is saved in onSaveInstanceState so
     * it survives a recreation while an external camera app is in front.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Created in onCreate and passed to every ImageDto; onActivityResult asserts it is non-null,
     * so it relies on onCreate having run.
     */
    private var bmpCache: BitmapDiskCache? = null

    /**
     * Sticky delivery lets an event posted before register in onStart still arrive; removing it
     * stops a later instance of this activity from receiving the same event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStartCameraEvent(event: StartCameraEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        cameraDataDto = event.getmCameraData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.def_activity_camera)
        bmpCache = DefectsCameraBitmapCache(this)
        // After a recreation, e.g. when the system killed the process while the camera was in
        // front, the photo path and the action item come back from the saved state.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH)
            // The action item is rebuilt from its id only when the companion field is gone, for
            // example after process death.
            if (cameraDataDto == null && savedInstanceState.containsKey(STATE_ACTION_ITEM_ID))
                cameraDataDto = CameraDataDto(savedInstanceState.getInt(STATE_ACTION_ITEM_ID))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_PHOTO_PATH, mCurrentPhotoPath)
        // The id is stored only when there is an action item, which is why onCreate checks
        // containsKey first.
        cameraDataDto?.let { outState.putInt(STATE_ACTION_ITEM_ID, it.defActionItemId) }
    }

    override fun onResume() {
        super.onResume()
        // The grant is not handled in onRequestPermissionsResult; the activity resumes after the
        // dialog closes, and this check then passes.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) dispatchTakePictureIntent() else ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CAMERA),
            REQUEST_CAMERA_PERMISSION
        )
    }

    override fun onStart() {
        super.onStart()
        // Registering here, before onResume, means the sticky StartCameraEvent is delivered during
        // register, before the camera is launched.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        // Both camera paths start with REQUEST_TAKE_PHOTO, so results from either of them are
        // handled here.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // The file is read before it is deleted; swapping these steps would leave nothing to
            // decode.
            val photo = readFile(mCurrentPhotoPath)
            deleteFileIfExists(mCurrentPhotoPath)
            val bmp = BitmapFactory.decodeByteArray(photo, 0, photo.size)
            // decodeByteArray returns null for bytes it cannot decode, such as the empty array
            // that readFile returns for a missing file, and the assertion then throws.
            var scaledBmp = BitmapScaler.scaleBitmap(bmp!!, 1920, 1920)
            // The orientation is read from the raw bytes because a decoded Bitmap carries no EXIF
            // data.
            val rotation = ExifUtil.getOrientation(photo)
            if (rotation != 0) {
                scaledBmp = BaseFunctions.rotateBitmap(scaledBmp, rotation)
            }
            cameraDataDto!!.addImage(ImageDto(scaledBmp, bmpCache!!))
            // Posted sticky so that PhotoEditorActivity receives it when it registers after
            // starting.
            EventBus.getDefault().postSticky(StartPhotoEditorEvent(cameraDataDto))
            BaseFunctions.startActivity(this, PhotoEditorActivity::class.java)
        }
        // This runs for every request and result, including a cancelled camera, so this screen
        // never stays behind the camera.
        finish()
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An interrupted request delivers empty arrays; onResume asks again.
            if (permissions.size != 1 || grantResults.size != 1) {
                return
            }
        }
    }

    private fun dispatchTakePictureIntent() {
        val useProtankCamera = StorageHelperDefects.useProtankCamera
        // The stored setting decides between the in-app CameraViewActivity and a stock camera app.
        if (useProtankCamera[this@TakePictureCameraActivity, true]) openCameraView() else openAndroidStockCamera()
    }

    private fun openCameraView() {
        var photoFile: File? = null
        try {
            photoFile = createImageFile()
        } catch (ex: IOException) {
            // Error occurred while creating the File
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            val intent = Intent(this, CameraViewActivity::class.java)
            // The in-app screen runs in the same app and writes the file itself, so it gets a
            // plain path rather than a content URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile.absolutePath)
            startActivityForResult(intent, REQUEST_TAKE_PHOTO)
        }
    }

    private fun openAndroidStockCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no activity that handles the capture intent, nothing is launched.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Another app cannot be given a raw file path, so the file is shared as a content
                // URI; the authority must match a FileProvider declared for the app.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    "com.ixnorex.fileprovider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    fun getExternalFilesDir(context: Context): File? {
        val dirs =
            ContextCompat.getExternalFilesDirs(context, null)
        // The first entry is the primary external storage; an empty array yields null.
        return if (dirs.size > 0) dirs[0] else null
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val imageFileName =
            "JPEG__" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + ".jpg"
        val dir = getExternalFilesDir(this)
        // createTempFile inserts random digits between prefix and suffix, giving names like
        // JPEG__<millis>_<uuid>.jpg<digits>.jpg; a null dir falls back to the system temp
        // directory.
        val image = File.createTempFile(imageFileName, ".jpg", dir)
        // The path is stored before returning so that the later result knows which file to read;
        // each call replaces the previous path.
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    private fun readFile(filePath: String?): ByteArray {
        if (filePath == null) throw NullPointerException()
        val file = File(filePath)
        // A missing file has length 0, which gives an empty array.
        val size = file.length().toInt()
        val bytes = ByteArray(size)
        try {
            val fis = FileInputStream(file)
            val buf = BufferedInputStream(fis)
            buf.read(bytes, 0, bytes.size)
            buf.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bytes
    }

    private fun deleteFileIfExists(filePath: String?) {
        if (filePath == null) throw NullPointerException()
        val file = File(filePath)
        if (file.exists())
            file.delete()
    }

    companion object {
        private const val TAG = "CameraActivity"
        private const val STATE_PHOTO_PATH = "photoPath"
        private const val STATE_ACTION_ITEM_ID = "defActionItemId"
        /**
         * Both request codes are 1; they are still told apart because they arrive through
         * different callbacks.
         */
        private var REQUEST_CAMERA_PERMISSION = 1
        private var REQUEST_TAKE_PHOTO = 1
        /**
         * Kept in the companion, so it is shared by all instances and lasts as long as the
         * process.
         */
        private var cameraDataDto: CameraDataDto? = null
    }
}
