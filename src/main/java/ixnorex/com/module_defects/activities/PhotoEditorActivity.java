/*
 * Shows the photos carried by a sticky StartPhotoEditorEvent and lets the user draw on the
 * selected photo through one shared DrawingView, then hands the CameraDataDto on through sticky
 * events. Once registered on the bus, the event delivers the camera data, fills a horizontal
 * thumbnail list and selects the last image. Before another image is shown, the current drawing is
 * written into the ImageDto that is being left. The four action icons share one GestureDetector: a
 * tap runs the action and a press only dims the icon. Done, the Back key and deleting the last
 * image post a ProcessCameraResultEvent, while the add-shot icon posts a StartCameraEvent and
 * opens TakePictureCameraActivity.
 */
package ixnorex.com.module_defects.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.core.interfaces.IChangeListener;
import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.module_defects.R;
import ixnorex.com.module_defects.adapters.ImagesRecyclerViewAdapter;
import ixnorex.com.module_defects.controls.DrawingView;
import ixnorex.com.module_defects.eventBusEvents.ProcessCameraResultEvent;
import ixnorex.com.module_defects.eventBusEvents.StartCameraEvent;
import ixnorex.com.module_defects.eventBusEvents.StartPhotoEditorEvent;
import ixnorex.com.module_defects.models.dto.CameraDataDto;
import ixnorex.com.module_defects.models.dto.ImageDto;

