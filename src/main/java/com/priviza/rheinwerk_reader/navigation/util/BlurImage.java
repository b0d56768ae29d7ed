package com.priviza.rheinwerk_reader.navigation.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Blur for the background of the book detail page: the image is shrunk and enlarged again with
 * filtering. Needs no Context.
 */
public final class BlurImage {

    private static final int FACTOR = 16;

    private BlurImage() {
    }

    public static Bitmap blurImage(@Nullable Context context, Bitmap source) {
        Bitmap small = Bitmap.createScaledBitmap(source,
                Math.max(1, source.getWidth() / FACTOR), Math.max(1, source.getHeight() / FACTOR), true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
