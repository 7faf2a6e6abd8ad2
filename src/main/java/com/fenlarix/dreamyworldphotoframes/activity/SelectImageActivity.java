/*
 * Lets the user pick a source photo from the camera or the gallery and hands its URI to
 * MainActivity, checking runtime permissions on API 23 and above. A tap runs a permission check,
 * which returns true or else starts a request or a rationale snackbar. If permission is still
 * needed, onRequestPermissionsResult resumes the chosen action on grant, or shows a rationale or
 * settings snackbar on denial. onActivityResult turns the picker or camera result into a URI,
 * starts MainActivity with it and finishes this activity. The camera launch and its result
 * handling both rely on the same temporary file from getTmpImageFile.
 */
package com.fenlarix.dreamyworldphotoframes.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlarix.dreamyworldphotoframes.R;
import com.fenlarix.dreamyworldphotoframes.utils.MyTools;

import java.io.File;

public class SelectImageActivity extends AppCompatActivity {
    /**
     * Request codes let onRequestPermissionsResult and showRationaleForRequest tell the
     * storage-only request from the camera-plus-storage request.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 100;
    public final static int  MULTIPLE_PERMISSIONS_REQUEST_CODE = 102;
    /**
     * Tags the app settings launch; onActivityResult acts only on codes 1 and 2, so coming back
     * from settings does nothing until the user taps again.
     */
    private static final int REQUEST_PERMISSION_SETTING = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        LinearLayout cameraLayout = findViewById(R.id.cameraLayout);
        // Both source tiles share one touch listener from MyTools; their clicks go to
        // onCameraSelected and onGallerySelected, which take a View so a layout can bind them.
        cameraLayout.setOnTouchListener(MyTools.shareButtonTouchListener);

