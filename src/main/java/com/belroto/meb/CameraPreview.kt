package com.belroto.meb

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import unnamed.AppLog

/**
 * Shows the camera's preview, upright on a portrait screen. Once its surface is ready it starts the
 * preview with [previewCallback] taking each frame and focuses with [autoFocusCallback]. A preview
 * without a camera, or whose camera has been given up ([setCamera] null), shows nothing.
 */
@Suppress("DEPRECATION")
class CameraPreview(
    context: Context,
    private var camera: Camera?,
    private val previewCallback: Camera.PreviewCallback,
    private val autoFocusCallback: Camera.AutoFocusCallback
) : SurfaceView(context), SurfaceHolder.Callback {

    init {
        holder.addCallback(this)
    }

    fun setCamera(camera: Camera?) {
        this.camera = camera
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        runCatching { camera?.setPreviewDisplay(holder) }.onFailure { AppLog.warn("No preview display: $it") }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val camera = camera ?: return
        runCatching {
            camera.stopPreview()
            camera.setDisplayOrientation(90)
            camera.setPreviewDisplay(holder)
            camera.setPreviewCallback(previewCallback)
            camera.startPreview()
            camera.autoFocus(autoFocusCallback)
        }.onFailure { AppLog.warn("Camera preview not started: $it") }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
}
