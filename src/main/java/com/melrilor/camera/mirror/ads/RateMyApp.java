/*
 * Counts app launches in SharedPreferences and shows a rating prompt once the count reaches
 * LAUNCHES_UNTIL_PROMPT. Each call to app_launched stores the count plus one, unless the
 * don't-show-again flag is set. For example, with 3 the first launch stores 1 and the second
 * stores 2, and both return. The third stores 3 and shows the dialog. Accept and cancel set the
 * flag, which ends all later prompts. "Later" resets the count to zero. If the dialog is closed
 * some other way, the count keeps rising and every launch after that prompts again.
 */
package com.melrilor.camera.mirror.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.melrilor.camera.mirror.R;

public class RateMyApp {

    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    private final static String PREFS_NAME = "ratemyapp";
    private final static String KEY_LAUNCH_COUNT = "launch_count";
    private final static String KEY_DONT_SHOW_AGAIN = "dontshowagain";

    private Activity mActivity;

    public RateMyApp(Activity activity) {
        mActivity = activity;
    }

    public void app_launched() {
        // Mode 0 makes the preferences private to the app.
        final SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, 0);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        // The count is saved on every launch that gets this far, including those that show no
        // prompt.
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount).commit();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        // Each of the three button ids below must exist in ratemyapp_dialog. Otherwise
        // findViewById returns null and setting the listener throws.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ratemyapp_dialog);

        dialog.findViewById(R.id.ratemyapp_dialog_accept_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mActivity.getPackageName())));
                dialog.dismiss();
            }
        });

        // Starts the count again, so that it asks after as many launches.
        dialog.findViewById(R.id.ratemyapp_dialog_later_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).commit();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ratemyapp_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This sets the same flag as accept but opens no store page.
                prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
