package com.melvivex.stereoimage.stereogram;

import java.util.Random;

public class UnbalancedColorGenerator extends ColorGenerator {

    private float color1Intensity;

    public UnbalancedColorGenerator(int color1, int color2, float color1Intensity)
    {
        this.color1Intensity = color1Intensity;
        colors = new int[2];
        colors[0] = color1;
        colors[1] = color2;
        randomizer = new Random();

    }

    /**
     * color1Intensity is the chance of colors[0]. For example, 0.3 picks it about 30% of the time.
     */
    public int getRandomColor()
    {

        return (randomizer.nextFloat()<color1Intensity) ? colors[0] : colors[1];

    }

}
