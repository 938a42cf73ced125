/*
 * A fragment with a floating-action-button menu: one button toggles a panel and a dark overlay,
 * and each checkbox or button in the panel posts an EventBus event and then closes the panel. It
 * also listens on the bus for a chosen reference collection, or for a cleared reference polyline,
 * and rewrites the reference-trajectory label to match. Views are looked up once in onCreateView
 * before any handler or label code touches them. Bus registration spans onStart to onStop, so
 * events posted while the fragment is stopped never reach it. Callers read the follow-location
 * checkbox state as the auto-zoom flag.
 */
package ixnorex.com.module_trash_collection.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ixnorex.com.core.helpers.BaseFunctions;
import ixnorex.com.module_trash_collection.R;
import ixnorex.com.module_trash_collection.eventBusEvents.ClearReferencePolyline;
import ixnorex.com.module_trash_collection.eventBusEvents.DarkenMapEvent;
import ixnorex.com.module_trash_collection.eventBusEvents.FollowMeChangedEvent;
import ixnorex.com.module_trash_collection.eventBusEvents.FollowVehicleChangedEvent;
import ixnorex.com.module_trash_collection.eventBusEvents.ReferenceCollectionChosen;
import ixnorex.com.module_trash_collection.eventBusEvents.ShowChooseReferencedCollectionsDialog;
import ixnorex.com.module_trash_collection.eventBusEvents.ShowMyPositionEvent;
import ixnorex.com.module_trash_collection.models.L11ReferencedCollection;

public class FabMenuFragment extends Fragment {

    /**
     * Reads the checkbox directly, so it only works after onCreateView has assigned
     * FabCheckBoxFollowLocation; before that the field is null.
     */
    public boolean isAutoZoomEnabled() {
        return FabCheckBoxFollowLocation.isChecked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false; the framework attaches the returned view
        // itself.
        mainView = inflater.inflate(R.layout.tc_fragment_fab_menu, null, false);

        // Order matters: views must be found before handlers are attached and before the hide and
        // label calls dereference them. The menu starts closed, and the label reflects
        // chosenReferenceCollection, which persists if only the view is recreated.
        initViewVariables();
        addEventHandlers();
        showHideFabMenu(false);
        setReferenceCollectionTextViewText();

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so the @Subscribe methods below run only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReferenceCollectionChosen(ReferenceCollectionChosen event) {
        chosenReferenceCollection = event.getReferenceCollection();
        setReferenceCollectionTextViewText();
    }

    /**
     * If the checkbox is still checked, setChecked(false) fires its listener, which posts one more
     * ClearReferencePolyline and closes the menu. On that repeat the box is already unchecked, so
     * CompoundButton does not notify again and the chain stops.
     */
    @Subscribe
    public void onClearReferencePolyline(ClearReferencePolyline event) {
        chosenReferenceCollection = null;

        setReferenceCollectionTextViewText();

        FabCheckBoxReferenceTrajectory.setChecked(false);
    }

    /**
     * Appends the collection number in parentheses when one is chosen; for number "123" the label
     * becomes "Referenční trajektorie (123)".
     */
    private void setReferenceCollectionTextViewText() {
        String linkText = "Referenční trajektorie";

        if (chosenReferenceCollection != null) {
            linkText += " (" + chosenReferenceCollection.getCollectionNumber() + ")";
        }

        FabReferenceTrajectoryTextView.setText(linkText);
    }

    private void initViewVariables() {
        FabMenuOpenButton = mainView.findViewById(R.id.FabMenuOpenButton);
        FabMenuLinearLayout = mainView.findViewById(R.id.FabMenuLinearLayout);

        FabButtonMyPosition = mainView.findViewById(R.id.FabButtonMyPosition);
        FabCheckBoxFollowLocation = mainView.findViewById(R.id.FabCheckBoxFollowLocation);
        FabCheckBoxDarkenMap = mainView.findViewById(R.id.FabCheckBoxDarkenMap);
        FabCheckBoxFollowVehicleLocation = mainView.findViewById(R.id.FabCheckBoxFollowVehicleLocation);
        FabCheckBoxReferenceTrajectory = mainView.findViewById(R.id.FabCheckBoxReferenceTrajectory);
        BlackOverlay = mainView.findViewById(R.id.BlackOverlay);
        FabReferenceTrajectoryTextView = mainView.findViewById(R.id.FabReferenceTrajectoryTextView);
    }

    private void addEventHandlers() {
        // The overlay's visibility serves as the open state: GONE means closed, so a click opens
        // the menu, and any other visibility closes it.
        FabMenuOpenButton.setOnClickListener(v -> {
            showHideFabMenu(BlackOverlay.getVisibility() == View.GONE);
        });

        FabCheckBoxDarkenMap.setOnCheckedChangeListener((buttonView, isChecked) -> {
            EventBus.getDefault().post(new DarkenMapEvent(isChecked));
            showHideFabMenu(false);
        });

        FabCheckBoxFollowLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            EventBus.getDefault().post(new FollowMeChangedEvent(isChecked));
            showHideFabMenu(false);
        });

        FabButtonMyPosition.setOnClickListener(v -> {
            EventBus.getDefault().post(new ShowMyPositionEvent());
            showHideFabMenu(false);
        });

        // Returning true consumes every touch on the overlay, so nothing beneath it receives the
        // touch and any touch closes the menu.
        BlackOverlay.setOnTouchListener((v, event) -> {
            showHideFabMenu(false);
            return true;
        });

        FabCheckBoxFollowVehicleLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            EventBus.getDefault().post(new FollowVehicleChangedEvent(isChecked));
            showHideFabMenu(false);
        });

        // Checking asks for the selection dialog through the bus; unchecking posts
        // ClearReferencePolyline, which this fragment also receives and handles.
        FabCheckBoxReferenceTrajectory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                EventBus.getDefault().post(new ShowChooseReferencedCollectionsDialog());
            } else {
                EventBus.getDefault().post(new ClearReferencePolyline());
            }

            showHideFabMenu(false);
        });
    }

    /**
     * Sets the status-bar darkening, the overlay and the panel together, so the overlay's
     * visibility stays a reliable open/closed flag for the toggle button.
     */
    private void showHideFabMenu(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;

        BaseFunctions.DarkenAndroidStatusBar(getActivity(), show);
        BlackOverlay.setVisibility(visibility);
        FabMenuLinearLayout.setVisibility(visibility);
    }

    /**
     * The bundle is stored as fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new FabMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View mainView;
    private Button FabButtonMyPosition;
    private CheckBox FabCheckBoxFollowLocation;
    private CheckBox FabCheckBoxDarkenMap;
    private CheckBox FabCheckBoxFollowVehicleLocation;
    private CheckBox FabCheckBoxReferenceTrajectory;
    private TextView FabReferenceTrajectoryTextView;
    private FloatingActionButton FabMenuOpenButton;
    private LinearLayout FabMenuLinearLayout;
    private View BlackOverlay;

    /**
     * null means no reference trajectory is chosen; it is set by ReferenceCollectionChosen and
     * cleared by ClearReferencePolyline.
     */
    private L11ReferencedCollection chosenReferenceCollection = null;
}
