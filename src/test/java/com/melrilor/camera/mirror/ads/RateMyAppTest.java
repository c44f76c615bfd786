/*
 * Tests RateMyApp through MainActivity, where each setupActivity call counts as one app launch.
 * The launch helper reports a prompt only if a new dialog was shown during its own launches.
 * LAUNCHES_UNTIL_PROMPT is read by reflection, so the tests follow whatever value the constant
 * holds. The tests cover when the prompt first appears and what each of the three buttons does to
 * later launches.
 */
package com.melrilor.camera.mirror.ads;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;

import com.melrilor.camera.mirror.MainActivity;
import com.melrilor.camera.mirror.MainActivityTest;
import com.melrilor.camera.mirror.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateMyAppTest {

    @Before
    public void registerFrontCamera() {
        // MainActivity needs a front camera to start normally, so the shared registration helper
        // is reused.
        MainActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static int launchesUntilPrompt() {
        return ReflectionHelpers.getStaticField(RateMyApp.class, "LAUNCHES_UNTIL_PROMPT");
    }

    /** Starts MainActivity the given number of times; gives the prompt if one was shown. */
    private static Dialog launch(int times) {
        // Taking this snapshot means dialogs shown in earlier calls are not mistaken for a new
        // prompt. The latest dialog is assumed to be the prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < times; i++) {
            Robolectric.setupActivity(MainActivity.class);
        }
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void promptShowsOnItsLaunchAndNotBefore() {
        // With a threshold of 3, two launches show nothing and the third shows the dialog.
        assertNull(launch(launchesUntilPrompt() - 1));
        Dialog dialog = launch(1);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ratemyapp_dialog_accept_button));
    }

    @Test
    public void acceptOpensTheStorePageAndStopsAsking() {
        Dialog dialog = launch(launchesUntilPrompt());
        dialog.findViewById(R.id.ratemyapp_dialog_accept_button).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.melrilor.camera.mirror", intent.getDataString());
        assertFalse(dialog.isShowing());
        // Twice the threshold, six launches with the default, without a prompt shows that the flag
        // stops all later asking.
        assertNull(launch(launchesUntilPrompt() * 2));
    }

    @Test
    public void laterAsksAgainAfterAsManyLaunches() {
        launch(launchesUntilPrompt()).findViewById(R.id.ratemyapp_dialog_later_button).performClick();
        // After "later" resets the count to zero, the full number of launches is needed again, so
        // the prompt only comes back on the last one.
        assertNull(launch(launchesUntilPrompt() - 1));
        assertNotNull(launch(1));
    }

    @Test
    public void cancelNeverAsksAgain() {
        launch(launchesUntilPrompt()).findViewById(R.id.ratemyapp_dialog_cancel_button).performClick();
        // Cancel sets the same flag as accept, so no number of launches brings the prompt back.
        assertNull(launch(launchesUntilPrompt() * 2));
    }
}
