package com.melvivex.stereoimage.stereogram;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ImageManipulator {

    /**
     * A width x height depth map: black is the far plane, and the word is drawn once, centred, in
     * a mid grey, so that it stands between the far and the near plane.
     */
    public static Bitmap generateTextDepthMap(String text, int textSize, int width, int height)
    {
        Bitmap depthMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(depthMap);
        canvas.drawColor(Color.BLACK);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(128, 128, 128));
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // The baseline is moved down by half the text's height so that the word is centred.
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, width / 2f, y, paint);

        return depthMap;
    }

}
