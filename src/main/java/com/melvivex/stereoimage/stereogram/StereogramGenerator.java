package com.melvivex.stereoimage.stereogram;

import android.graphics.Bitmap;

public class StereogramGenerator {

    /**
     * A single-image stereogram whose repeating pattern is the texture. Each pixel equals the one
     * that lies its separation to the left, and the separation follows the depth map: grey level 0
     * lies at maxDepth behind the screen and 255 at minDepth.
     */
    public static Bitmap generateTexturedSIRD(Bitmap depthMap, Bitmap texture, int width, int height,
                                              float observationDistanceInches, float eyeSeparationInches,
                                              float maxDepthInches, float minDepthInches,
                                              int horizontalPPI, int verticalPPI)
    {
        // separation in pixels for each grey level
        int[] separations = new int[256];
        for (int g = 0; g < 256; g++) {
            float depth = maxDepthInches - g / 255f * (maxDepthInches - minDepthInches);
            separations[g] = Math.round(eyeSeparationInches * depth / (depth + observationDistanceInches) * horizontalPPI);
        }

        // The strip is as wide as the far plane's separation and keeps the texture's proportions.
        int stripWidth = separations[0];
        int stripHeight = Math.round((float)texture.getHeight() * stripWidth / texture.getWidth() * verticalPPI / horizontalPPI);
        Bitmap strip = Bitmap.createScaledBitmap(texture, stripWidth, stripHeight, true);
        int[] stripPixels = new int[stripWidth * stripHeight];
        strip.getPixels(stripPixels, 0, stripWidth, 0, 0, stripWidth, stripHeight);

        int[] depthPixels = new int[width * height];
        depthMap.getPixels(depthPixels, 0, width, 0, 0, width, height);

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int stripRow = (y % stripHeight) * stripWidth;
            for (int x = 0; x < width; x++) {
                int s = separations[depthPixels[row + x] & 0xFF];
                if (x < s) {
                    pixels[row + x] = stripPixels[stripRow + x % stripWidth];
                } else {
                    pixels[row + x] = pixels[row + x - s];
                }
            }
        }

        Bitmap stereogram = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        stereogram.setPixels(pixels, 0, width, 0, 0, width, height);
        return stereogram;
    }

}
