package com.selravan.kids.activities;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Bitmap.compress to PNG writes a deflated PNG, as on a phone (PNG is lossless, the quality is
 * ignored). Robolectric's legacy graphics turn quality 100 into a PNG stored without compression,
 * so any picture would be "too big". Other formats stay Robolectric's.
 */
@Implements(Bitmap.class)
public class DeflatedPngShadow extends ShadowLegacyBitmap {

    @Implementation
    @Override
    protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
        if (format != Bitmap.CompressFormat.PNG) {
            return super.compress(format, quality, stream);
        }
        int w = realBitmap.getWidth();
        int h = realBitmap.getHeight();
        int[] pixels = new int[w * h];
        realBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        try {
            return ImageIO.write(image, "png", stream);
        } catch (IOException e) {
            return false;
        }
    }
}
