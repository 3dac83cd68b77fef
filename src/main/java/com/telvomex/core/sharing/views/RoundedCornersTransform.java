package com.telvomex.core.sharing.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the loaded bitmap. The radius is a fixed
 * share of the shorter side, so small and large images look alike.
 */
public class RoundedCornersTransform implements Transformation {
    private static final float RADIUS_RATIO = 0.125f;

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // E.g. 200 x 120 gives a radius of 15 px.
        float radius = Math.min(width, height) * RADIUS_RATIO;

        // ARGB_8888 so the corners outside the rounded rectangle stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The shader matches the output size, so the clamped edges are never reached.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so the ratio is part of it and a changed ratio
        // cannot reuse old results.
        return "rounded_corners(ratio=" + RADIUS_RATIO + ")";
    }
}
