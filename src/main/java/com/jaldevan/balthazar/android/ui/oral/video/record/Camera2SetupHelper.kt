/*
 * Collects constants and stateless helpers for recording video with the camera2 API into MP4
 * files. A caller finds the front camera id, picks preview and video sizes from the camera's
 * supported sizes, fits the preview TextureView to the display rotation, and then configures and
 * prepares a MediaRecorder. The recorder's orientation hint is read from one of two rotation
 * tables, filled in the init blocks and selected by the sensor orientation. Output files get
 * timestamp names in the app's external "oral" directory, and cleanDirAfterVideoSaved passes that
 * directory and the kept file to FileBackgroundUtils.deleteAllButFile.
 */
package com.jaldevan.balthazar.android.ui.oral.video.record

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.Build
import android.util.Size
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import com.jaldevan.balthazar.android.core.utils.FileBackgroundUtils

import java.io.File
import java.io.IOException

import java.util.Collections
import java.util.Comparator

import java.util.concurrent.TimeUnit

import timber.log.Timber

object Camera2SetupHelper {
    /**
     * Two hours is 7,200,000 ms, which fits in an Int for the setMaxDuration call below.
     */
    val VIDEO_MAX_DURATION_MS = TimeUnit.HOURS.toMillis(2)

    const val SENSOR_ORIENTATION_DEFAULT_DEGREES = 90
    const val SENSOR_ORIENTATION_INVERSE_DEGREES = 270
    /**
     * Both tables map a Surface.ROTATION_* value to an orientation hint in degrees: DEFAULT for
     * sensors mounted at 90 degrees, INVERSE for sensors mounted at 270 degrees.
     */
    private val DEFAULT_ORIENTATIONS = SparseIntArray()
    private val INVERSE_ORIENTATIONS = SparseIntArray()

    const val EXTERNAL_VIDEO_DIR = "oral"

    const val REQUEST_VIDEO_PERMISSIONS = 1
    val VIDEO_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // recommanded parameters
    const val VIDEO_FRAMERATE_RECOMMANDED = 24
    const val VIDEO_ENCODING_BITRATE_RECOMMANDED = 700000
    const val VIDEO_SIZE_WIDTH_RECOMMANDED = 640
    const val VIDEO_SIZE_HEIGHT_RECOMMANDED = 480

    const val KEEP_VIDEOS = false

