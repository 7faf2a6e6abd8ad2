/*
 * Shows a photo passed in as a Uri extra, loaded by Picasso into photoImageView, together with the
 * saved frame, which MyTools.showFrame puts into frameImageView.
 */
package com.fenlarix.dreamyworldphotoframes.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.fenlarix.dreamyworldphotoframes.MyApplication;
import com.fenlarix.dreamyworldphotoframes.R;
import com.fenlarix.dreamyworldphotoframes.utils.MyTools;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Uri selectedImageUri = getIntent().getParcelableExtra("SELECTED_IMAGE_URI_KEY");
        RequestCreator photo = Picasso.with(this).load(selectedImageUri);
        // Gallery picks pass false or no flag, so they keep Picasso's default memory cache.
        if (getIntent().getBooleanExtra("SELECTED_IMAGE_FROM_CAMERA_KEY", false)) {
            // The camera writes every capture to the same file, so a cached copy would be an older photo.
            photo.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        photo.into((ImageView) findViewById(R.id.photoImageView));

        // Reads the frame saved in preferences when the activity is created.
        MyTools.showFrame(findViewById(R.id.frameImageView), MyApplication.getInstance().currentFrame());
    }
}
