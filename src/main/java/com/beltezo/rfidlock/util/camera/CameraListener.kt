package com.beltezo.rfidlock.util.camera

import android.hardware.Camera

/**
 * Callbacks of CameraView, all on the main thread.
 */
interface CameraListener {

    /**
     * Called once the camera is open, before the preview starts. Return the parameters to apply,
     * or null to keep the camera's defaults.
     */
    fun onSetParametersListener(camera: Camera): Camera.Parameters?

    /**
     * The camera could not be opened or its preview could not be started.
     */
    fun onCameraStartErrorListener(e: Exception)

    fun onPictureTakenError(e: Exception)

    /**
     * The JPEG bytes of a picture, as the camera delivered them (not rotated).
     */
    fun onPictureTakenResult(data: ByteArray)
}
