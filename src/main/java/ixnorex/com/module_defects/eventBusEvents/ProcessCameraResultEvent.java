/*
 * Camera-data event that differs from its siblings only by class, for separate subscriptions.
 */
package ixnorex.com.module_defects.eventBusEvents;

import ixnorex.com.module_defects.models.dto.CameraDataDto;

public class ProcessCameraResultEvent extends CameraDataBaseEvent {
    public ProcessCameraResultEvent(CameraDataDto cameraDataDto) {
        super(cameraDataDto);
    }
}
