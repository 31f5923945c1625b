/*
 * Drives a photo capture screen with three slots. The camera view reports each shot through
 * CameraListener. onPictureTakenResult picks the target thumbnail and hands the bytes to a
 * background PhotoProcessTask, whose result returns to a PhotoHandler on the main thread. That
 * handler fills the slot and advances the count. Tapping a filled thumbnail opens the full image,
 * and a result code of 100 from there marks that slot for a retake. The shutter stays disabled for
 * two seconds after creation.
 */
package com.beltezo.rfidlock.activity.nfc

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.camera.CameraListener
import kotlinx.android.synthetic.main.activity_take_photo.*

abstract class TakePhotoActivity : BaseActivity(), View.OnClickListener, CameraListener {

    lateinit var rfidApplication: RFIDApplication

    protected abstract fun needLocation(): Boolean

    var logisticModel: LogisticModel? = null

    var uploadModel: UploadModel? = null

    var isRetry: Boolean = false

    // Each flag is set when a first-time shot lands in its slot, and onClick opens a full view
    // only for flagged slots; nothing shown clears these flags.
    var isOnePhoto: Boolean = false

    var isTwoPhoto: Boolean = false

    var isThreePhoto: Boolean = false

    // Counts first-time photos; it picks the next free slot and, on reaching 3, switches the
    // button text to the next step.
    var photoCount: Int = 0

    var progressDialog: ProgressDialog? = null

    private var delayPhotoHandler: Handler? = null

