/*
 * Runs step 2 from both sources and checks what ends up on screen. The gallery path goes through
 * AppTest.pickPicture to the stereogram on the share screen, which must fit the width and the
 * height left above the ad. The camera path feeds NV21 preview frames to the shadow camera and
 * checks the shot, the switch between cameras and, in landscape, that the shot keeps its
 * orientation. JpegYuvImage replaces YuvImage's JPEG compression so that a frame's brightness
 * survives into the picture.
 */
package com.melvivex.stereoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Step 2 (gallery and camera) and the stereogram on the share screen, run from MainActivity. */
public class StereogramTest extends AppTest {

    /**
     * The image views hold BitmapDrawables, so the bitmap shown can be read back.
     */
    Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    @Test
    public void aGalleryPictureBecomesAStereogramOnTheShareScreen() throws Exception {
        pickPicture();
        // The picked picture is shown in RGB_565.
        assertEquals(Bitmap.Config.RGB_565, shown(R.id.step2_image).getConfig());
        assertTrue(view(R.id.step2_next).getLayoutParams().height > 0);
        assertEquals(activity.getResources().getDimension(R.dimen.choose_size2), view(R.id.step2_choose).getLayoutParams().height, 0);

        click(R.id.step2_nexttext);
        // The stereogram is built behind a progress dialog that has been dismissed by the time the
        // looper is idle.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(progress).hasBeenDismissed());
        Bitmap stereogram = shown(R.id.share_img);
        assertEquals(320, stereogram.getWidth());
        // The stereogram is 320 wide and as tall as 470 less the ad bar.
        assertEquals(470 - view(R.id.adLayout).getHeight(), stereogram.getHeight());
        assertTrue(view(R.id.step2_layout).getTranslationX() < 0);
    }

    @Test
    public void theCameraTakesTheNextFrameIntoStepTwo() throws Exception {
        toStep2("word");
        click(R.id.step2_nexttext);
        // With no picture chosen the next step does nothing, so no dialog is ever created.
        assertNull("no picture yet, so nothing is made", ShadowDialog.getLatestDialog());

        activity.onStep2TakePhoto(null);
        idle();
        assertTrue(view(R.id.step2_layout).getTranslationX() < 0);
        // Taking a photo slides step 2 aside and starts the preview.
        assertTrue(shadowOf(camera()).isPreviewing());
        activity.onPhotoCamera(null);
        assertEquals(View.VISIBLE, view(R.id.flash).getVisibility());
        // An NV21 frame of 640x480 is 640 * 480 luma bytes plus half as many interleaved chroma
        // bytes.
        shadowOf(camera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle();
        // Once the frame arrives, step 2 slides back with the shot in it, scaled to the camera
        // view's width.
        assertEquals(0f, view(R.id.step2_layout).getTranslationX(), 0);
        assertTrue(view(R.id.step2_next).getLayoutParams().height > 0);
        assertEquals(view(R.id.camera).getWidth(), shown(R.id.step2_image).getWidth());

        // Each switch toggles between camera ids 1 and 0.
        activity.onChangeCamera(null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.onChangeCamera(null);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    @Config(qualifiers = "land", shadows = JpegYuvImage.class)
    public void aLandscapeShotIsNotTurned() throws Exception {
        toStep2("word");
        activity.onStep2TakePhoto(null);
        idle();
        // a 640x480 NV21 frame, white on its left half and black on its right
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Chroma bytes of 128 mean no colour, so only brightness differs.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 480; y++) {
            // The first 320 bytes of each luma row are white, so the left half is white.
            Arrays.fill(frame, y * 640, y * 640 + 320, (byte) 255);
        }
        activity.onPhotoCamera(null);
        shadowOf(camera()).invokePreviewCallback(frame);
        idle();
        Bitmap shot = shown(R.id.step2_image);
        // The point a quarter across and three quarters down must be bright and the mirrored point
        // must be dark. A 90-degree clockwise turn would move the white half to the top and darken
        // the first point.
        assertTrue(Color.red(shot.getPixel(shot.getWidth() / 4, shot.getHeight() * 3 / 4)) > 200);
        assertTrue(Color.red(shot.getPixel(shot.getWidth() * 3 / 4, shot.getHeight() / 4)) < 50);
    }

    /** Compresses the frame's brightness to a real JPEG, as a device would. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        /**
         * The real YuvImage is injected so its NV21 data and width can be read.
         */
        @RealObject YuvImage yuv;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
            BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // Only the luma plane is used. & 0xff turns the signed byte back to 0..255,
                    // and * 0x010101 copies it into red, green and blue, so 255 becomes white.
                    image.setRGB(x, y, (yuv.getYuvData()[y * yuv.getWidth() + x] & 0xff) * 0x010101);
                }
            }
            // ImageIO writes a real JPEG, which BitmapFactory can then decode like a device's
            // output.
            return ImageIO.write(image, "jpg", stream);
        }
    }
}
