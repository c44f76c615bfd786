/*
 * Robolectric tests that drive MainActivity through its real lifecycle against Robolectric's
 * camera shadows. Before each test a front camera is registered at id 0. The one test that needs
 * no front camera clears it. The helpers read the activity's private camera by reflection, find
 * the current PreviewCamera as the last child of the preview frame, and fire surfaceCreated by
 * hand so that the preview starts. The tests then check frame sizing, the missing-camera dialog,
 * the light and freeze buttons, brightness, pause and resume, and the back key.
 */
package com.melrilor.camera.mirror;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void registerFrontCamera() {
        // Most tests need this camera, because without a front camera the activity shows its
        // no-camera dialog instead.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    static Camera cameraOf(MainActivity activity) {
        // This is looked up by the name "mCamera" at run time, so renaming that field in
        // MainActivity breaks the helper only when it runs.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    static PreviewCamera previewOf(MainActivity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.camera_preview);
        // The last child is taken because resume adds a new PreviewCamera. After a pause the frame
        // holds no children, and this cast would then fail.
        return (PreviewCamera) frame.getChildAt(frame.getChildCount() - 1);
    }

    static void createSurface(MainActivity activity) {
        PreviewCamera preview = previewOf(activity);
        // The PreviewCamera is among these callbacks, because its constructor registered itself on
        // its holder.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    @Test
    public void startSizesTheFrameFromTheLargestPreviewSizeAndRunsThePreview() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Camera camera = cameraOf(activity);
        assertNotNull(camera);

        Camera.Size largest = null;
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            // The largest size is chosen by area, and on a tie the first one found is kept.
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.camera_preview);
        // The frame fits the screen width and keeps the size's aspect ratio.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The expected frame sizes are checked only for the case where the largest size is taller
        // than the screen is wide.
        assertTrue(largest.height > screenWidth);
        assertEquals(screenWidth, frame.getLayoutParams().width);
        // Width and height are swapped for the portrait frame. For example, 640x480 on a
        // 320-pixel-wide screen gives 640*320/480 = 426 with integer division.
        assertEquals(largest.width * screenWidth / largest.height, frame.getLayoutParams().height);
        assertNotNull(previewOf(activity));

        // The angle is static and steps a quarter turn a call.
        int orientation = ReflectionHelpers.getStaticField(MainActivity.class, "orientacionActual");
        createSurface(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals((orientation + 90) % 360, shadowOf(camera).getDisplayOrientation());
    }

    @Test
    public void withoutFrontCameraADialogFinishesTheActivity() {
        // Clearing first leaves only a back camera, so no front id can be found.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals("Su dispositivo no tiene camara frontal...", shadowOf(dialog).getMessage());
        // Because the dialog can't be cancelled, the positive button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so that the finish triggered by the click has
        // taken effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lightTurnsTheBackgroundWhiteWithTheFrameThenBlack() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.findViewById(R.id.the_id);
        View frame = activity.findViewById(R.id.marco_mirror);
        View light = activity.findViewById(R.id.buttonLuz);

        // The light state is static, so a press may start from either state.
        for (int press = 0; press < 2; press++) {
            // Frame visibility serves as the light state, since the static state can't be reset
            // between tests.
            boolean wasOn = frame.getVisibility() == View.VISIBLE;
            light.performClick();
            // The cast requires the background to have been set as a plain color.
            assertEquals(wasOn ? Color.BLACK : Color.WHITE, ((ColorDrawable) root.getBackground()).getColor());
            assertEquals(wasOn ? View.GONE : View.VISIBLE, frame.getVisibility());
        }
    }

    @Test
    public void freezeStopsThePreviewAndTheNextPressRestartsIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        createSurface(activity);
        Camera camera = cameraOf(activity);
        View freeze = activity.findViewById(R.id.buttonCongelar);

        freeze.performClick();
        assertFalse(shadowOf(camera).isPreviewing());
        freeze.performClick();
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void brightnessIsSetOnReleaseAndNeverBelowTwenty() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarBrillo);
        assertEquals(255, seekBar.getMax());

        // Each pair is {progress set, brightness expected}. A progress of 5 is raised to the floor
        // of 20.
        int[][] cases = {{120, 120}, {5, 20}};
        for (int[] c : cases) {
            seekBar.setProgress(c[0]);
            // Brightness is applied only when tracking stops, so setProgress alone is not enough
            // and the listener is called directly.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            assertEquals(c[1], Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, -1));
            // The window value is the setting over 255, for example 120/255 ≈ 0.4706.
            assertEquals(c[1] / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        }
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Camera camera = cameraOf(activity);
        PreviewCamera preview = previewOf(activity);

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        // A pause must also remove the preview view, not just release the camera.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());

        controller.resume();
        // A resume must open a new camera and add a new preview rather than reuse the released
        // ones.
        assertNotSame(camera, cameraOf(activity));
        assertNotSame(preview, previewOf(activity));
        createSurface(activity);
        assertTrue(shadowOf(cameraOf(activity)).isPreviewing());
    }

    @Test
    public void backKeyFinishesTheActivity() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewSizeSetsTheFrameAndTheCameraParameters() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The frame is sized with width and height swapped, while the camera keeps the size
        // unchanged.
        activity.establecerTamanoPreview(640, 480);
        activity.ajustarResolucionesPreview();

        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.camera_preview);
        assertEquals(480, frame.getLayoutParams().width);
        assertEquals(640, frame.getLayoutParams().height);
        Camera.Size size = cameraOf(activity).getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
    }

    @Test
    public void getCameraInstanceGivesACamera() {
        assertNotNull(MainActivity.getCameraInstance());
    }
}
