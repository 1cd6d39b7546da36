/*
 * Drives the oral video job end to end under Robolectric on a faked front camera. The disciplines
 * tab opens the tutorial, which opens the recorder; the preview surface is handed over by hand, a
 * reflection subject is drawn and validated, and a two-second recording is made by advancing the
 * main looper's clock. The review screen that follows is then checked for its layout, its video
 * file and its quiz. frontCamera must run before the recorder starts, and signOut ends the session
 * the test leaves behind.
 */
package com.jaldevan.balthazar.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaldevan.balthazar.android.AppDriver;
import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.core.utils.SharedPreferencesUtils;
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity;
import com.jaldevan.balthazar.android.ui.oral.video.record.VideoRecordingActivity;
import com.jaldevan.balthazar.android.ui.oral.video.record.VideoRecordingTutoActivity;
import com.jaldevan.balthazar.android.ui.oral.video.review.VideoAutoReviewActivity;
import com.jaldevan.balthazar.android.ui.oral.video.subject.OralSubjectSelectionDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.Arrays;

/** Job 32: oral video, from the disciplines tab through tutorial, subject draw and recording to its review and its quiz. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After
    public void signOut() {
        DatasourceFactory.getUserSessionManager(RuntimeEnvironment.getApplication()).logout();
    }

    @Test
    public void recordsAnOralOnADrawnSubjectAndOpensItsReview() throws Exception {
        // Installed first, before any screen is opened, so the camera and permissions already
        // exist when the recorder asks for them.
        frontCamera();
        Activity main = AppDriver.signedIn("video-32@example.org");
        AppDriver.tap(main.findViewById(R.id.mainscreen_bottombar), "Matières");
        AppDriver.settle();
        Activity tuto = UserSteps.tap(main, "Oral en vidéo");
        assertEquals(VideoRecordingTutoActivity.class, tuto.getClass());
        // Robolectric's WebView renders nothing, so the tutorial text is searched in the HTML last
        // loaded with a base URL; the page itself is the failure message.
        String page = shadowOf((WebView) tuto.findViewById(R.id.single_course_content_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("parlez face à la caméra"));

        FragmentActivity recorder = (FragmentActivity) UserSteps.tap(tuto, "Commencer l'enregistrement");
        assertEquals(VideoRecordingActivity.class, recorder.getClass());
        View start = recorder.findViewById(R.id.btn_start);
        // The start button stays hidden until the preview surface arrives and the subject dialog
        // shows; it is visible once that dialog has been found.
        assertEquals(View.INVISIBLE, start.getVisibility());
        surfaceAppears(recorder.findViewById(R.id.texture_view));
        assertTrue(AppDriver.await(() -> ScreenParts.find(recorder, OralSubjectSelectionDialogFragment.class) != null));
        assertEquals(View.VISIBLE, start.getVisibility());

        OralSubjectSelectionDialogFragment subject = ScreenParts.find(recorder, OralSubjectSelectionDialogFragment.class);
        View dialog = subject.getDialog().getWindow().getDecorView();
        // Comparing with an empty list instead of asserting emptiness makes a failure print
        // whatever AppDriver.unreadable reports.
        assertEquals(Arrays.asList(), AppDriver.unreadable(dialog));
        AppDriver.viewWithText(dialog, "Sujet de réflexion").performClick();
        AppDriver.settle();
        String drawn = ((TextView) dialog.findViewById(R.id.txt_subject)).getText().toString();
        // The drawn subject must belong to the reflection string array, the category picked just
        // above.
        assertTrue(drawn, Arrays.asList(recorder.getResources().getStringArray(R.array.nomadplus_oralTraining_videoRecorder_reflexion)).contains(drawn));
        AppDriver.tap(dialog, "Valider");
        AppDriver.settle();
        assertNull(ScreenParts.find(recorder, OralSubjectSelectionDialogFragment.class));

        start.performClick();
        // Advances the main looper's fake clock by three seconds so work the start tap posts with
        // a delay can run before the stop button is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppDriver.await(() -> recorder.findViewById(R.id.btn_stop).getVisibility() == View.VISIBLE));
        // After the stop button shows, two more seconds of fake time must move the recording clock
        // to 00:00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppDriver.visibleTexts(recorder).toString(), AppDriver.visibleTexts(recorder).contains("00:00:02"));

        recorder.findViewById(R.id.btn_stop).performClick();
        // A short idle lets work posted by the stop tap run before settling and following the
        // review start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.settle();
        Activity review = AppDriver.followStartedActivities();
        assertEquals(VideoAutoReviewActivity.class, review.getClass());
        // The recorder finishes itself when it opens the review.
        assertTrue(recorder.isFinishing());
        assertTrue(AppDriver.visibleTexts(review).toString(), AppDriver.visibleTexts(review).containsAll(Arrays.asList("Oral en vidéo", "Commencer le quiz")));
        // under the toolbar, the player then the quiz, each in its own room
        View player = review.findViewById(R.id.fragment_container_video);
        assertTrue(player.getTop() >= review.findViewById(R.id.toolbar).getBottom() && player.getHeight() > 0);
        assertTrue(review.findViewById(R.id.fragment_container_quiz).getTop() >= player.getBottom());
        // The recorded file reaches the review through the intent extra and is also stored as the
        // last oral video saved; both must name the same .mp4.
        String video = review.getIntent().getStringExtra(VideoAutoReviewActivity.EXTRA_VIDEO_FILE);
        assertTrue(video, video.endsWith(".mp4"));
        assertEquals(video, SharedPreferencesUtils.getInstance(review).getLastOralVideoSaved());

        Activity quiz = UserSteps.tap(review, "Commencer le quiz");
        assertEquals(QuizActivity.class, quiz.getClass());
        // "1 / 2" shows the quiz open on the first of its two questions.
        assertTrue(AppDriver.visibleTexts(quiz).toString(), AppDriver.visibleTexts(quiz).contains("1 / 2"));
    }

    /** The device: a front camera with 4:3 sizes; camera, microphone and storage allowed. */
    private static void frontCamera() {
        Context app = RuntimeEnvironment.getApplication();
        // Camera id "1" faces front with a 270 degree sensor; both output sizes, 640x480 and
        // 1280x960, have the 4:3 ratio (640/480 = 1280/960 = 4/3).
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).addOutputSize(ImageFormat.PRIVATE, new Size(1280, 960)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", camera);
        // Permissions are granted on the application's shadow, so checks made from any of its
        // activities pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The device's display: Robolectric draws no TextureView, so the preview surface is handed over as the system does. */
    private static void surfaceAppears(TextureView preview) {
        SurfaceTexture surface = new SurfaceTexture(false);
        preview.setSurfaceTexture(surface);
        // The listener must already be set by the recorder, so this runs only after the activity
        // exists; 1080 by 1920 gives a portrait surface.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
    }
}
