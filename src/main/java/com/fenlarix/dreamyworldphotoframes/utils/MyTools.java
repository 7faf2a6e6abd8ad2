/*
 * Holds view helpers: a touch listener that dims a view while it is pressed, and showFrame, which
 * puts a frame into an ImageView from a bundled drawable or, when none exists, from the frames
 * server through Picasso.
 */
package com.fenlarix.dreamyworldphotoframes.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenlarix.dreamyworldphotoframes.MyApplication;
import com.fenlarix.dreamyworldphotoframes.MyConstants;
import com.squareup.picasso.Picasso;

public class MyTools {

    // Dims a button while touched; returning false lets the touch reach the click.
    public static View.OnTouchListener shareButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                // ACTION_CANCEL restores the alpha too, so a touch taken over by a parent doesn't
                // leave the view dim.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    public static void showFrame(ImageView imageView, int frame) {
        Picasso picasso = Picasso.with(MyApplication.getInstance());
        int frameResourceID = MyApplication.getInstance().frameResourceID(frame);
        if (frameResourceID != 0) {
            // Cancels any server load still pending for this view, as from a reused list row, so
            // it can't later overwrite the bundled frame.
            picasso.cancelRequest(imageView);
            imageView.setImageResource(frameResourceID);
        } else {
            // Frame 7, for example, loads FRAMES_SERVER plus
            // /PhotoFrames/NatureLandscapePhotoFrames/frame_7.png, and Picasso's into cancels the
            // view's earlier request itself.
            picasso.load(MyConstants.FRAMES_SERVER + "/PhotoFrames/NatureLandscapePhotoFrames/frame_" + frame + ".png").into(imageView);
        }
    }
}
