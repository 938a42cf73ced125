/*
 * Base for events carrying a CameraDataDto; the subclasses shown add nothing, so subscribers tell
 * them apart by class alone.
 */
package ixnorex.com.module_defects.eventBusEvents;

import ixnorex.com.module_defects.models.dto.CameraDataDto;

public abstract class CameraDataBaseEvent {
    private CameraDataDto mCameraDataDto;

    public CameraDataBaseEvent(CameraDataDto cameraDataDto) {
        this.mCameraDataDto = cameraDataDto;
    }

    public CameraDataDto getmCameraData() {
        return mCameraDataDto;
    }
}
