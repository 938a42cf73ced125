package ixnorex.com.core.helpers;

import android.graphics.Bitmap;

public class BitmapScaler {

    /**
     * Fits the bitmap inside maxWidth x maxHeight keeping its aspect ratio; a smaller one stays as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) return bitmap;

        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }
}