    // -1 means no retake is pending; 0 to 2 names the slot that the next picture replaces.
    var rePhoto: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_take_photo)
        ActivityStack.addTempActivity(this)

        // These casts throw if either extra is missing, even though the fields are nullable.
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        uploadModel = intent.getSerializableExtra("upload_model") as UploadModel
        isRetry = intent.getBooleanExtra("is_retry", false)
        rfidApplication = applicationContext as RFIDApplication
        photoCount = 0
        cameraView.setOnCameraListener(this)

        initViews()

        // The shutter button stays disabled until the delay thread below re-enables it
        btnTakePhoto.isClickable = false
        btnTakePhoto.setBackgroundResource(R.drawable.btn_grey_shape)
        // initViews assigns the handler before this thread starts, so after two seconds the
        // message reaches it and re-enables the shutter on the main thread.
        Thread(Runnable {
            try {
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            if (delayPhotoHandler != null) {
                delayPhotoHandler!!.sendEmptyMessage(0)
            }
        }).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeTempActivity(this)
    }

    private fun initViews() {
        if (uploadModel != null) {
            ttvOrderNumber.setTitle(getString(R.string.logistic_number))
            ttvOrderNumber.setContent(uploadModel!!.logisticNumber)

            ttvLockNumber.setTitle(getString(R.string.lock_number))
            ttvLockNumber.setContent(uploadModel!!.lockNumber)

            if (needLocation()) {
                ttvAddress.visibility = View.VISIBLE
                ttvAddress.setTitle(getString(R.string.location))
                ttvAddress.setContent(uploadModel!!.address)
            }
        }

        ivOne.setOnClickListener(this)
        ivTwo.setOnClickListener(this)
        ivThree.setOnClickListener(this)

        // Created on the main thread with the no-argument constructor, so handleMessage runs where
        // btnTakePhoto may be touched; with no uploadModel the button only becomes clickable and
        // keeps its grey background.
        delayPhotoHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                btnTakePhoto.isClickable = true

                if (uploadModel != null) {
                    if (uploadModel!!.isException) {
                        btnTakePhoto.setBackgroundResource(R.drawable.btn_warning_shape)
                    } else {
                        btnTakePhoto.setBackgroundResource(R.drawable.btn_shape)
                    }
                }
            }
        }

        titleTakePhoto.setBackButtonIcon(R.drawable.ic_expand_more_white_48dp)
        titleTakePhoto.setBackButtonOnClickListener(View.OnClickListener { v -> onBackPressed() })
    }

    abstract fun back()

    override fun onBackPressed() {
        back()
    }

    override fun onResume() {
        super.onResume()
        cameraView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        cameraView.stopCamera()
    }

    override fun onSetParametersListener(camera: Camera): Camera.Parameters? {
        return null
    }

    override fun onCameraStartErrorListener(e: Exception) {

    }

    // Clears any progress dialog so a failed capture does not leave it showing, then tells the
    // user.
    override fun onPictureTakenError(e: Exception) {
        dismissProgressDialog()
        AppUtils.showInfo(this, R.string.camera_error)
    }

    override fun onPictureTakenResult(data: ByteArray) {
        // A pending retake slot (rePhoto) takes priority over the next free slot. For example,
        // with photoCount = 3 and rePhoto = 1, the new picture replaces ivTwo.
        var pos = photoCount
        if (rePhoto != -1) {
            pos = rePhoto
        }

        val imageView: ImageView?
        when (pos) {
            0 -> imageView = ivOne
            1 -> imageView = ivTwo
            2 -> imageView = ivThree
            else -> imageView = null
        }

        val handler = PhotoHandler(imageView)
        // Decoding and compression run on a new thread; the result returns through the handler,
        // which was created here on the main thread.
        Thread(PhotoProcessTask(data, handler)).start()
    }

    private fun dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog?.cancel()
            } finally {
                progressDialog = null
                System.gc()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes 1 to 3 are the slot numbers onClick passes to jumpToFullImage; each maps
        // to slot index 0 to 2, resets the thumbnail to the placeholder and arms rePhoto for that
        // slot.
        if (resultCode == 100) {
            when (requestCode) {
                1 -> {
                    rePhoto = 0
                    ivOne.setImageResource(R.drawable.ic_insert_photo_black_48dp)
                }
                2 -> {
                    rePhoto = 1
                    ivTwo.setImageResource(R.drawable.ic_insert_photo_black_48dp)
                }
                3 -> {
                    rePhoto = 2
                    ivThree.setImageResource(R.drawable.ic_insert_photo_black_48dp)
                }
            }

            // Undoes the next-step label set when photoCount reached 3, since a slot is empty
            // again; photoCount itself stays unchanged.
            btnTakePhoto.setText(R.string.take_photo)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivOne -> {
                // The full view opens only for a filled slot while no retake is pending.
                if (isOnePhoto && rePhoto == -1) {
                    AppUtils.jumpToFullImage(this, rfidApplication, ivOne, 1)
                }
            }

            R.id.ivTwo -> {
                if (isTwoPhoto && rePhoto == -1) {
                    AppUtils.jumpToFullImage(this, rfidApplication, ivTwo, 2)
                }
            }

            R.id.ivThree -> {
                if (isThreePhoto && rePhoto == -1) {
                    AppUtils.jumpToFullImage(this, rfidApplication, ivThree, 3)
                }
            }
        }
    }

    inner class PhotoHandler(private val imageView: ImageView?) : Handler() {

        override fun handleMessage(msg: Message) {
            // 100 marks a successful result. Only a first-time shot advances photoCount; a retake
            // overwrites its slot without moving it.
            if (msg.what == 100) {
                if (rePhoto == -1) {
                    when (photoCount) {
                        0 -> isOnePhoto = true
                        1 -> isTwoPhoto = true
                        2 -> isThreePhoto = true
                    }

                    photoCount++
                }

                if (imageView != null) {
                    imageView.setImageBitmap(msg.obj as Bitmap)
                }
            }

            // Runs for every message, successful or not, so the dialog closes and any retake mark
            // is cleared either way.
            dismissProgressDialog()

            if (rePhoto != -1) {
                rePhoto = -1
            }

            // Checked after each message; for example, the third first-time shot takes photoCount
            // from 2 to 3 and switches the label.
            if (photoCount == 3) {
                btnTakePhoto.setText(R.string.next_step)
            }
        }
    }
}
