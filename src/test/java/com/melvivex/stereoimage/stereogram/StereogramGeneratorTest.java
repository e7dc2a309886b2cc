package com.melvivex.stereoimage.stereogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/** The stereogram's rule, on bitmaps filled with setPixels, and the unbalanced colour chance. */
@RunWith(RobolectricTestRunner.class)
public class StereogramGeneratorTest {

    @Test
    public void everyPixelRepeatsItsSeparationToTheLeft() {
        int width = 400, height = 120, far = 93, block = 61;
        // black background with a mid-grey block in rows 20 to 59 and columns 200 to 299
        int[] depth = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                depth[y * width + x] = y >= 20 && y < 60 && x >= 200 && x < 300 ? 0xFF808080 : 0xFF000000;
            }
        }
        Bitmap depthMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        depthMap.setPixels(depth, 0, width, 0, 0, width, height);

        // a texture already as wide as the strip, so that scaling keeps its pixels
        int[] texture = new int[far * far];
        Random random = new Random(1);
        for (int i = 0; i < texture.length; i++) texture[i] = 0xFF000000 | random.nextInt(0x1000000);
        Bitmap picture = Bitmap.createBitmap(far, far, Bitmap.Config.ARGB_8888);
        picture.setPixels(texture, 0, far, 0, 0, far, far);

        Bitmap result = StereogramGenerator.generateTexturedSIRD(depthMap, picture, width, height, 14, 2.5f, 12, 0, 81, 81);
        assertEquals(width, result.getWidth());
        assertEquals(height, result.getHeight());
        int[] out = new int[width * height];
        result.getPixels(out, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < far; x++) {
                assertEquals(texture[(y % far) * far + x], out[y * width + x]);
            }
            for (int x = far; x < width; x++) {
                int s = depth[y * width + x] == 0xFF000000 ? far : block;
                assertEquals("x " + x + " y " + y, out[y * width + x - s], out[y * width + x]);
            }
        }
        // the block repeats at its own, smaller separation, so it differs from the background's
        assertTrue(out[30 * width + 250] != out[30 * width + 250 - far]);
    }

    @Test
    public void theFirstColourComesWithTheGivenChance() {
        UnbalancedColorGenerator generator = new UnbalancedColorGenerator(1, 2, 0.3f);
        generator.randomizer = new Random(7);
        int first = 0;
        for (int i = 0; i < 10000; i++) {
            if (generator.getRandomColor() == 1) first++;
        }
        assertTrue("first colour " + first + " times", first > 2800 && first < 3200);
    }
}
