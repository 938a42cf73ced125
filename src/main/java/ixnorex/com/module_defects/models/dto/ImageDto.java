/*
 * Represents one captured image. The full bitmap and an optional drawn-over version are saved
 * through a BitmapDiskCache and kept only as the file names it returns, while a small thumbnail
 * stays in memory. Each drawn save first deletes the earlier drawn file.
 */
package ixnorex.com.module_defects.models.dto;

import android.graphics.Bitmap;

import ixnorex.com.core.helpers.BitmapDiskCache;

public class ImageDto {
    private Bitmap thumbNail;
    private final String bitmapFileName;
    private final BitmapDiskCache bmpCache;
    private String drawnBitmapFileName;

    public ImageDto(Bitmap bitmap, BitmapDiskCache bmpCache) {

        this.bmpCache = bmpCache;

        bitmapFileName = bmpCache.saveBitmap(bitmap);

        // thumbnail keeps the aspect ratio of the original bitmap
        final int thumbNailWidth = 100;
        // The cast to double avoids integer division, which would give 0 for any width over 100.
        // For a 400x300 bitmap, scale is 100/400 = 0.25, giving a 100x75 thumbnail.
        double scale = thumbNailWidth / (double) bitmap.getWidth();
        thumbNail = Bitmap.createScaledBitmap(bitmap, thumbNailWidth, (int) (bitmap.getHeight() * scale), false);
    }

    public Bitmap getBitmap() {
        return bmpCache.getBitmap(bitmapFileName);
    }

    public void saveDrawnBitmap(Bitmap bitmap) {
        // Deleting first leaves at most one drawn file per image in the cache.
        deleteDrawnBitmap();
        drawnBitmapFileName = bmpCache.saveBitmap(bitmap);
    }

    public void deleteDrawnBitmap() {
        if (drawnBitmapFileName == null)
            return;
        bmpCache.delete(drawnBitmapFileName);
        // Clearing the name makes getDrawnBitmap return null and makes repeated deletes return
        // early.
        drawnBitmapFileName = null;
    }

    public Bitmap getDrawnBitmap() {
        if (drawnBitmapFileName != null)
            return bmpCache.getBitmap(drawnBitmapFileName);
        else
            return null;
    }

    public Bitmap getThumbNail() {
        return thumbNail;
    }

}
