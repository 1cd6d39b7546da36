/*
 * Records a video from the front camera, or the first camera if there is no front one, using
 * Camera2. It shows a live preview on a TextureView and writes the clip through a MediaRecorder.
 * The steps form a chain: onResume starts a background thread and opens the camera, the device
 * callback starts a preview-only capture session, and a start press runs a three-second countdown
 * before a second session feeds both the preview and the recorder surfaces. A one-permit semaphore
 * keeps camera opening and closing from overlapping, and a main-thread handler drives the
 * elapsed-time counter and the delayed start. Stopping either keeps the file and hands it to a
 * review activity or deletes it, and camera failures offer the system video capture app instead,
 * whose result is copied into an app file path.
 */
package com.jaldevan.balthazar.android.ui.oral.video.record

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils
import com.jaldevan.balthazar.android.ui.core.baseActivity.OnBackPressedListener
import com.jaldevan.balthazar.android.ui.core.dialogs.BigDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.mvp.MvpFragment
import com.jaldevan.balthazar.android.ui.oral.video.review.VideoAutoReviewActivity
import com.jaldevan.balthazar.android.ui.oral.video.subject.OralSubjectSelectionDialogFragment
import com.jaldevan.balthazar.android.utils.AnimateUtils
import com.jaldevan.balthazar.android.utils.FormatUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Also receives back presses through OnBackPressedListener, which go to the same close logic as
 * the close button.
 */
