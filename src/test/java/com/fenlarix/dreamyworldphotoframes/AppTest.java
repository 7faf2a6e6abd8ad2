/*
 * Robolectric tests drive the app's screens from the outside: launching into the splash screen,
 * picking a frame, taking a photo from the gallery or camera, the permission prompts, the prefetch
 * of server frames and the rating dialog. A FramesServer from stubs listens on the loopback
 * address, and FRAMES_SERVER is pointed at it before any test runs. The helpers run the main
 * looper by hand because clicks, Snackbars and Picasso's results are posted to it, and waitFor
 * polls because server images arrive from background threads.
 */
package com.fenlarix.dreamyworldphotoframes;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlarix.dreamyworldphotoframes.activity.*;
import com.fenlarix.dreamyworldphotoframes.utils.AppRater;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.FramesServer;
import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static FramesServer server;
    final MyApplication app = MyApplication.getInstance();

    @BeforeClass
    public static void startFramesServer() throws Exception {
        // Static and started once for the whole class, on a port the system picks, so url() is
        // read after it starts.
        server = new FramesServer();
        // Must be set before the app builds any frame URL from FRAMES_SERVER.
        MyConstants.FRAMES_SERVER = server.url();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time and 20 ms real sleep, about 4 seconds of wall
        // time, before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Advancing looper time delivers Picasso's main-thread results, and the sleep gives
            // its network threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // 60 for a frame from the server, 48 for a bundled one
    static int imageWidth(Activity activity, int id) throws InterruptedException {
        ImageView view = activity.findViewById(id);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    static int frameResource(Activity activity) {
        // getCreatedFromResId tells which bundled drawable the frame view was given.
        return shadowOf(((ImageView) activity.findViewById(R.id.frameImageView)).getDrawable()).getCreatedFromResId();
    }

    Activity launch() {
        // Also checks that the manifest makes SplashActivity the launcher activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return start(SplashActivity.class, launcher);
    }

    <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity's views are
        // ready on return.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    @Test
    public void startsIntoSplashShowingTheSavedFrame() throws Exception {
        // Bundled frames are checked by resource id; frame 7 has no drawable, so it comes from the
        // server and is checked by the server image's width.
        assertEquals(R.drawable.frame_0, frameResource(launch()));
        // apply() updates the in-memory preferences at once, so the next launch reads 3.
        app.sharedPreferences.edit().putInt("SELECTED_FRAME_KEY", 3).apply();
        assertEquals(R.drawable.frame_3, frameResource(launch()));
        app.sharedPreferences.edit().putInt("SELECTED_FRAME_KEY", 7).apply();
        assertEquals(60, imageWidth(launch(), R.id.frameImageView));
    }

    @Test
    public void pickedFrameIsSavedAndShownAgainAfterRestart() throws Exception {
        Activity splash = launch();
        // Clicking the splash screen's frame is expected to start the picker for a result.
        splash.findViewById(R.id.frameImageView).performClick();
        IntentForResult toPicker = shadowOf(splash).getNextStartedActivityForResult();
        FramesPickerActivity picker = start(FramesPickerActivity.class, toPicker.intent);
        // Back gives RESULT_CANCELED, and passing that on with null data must leave frame 0
        // selected.
        picker.onBackPressed();
        shadowOf(splash).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), null);
        assertEquals(0, app.currentFrame());

        picker = start(FramesPickerActivity.class, toPicker.intent);
        ListView frames = picker.findViewById(R.id.framesListView);
        assertEquals(MyConstants.locations.length, frames.getAdapter().getCount());
        // Row 6 is a server frame, so the splash screen must then load it from the server.
        frames.performItemClick(null, 6, 6);
        assertTrue(picker.isFinishing());
        shadowOf(splash).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(6, app.sharedPreferences.getInt("SELECTED_FRAME_KEY", 0));
        assertEquals(60, imageWidth(splash, R.id.frameImageView));
        // A fresh launch reads the saved 6 from preferences.
        assertEquals(60, imageWidth(launch(), R.id.frameImageView));
    }

    @Test
    public void startButtonLooksPressedWhileTouchedAndOpensSelectImage() throws Exception {
        Activity splash = launch();
        View startButton = splash.findViewById(R.id.startButton);
        // Arguments are down time, event time, action, x, y and meta state; 5,5 lies inside the
        // button.
        startButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.5f, startButton.getAlpha(), 0);
        startButton.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, startButton.getAlpha(), 0);
        // The click is posted after ACTION_UP, so the looper must run before the next activity is
        // checked.
        idle();
        assertEquals(SelectImageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPhotoOpensMainActivity() {
        // Granting the permission first lets the gallery click go straight to the picker instead
        // of asking.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        SelectImageActivity select = start(SelectImageActivity.class, null);
        select.findViewById(R.id.galleryLayout).performClick();
        Intent pick = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick must start nothing.
        shadowOf(select).receiveResult(pick, RESULT_CANCELED, null);
        assertNull(shadowOf(select).getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(select).receiveResult(pick, RESULT_OK, new Intent().setData(photo));
        Intent main = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(photo, main.getParcelableExtra("SELECTED_IMAGE_URI_KEY"));
        // The default here is true, so a missing extra fails as a true one would.
        assertFalse(main.getBooleanExtra("SELECTED_IMAGE_FROM_CAMERA_KEY", true));
        assertTrue(select.isFinishing());
    }

    // as a camera app does
    Intent capture(SelectImageActivity select, int width) throws Exception {
        select.findViewById(R.id.cameraLayout).performClick();
        Intent camera = shadowOf(select).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the camera's file in EXTRA_OUTPUT, and writing a width by width PNG there
        // does what the camera would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        // Camera apps return no data intent when EXTRA_OUTPUT is set, so null is passed.
        shadowOf(select).receiveResult(camera, RESULT_OK, null);
        return shadowOf(select).getNextStartedActivity();
    }

    @Test
    public void cameraPhotoIsShownInsideTheFrameAndANewCaptureReplacesIt() throws Exception {
        // Registers MediaStoreProvider under MediaStore's authority so calls to the media provider
        // are answered here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        SelectImageActivity select = start(SelectImageActivity.class, null);
        // The 10 by 10 capture is read back at width 10, showing the photo came from that file.
        Intent toMain = capture(select, 10);
        assertEquals(Uri.fromFile(select.getTmpImageFile()), toMain.getParcelableExtra("SELECTED_IMAGE_URI_KEY"));
        assertTrue(toMain.getBooleanExtra("SELECTED_IMAGE_FROM_CAMERA_KEY", false));
        Activity main = start(MainActivity.class, toMain);
        assertEquals(10, imageWidth(main, R.id.photoImageView));
        assertEquals(R.drawable.frame_0, frameResource(main));
        // The second capture goes to the same file, and a width of 20 shows MainActivity skipped
        // the cached 10-pixel copy.
        assertEquals(20, imageWidth(start(MainActivity.class, capture(select, 20)), R.id.photoImageView));
    }

    View snackbarAction(Activity activity, int message) {
        // Runs pending main-thread work so the Snackbar is on screen before it is looked for.
        idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(message), text.getText().toString());
        return activity.findViewById(android.support.design.R.id.snackbar_action);
    }

    @Test
    public void refusedPermissionsAreAskedAgainOrSentToSettings() {
        SelectImageActivity select = start(SelectImageActivity.class, null);
        select.findViewById(R.id.cameraLayout).performClick();
        // With no permissions granted, the camera asks with request code 102 and the gallery with
        // 100.
        assertEquals(102, shadowOf(select).getLastRequestedPermission().requestCode);
        select.findViewById(R.id.galleryLayout).performClick();
        assertEquals(100, shadowOf(select).getLastRequestedPermission().requestCode);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // Camera granted but storage refused with a rationale allowed: the Snackbar's action must
        // ask again with the same code.
        select.onRequestPermissionsResult(102, new String[]{CAMERA, READ_EXTERNAL_STORAGE}, new int[]{0, -1});
        snackbarAction(select, R.string.camera_permission_request_string).performClick();
        assertEquals(102, shadowOf(select).getLastRequestedPermission().requestCode);

        select = start(SelectImageActivity.class, null);
        // A refusal with no rationale allowed: the Snackbar's action must open the app's settings
        // page instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        select.onRequestPermissionsResult(100, new String[]{READ_EXTERNAL_STORAGE}, new int[]{-1});
        snackbarAction(select, R.string.app_settings_message).performClick();
        Intent settings = shadowOf(select).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }

    @Test
    public void appStartPrefetchesServerFrames() throws Exception {
        // Frames 5 to 9 are the server ones; start-up is expected to request each at the longer
        // path, which the server also accepts.
        for (int i = 5; i < MyConstants.locations.length; i++) {
            String path = "/WallsForApps/PhotoFrames/SampleUser/PhotoFramesPro/NatureLandscapePhotoFrames/frame_" + i + ".png";
            // Requests reach the server from another thread, so this polls.
            waitFor(() -> server.requests.contains(path));
        }
    }

    int dialogs() {
        // getShownDialogs keeps every dialog shown so far, closed ones included, so the count only
        // grows.
        idle();
        return ShadowDialog.getShownDialogs().size();
    }

    void answerRater(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void raterAsksOnceLaunchesAndDaysPassAndRateOpensTheStore() throws Exception {
        // Seven launches pass the count test, but the first date was just stored, so no dialog
        // shows yet.
        for (int i = 0; i < 7; i++) {
            launch();
        }
        assertEquals(0, dialogs());
        // Moves the first launch 4 days back, past the 3 days needed.
        app.sharedPreferences.edit().putLong("RATER_FIRST_LAUNCH_DATE_KEY", System.currentTimeMillis() - 4 * 86400000L).apply();
        Activity splash = launch();
        assertEquals(1, dialogs());
        answerRater(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(splash).getNextStartedActivity().getData());
        // After Rate now, a further launch shows nothing new, so the count stays 1.
        launch();
        assertEquals(1, dialogs());
    }

    @Test
    public void raterLaterAsksAgainAfterMoreLaunchesAndNoNeverAsks() {
        // app_launched is called directly here, with this activity showing the dialog.
        Activity activity = start(SelectImageActivity.class, null);
        // A first date 1 ms after the epoch makes the days test always pass, so only launch counts
        // matter.
        app.sharedPreferences.edit().putLong("RATER_FIRST_LAUNCH_DATE_KEY", 1).apply();
        int[] answers = {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (int shown = 0; shown < 2; shown++) {
            // Round 0 starts from a fresh count and round 1 from the reset made by Later, and in
            // both rounds the seventh call shows the dialog.
            for (int i = 0; i < 6; i++) {
                AppRater.app_launched(activity);
            }
            assertEquals(shown, dialogs());
            AppRater.app_launched(activity);
            assertEquals(shown + 1, dialogs());
            answerRater(answers[shown]);
        }
        // After No, no number of launches brings the dialog back.
        for (int i = 0; i < 20; i++) {
            AppRater.app_launched(activity);
        }
        assertEquals(2, dialogs());
    }
}
