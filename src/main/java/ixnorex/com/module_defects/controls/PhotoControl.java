/*
 * A photo control for one action item: it lists the item's images in a horizontal row and opens
 * the camera or the photo editor. A tap on the camera icon or on the layout posts a sticky
 * StartCameraEvent carrying the shared CameraDataDto and then starts the camera activity. A tap on
 * an image does the same with StartPhotoEditorEvent and the editor. Because the events are sticky,
 * the started activity can read the data after it registers. processCameraDataDto swaps in new
 * data and rebuilds the list, and the images are read through getImageDtos rather than getValue.
 */
package ixnorex.com.module_defects.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.module_defects.R;
import ixnorex.com.module_defects.activities.PhotoEditorActivity;
import ixnorex.com.module_defects.activities.TakePictureCameraActivity;
import ixnorex.com.module_defects.adapters.ImagesRecyclerViewAdapter;
import ixnorex.com.module_defects.eventBusEvents.StartCameraEvent;
import ixnorex.com.module_defects.eventBusEvents.StartPhotoEditorEvent;
import ixnorex.com.module_defects.models.DefActionItem;
import ixnorex.com.module_defects.models.dto.CameraDataDto;
import ixnorex.com.module_defects.models.dto.ImageDto;

public class PhotoControl extends CustomControl{

    private LinearLayout mainLayout;
    private RecyclerView imagesRecyclerView;
    private ImageView cameraButtonImageView;
    private ImagesRecyclerViewAdapter imagesAdapter;
    private CameraDataDto cameraData;
    private final Fragment hostingFragment;

    public PhotoControl(DefActionItem defActionItem,
                        Activity activity,
                        String title, Fragment hostingFragment) {
        super(defActionItem, activity);
        // Inflation has to come first, because both addEventHandlers and initImagesRecyclerView
        // use the inflated views.
        initViewVariables();
        addEventHandlers();
        // Set before initImagesRecyclerView, so its null check passes during construction.
        cameraData = new CameraDataDto(defActionItem.IdActionItem);
        this.hostingFragment = hostingFragment;
        initImagesRecyclerView();

    }

    private void initViewVariables() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mainLayout = (LinearLayout) inflater.inflate(R.layout.def_custom_control_photo,
                null);

        imagesRecyclerView = mainLayout.findViewById(R.id.imagesRecyclerView);
        cameraButtonImageView = mainLayout.findViewById(R.id.CameraButtonImageView);
    }

    private void addEventHandlers(){
        cameraButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCameraActivity();
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCameraActivity();
            }
        });
    }

    private void initImagesRecyclerView(){
        // Without camera data the current list is left as it is.
        if(cameraData == null) {
            return;
        }

        imagesRecyclerView.setHasFixedSize(true);
        // A new adapter over the current data's image list replaces any earlier one and its click
        // listener.
        imagesAdapter = new ImagesRecyclerViewAdapter(getActivity(),cameraData.getImagesDto());
        imagesRecyclerView.setAdapter(imagesAdapter);
        LinearLayoutManager layoutManager= new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);
        imagesRecyclerView.setLayoutManager(layoutManager);

        // The tapped ImageDto is not passed on; the editor gets the whole camera data.
        imagesAdapter.setOnClickListener(new IClickListener<ImageDto>() {
            @Override
            public void OnClick(ImageDto imageDto) {
                onPhotoClicked();
            }
        });
    }

    private void onPhotoClicked(){
        //region send post sticky event for photo editor, start editor activity
        EventBus.getDefault().postSticky(new StartPhotoEditorEvent(cameraData));
        BaseFunctions.startActivity(getActivity(),PhotoEditorActivity.class);
        //endregion
    }

    private void startCameraActivity(){
        //region send post sticky event for camera, start camera activity
        EventBus.getDefault().postSticky(new StartCameraEvent(cameraData));
        BaseFunctions.startActivity(getActivity(),TakePictureCameraActivity.class);
        //endregion
    }

    /**
     * Replaces the camera data and rebuilds the list from it. Null data keeps both as they are.
     */
    public void processCameraDataDto(CameraDataDto cameraDataDto) {
        if(cameraDataDto == null) {
            return;
        }
        // Later event posts carry this new object.
        cameraData = cameraDataDto;
        initImagesRecyclerView();
    }

    //region base class implementation
    @Override
    public View getView() {
        return mainLayout;
    }

    @Override
    public String getValue() {
        // This control has no text value; its images come from getImageDtos.
        return null;
    }
    //endregion

    //region public methods
    public ArrayList<ImageDto> getImageDtos(){
        // Never null: processCameraDataDto keeps the data when handed null.
        return cameraData.getImagesDto();
    }
    //endregion
}
