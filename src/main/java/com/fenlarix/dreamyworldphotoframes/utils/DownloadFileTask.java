/*
 * Warms Picasso's image cache on a background thread by requesting frame images by index, so later
 * loads of those URLs can come from the cache; it produces no result.
 */
package com.fenlarix.dreamyworldphotoframes.utils;

import android.os.AsyncTask;

import com.fenlarix.dreamyworldphotoframes.MyApplication;
import com.fenlarix.dreamyworldphotoframes.MyConstants;
import com.squareup.picasso.Picasso;

public class DownloadFileTask extends AsyncTask<Void, Void, Void> {

    /**
     * Read when the task is created; with five or fewer locations the loop never runs.
     */
    private int totalFrames = MyConstants.locations.length;

    @Override
    protected Void doInBackground(Void... voids) {

        for (int i = 5; i < totalFrames; i++) {

            // Prefetch the remaining frame images (from index 5 on) into Picasso's cache.
            String url = MyConstants.FRAMES_SERVER + "/WallsForApps/PhotoFrames/SampleUser/PhotoFramesPro/NatureLandscapePhotoFrames/frame_"+ i +".png";
            // fetch() only downloads into the cache without a display target; with eight
            // locations, indices 5, 6 and 7 are requested.
            Picasso.with(MyApplication.getInstance())
                    .load(url)
                    .fetch();
        }
        return null;
    }
}
