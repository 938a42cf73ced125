/*
 * Defines two osmdroid online tile sources that share the same three host prefixes and zoom range
 * 0 to 18 but declare 256 or 512 pixel tiles; the 512 pixel one lets the same level-18 images be
 * drawn at double size for digital zoom.
 */
package ixnorex.com.core.common;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class MyTileSourceFactory
{

    public static OnlineTileSourceBase MAPY_CZ = new OnlineTileSourceBase("Mapy.cz", 0, 18, 256, ".png", new String[] { "http://m1.mapserver.mapy.cz/base-m/", "http://m2.mapserver.mapy.cz/base-m/", "http://m3.mapserver.mapy.cz/base-m/" }) {

        @Override
        public String getTileURLString(final long aTileIndex) {
            // Appends zoom, x and y joined by dashes plus the .png ending to a host prefix, so
            // zoom 18, x 141000, y 88000 ends in "18-141000-88000.png".
            return getBaseUrl() + MapTileIndex.getZoom(aTileIndex) + "-" + MapTileIndex.getX(aTileIndex) + "-" + MapTileIndex.getY(aTileIndex) + mImageFilenameEnding;
        }
    };

    public static OnlineTileSourceBase MAPY_CZ_ZOOM_2x = new OnlineTileSourceBase("Mapy.cz", 0, 18, 512, ".png", new String[] { "http://m1.mapserver.mapy.cz/base-m/", "http://m2.mapserver.mapy.cz/base-m/", "http://m3.mapserver.mapy.cz/base-m/" }) {
        @Override
        public String getTileURLString(final long aTileIndex) {
            return getBaseUrl() + MapTileIndex.getZoom(aTileIndex) + "-" + MapTileIndex.getX(aTileIndex) + "-" + MapTileIndex.getY(aTileIndex) + mImageFilenameEnding;
        }
    };


}
