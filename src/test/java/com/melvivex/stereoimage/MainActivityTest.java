/*
 * Drives MainActivity through its screens and checks the views they leave behind. The tests cover
 * layout sizes at start, the loading cover and ad counts, tutorial paging, the store fallback,
 * step 1's two-letter rule, back and repeat, and camera release on pause. A few helpers are called
 * directly: sFun, secToTime, getAngle and CameraView.RotateBitmap. Each test gets a fresh activity
 * from AppTest.setUp, so counts and visibility start from the launched state.
 */
package com.melvivex.stereoimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** The menu, step 1, the tutorial, back and repeat, and the lifecycle, run from MainActivity. */
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheMenuAndHidesTheCoverAfterTheAdWait() {
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        // The step-1 label's text size is 470 * 0.045 = 21.15 px and the start button's width is
        // (int)(470 * 0.40) = 188 px.
        assertEquals(470 * 0.045f, ((TextView) view(R.id.step1_writeword)).getTextSize(), 0.01f);
        assertEquals((int) (470 * 0.40), view(R.id.button1_start).getLayoutParams().width);
        // Only camera 0 is registered by setUp, so the switch-camera button stays hidden.
        assertEquals(View.INVISIBLE, view(R.id.useOtherCamera).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
        // The loading cover is still up at launch and is gone only after five seconds of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());

        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // A second activity is built after camera 1 is added, because the first one checked the
        // camera count at launch.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.useOtherCamera).getVisibility());
    }

    @Test
    public void startHidesTheMenuAndAdsShowOnGameOneAndEvenGames() {
        final int[] shown = {0};
        // Replaces the interstitial's listener so that each close is counted. It reloads the ad on
        // close, so a later game can show it again.
        activity.adV.interstitial.setAdListener(new AdListener() {
            // counts the shows, and reloads as GAdv's own listener does
            @Override public void onAdClosed() { shown[0]++; activity.adV.interstitial.loadAd(null); }
        });
        click(R.id.button1_start);
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        // Counts seen so far: game 1 gives 1, its repeat leaves it at 1, game 2 gives 2, game 2's
        // repeat gives 3, and game 3 leaves it at 3.
        assertEquals(1, shown[0]);

        // the repeat after game 1 shows SendStat's ad; game 2 and its repeat the interstitial; game 3 none
        activity.onBackPressed();
        idle();
        assertEquals(1, shown[0]);
        click(R.id.button1_start);
        assertEquals(2, shown[0]);
        activity.onBackPressed();
        idle();
        assertEquals(3, shown[0]);
        click(R.id.button1_start);
        assertEquals(3, shown[0]);
    }

    /**
     * Exactly one of the three large tutorial pages may be visible; page is 1-based.
     */
    void assertPage(int page) {
        int[] pages = {R.id.tutor_img1large, R.id.tutor_img2large, R.id.tutor_img3large};
        for (int i = 0; i < pages.length; i++) {
            assertEquals("page " + (i + 1), i + 1 == page ? View.VISIBLE : View.INVISIBLE, view(pages[i]).getVisibility());
        }
    }

    @Test
    public void tutorialOpensAPageCyclesAndCloses() {
        click(R.id.button2_instruction);
        assertEquals(View.VISIBLE, view(R.id.tutor_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        // Opening thumbnail 2 shows page 2. Next then goes to page 3, and back from page 3 lands
        // on page 1.
        click(R.id.tutor_img2);
        assertEquals(View.VISIBLE, view(R.id.tutor_images).getVisibility());
        assertPage(2);
        click(R.id.tutor_img_next);
        assertPage(3);
        click(R.id.tutor_img_back);
        assertPage(1);
        // A click on the page overlay itself closes it.
        click(R.id.tutor_images);
        assertEquals(View.INVISIBLE, view(R.id.tutor_images).getVisibility());
    }

    @Test
    public void moreOpensTheStoreSearchAndFallsBackToTheWeb() {
        // Without checkActivities any intent counts as started, so the first attempt with the
        // market scheme is what gets recorded.
        click(R.id.button3_more);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // with no store app, only the web address can be opened
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio"));
        // With checking on, startActivity throws ActivityNotFoundException for any intent lacking
        // a registered ResolveInfo, so only this web search can start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        click(R.id.button3_more);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void stepOneNeedsAWordOfTwoCharacters() {
        click(R.id.button1_start);
        EditText input = (EditText) view(R.id.step1_input);
        input.append("a");
        // One letter leaves the next button at half alpha, and the click that follows does not
        // slide step 1 away.
        assertEquals(0.5f, view(R.id.step1_nextstep).getAlpha(), 0);
        click(R.id.step1_nexttext);
        assertEquals(0f, view(R.id.step1_layout).getTranslationX(), 0);

        // typed key by key, the second letter lights the button
        input.append("b");
        assertEquals(1f, view(R.id.step1_nextstep).getAlpha(), 0);
        // The keyboard's done action moves on the same way the next button does.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(view(R.id.step1_layout).getTranslationX() < 0);
    }

    @Test
    public void backBringsTheMenuAndResetsTheGame() {
        toStep2("word");
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        // Back clears the word, dims the next button again and puts step 1 back in place.
        assertEquals("", ((EditText) view(R.id.step1_input)).getText().toString());
        assertEquals(0.5f, view(R.id.step1_nextstep).getAlpha(), 0);
        assertEquals(0f, view(R.id.step1_layout).getTranslationX(), 0);

        click(R.id.button1_start);
        // onRepeatClick is called with a null view, so it must not read its argument.
        activity.onRepeatClick(null);
        idle();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeOpensItAgain() throws Exception {
        Camera open = camera();
        assertNotNull(open);
        // Pausing must release the camera and drop the reference; resume opens a new one.
        controller.pause();
        assertNull(camera());
        assertTrue(shadowOf(open).isReleased());
        controller.resume();
        assertNotNull(camera());
    }

    @Test
    public void sFunKeepsStringsInThePackagesPreferences() {
        activity.sFun.setVar("word", "hello");
        assertEquals("hello", activity.sFun.getVar("word"));
        // Values are stored in the shared preferences file named "var_" plus the package name.
        assertEquals("hello", activity.getSharedPreferences("var_com.melvivex.stereoimage", Context.MODE_PRIVATE).getString("word", null));
        // A missing key yields "", not null.
        assertEquals("", activity.sFun.getVar("missing"));
        assertFalse(activity.sFun.isTablet());
    }

    @Test
    public void secToTimeAndGetAngle() {
        // Whole hours are dropped: 3725 s is 1 h 2 min 5 s and shows as 02:05.
        assertEquals("02:05", activity.secToTime(3725));
        assertEquals("00:59", activity.secToTime(59));
        // A point at (1, 0) against the origin gives 90 degrees, (0, -1) gives 0, and (0, 1) gives
        // 180 with either sign.
        assertEquals(90f, activity.getAngle(1, 0, 0, 0), 1e-4f);
        assertEquals(0f, activity.getAngle(0, -1, 0, 0), 1e-4f);
        assertEquals(180f, Math.abs(activity.getAngle(0, 1, 0, 0)), 1e-4f);
    }

    @Test
    public void rotateBitmapTurnsAQuarter() {
        Bitmap wide = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // A quarter turn swaps the sides: 4x2 becomes 2x4.
        Bitmap turned = CameraView.RotateBitmap(wide, 90, true);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
    }
}
