package com.beltezo.rfidlock.util.camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Preview of the back camera (android.hardware.Camera). startCamera() in onResume and
 * stopCamera() in onPause; takePicture() hands a JPEG to the CameraListener. The preview is turned
 * 90 degrees for a portrait screen; the pictures are not, PhotoProcessTask turns them.
 */
class CameraView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    private var listener: CameraListener? = null
    private var camera: Camera? = null
    /**
     * The preview can only start once the surface exists; until then startCamera() only opens the
     * camera and surfaceCreated() starts the preview.
     */
    private var surfaceReady = false

    init {
        holder.addCallback(this)
    }

    fun setOnCameraListener(listener: CameraListener) {
        this.listener = listener
    }

    fun startCamera() {
        if (camera != null) {
            return
        }
        try {
            val opened = Camera.open() ?: throw IllegalStateException("No back camera")
            camera = opened
            val parameters = listener?.onSetParametersListener(opened)
            if (parameters != null) {
                opened.parameters = parameters
            }
            opened.setDisplayOrientation(90)
            if (surfaceReady) {
                startPreview(opened)
            }
        } catch (e: Exception) {
            releaseCamera()
            listener?.onCameraStartErrorListener(e)
        }
    }

    fun stopCamera() {
        releaseCamera()
    }

    fun takePicture() {
        val current = camera
        if (current == null) {
            listener?.onPictureTakenError(IllegalStateException("Camera is not started"))
            return
        }
        try {
            current.takePicture(null, null, Camera.PictureCallback { data, _ ->
                // Taking a picture stops the preview; restart it for the next one.
                if (camera === current && surfaceReady) {
                    try {
                        current.startPreview()
                    } catch (e: Exception) {
                        listener?.onCameraStartErrorListener(e)
                    }
                }
                if (data == null || data.isEmpty()) {
                    listener?.onPictureTakenError(IllegalStateException("The camera returned no picture"))
                } else {
                    listener?.onPictureTakenResult(data)
                }
            })
        } catch (e: Exception) {
            listener?.onPictureTakenError(e)
        }
    }

    private fun startPreview(current: Camera) {
        try {
            current.setPreviewDisplay(holder)
            current.startPreview()
        } catch (e: Exception) {
            releaseCamera()
            listener?.onCameraStartErrorListener(e)
        }
    }

    private fun releaseCamera() {
        val current = camera ?: return
        camera = null
        try {
            current.stopPreview()
        } catch (e: Exception) {
            // Already stopped.
        }
        current.release()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        camera?.let { startPreview(it) }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
            // Already stopped.
        }
    }
}
