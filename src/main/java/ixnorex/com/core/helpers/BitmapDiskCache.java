package ixnorex.com.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Bitmaps stored as JPEG files in one folder, each under a unique name.
 */
public abstract class BitmapDiskCache {

    protected Context _context;
    protected File cacheLocation;

    public BitmapDiskCache(Context context) {
        _context = context;
        initCacheLocation();
    }

    /**
     * The app's own external files folder (the app's files folder when there is none), which
     * Android does not purge, so queued and kept photos stay.
     */
    protected void initCacheLocation() {
        File base = _context.getExternalFilesDir(null);
        if (base == null) base = _context.getFilesDir();
        cacheLocation = new File(base, getFolderName());
        cacheLocation.mkdirs();
    }

    public abstract String getFolderName();

    /**
     * Returns the file name under which the bitmap was stored, null when it could not be written.
     */
    public String saveBitmap(Bitmap bitmap) {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        try (OutputStream out = new FileOutputStream(new File(cacheLocation, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return fileName;
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap getBitmap(String fileName) {
        if (fileName == null) return null;
        return BitmapFactory.decodeFile(new File(cacheLocation, fileName).getAbsolutePath());
    }

    public byte[] getBytes(String fileName) {
        if (fileName == null) return null;
        try {
            return Files.readAllBytes(new File(cacheLocation, fileName).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public void delete(String fileName) {
        if (fileName == null) return;
        new File(cacheLocation, fileName).delete();
    }

    public void deleteAll() {
        File[] files = cacheLocation.listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
