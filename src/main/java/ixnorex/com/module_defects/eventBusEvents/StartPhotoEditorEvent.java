/*
 * Camera-data event whose subclass type alone routes it to a separate subscriber.
 */
package ixnorex.com.module_defects.eventBusEvents;

import ixnorex.com.module_defects.models.dto.CameraDataDto;

public class StartPhotoEditorEvent extends CameraDataBaseEvent {
    public StartPhotoEditorEvent(CameraDataDto cameraDataDto) {
        super(cameraDataDto);
    }
}
