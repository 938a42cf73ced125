package ixnorex.com.module_defects.activities.cameraView

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Flash
import java.io.File
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.databinding.DefActivityCameraViewBinding

/**
 * In-app camera screen. It saves the picture to the path from EXTRA_OUTPUT and returns RESULT_OK
 * with an empty intent (RESULT_CANCELED if the file could not be written). The caller reads the
 * file from its own stored path.
 */
class CameraViewActivity : AppCompatActivity() {
    lateinit var file: File
    lateinit var binding: DefActivityCameraViewBinding;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.def_activity_camera_view);

        // The camera opens and closes with this activity's lifecycle.
        binding.cameraView.setLifecycleOwner(this)
        val path = intent.getStringExtra(MediaStore.EXTRA_OUTPUT)

        // Throws if the activity is started without the EXTRA_OUTPUT string extra.
        file = File(path)

        addEventHandlers()
        setFlash(Flash.OFF)
    }

    fun addEventHandlers() {
        binding.captureButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                binding.cameraView.takePicture()
            }
        })
        binding.cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // The picture is written asynchronously, and the activity finishes only once the
                // file is ready. A null file means the write failed, which is reported as cancelled.
                result.toFile(file, object : FileCallback {
                    override fun onFileReady(file: File?) {
                        var intent: Intent = Intent();
                        setResult(if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                })
            }
        })
        binding.flashButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setNextFlash()
            }
        })

    }

    /**
     * Cycles OFF, ON, AUTO, then back to OFF. Any other mode is left unchanged.
     */
    fun setNextFlash() {
        when (binding.cameraView.flash) {
            Flash.OFF -> {
                setFlash(Flash.ON)
            }
            Flash.ON -> {
                setFlash(Flash.AUTO)
            }
            Flash.AUTO -> {
                setFlash(Flash.OFF)
            }
            else -> {
            }
        }
    }

    fun setFlash(flash: Flash) {
        binding.cameraView.flash = flash
        // The icon is set from the camera view's flash value, so it shows the mode the camera
        // actually holds.
        setFlashIcon()
    }

    fun setFlashIcon() {
        when (binding.cameraView.flash) {
            Flash.OFF -> {
                binding.flashButton.setImageResource(R.drawable.flash_off)
            }
            Flash.ON -> {
                binding.flashButton.setImageResource(R.drawable.flash_on)
            }
            Flash.AUTO -> {
                binding.flashButton.setImageResource(R.drawable.flash_auto)
            }
            else -> {
            }
        }
    }
}
