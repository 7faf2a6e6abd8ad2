/*
 * Counts app launches in the default shared preferences and shows a rating dialog once at least
 * seven launches have been made and three days have passed since the first. The dialog appears on
 * each further call until a button is pressed. Rate now and No stop the prompts for good, with
 * Rate now opening the store page, while Later resets the launch count.
 */
package com.fenlarix.dreamyworldphotoframes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenlarix.dreamyworldphotoframes.R;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("RATER_DONT_SHOW_AGAIN_KEY", false)) {
            return;
        }
        long launchCount = prefs.getLong("RATER_LAUNCH_COUNT_KEY", 0) + 1;
        // The first call stores the current time and later calls read it back, so the days count
        // from the first launch.
        long firstLaunchDate = prefs.getLong("RATER_FIRST_LAUNCH_DATE_KEY", System.currentTimeMillis());
        // Both values are saved before the checks, so calls that show no dialog still count.
        prefs.edit().putLong("RATER_LAUNCH_COUNT_KEY", launchCount).putLong("RATER_FIRST_LAUNCH_DATE_KEY", firstLaunchDate).apply();
        // Example: the 7th launch passes the count test, but within 3 days (259,200,000 ms) of the
        // first launch it still returns, and the dialog shows on the first launch after both hold.
        if (launchCount < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < firstLaunchDate + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
            return;
        }

        DialogInterface.OnClickListener onAnswer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // Later: counts the launches anew, so it asks again after as many more.
                    prefs.edit().putLong("RATER_LAUNCH_COUNT_KEY", 0).apply();
                    return;
                }
                // Closing the dialog without a button calls no listener, so the flag stays unset
                // and it asks again on the next launch.
                prefs.edit().putBoolean("RATER_DONT_SHOW_AGAIN_KEY", true).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, onAnswer)
                .setNeutralButton(R.string.rate_later, onAnswer)
                .setNegativeButton(R.string.rate_no, onAnswer)
                .show();
    }
}