    /**
     * Example: a 90-degree sensor with the display at ROTATION_90 gives a hint of 0, and at
     * ROTATION_0 it gives 90.
     */
    init {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180)
    }

    init {
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0)
    }

    /**
     * MediaRecorder.pause and resume exist only from API 24 (N).
     */
    fun isPauseAndResumeVideoFeatureAvailable(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    /**
     * Does nothing if the activity or the path is null, and every recorder call is skipped if the
     * recorder is null. The setters run in the order MediaRecorder's state machine requires:
     * sources, then output format, then file and encoders, with prepare last. Reordering them
     * throws IllegalStateException.
     */
    @SuppressLint("NewApi")
    @Throws(IOException::class)
    fun setUpMediaRecorder(cameraActivity: Activity?,
                           mediaRecorder: MediaRecorder?,
                           sensorOrientation: Int,
                           nextVideoAbsolutePath: String?,
                           videoSize: Size) {
        if (null == cameraActivity || null == nextVideoAbsolutePath) {
            return
        }
        val rotation = cameraActivity.windowManager.defaultDisplay.rotation
        // A sensor orientation other than 90 or 270 sets no hint. A rotation missing from the
        // table makes SparseIntArray.get return 0.
        when (sensorOrientation) {
            SENSOR_ORIENTATION_DEFAULT_DEGREES -> mediaRecorder?.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation))
            SENSOR_ORIENTATION_INVERSE_DEGREES -> mediaRecorder?.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation))
        }
        Timber.d(" record video with width = " + videoSize.width + ", height= " + videoSize.height)
        mediaRecorder?.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setOutputFile(nextVideoAbsolutePath)
            setVideoEncodingBitRate(VIDEO_ENCODING_BITRATE_RECOMMANDED)
            setVideoFrameRate(VIDEO_FRAMERATE_RECOMMANDED)
            setVideoSize(videoSize.width, videoSize.height)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setMaxDuration(VIDEO_MAX_DURATION_MS.toInt())
            // A failure inside prepare surfaces as the declared IOException.
            prepare()
        }
    }


    /**
     * Throws NullPointerException through !! when context is null or getExternalFilesDir returns
     * null. A null newFilePath passes null as the file to keep.
     */
    fun cleanDirAfterVideoSaved(context: Context?, newFilePath: String?) {
        val newFile : File? = newFilePath?.let { File(it) }
        val dir : File? = context?.getExternalFilesDir(EXTERNAL_VIDEO_DIR)
        FileBackgroundUtils.deleteAllButFile(dir!!, newFile)
    }

    /**
     * The name is the current epoch milliseconds plus ".mp4", so two calls in the same millisecond
     * give the same path. With no external directory, only the bare file name is returned.
     */
    fun getVideoFilePath(context: Context?): String {
        val fileName = System.currentTimeMillis().toString() + ".mp4"
        val dir = context?.getExternalFilesDir(EXTERNAL_VIDEO_DIR)
        return if (dir == null) {
            fileName
        } else {
            dir.absolutePath + "/" + fileName
        }
    }

    /**
     * Returns the first id in cameraIdList order whose LENS_FACING is FRONT, or null when no
     * camera reports it.
     */
    @Throws(CameraAccessException::class)
    fun getFrontFacingCameraId(cManager: CameraManager): String? {
        if (cManager.cameraIdList != null) {
            val cameraIdList = cManager.cameraIdList
            for (id in cameraIdList) {
                val characteristics = cManager.getCameraCharacteristics(id)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return id
                }
            }
        }
        return null
    }

    /**
     * Orders sizes by pixel area. Signum reduces the Long difference to -1, 0 or 1, for example
     * 640x480 against 1280x720 gives -1.
     */
    class CompareSizesByArea : Comparator<Size> {

        override fun compare(lhs: Size, rhs: Size): Int {
            // We cast here to ensure the multiplications won't overflow
            return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
        }

    }

    /**
     * Returns without a transform if the activity or previewSize is null. The activity must be a
     * FragmentActivity for the cast to succeed. At ROTATION_0 or ROTATION_180, the identity matrix
     * resets any earlier transform.
     */
    fun configureTransform(activity: Activity?, textureView: TextureView, viewWidth: Int, viewHeight: Int, previewSize: Size?) {
        if (null == activity) return
        if (null == previewSize) return

        val rotation = (activity as FragmentActivity).windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // The buffer rect uses previewSize with width and height swapped, so it can be compared
        // with the view in a rotated frame.
        val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            // The view is mapped onto the centered buffer and then scaled by the larger ratio, so
            // the preview fills the view and crops any excess. Example: a 1920x1080 view with a
            // 1280x720 preview gives max(1080/720, 1920/1280) = 1.5. The rotation is
            // 90*(rotation-2): -90 for ROTATION_90 (1) and 90 for ROTATION_270 (3).
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = Math.max(
                    viewHeight.toFloat() / previewSize.height,
                    viewWidth.toFloat() / previewSize.width)
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
        }
        textureView.setTransform(matrix)
    }


    /**
     * Chooses a video size with 4:3 aspect ratio and a width not larger than 1080,
     * or the last choice if none matches.
     *
     * @param choices The list of available sizes
     * @return The video size
     */
    fun chooseVideoSize(choices: Array<Size>): Size {
        // The 4:3 test uses integer division. For choices [1920x1080, 1440x1080, 640x480], the
        // first two fail (1080*4/3 is 1440, but 1440 exceeds 1080), so 640x480 is returned. An
        // empty array throws on the fallback index.
        return choices.firstOrNull { it.width == it.height * 4 / 3 && it.width <= 1080 } ?: choices[choices.size - 1]
    }

    /**
     * Given `choices` of `Size`s supported by a camera, chooses the smallest one whose
     * width and height are at least as large as the respective requested values, and whose aspect
     * ratio matches with the specified value.
     *
     * @param choices     The list of sizes that the camera supports for the intended output class
     * @param width       The minimum desired width
     * @param height      The minimum desired height
     * @param aspectRatio The aspect ratio
     * @return The optimal `Size`, or an arbitrary one if none were big enough
     */
    fun chooseOptimalSize(choices: Array<Size>, width: Int, height: Int, aspectRatio: Size): Size {
        // The aspect test is option.height == option.width*h/w in integer arithmetic. Example:
        // aspect 4x3 with option 1280x960 gives 1280*3/4 = 960, so it matches if 1280 and 960 meet
        // the minimums.
        val w = aspectRatio.width
        val h = aspectRatio.height
        val bigEnough = ArrayList<Size>()
        for (option in choices) {
            if (option.height == option.width * h / w &&
                    option.width >= width && option.height >= height) {
                bigEnough.add(option)
            }
        }

        // Pick the smallest of those, assuming we found any
        return if (bigEnough.size > 0) {
            // The comparator makes Collections.min return the smallest-area candidate. Otherwise
            // the first choice is returned, and an empty choices array throws.
            Collections.min(bigEnough, CompareSizesByArea())
        } else {
            choices[0]
        }
    }
}
