/*
 * Bitmap disk cache that only renames its storage folder; where the folder lives is inherited
 * unchanged.
 */
package ixnorex.com.module_defects.helpers;

import android.content.Context;

import ixnorex.com.core.helpers.BitmapDiskCache;

public class DefectPhotosBitmapCache extends BitmapDiskCache {
    public DefectPhotosBitmapCache(Context context) {
        super(context);
    }

    @Override
    public String getFolderName() {
        return "Defects-Photos";
    }
}
