/*
 * Gives an osmdroid map one zoom step beyond the tile source's level 18 by drawing level-18 tiles
 * at twice their size. implementDigitalZoom raises the map's limit to 19 and installs a zoom
 * listener that swaps between the normal and double-size sources from MyTileSourceFactory,
 * restoring the map center after each swap.
 */
package ixnorex.com.core.controls;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.views.MapView;

import ixnorex.com.core.common.MyTileSourceFactory;

public class MapDigitalZoom
{

    /**
     * Tile source currently shown; the caller's value is only stored, not applied, and is compared
     * by reference with the shared double-size instance.
     */
    private OnlineTileSourceBase mapTileSource;

    /**
     * While true, onZoom returns at once, so the listener's own setZoom calls aren't handled as
     * user zooms.
     */
    private boolean ignoreZoomChangeDigitalZoom = false;

    public void implementDigitalZoom(final MapView mapView, OnlineTileSourceBase tileSource)
    {
        this.mapTileSource = tileSource;

        mapView.setMaxZoomLevel(19.0d);

        mapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent scrollEvent) {
                return false;
            }

            @Override public boolean onZoom(ZoomEvent event)
            {
                if (ignoreZoomChangeDigitalZoom == true)
                    return true;

                // beyond zoom 18, show double-size tiles at zoom 18 instead
                if(event.getZoomLevel() >= 19.0d)
                {
                    IGeoPoint center = mapView.getMapCenter();
                    mapTileSource = MyTileSourceFactory.MAPY_CZ_ZOOM_2x;
                    mapView.setTileSource(mapTileSource);
                    ignoreZoomChangeDigitalZoom = true;
                    mapView.getController().setZoom(18);
                    ignoreZoomChangeDigitalZoom = false;
                    mapView.getController().setCenter(center);
                    return true;

                }
                if(mapTileSource == MyTileSourceFactory.MAPY_CZ_ZOOM_2x)
                {
                    // Zooming out of the doubled view reports 17; since 512 px tiles at 18 look
                    // like level 19, one step out is set back to 18 and shown with normal tiles.
                    if(event.getZoomLevel() == 17)
                    {
                        ignoreZoomChangeDigitalZoom = true;
                        mapView.getController().setZoom(18);
                        ignoreZoomChangeDigitalZoom = false;
                    }

                    IGeoPoint center = mapView.getMapCenter();
                    mapTileSource = MyTileSourceFactory.MAPY_CZ;
                    mapView.setTileSource(mapTileSource);
                    mapView.getController().setCenter(center);
                    return true;
                }
                return false;
            }
        });
    }


}
