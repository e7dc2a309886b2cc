/*
 * Abstract colour source: subclasses draw one colour per call from colors and randomizer.
 */
package com.melvivex.stereoimage.stereogram;

import java.util.Random;

public abstract class ColorGenerator {

    protected int[] colors;
    protected Random randomizer;

    public abstract int getRandomColor();

}