        LinearLayout galleryLayout = findViewById(R.id.galleryLayout);
        galleryLayout.setOnTouchListener(MyTools.shareButtonTouchListener);
    }

    public void onCameraSelected(View v) {
        // If permission is missing, the check starts a request, and takeImageFromCamera is called
        // later from onRequestPermissionsResult.
        if (hasCameraAndStoragePermissions()) {
            takeImageFromCamera();
        }
    }

    public void takeImageFromCamera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The camera app writes the full photo to the temporary file; onActivityResult rebuilds
        // the same URI instead of reading the result intent.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTmpImageFile()));
        // Request code 2 marks a camera result in onActivityResult.
        startActivityForResult(takePhotoIntent, 2);
    }

    public void onGallerySelected(View v) {
        if (hasExternalStoragePermission()) {
            getImageFromGallery();
        }
    }

    public void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 marks a gallery result, whose URI comes back as the intent data.
        startActivityForResult(intent, 1);
    }

    public File getTmpImageFile() {
        // The fixed name means each capture replaces the previous one, and onActivityResult finds
        // the photo by recomputing this path.
        return new File(getExternalCacheDir(), "tmpimage");
    }

    // Returns true when both permissions are already granted; otherwise requests them
    private boolean hasCameraAndStoragePermissions() {
        // Before API 23 permissions are granted at install time, so only newer versions go through
        // the runtime check.
        boolean granted = false;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion>=Build.VERSION_CODES.M)
        {
            int hasCameraPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
            int hasExternalStoragePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
            // PERMISSION_GRANTED is 0 and DENIED is -1, so the sum is 0 only when both are
            // granted; for example, camera granted and storage denied gives -1.
            if (hasCameraPermission + hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // Requests directly only when neither permission needs a rationale; if either
                // does, the snackbar explains first and its action makes the request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MULTIPLE_PERMISSIONS_REQUEST_CODE );
                } else {
                    showRationaleForRequest(MULTIPLE_PERMISSIONS_REQUEST_CODE);
                }
                // Still false after a request; the caller waits for onRequestPermissionsResult
                // instead of proceeding.
                granted = false;
            } else {
                granted = true;
            }
        }
        else
        {
            granted = true;
        }
        return granted;
    }

    public Boolean hasExternalStoragePermission() {
        boolean granted = false;
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion>=Build.VERSION_CODES.M)
        {
            // Same flow as the camera check for storage alone, except the rationale branch is
            // tested first.
            if (checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showRationaleForRequest(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                }
                granted = false;
            } else {
                granted = true;
            }
        }
        else
        {
            granted = true;
        }
        return granted;
    }

    /**
     * Maps each request code to its message and permission list, so the Grant action repeats
     * exactly the original request with the same code.
     */
    public void showRationaleForRequest(int req) {
        String message = "";
        final String[] permissions;
        if (req == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            message = getString(R.string.external_storage_permission_request_string);
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else if (req == MULTIPLE_PERMISSIONS_REQUEST_CODE) {
            message = getString(R.string.camera_permission_request_string);
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = null;
        }

        // The snackbar is indefinite, so it stays until the user acts or it is replaced.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.grant, new View.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(View v) {
                        requestPermissions(permissions, req);
                    }
                })
                .show();
    }

    /**
     * Used once the system will no longer show the permission dialog; the only way left is the app
     * details screen, opened by package URI.
     */
    public void showSettings() {
        Snackbar.make(findViewById(android.R.id.content), R.string.app_settings_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.goto_settings, new View.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                })
                .show();
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE: {
                boolean readExternalFile = false;
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0) {
                    readExternalFile = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                if (readExternalFile) { // You can use the API that requires the permission.
                    getImageFromGallery();
                } else {
                    // Permission is denied; if "Never Ask Again" was selected, the user has to enable it manually.
                    boolean dontAskAgainPerformed = false;
                    // A denied permission with no rationale to show is taken as "never ask again",
                    // so the user is sent to settings instead of being asked again.
                    for(String perm: permissions) {
                        dontAskAgainPerformed = !shouldShowRequestPermissionRationale(perm);
                        if (dontAskAgainPerformed)
                            break;
                    }
                    if (dontAskAgainPerformed) {
                        showSettings();
                    } else {
                        showRationaleForRequest(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                }
                break;
            }
            case MULTIPLE_PERMISSIONS_REQUEST_CODE: {
                boolean isCameraEnabled = false;
                boolean isReadExternalStorageEnabled = false;
                // Results follow the request order, so index 0 is CAMERA and index 1 is
                // READ_EXTERNAL_STORAGE; fewer than two results counts as denied.
                if (grantResults.length >= 2) {
                    isCameraEnabled = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    isReadExternalStorageEnabled = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                }
                if (isCameraEnabled && isReadExternalStorageEnabled) { // You can use the API that requires the permission.
                    takeImageFromCamera();
                } else {
                    // Permission is denied; if "Never Ask Again" was selected, the user has to enable it manually.
                    boolean dontAskAgainPerformed = false;
                    for(int i = 0; i < permissions.length; i++) {
                        // Only denied permissions count here, so a granted camera permission
                        // cannot trigger the settings path.
                        dontAskAgainPerformed = grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && !shouldShowRequestPermissionRationale(permissions[i]);
                        if (dontAskAgainPerformed)
                            break;
                    }
                    if (dontAskAgainPerformed) {
                        showSettings();
                    } else {
                        showRationaleForRequest(MULTIPLE_PERMISSIONS_REQUEST_CODE);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Uri selectedImageUri = null;
        boolean isCamera = false;
        switch (requestCode) {

            case 1:
                // A cancelled picker or camera leaves the URI null, so nothing is launched and the
                // user stays on this screen.
                if (resultCode == RESULT_OK) {
                    selectedImageUri = imageReturnedIntent.getData();
                    isCamera = false;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    selectedImageUri = Uri.fromFile(getTmpImageFile());
                    isCamera = true;
                }
        }

        if (selectedImageUri != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("SELECTED_IMAGE_URI_KEY", selectedImageUri);
            intent.putExtra("SELECTED_IMAGE_FROM_CAMERA_KEY", isCamera);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from MainActivity
            // skips it.
            SelectImageActivity.this.finish();
        }
    }
}
