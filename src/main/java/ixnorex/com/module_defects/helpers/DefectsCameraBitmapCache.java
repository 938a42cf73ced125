/*
 * Bitmap disk cache placed in the app's private files directory.
 */
package ixnorex.com.module_defects.helpers;

import android.content.Context;

import java.io.File;

import ixnorex.com.core.helpers.BitmapDiskCache;

public class DefectsCameraBitmapCache extends BitmapDiskCache {
    public DefectsCameraBitmapCache(Context context) {
        super(context);
    }

    @Override
    protected void initCacheLocation() {
        // Builds the path from getFolderName, so that override picks the folder; mkdirs also
        // creates any missing parents.
        this.cacheLocation = new File(_context.getFilesDir() + "/" + getFolderName());
        this.cacheLocation.mkdirs();
    }

    @Override
    public String getFolderName() {
        return "Defects-Camera-BitmapCache";
    }
}
