/*
 * Start screen that shows the selected frame and opens the image source screen. onResume reads the
 * frame number and its resource ID from MyApplication. A nonzero resource ID shows a bundled
 * drawable; zero loads frame_N.png from the frame server with Picasso. Tapping the frame opens
 * FramesPickerActivity with request code 700. Its result stores the new number in shared
 * preferences before the frame is shown again.
 */
package com.fenlarix.dreamyworldphotoframes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlarix.dreamyworldphotoframes.MyApplication;
import com.fenlarix.dreamyworldphotoframes.MyConstants;
import com.fenlarix.dreamyworldphotoframes.R;
import com.fenlarix.dreamyworldphotoframes.utils.AppRater;
import com.fenlarix.dreamyworldphotoframes.utils.MyTools;
import com.squareup.picasso.Picasso;


public class SplashActivity extends AppCompatActivity {

    int selectedFrame;
    ImageView frameImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        frameImageView = findViewById(R.id.frameImageView);

        final Button startButton = findViewById(R.id.startButton);
        // The start button uses the same touch listener as the source tiles in
        // SelectImageActivity.
        startButton.setOnTouchListener(MyTools.shareButtonTouchListener);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, SelectImageActivity.class);
                startActivity(intent);
            }
        });

        // Called on every creation of this activity, passing it as context.
        AppRater.app_launched(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a frame choice saved elsewhere shows when the user comes back.
        selectedFrame = MyApplication.getInstance().currentFrame();
        int frameResourceID = MyApplication.getInstance().currentFrameResourceID();
        if (frameResourceID != 0)
        {
            frameImageView.setImageDrawable(ContextCompat.getDrawable(this,frameResourceID));
        }
        else
        {
            // For frame 3 this gives FRAMES_SERVER +
            // "/PhotoFrames/NatureLandscapePhotoFrames/frame_3.png"; it is loaded with the
            // application context.
            String url = MyConstants.FRAMES_SERVER + "/PhotoFrames/NatureLandscapePhotoFrames/frame_" + selectedFrame +".png";
            Picasso.with(MyApplication.getInstance()).load(url).into(frameImageView);
        }
    }

    public void frameImageViewTapped(View v)

    {
        Intent intent = new Intent(this, FramesPickerActivity.class);
        // 700 must match the check in onActivityResult, or the picked frame is ignored.
        startActivityForResult(intent, 700);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 700)
        {
            if (resultCode == RESULT_OK) {
                // Falls back to frame 0 if the picker returns no number.
                selectedFrame = data.getIntExtra("FRAME_NUMBER_KEY", 0);
                // Saved before currentFrameResourceID() is queried, so the save comes first in
                // this order.
                MyApplication.getInstance().sharedPreferences.edit().putInt("SELECTED_FRAME_KEY", selectedFrame).apply();

                int frameResourceID = MyApplication.getInstance().currentFrameResourceID();
                if (frameResourceID != 0)
                {
                    frameImageView.setImageDrawable(ContextCompat.getDrawable(this,frameResourceID));
                }
                else
                {
                    String url = MyConstants.FRAMES_SERVER + "/PhotoFrames/NatureLandscapePhotoFrames/frame_" + selectedFrame + ".png";
                    Picasso.with(MyApplication.getInstance()).load(url).into(frameImageView);
                }
            }
       }
   }
}
