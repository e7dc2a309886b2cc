/*
 * Checks the share screen's four actions after a stereogram has been made from a picked gallery
 * picture. makeStereogram leaves the result in activity.bitmap_share. assertSends then checks that
 * every send intent carries a PNG written to the public Pictures folder, of bitmap_share's size,
 * and text that starts with iplay and ends with share_link. Save is checked by the files left in
 * that folder and the toast. A missing target app is checked by the web store page opening.
 */
package com.melvivex.stereoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The share buttons, after the app has made a stereogram. */
public class ShareTest extends AppTest {

    void makeStereogram() throws Exception {
        pickPicture();
        // Moving past step 2 with a picture picked builds the stereogram.
        click(R.id.step2_nexttext);
    }

    void assertSends(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(activity.getString(R.string.iplay)) && text.endsWith(activity.getString(R.string.share_link)));
        // The stream is a file: Uri, so its path leads straight to the written picture.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
        Bitmap sent = BitmapFactory.decodeFile(file.getPath());
        // Decoding the written PNG and comparing sizes shows the shared bitmap itself was saved.
        assertEquals(activity.bitmap_share.getWidth(), sent.getWidth());
        assertEquals(activity.bitmap_share.getHeight(), sent.getHeight());
    }

    @Test
    public void vkInstagramAndShareSendThePictureAndText() throws Exception {
        makeStereogram();
        activity.onVkClick(null);
        Intent vk = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vkontakte.android", vk.getPackage());
        assertSends(vk);

        activity.onInstaClick(null);
        Intent in = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", in.getPackage());
        assertSends(in);

        activity.onShareClick(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        assertSends((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void saveKeepsThePictureInPictures() throws Exception {
        makeStereogram();
        activity.onSaveClick(null);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file, since the save writes one PNG and nothing else in this test writes
        // there.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingAppOpensItsStorePageOnTheWeb() throws Exception {
        makeStereogram();
        // neither the VK app nor a store app is there, only a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.vkontakte.android"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // The direct send and the market address both fail to resolve, so only the web details
        // page for the VK package opens.
        activity.onVkClick(null);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
