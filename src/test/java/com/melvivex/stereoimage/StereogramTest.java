package com.melvivex.stereoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Step 2 (gallery and camera) and the stereogram on the share screen, run from MainActivity. */
public class StereogramTest extends AppTest {

    Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    @Test
    public void aGalleryPictureBecomesAStereogramOnTheShareScreen() throws Exception {
        pickPicture();
        assertEquals(Bitmap.Config.RGB_565, shown(R.id.step2_image).getConfig());
        assertTrue(view(R.id.step2_next).getLayoutParams().height > 0);
        assertEquals(activity.getResources().getDimension(R.dimen.choose_size2), view(R.id.step2_choose).getLayoutParams().height, 0);

        click(R.id.step2_nexttext);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(progress).hasBeenDismissed());
        Bitmap stereogram = shown(R.id.share_img);
        assertEquals(320, stereogram.getWidth());
        assertEquals(470 - view(R.id.adLayout).getHeight(), stereogram.getHeight());
        assertTrue(view(R.id.step2_layout).getTranslationX() < 0);
    }

    @Test
    public void theCameraTakesTheNextFrameIntoStepTwo() throws Exception {
        toStep2("word");
        click(R.id.step2_nexttext);
        assertNull("no picture yet, so nothing is made", ShadowDialog.getLatestDialog());

        activity.onStep2TakePhoto(null);
        idle();
        assertTrue(view(R.id.step2_layout).getTranslationX() < 0);
        assertTrue(shadowOf(camera()).isPreviewing());
        activity.onPhotoCamera(null);
        assertEquals(View.VISIBLE, view(R.id.flash).getVisibility());
        shadowOf(camera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle();
        assertEquals(0f, view(R.id.step2_layout).getTranslationX(), 0);
        assertTrue(view(R.id.step2_next).getLayoutParams().height > 0);
        assertEquals(view(R.id.camera).getWidth(), shown(R.id.step2_image).getWidth());

        activity.onChangeCamera(null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.onChangeCamera(null);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