public class PhotoEditorActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private RelativeLayout controls;
    private ImageView deleteImageView;
    private ImageView stepBackImageView;
    private ImageView addShootButtonImageView;
    private ImageView doneImageView;
    private RecyclerView imagesRecyclerView;
    private DrawingView drawingView;
    private LinearLayout drawingViewHolderLayout;
    /**
     * Shared by all four action icons. onSingleTapUp returns true, so onTouchEvent returns true on
     * the up event that ends a tap.
     */
    private GestureDetector gestureDetector;

    /**
     * Holds the image list. deleteSelectedImage changes this list, and it is the object passed in
     * every event this activity posts.
     */
    private CameraDataDto mCameraData;
    private ImagesRecyclerViewAdapter mImagesAdapter;

    /**
     * The pair from the selected ImageDto that is handed to the DrawingView: the photo, and any
     * drawing saved for it earlier.
     */
    private Bitmap mOriginalBitmap;
    private Bitmap mDrawnBitmap;

    /**
     * The image that saveDrawnBitmap writes into and that deleteSelectedImage removes. It is null
     * until an image is selected.
     */
    private ImageDto mSelectedImageDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.def_activity_edit_photos);

        initViewVariables();
        initToolbar();
        addEventHandlers();

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes through finishAndProcessData, so it returns the data as Done does. The
        // toolbar arrow only finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAndProcessData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStartPhotoEditorEvent(StartPhotoEditorEvent startPhotoEditorEvent) {
        // Consumed once, so registering again in a later onStart does not reload the images and
        // reset the selection.
        EventBus.getDefault().removeStickyEvent(startPhotoEditorEvent);

        mCameraData = startPhotoEditorEvent.getmCameraData();

        // The adapter is built before the selection, so the thumbnails show even when the list is
        // empty.
        initImagesRecyclerView();

        if(mCameraData != null && mCameraData.getImagesDto().size() > 0) {
            // Selects the newest image: with three images it takes index 2.
            ImageDto imageDto = mCameraData.getImagesDto().get(mCameraData.getImagesDto().size() -1);
            onImageSelected(imageDto);
        }
    }


    private void initImagesRecyclerView() {

        imagesRecyclerView.setHasFixedSize(true);
        mImagesAdapter = new ImagesRecyclerViewAdapter(getContext(), mCameraData.getImagesDto());
        imagesRecyclerView.setAdapter(mImagesAdapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imagesRecyclerView.setLayoutManager(layoutManager);

        mImagesAdapter.setOnClickListener(new IClickListener<ImageDto>() {
            @Override
            public void OnClick(ImageDto item) {

                // Saves the drawing before switching, because setBitmap replaces what the shared
                // DrawingView holds, and an unsaved drawing on the current image would be lost.
                saveDrawnBitmap();
                onImageSelected(item);
            }
        });
    }

    private void onImageSelected(ImageDto imageDto){
        mSelectedImageDto = imageDto;
        mOriginalBitmap = imageDto.getBitmap();
        mDrawnBitmap = imageDto.getDrawnBitmap();
        setDrawingView();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Fotoaparát");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_arrow_left_svg);
        }
    }

    private void initViewVariables() {
        mToolbar = findViewById(R.id.toolbar);
        deleteImageView = findViewById(R.id.deleteImageView);
        stepBackImageView = findViewById(R.id.stepBackImageView);
        addShootButtonImageView = findViewById(R.id.addShootButtonImageView);
        doneImageView = findViewById(R.id.doneImageView);
        drawingViewHolderLayout = findViewById(R.id.drawingViewHolderLayout);
        controls = findViewById(R.id.controls);
        imagesRecyclerView = findViewById(R.id.imagesRecyclerView);
    }

    private void addEventHandlers() {

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addShootButtonImageView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A completed tap runs the action. Otherwise ACTION_DOWN dims the icon to alpha
                // 150 and ACTION_UP restores it to 255, and any other action returns false.
                if (gestureDetector.onTouchEvent(event)) {
                    ((ImageView) v).setAlpha(255);
                    // The camera event carries the current data and is posted before the camera
                    // activity starts. The drawing is saved before this activity finishes.
                    EventBus.getDefault().postSticky(new StartCameraEvent(mCameraData));
                    BaseFunctions.startActivity(getContext(), TakePictureCameraActivity.class);
                    saveDrawnBitmap();
                    finish();
                    return true;
                }
                else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setAlpha(150);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageView) v).setAlpha(255);
                        return true;
                    }
                }
                return false;
            }
        });


        deleteImageView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    ((ImageView) v).setAlpha(255);

                    deleteSelectedImage();
                    return true;
                }
                else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setAlpha(150);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageView) v).setAlpha(255);
                        return true;
                    }
                }
                return false;
            }
        });


        stepBackImageView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    ((ImageView) v).setAlpha(255);

                    removeDrawingFromSelectedImage();
                    return true;
                }
                else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setAlpha(150);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageView) v).setAlpha(255);
                        return true;
                    }
                }
                return false;
            }
        });

        doneImageView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    ((ImageView) v).setAlpha(255);

                    finishAndProcessData();
                    return true;
                }
                else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setAlpha(150);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageView) v).setAlpha(255);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void finishAndProcessData() {
        EventBus.getDefault().postSticky(new ProcessCameraResultEvent(mCameraData));
        saveDrawnBitmap();
        finish();
    }

    private void deleteSelectedImage() {

        if(mSelectedImageDto != null) {
            // After a removal the first remaining image is selected. Removing the only image
            // instead posts the result with an empty list and closes the editor.
            mCameraData.getImagesDto().remove(mSelectedImageDto);

            if (mCameraData.getImagesDto().size() > 0) {
                ImageDto imageDto = mCameraData.getImagesDto().get(0);
                onImageSelected(imageDto);
                refresh();
            } else {
                EventBus.getDefault().postSticky(new ProcessCameraResultEvent(mCameraData));
                finish();
            }
        }
    }

    private void refresh(){
        // Gives the adapter the list again and redraws it, so the removed thumbnail disappears.
        mImagesAdapter.setItems(mCameraData.getImagesDto());
        mImagesAdapter.notifyDataSetChanged();;
    }

    private void setDrawingView() {
        // The DrawingView is created and added to the holder only once. Later selections just swap
        // its bitmaps.
        if (drawingView == null) {
            drawingView = new DrawingView(getContext(), mOriginalBitmap, mDrawnBitmap);
            drawingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            drawingViewHolderLayout.addView(drawingView);
        }
        else {
            drawingView.setBitmap(mOriginalBitmap, mDrawnBitmap);
        }

        // The change callback updates the step-back icon through runOnUiThread, so it works
        // whichever thread DrawingView calls it on.
        drawingView.setOnDrawChangeListener(new IChangeListener<Boolean>() {
            @Override
            public void onChange(Boolean isDrawnTo) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHideStepBackIcon();
                    }
                });
            }
        });

        // Clearing the drawing also deletes the drawn bitmap stored in the selected ImageDto and
        // drops the local reference to it.
        drawingView.setOnClearListener(new IClickListener<Boolean>() {
            @Override
            public void OnClick(Boolean data) {
                mSelectedImageDto.deleteDrawnBitmap();
                mDrawnBitmap =null;
            }
        });

        // Sets the icon right away for the newly shown image instead of waiting for the first
        // change callback.
        showHideStepBackIcon();
    }

    private void showHideStepBackIcon() {
        // The step-back icon is visible only while the DrawingView reports that something is
        // drawn.
        boolean canDrawBack = drawingView.isDrawn();
        stepBackImageView.setVisibility(canDrawBack ? View.VISIBLE : View.GONE);
    }

    private void saveDrawnBitmap(){

        // Writes only when something is drawn, so an image with no drawing keeps whatever its DTO
        // already holds.
        if(drawingView != null && drawingView.isDrawn()) {
            Bitmap bitmap = drawingView.getDrawnBitmap();
            mSelectedImageDto.saveDrawnBitmap(bitmap);
        }
    }

    private void removeDrawingFromSelectedImage(){
        if(mSelectedImageDto != null && drawingView != null) {
            // After clearing, showHideStepBackIcon reads isDrawn again to update the icon.
            drawingView.clear();;
            showHideStepBackIcon();
        }
    }

    private Context getContext(){
        return this;
    }
}