class Camera2RecordingFragment : MvpFragment<VideoRecordingMvp.IPresenter>(), OnBackPressedListener,
    VideoRecordingMvp.IView, ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        const val DEBUG = false

        /**
         * The category, which may be null, is stored under "EXTRA_CATEGORY"; onVideoSaved reads it
         * back from the arguments and passes it to the review screen.
         */
        fun newInstance(parentCategory: Category?): Camera2RecordingFragment {
            val bundle = Bundle()
            bundle.putParcelable("EXTRA_CATEGORY", parentCategory)
            val fragment = Camera2RecordingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var textureView: TextureView
    /**
     * Elapsed recording time shown in the timer view; it grows by 1000 ms per timer tick while not
     * paused and is zeroed by stopTimer and by the delayed start.
     */
    private var videoDurationInMs = 0
    /**
     * Set true only inside the recording session's onConfigured, just before the recorder starts,
     * and false on every stop; it decides what the start and close buttons do.
     */
    private var isRecordingVideo = false
    private var bPaused = false
    private var previewSize: Size? = null
    /**
     * Chosen in openCamera before any session exists; initMediaRecorder passes it to the recorder
     * setup.
     */
    private lateinit var videoSize: Size
    /**
     * Holds the request the current session repeats: preview-only after startPreview, preview plus
     * recorder after startRecordingVideo. updatePreview always builds from whichever is stored.
     */
    private lateinit var previewRequestBuilder: CaptureRequest.Builder
    /**
     * Read from the camera characteristics in openCamera and passed to the recorder setup.
     */
    private var sensorOrientation = 0
    /**
     * Created in openCamera and released and nulled in closeCamera; between takes
     * stopRecordingVideo stops and resets it so initMediaRecorder can configure it again.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * Session callbacks and repeating requests are delivered to backgroundHandler; both fields are
     * null between onPause and the next onResume.
     */
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    /**
     * Output file of the current take; an existing value is reused, and it is cleared after every
     * stop so the next take gets a fresh path.
     */
    private var nextVideoAbsolutePath: String? = null
    private var blinkAnimation: Animation? = null
    /**
     * Drives only the on-screen countdown digits; the recording start is scheduled separately
     * through handler.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * Toggled by doPauseRecording and forced back to false by every stop.
     */
    var paused: Boolean
        get() = bPaused
        set(paused) {
            bPaused = paused
        }

    // Views

    override fun createPresenter(): VideoRecordingMvp.IPresenter? {
        // The presenter is built from three datasources obtained from DatasourceFactory for this
        // fragment's context.
        val analyticsManager = DatasourceFactory.analyticsManager(context)
        val libraryBookContentDatasource = DatasourceFactory.libraryBookContentDatasource(context)
        val contentProgressionManager = DatasourceFactory.contentProgressionManager(context)
        return VideoRecordingPresenter(analyticsManager, libraryBookContentDatasource, contentProgressionManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera2_recording, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logDebug("onViewCreated")
        textureView = view!!.findViewById(R.id.texture_view)
        // The start button serves as both start and pause/resume, depending on the recording
        // state.
        requireView().findViewById<ImageView>(R.id.btn_start).setOnClickListener({ view: View? -> onStartOrPauseRecordClicked() })
        requireView().findViewById<ImageView>(R.id.btn_stop).setOnClickListener({ view: View? -> onStopClicked() })
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener({ view: View? -> onCloseButtonClicked() })
        requireView().findViewById<ImageView>(R.id.btn_reset).setOnClickListener({ view: View? -> onResetButtonClicked() })
    }

    override fun onResume() {
        // The background thread must exist before openCamera, because the sessions created after
        // the camera opens post their callbacks to backgroundHandler.
        super.onResume()
        startBackgroundThread()
        logDebug("onResume")
        if (textureView!!.isAvailable) {
            openCamera(textureView!!.width, textureView!!.height)
        } else {
            // Without an available surface the camera is opened later by the listener, once the
            // TextureView's surface arrives.
            textureView!!.surfaceTextureListener = surfaceTextureListener
        }
    }

    override fun onPause() {
        logDebug("onPause")
        // An active take is stopped here without the save or delete steps of stopRecordingVideo,
        // so its file and nextVideoAbsolutePath are left as they are.
        if (isRecordingVideo) {
            stopTimer()
            paused = false
            isRecordingVideo = false
            refreshRecordingButton()
            try {
                // Stopping can throw if the recorder has captured nothing yet; the error is only
                // logged so the camera still gets closed.
                mediaRecorder?.stop()
            } catch (e: Exception) {
                Timber.e("Error stopping recording")
            }
        }
        // The camera is closed before the background thread stops, since its session still
        // delivers to that thread's handler.
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    override fun onDestroy() {
        logDebug("onDestroy")
        super.onDestroy()
    }

    override fun onBackPressed() {
        onCloseButtonClicked()
    }

    /**
     * Starts a background thread and its Handler.
     */
    private fun startBackgroundThread() {
        logDebug("startBackgroundThread")
        // A dedicated looper thread keeps the camera session callbacks off the main thread.
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        backgroundHandler = Handler(backgroundThread!!.getLooper())
    }

    /**
     * Stops the background thread and its Handler.
     */
    private fun stopBackgroundThread() {
        // quitSafely lets messages already due still run, then join waits for the thread to end;
        // if join is interrupted, the fields keep their old values.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
            logDebug("stopBackgroundThread")
        } catch (e: InterruptedException) {
            Timber.e("Error stopping background thread")
        }
    }

    /**
     * Tries to open a [CameraDevice]. The result is listened by `stateCallback`.
     */
    private fun openCamera(width: Int, height: Int) {
        logDebug("openCamera")
        // Without every permission in VIDEO_PERMISSIONS this only requests them and returns; a
        // later openCamera call from onResume or the surface listener does the opening.
        if (!hasPermissionsGranted(Camera2SetupHelper.VIDEO_PERMISSIONS)) {
            logDebug("openCamera : no permissions")
            requestVideoPermissions()
            return
        }
        // Nothing happens if the fragment has no activity or the activity is finishing.
        val activity = lifecycleActivity ?: return
        if (!activity.isFinishing()) {
            val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // The permit taken below is released by stateCallback once the device opens,
            // disconnects or fails, or by the catch blocks when opening throws, so closeCamera
            // cannot run in the middle of an open.
            try {
                // Timeout of 2500 ms to lock the camera opening
                if (!cameraOpenCloseLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                    onErrorNotSupported("Time out waiting to lock camera opening.")
                    return
                }
                var cameraId: String?
                // chooses front camera in priority, or use by default available camera
                cameraId = Camera2SetupHelper.getFrontFacingCameraId(manager)
                // If no front camera id is found, the first listed id is used; an empty list
                // throws, which the generic catch handles.
                if (cameraId == null) cameraId = manager.cameraIdList[0]
                val characteristics = manager.getCameraCharacteristics(cameraId)
                val scalerStreamConfigurationMap = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                )
                    ?: throw IllegalStateException("Cannot get available preview/video sizes")
                // A missing orientation makes the non-null assertion throw a NullPointerException,
                // which is caught below and shown as not supported.
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!
                // The recorder size is first picked from the MediaRecorder output sizes. It is
                // then passed to chooseOptimalSize with 640 x 480 against the SurfaceTexture
                // sizes, and that result replaces it; the preview size is finally picked for the
                // view's own width and height against this video size.
                videoSize = Camera2SetupHelper.chooseVideoSize(scalerStreamConfigurationMap.getOutputSizes(MediaRecorder::class.java))
                videoSize = Camera2SetupHelper.chooseOptimalSize(scalerStreamConfigurationMap.getOutputSizes(SurfaceTexture::class.java),
                    640, 480, videoSize)
                previewSize = Camera2SetupHelper.chooseOptimalSize(scalerStreamConfigurationMap.getOutputSizes(SurfaceTexture::class.java), width, height,
                    videoSize)

                // We fit the aspect ratio of TextureView to the size of preview we picked.
                Camera2SetupHelper.configureTransform(lifecycleActivity, textureView, width, height, previewSize)
                // A fresh recorder is created for every camera open; closeCamera releases it.
                mediaRecorder = MediaRecorder()
                // With a null handler, stateCallback runs on the looper of the calling thread
                // rather than on backgroundHandler.
                manager.openCamera(cameraId, stateCallback, null)
            } catch (e: InterruptedException) {
                // Reaching this catch means tryAcquire never got the permit, so unlike the other
                // catches nothing is released.
                onErrorNotSupported(e.localizedMessage)
            } catch (e: CameraAccessException) {
                cameraOpenCloseLock.release()
                onErrorNotSupported(getString(R.string.nomadplus_oralTraining_videoRecorder_error_camera_access_text))
            } catch (e: NullPointerException) {
                cameraOpenCloseLock.release()
                onErrorNotSupported(getString(R.string.camera2_error_not_supported))
            } catch (e: Exception) {
                cameraOpenCloseLock.release()
                onErrorNotSupported(e.localizedMessage)
            }
            return
        }
    }

    /**
     * logMessage is only logged; the dialog always shows the same camera-access text and
     * instructions. The positive button falls back to the system capture app, and the negative one
     * closes the page.
     */
    private fun onErrorNotSupported(logMessage: String?) {
        logMessage?.let {
            Timber.e("onErrorNotSupported" + logMessage)
        }
        try {
            val errorDialog = BigDialogFragment.newInstance(getString(R.string.common_errorView_title_text),
                "${getString(R.string.nomadplus_oralTraining_videoRecorder_error_camera_access_text)}\n${UIUtils.getLabelWithSmiley(context, R.string.nomadplus_oralTraining_videoRecorder_error_recording_failed_message_android_instructions_text, R.string.nomadplus_oralTraining_videoRecorder_error_recording_failed_message_android_instructions_text_no_smiley)}",
                getString(R.string.nomadplus_oralTraining_videoRecorder_error_recording_failed_message_open_camera_button),
                getString(R.string.common_alert_closeButton_text),
                R.layout.dialog_simple
            )
            errorDialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
                override fun onPositiveButtonClicked(bDontAskAgainChecked: Boolean) {
                    recordByIntent()
                }

                override fun onNegativeButtonClicked(bDontAskAgainChecked: Boolean) {
                    closePage()
                }
            })
            // Showing a dialog can throw once the fragment's state is saved, so a failure here is
            // only logged.
            errorDialog.show(childFragmentManager, "dialog_warning")
        } catch (e: Exception) {
            Timber.e("Could not display warning dialog")
        }
    }

    /**
     * Closes the current [CameraDevice].
     */
    private fun closeCamera() {
        // acquire waits without a timeout until an open in progress has released the permit.
        // Session, device and recorder are then closed in that order and each reference nulled, so
        // a second call finds nothing left to close.
        try {
            logDebug("closing camera")
            cameraOpenCloseLock.acquire()
            closePreviewSession()
            if (null != cameraDevice) {
                cameraDevice!!.close()
                cameraDevice = null
            }
            if (null != mediaRecorder) {
                mediaRecorder!!.release()
                mediaRecorder = null
            }
        } catch (e: InterruptedException) {
            onErrorNotSupported("Interrupted while trying to lock camera closing.")
        } catch (e: Exception) {
            logDebug("closing camera : error")
            e.printStackTrace()
        } finally {
            cameraOpenCloseLock.release()
        }
    }

    /**
     * Start the camera preview.
     */
    private fun startPreview() {
        // Returns quietly if the device or surface is not ready. Both stateCallback.onOpened and
        // stopRecordingVideo call it, so the preview restarts after each take.
        if (null == cameraDevice || !textureView!!.isAvailable) {
            return
        }
        try {
            logDebug("startPreview")
            closePreviewSession()
            var texture = textureView!!.surfaceTexture
            // The texture buffer is sized to previewSize so the frames match the transform set by
            // configureTransform.
            texture?.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
            previewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            val previewSurface = Surface(texture)
            previewRequestBuilder.addTarget(previewSurface)
            // The session holds only the preview surface. Its onConfigured runs on
            // backgroundHandler, stores the session, shows the start button and subject dialog,
            // and starts the repeating request.
            cameraDevice?.createCaptureSession(listOf(previewSurface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    onCameraReady()
                    updatePreview()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    // A failure is reported only while the fragment is still attached to an
                    // activity.
                    if (lifecycleActivity != null) {
                        onErrorNotSupported("onConfigureFailed")
                    }
                }
            }, backgroundHandler)
        } catch (e: CameraAccessException) {
            onErrorNotSupported(getString(R.string.nomadplus_oralTraining_videoRecorder_error_camera_access_text))
        } catch (e: Exception) {
            onErrorNotSupported(e.localizedMessage)
        }
    }

    /**
     * Update the camera preview. {link #startPreview()} needs to be called in advance.
     */
    private fun updatePreview() {
        // Repeats whatever previewRequestBuilder currently targets, so the same method also keeps
        // frames flowing to the recorder during a take; with no session the safe call does
        // nothing.
        if (null == cameraDevice) {
            return
        }
        try {
            setUpCaptureRequestBuilder(previewRequestBuilder)
            val thread = HandlerThread("CameraPreview")
            thread.start()
            captureSession?.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler)
        } catch (e: CameraAccessException) {
            onErrorNotSupported(getString(R.string.nomadplus_oralTraining_videoRecorder_error_camera_access_text))
        } catch (e: Exception) {
            onErrorNotSupported(e.localizedMessage)
        }
    }

    private fun setUpCaptureRequestBuilder(builder: CaptureRequest.Builder?) {
        // Only CONTROL_MODE is set, to auto, handing exposure, focus and white balance to the
        // device's automatic routines; a null builder is ignored.
        builder?.set(CaptureRequest.CONTROL_MODE,
            CameraMetadata.CONTROL_MODE_AUTO)
    }

    @Throws(IOException::class)
    private fun initMediaRecorder() {
        val activity = lifecycleActivity ?: return
        if (nextVideoAbsolutePath == null || nextVideoAbsolutePath!!.isEmpty()) {
            nextVideoAbsolutePath = Camera2SetupHelper.getVideoFilePath(activity)
        }
        Camera2SetupHelper.setUpMediaRecorder(activity, mediaRecorder, sensorOrientation, nextVideoAbsolutePath, videoSize)
        // When the recorder reports its maximum duration, the take is stopped and kept, just as a
        // stop press would.
        mediaRecorder?.setOnInfoListener { mr: MediaRecorder?, what: Int, extra: Int ->
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                onVideoMaxDurationReached()
            }
        }
    }

    /**
     * Start the video recording.
     */
    private fun startRecordingVideo() {
        // Fails with the error dialog when the device or surface is missing.
        if (null == cameraDevice || !textureView!!.isAvailable) {
            onErrorNotSupported("CameraDevice or Texture not available")
            return
        }
        logDebug("startRecordingVideo")
        // The elapsed-time timer starts before the session is configured, so the shown time counts
        // from this request, not from mediaRecorder.start.
        startTimer()
        try {
            // The preview-only session is closed first, handing the camera over to the new session
            // that adds the recorder surface.
            closePreviewSession()
            initMediaRecorder()
            var texture = textureView!!.surfaceTexture
            // Handle preview size
            texture?.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)

            // Handling surfaces
            val previewSurface = Surface(texture)
            val recorderSurface = mediaRecorder!!.getSurface()
            val surfaceList: MutableList<Surface> = ArrayList<Surface>()
            surfaceList.add(previewSurface)
            surfaceList.add(recorderSurface)

            // Setting up the capture request
            val builder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            builder.addTarget(previewSurface)
            builder.addTarget(recorderSurface)
            // Storing this builder makes updatePreview repeat the two-target request, which is
            // what feeds frames to the recorder.
            previewRequestBuilder = builder

            // Configuring the session capture
            cameraDevice?.createCaptureSession(surfaceList, object : CameraCaptureSession.StateCallback() {
                // Runs on backgroundHandler; the flag, the buttons and the recorder start are
                // moved onto the UI thread together, in one step.
                override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                    captureSession = cameraCaptureSession
                    updatePreview()
                    val activity = lifecycleActivity
                    activity?.runOnUiThread { // UI
                        isRecordingVideo = true
                        refreshRecordingButton()
                        // Start recording
                        mediaRecorder?.start()
                    }
                }

                override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                    if (lifecycleActivity != null) {
                        onErrorNotSupported(getString(R.string.nomadplus_oralTraining_videoRecorder_error_recording_failed_message_text))
                    }
                }
            }, backgroundHandler)
        } catch (e: CameraAccessException) {
            onErrorNotSupported(getString(R.string.nomadplus_oralTraining_videoRecorder_error_camera_access_text))
        } catch (e: Exception) {
            onErrorNotSupported(e.localizedMessage)
        }
    }

    /**
     * Shared by the stop button and the max-duration event, which keep the file, and by the reset
     * and close confirmations, which discard it. UI state is reset first, then the recorder is
     * stopped and reset so it can be reconfigured for the next take.
     */
    private fun stopRecordingVideo(isVideoSaved: Boolean) {
        stopTimer()
        logDebug("stopRecordingVideo")
        // Reinitialize pause, record and buttons in UI
        paused = false
        isRecordingVideo = false
        refreshRecordingButton()

        // Stopping mediaRecorder
        try {
            if (mediaRecorder != null) {
                mediaRecorder!!.stop()
                mediaRecorder!!.reset()
            }
            if (isVideoSaved) {
                // Cleaning last video fixme in Best case, we should delete the videos when Activity Destroy
                onVideoSaved(nextVideoAbsolutePath.toString())
                Camera2SetupHelper.cleanDirAfterVideoSaved(context!!, nextVideoAbsolutePath)
                SharedPreferencesUtils.getInstance(context!!).setLastOralVideoSaved(nextVideoAbsolutePath)
            } else {
                // delete the current unsaved video
                if (nextVideoAbsolutePath != null) {
                    // The discarded take's file is removed through FileBackgroundUtils.
                    FileBackgroundUtils.deleteFile(File(nextVideoAbsolutePath!!))
                }
            }
            // Clearing the path makes initMediaRecorder create a new file next time; startPreview
            // then closes the recording session and returns to a preview-only one.
            nextVideoAbsolutePath = null
            startPreview()
        } catch (e: Exception) {
            // Failures here, such as stop throwing on a take with no data, end in the error
            // dialog.
            onErrorNotSupported(e.localizedMessage)
        }
    }

    /**
     * Closes whichever session is current, preview or recording.
     */
    private fun closePreviewSession() {
        if (captureSession != null) {
            captureSession!!.close()
            captureSession = null
        }
    }

    // Requesting permissions
    private fun hasPermissionsGranted(permissions: Array<String>): Boolean {
        // Returns false at the first permission not granted; an empty array counts as granted.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(lifecycleActivity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * True if the system wants a rationale for any one of the permissions.
     */
    private fun shouldShowRequestPermissionRationale(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true
            }
        }
        return false
    }

    private fun requestVideoPermissions() {
        // An in-app explanation dialog is shown when a rationale is due; otherwise the permissions
        // are requested directly with code 1, the code checked in onRequestPermissionsResult.
        if (shouldShowRequestPermissionRationale(Camera2SetupHelper.VIDEO_PERMISSIONS)) {
            try {
                CameraPermissionsConfirmationDialog().show(childFragmentManager, "permissions-dialog")
            } catch (e: Exception) {
                Timber.e("Error requesting permissions")
            }
        } else {
            requestPermissions(Camera2SetupHelper.VIDEO_PERMISSIONS, 1)
        }
    }

    /**
     * Granting every permission returns with nothing more, leaving the camera to a later
     * openCamera call. Any denial, or a result array of another length such as the empty one of an
     * interrupted request, shows the refusal message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1) {
            if (grantResults.size == Camera2SetupHelper.VIDEO_PERMISSIONS.size) {
                var permissionsGranted = true
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false
                        break
                    }
                }
                if (permissionsGranted) {
                    return
                }
            }
            showErrorMessage(getString(R.string.nomadplus_oralTraining_authorization_refused_text))
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Toggles between pause and resume, and does nothing where Camera2SetupHelper reports the
     * feature missing. paused changes only after the recorder call returns, so a pause or resume
     * that throws leaves it as it was.
     */
    private fun doPauseRecording() {
        if (Camera2SetupHelper.isPauseAndResumeVideoFeatureAvailable()) {
            try {
                if (!paused) {
                    mediaRecorder?.pause()
                    paused = true
                } else { // Resume had been pressed
                    mediaRecorder?.resume()
                    paused = false
                }
                refreshPauseButton()
            } catch (e: Exception) {
                Timber.e("Error pausing recording")
            }
        }
    }

    /**
     * A single permit, taken by openCamera until stateCallback answers and by closeCamera for the
     * whole close.
     */
    private val cameraOpenCloseLock: Semaphore = Semaphore(1)
    private val surfaceTextureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            openCamera(width, height)
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            // Fits the transform again, using the view's current size and the chosen previewSize.
            Camera2SetupHelper.configureTransform(lifecycleActivity, textureView, textureView!!.width, textureView!!.height, previewSize)
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
    }
    /**
     * Each branch first releases the permit that openCamera took before opening.
     */
    private val stateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(cameraDevice: CameraDevice) {
            cameraOpenCloseLock.release()
            this@Camera2RecordingFragment.cameraDevice = cameraDevice
            logDebug("state - onCameraOpened")
            // The preview starts as soon as the device is stored, then the transform is applied
            // again for the view's current size.
            startPreview()
            Camera2SetupHelper.configureTransform(lifecycleActivity, textureView, textureView!!.width, textureView!!.height,
                previewSize)
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            cameraOpenCloseLock.release()
            // The device is closed and forgotten; no preview runs until the camera is opened
            // again.
            cameraDevice.close()
            logDebug("state - onCameraDisconnected")
            this@Camera2RecordingFragment.cameraDevice = null
        }

        override fun onError(cameraDevice: CameraDevice, error: Int) {
            cameraOpenCloseLock.release()
            // An error finishes the hosting activity instead of showing the fallback dialog.
            cameraDevice.close()
            this@Camera2RecordingFragment.cameraDevice = null
            logDebug("state - onCameraError")
            if (lifecycleActivity != null) {
                lifecycleActivity!!.finish()
            }
        }
    }
    /**
     * Length of the countdown before recording starts: 3000 ms.
     */
    private val SELF_TIMER_MS = TimeUnit.SECONDS.toMillis(3)
    /**
     * Tick of both the elapsed-time counter and the countdown: 1000 ms.
     */
    private val TIMER_INTERVAL_IN_MS = TimeUnit.SECONDS.toMillis(1)
    /**
     * Bound to the main looper, so the timer and the delayed start run on the UI thread and can
     * touch views.
     */
    private val handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Posted by startTimer and posted again in finally every 1000 ms until stopTimer removes it.
     * While paused, ticks keep coming but the count stays, e.g. 5 unpaused ticks show 5 seconds
     * however long the pause.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                if (!paused) {
                    videoDurationInMs += TIMER_INTERVAL_IN_MS.toInt()
                    refreshTimerView()
                }
            } finally {
                // Posting in finally keeps the loop alive even if refreshing the view throws.
                handler!!.postDelayed(this, TIMER_INTERVAL_IN_MS)
            }
        }
    }

    private fun onCameraReady() {
        // Called from the session callback thread, so the work is posted to the UI thread; it runs
        // after every preview session, including the one after each take.
        val activity = lifecycleActivity
        activity?.runOnUiThread {
            view?.findViewById<ImageView>(R.id.btn_start)?.setVisibility(View.VISIBLE)
            displaySubjectDialog()
        }
    }

    private fun displaySubjectDialog() {
        try {
            // The tag lookup keeps a second subject dialog from opening when onCameraReady runs
            // again while one is still in the fragment manager.
            if (childFragmentManager.findFragmentByTag(OralSubjectSelectionDialogFragment.javaClass.simpleName) == null) {
                OralSubjectSelectionDialogFragment.newInstance().show(childFragmentManager,
                    OralSubjectSelectionDialogFragment.javaClass.simpleName)
            }
        } catch (e: Exception) {
            Timber.e("Error showing subject dialog")
        }
    }

    private fun onStartOrPauseRecordClicked() {
        // When neither recording nor paused, a press starts the countdown; otherwise it toggles
        // pause where the feature exists. During the countdown isRecordingVideo is still false, so
        // a press starts the countdown over.
        if (!isRecordingVideo && !paused) {
            onStartClicked()
        } else {
            if (Camera2SetupHelper.isPauseAndResumeVideoFeatureAvailable()) {
                doPauseRecording()
            }
        }
    }

    private fun onStopClicked() {
        stopRecordingVideo(true)
    }

    private fun onResetButtonClicked() {
        // Pauses first so nothing is recorded while the dialog is open; confirming discards the
        // take, while cancelling calls doPauseRecording again, which resumes.
        doPauseRecording()
        val alertMessage = getString(R.string.nomadplus_oralTraining_videoRecorder_reset_confirm_message_text)
        val positiveLabel = checkNotNull(context).getString(R.string.common_alert_resetButton_text)
        val negativeLabel = context!!.getString(R.string.common_alert_cancelButton_text)
        val dialog = BigDialogFragment.newInstance("", alertMessage, positiveLabel, negativeLabel, R.layout.dialog_simple)
        dialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(bDontAskAgainChecked: Boolean) {
                stopRecordingVideo(false)
            }

            override fun onNegativeButtonClicked(bDontAskAgainChecked: Boolean) {
                doPauseRecording()
            }
        })
        try {
            // This dialog goes to the activity's fragment manager, unlike the error dialog, which
            // uses the child fragment manager.
            dialog.show((context as FragmentActivity?)!!.supportFragmentManager, "dialog_reset_confirm")
        } catch (e: Exception) {
            Timber.e("Could not display error dialog")
        }
    }

    /**
     * VIDEO MANAGEMENT
     */
    private fun onVideoSaved(path: String) {
        // The presenter is told first. Then, 100 ms later on the calling thread's looper, the
        // review activity opens with the path and the category from the arguments, and this page
        // closes.
        presenter?.onVideoSaved()
        logDebug("onVideoSaved to $path")
        Handler().postDelayed({
            startActivity(VideoAutoReviewActivity.getStartingIntent(context!!, path, arguments?.getParcelable<Category>("EXTRA_CATEGORY")))
            closePage()
            logDebug("onVideoSaved - finish")
        }, 100)
    }
    /**
     * UI MANAGEMENT
     */

    private fun refreshPauseButton() {
        // Paused shows the play icon and stops the blinking; running shows the pause icon and
        // starts a new blink.
        if (paused) {
            requireView().findViewById<ImageView>(R.id.btn_start).setImageResource(R.drawable.ic_video_play)
            if (blinkAnimation != null) {
                blinkAnimation!!.cancel()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.btn_start).setImageResource(R.drawable.ic_video_pause)
            blinkTimerAnimation()
        }
    }

    private fun refreshRecordingButton() {
        // Stop and reset are visible only while recording; the start button shows pause during a
        // take where pausing exists, and play otherwise.
        if (isRecordingVideo) {
            requireView().findViewById<ImageView>(R.id.btn_stop).setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.btn_reset).setVisibility(View.VISIBLE)
            if (Camera2SetupHelper.isPauseAndResumeVideoFeatureAvailable()) {
                requireView().findViewById<ImageView>(R.id.btn_start).setImageResource(R.drawable.ic_video_pause)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.btn_stop).setVisibility(View.INVISIBLE)
            requireView().findViewById<ImageView>(R.id.btn_reset).setVisibility(View.INVISIBLE)
            requireView().findViewById<ImageView>(R.id.btn_start).setImageResource(R.drawable.ic_video_play)
        }
    }

    private fun onVideoMaxDurationReached() {
        Timber.i("Video Maximum Duration Reached")
        stopRecordingVideo(true)
    }

    private fun startTimer() {
        // The blink starts at once, but the first count comes one interval later.
        blinkTimerAnimation()
        handler!!.postDelayed(timerRunnable, TIMER_INTERVAL_IN_MS)
    }

    private fun stopTimer() {
        // Removing the callback ends the loop that posts itself again; the count is then zeroed
        // and drawn.
        handler!!.removeCallbacks(timerRunnable)
        videoDurationInMs = 0
        refreshTimerView()
        if (blinkAnimation != null) {
            blinkAnimation!!.cancel()
        }
    }

    /**
     * MISC UI
     */
    private fun showErrorMessage(message: String) {
        SimpleDialogFragment.newInstance(message).show(childFragmentManager, "dialog")
    }

    private fun onCloseButtonClicked() {
        // With no take running, the page closes without asking.
        if (isRecordingVideo) {
            showCloseConfirmationDialog()
        } else {
            closePage()
        }
    }

    private fun showCloseConfirmationDialog() {
        // Pauses while asking; yes discards the take and closes the page, and no calls
        // doPauseRecording again to resume.
        doPauseRecording()
        val alertMessage = getString(R.string.nomadplus_oralTraining_videoRecorder_close_confirm_message_text)
        val positiveLabel = checkNotNull(context).getString(R.string.common_alert_yesButton_text)
        val negativeLabel = checkNotNull(context).getString(R.string.common_alert_noButton_text)
        val dialog = BigDialogFragment.newInstance("", alertMessage, positiveLabel, negativeLabel, R.layout.dialog_simple)
        dialog.setListener(object : BigDialogFragment.BigDialogFragmentListener {
            override fun onPositiveButtonClicked(bDontAskAgainChecked: Boolean) {
                stopRecordingVideo(false)
                closePage()
            }

            override fun onNegativeButtonClicked(bDontAskAgainChecked: Boolean) {
                doPauseRecording()
            }
        })
        try {
            dialog.show((context as FragmentActivity?)!!.supportFragmentManager, "dialog_confirm_quit")
        } catch (e: Exception) {
            Timber.e("Could not display close confirmation dialog")
        }
    }

    private fun closePage() {
        logDebug("closePage()")
        // The camera is closed at once rather than waiting for onPause, whose own closeCamera call
        // then finds nothing left.
        closeCamera()
        if (lifecycleActivity != null) {
            lifecycleActivity!!.finish()
        }
    }

    private fun refreshTimerView() {
        // Milliseconds are cut to whole seconds before formatting, e.g. 65000 ms becomes 65
        // seconds, formatted with ":" as both separators.
        view?.findViewById<TextView>(R.id.txt_timer)?.setText(FormatUtils.getHoursMinutesAndSecondsDurationString(
            java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(videoDurationInMs.toLong()).toInt(),
            ":",
            ":"))
    }

    /**
     * Posted by onStartClicked 3000 ms ahead; the count is reset before startRecordingVideo starts
     * the timer.
     */
    private val delayedStartRunnable = Runnable {
        view?.findViewById<TextView>(R.id.txt_countdown)?.setVisibility(View.INVISIBLE)
        videoDurationInMs = 0
        refreshTimerView()
        startRecordingVideo()
    }

    private fun onStartClicked() {
        // The countdown text starts at SELF_TIMER_MS / 1000, which is 3.
        view?.findViewById<TextView>(R.id.txt_countdown)?.setText((SELF_TIMER_MS / 1000).toInt().toString())
        view?.findViewById<TextView>(R.id.txt_countdown)?.setVisibility(View.VISIBLE)
        view?.findViewById<View>(R.id.overlay_countdown)?.setVisibility(View.VISIBLE)
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer = null
        }
        countdownTimer = object : CountDownTimer(SELF_TIMER_MS, TIMER_INTERVAL_IN_MS) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left plus one, so the shown number rounds up: 1999 ms left gives 1
                // + 1 = 2.
                val timeLeft = (millisUntilFinished / 1000).toInt() + 1
                if (timeLeft > 0) {
                    view?.findViewById<TextView>(R.id.txt_countdown)?.setText(timeLeft.toString())
                    val anim = AnimateUtils.createPopAnimation(view?.findViewById<View>(R.id.txt_countdown), 1.2f,
                        null)
                    anim.start()
                }
            }

            override fun onFinish() {
                // Only the overlay is hidden here; the recording itself is started by
                // delayedStartRunnable.
                view?.findViewById<TextView>(R.id.txt_countdown)?.setVisibility(View.GONE)
                view?.findViewById<View>(R.id.overlay_countdown)?.setVisibility(View.INVISIBLE)
            }
        }
        countdownTimer!!.start()
        // Fires after the same 3000 ms as the countdown, so recording begins as the countdown
        // ends; it runs separately from countdownTimer, and a new press replaces a pending one.
        handler!!.removeCallbacks(delayedStartRunnable)
        handler!!.postDelayed(delayedStartRunnable, SELF_TIMER_MS)
    }

    private fun blinkTimerAnimation() {
        // Fades the indicator from opaque to clear in 500 ms and back, forever, so one full blink
        // lasts one 1000 ms tick; each call replaces the stored animation.
        blinkAnimation = AlphaAnimation(1.0f, 0.0f)
        blinkAnimation!!.setDuration(TIMER_INTERVAL_IN_MS / 2)
        blinkAnimation!!.setRepeatMode(Animation.REVERSE)
        blinkAnimation!!.setRepeatCount(Animation.INFINITE)
        requireView().findViewById<View>(R.id.img_red_recording_indicator).startAnimation(blinkAnimation)
    }

    private fun recordByIntent() {
        // Asks the system video capture app for a landscape take with request code 1; if no app
        // can handle the intent, nothing happens.
        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        videoIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        val packageManager = lifecycleActivity!!.packageManager
        if (videoIntent.resolveActivity(packageManager) != null) {
            startActivityForResult(videoIntent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result that carries a URI is copied; a cancel leaves the page as it
        // is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val uri = data?.getData()
            if (uri != null) {
                Timber.d("Original video saved URI : $uri")
                savefile(uri)
            }
        }
    }

    fun savefile(sourceuri: Uri) {
        // The video is copied into a new app file path in 1024-byte chunks until read returns -1,
        // e.g. 2500 bytes are read as 1024, 1024 and 452. Only after the full copy is the path
        // stored and onVideoSaved called; any failure is printed and the page stays open.
        val destinationPath = Camera2SetupHelper.getVideoFilePath(context!!)
        var bis: BufferedInputStream? = null
        var bos: BufferedOutputStream? = null
        try {
            bis = BufferedInputStream(lifecycleActivity?.contentResolver?.openInputStream(sourceuri))
            bos = BufferedOutputStream(FileOutputStream(destinationPath, false))
            val buf = ByteArray(1024)
            var length = bis.read(buf)
            while (length != -1) {
                bos.write(buf, 0, length)
                length = bis.read(buf)
            }
            Timber.d("Copied video to : $destinationPath")
            SharedPreferencesUtils.getInstance(context!!).setLastOralVideoSaved(destinationPath)
            onVideoSaved(destinationPath)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (bis != null) {
                    bis.close()
                }
                bos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Ignores its message, so every logDebug call has no effect.
     */
    private fun logDebug(msg: String?) {}

}
