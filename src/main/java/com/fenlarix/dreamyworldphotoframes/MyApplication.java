/*
 * Keeps the one application object and the default shared preferences, both set in onCreate before
 * any activity runs, and maps the saved frame number to a bundled drawable named frame_ plus that
 * number.
 */
package com.fenlarix.dreamyworldphotoframes;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlarix.dreamyworldphotoframes.utils.DownloadFileTask;

public class MyApplication extends Application {

    private static MyApplication instance;
    public SharedPreferences sharedPreferences;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance gives null until this line has run.
        instance = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Started once per process, after sharedPreferences is set.
        new DownloadFileTask().execute();
    }

    public int currentFrame() {
        // Gives frame 0 when nothing has been saved yet.
        return sharedPreferences.getInt("SELECTED_FRAME_KEY", 0);
    }

    public int currentFrameResourceID() {
        return frameResourceID(currentFrame());
    }

    // The frame's bundled drawable, or 0 when the frame comes from the frames server.
    public int frameResourceID(int frame) {
        // Looks the drawable up by name, so frame 3 is found as frame_3.
        return getResources().getIdentifier("frame_" + frame, "drawable", getPackageName());
    }
}
