/*
 * Shared base for the app's Robolectric tests. setUp prepares the shadows and launches
 * MainActivity through its whole lifecycle. The helpers then drive the screen by clicking views
 * and letting the main looper run. The helpers build on each other: toStep2 starts a game and
 * passes step 1. pickPicture does the same and then answers the gallery chooser with a content
 * address, which the Gallery provider resolves to a PNG written to the cache.
 */
package com.melvivex.stereoimage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Launches MainActivity as Android would, with one back camera and a click sound. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // Clears animations left in the nineoldandroids animator by an earlier test, so that a
        // slide from one test cannot end during another.
        ValueAnimator.clearAllAnimations();
        // Every media source reports a 500 ms duration and no preparation delay, so the click
        // sound can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A default CameraInfo has facing 0, CAMERA_FACING_BACK, so id 0 is the single back
        // camera; MainActivityTest adds id 1 where it needs two.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // the background task runs as soon as it is started; its result still comes back through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start, resume and makes the activity visible, so views are laid out
        // before any test reads their sizes.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    static void idle() {
        // The paused main looper's clock moves only when told. Two seconds covers GameState's 500
        // ms slides and other delayed work posted to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Starts a game and moves past step 1 with the given word. */
    void toStep2(String word) {
        click(R.id.button1_start);
        ((EditText) view(R.id.step1_input)).setText(word);
        click(R.id.step1_nexttext);
    }

    Camera camera() throws Exception {
        // Reads CameraView's private mCam by reflection, so that tests can check whether a camera
        // is held; after pause they expect null.
        Field field = CameraView.class.getDeclaredField("mCam");
        field.setAccessible(true);
        return (Camera) field.get(view(R.id.camera));
    }

    /** Picks a picture from the gallery, as the chooser would answer, after step 1. */
    void pickPicture() throws Exception {
        toStep2("word");
        // A 40x30 red picture is written to the cache dir under the name that Gallery's query
        // returns.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "picked.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        click(R.id.step2_chooseimage);
        // The click starts the picker. Its intent is taken off the started-activity queue and
        // answered with RESULT_OK and the content address.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
    }

    /** The gallery's answer to the picked address: the picture's file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any query, whatever its uri, projection or selection, gets the same single row holding
         * the cached file's path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), "picked.png").getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * The picture is only read, so insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
