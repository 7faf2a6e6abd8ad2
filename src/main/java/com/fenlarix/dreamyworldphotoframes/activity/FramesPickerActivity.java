/*
 * Shows one row per entry of MyConstants.locations, each with the place name and a preview of that
 * frame, and hands the tapped row's position back as FRAME_NUMBER_KEY to the activity that started
 * it for a result. The position is used as the frame number, so list order must match frame order.
 */
package com.fenlarix.dreamyworldphotoframes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlarix.dreamyworldphotoframes.MyConstants;
import com.fenlarix.dreamyworldphotoframes.R;
import com.fenlarix.dreamyworldphotoframes.utils.MyTools;

public class FramesPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames_picker);

        ListView framesListView = findViewById(R.id.framesListView);
        framesListView.setAdapter(new ArrayAdapter<String>(this, R.layout.frame_item, R.id.locationTextView, MyConstants.locations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills locationTextView and may reuse convertView, so the frame is
                // set again on every call and a reused row shows the frame of its new position.
                View view = super.getView(position, convertView, parent);
                MyTools.showFrame(view.findViewById(R.id.frameImageView), position);
                return view;
            }
        });
        framesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaving with the back button sends RESULT_CANCELED and no intent instead.
                setResult(RESULT_OK, new Intent().putExtra("FRAME_NUMBER_KEY", position));
                finish();
            }
        });
    }
}
