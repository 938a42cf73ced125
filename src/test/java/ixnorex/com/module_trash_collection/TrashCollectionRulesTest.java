/*
 * Builds four places from JSON and checks the trash-collection rules against them. It tests which
 * places the status, trash-type and single-place filters leave unfaded, and how the places list
 * sorts on each of its seven columns both ways. It also checks that a tap on a row whose list has
 * since changed reaches no listener, and that recycling trash-type rows while scrolling reports
 * only the row the user tapped. Rows are laid out in a RecyclerView with a fixed 480-pixel width
 * and a chosen height.
 */
package ixnorex.com.module_trash_collection;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ixnorex.com.core.helpers.Json;
import ixnorex.com.module_trash_collection.adapter.ContainersRecyclerViewAdapter;
import ixnorex.com.module_trash_collection.adapter.PlacesRecyclerViewAdapter;
import ixnorex.com.module_trash_collection.adapter.TrashTypeFiltersRecyclerViewAdapter;
import ixnorex.com.module_trash_collection.models.CollectionData;
import ixnorex.com.module_trash_collection.models.FilterItem;
import ixnorex.com.module_trash_collection.models.FilterItem.FilterItemType;

/** The rules of the places: which ones a filter fades, and the list's sort orders. */
@RunWith(RobolectricTestRunner.class)
public class TrashCollectionRulesTest {

    // 1 not served, type 1; 2 partially served, type 2; 3 served and changed, type 1; 4 served, type 2
    private final List<CollectionData.Place> places = Json.DeserializeJson("{\"CollectionId\":1,\"Vehicle\":[],\"Places\":["
            + place(1, "Alfa", container("Cyril", 1, "b", "Zelená", "10", 1, false, -1))
            + "," + place(2, "Beta", container("Adam", 1, "c", "Modrá", "9", 2, true, -1) + "," + container("Adam", 2, "c", "Modrá", "9", 2, false, -1))
            + "," + place(3, "Gama", container("Bedřich", 2, "a", "Akátová", "100", 1, true, 0))
            + "," + place(4, "Delta", container("Dana", 4, "d", "Lipová", "7", 2, true, -1))
            + "]}", CollectionData.class).getPlaces();

    @Test
    public void notServedOrChangedAndAnyCheckedTrashTypeKeepAPlaceUnfaded() {
        // Each string lists, in place order, the ids that isFaded leaves unfaded; with no filter
        // every place stays unfaded.
        assertEquals("1234", unfaded());
        assertEquals("12", unfaded(new FilterItem(FilterItemType.NOT_SERVED)));
        // Only place 3 has a ContractChangedDiffDays of 0; the others have -1, and the change
        // filter passes none of them.
        assertEquals("3", unfaded(new FilterItem(FilterItemType.CHANGE)));
        // Status filters combine either way: not served (1, 2) or changed (3) gives 123.
        assertEquals("123", unfaded(new FilterItem(FilterItemType.NOT_SERVED), new FilterItem(FilterItemType.CHANGE)));
        // Place 2's two containers are both type 2, so a type-1 filter keeps only places 1 and 3.
        assertEquals("13", unfaded(type(1)));
        assertEquals("1234", unfaded(type(1), type(2)));
        // A status filter and a type filter must both hold: of the not-served places 1 and 2, only
        // 2 has a type-2 container.
        assertEquals("2", unfaded(new FilterItem(FilterItemType.NOT_SERVED), type(2)));
        // Place 3 is the only changed place and has no type-2 container, so nothing is left.
        assertEquals("", unfaded(new FilterItem(FilterItemType.CHANGE), type(2)));
        FilterItem only4 = new FilterItem(FilterItemType.ONLY_ONE);
        only4.setPlaceId(4);
        // The single-place filter for place 4 keeps it unfaded even though it is served, while the
        // not-served places 1 and 2 are faded.
        assertEquals("4", unfaded(only4, new FilterItem(FilterItemType.NOT_SERVED)));
    }

    @Test
    public void thePlacesSortByEachColumnBothWays() {
        // Only places 1 to 3 are sorted, and they are copied into a new list that is handed to the
        // adapter.
        PlacesRecyclerViewAdapter adapter = new PlacesRecyclerViewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(places.subList(0, 3)), 1, true);
        // Worked orders for places 1 to 3: customers Cyril, Adam, Bedřich give 231; notes b, c, a
        // give 312; streets Zelená, Modrá, Akátová give 321; orientation numbers 10, 9, 100 give
        // 213, which is numeric order, since text order would give 132.
        String[] ascending = {"123", "231", "132", "312", "123", "321", "213"}; // place, customer, count, note, served, street, orientation no.
        for (int sortType = 1; sortType <= 7; sortType++) {
            adapter.sort(sortType, true);
            assertEquals("sort " + sortType, ascending[sortType - 1], order(adapter));
            adapter.sort(sortType, false);
            // Descending must be the exact reverse of ascending, so none of these columns may tie
            // for the three places.
            assertEquals("sort " + sortType + " descending", new StringBuilder(ascending[sortType - 1]).reverse().toString(), order(adapter));
        }
    }

    @Test
    public void aRowTappedWhileItsListChangesDoesNothing() {
        // Collects whatever either listener receives; it must stay empty.
        List<Object> taps = new ArrayList<>();
        PlacesRecyclerViewAdapter placesAdapter = new PlacesRecyclerViewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(places), 1, true);
        placesAdapter.setOnClickListener(taps::add);
        // A 1000-pixel-high list, so the first row is laid out and bound before the change.
        View placeRow = laidOut(placesAdapter, 1000).getChildAt(0);
        placesAdapter.clear(); // another day chosen: the list is emptied before it is laid out again
        // The row still holds its view, but its adapter is now empty, so the click must not hand
        // on a place.
        placeRow.findViewById(R.id.RootRelativeLayout).performClick();

        ArrayList<CollectionData.Container> containers = new ArrayList<>(places.get(0).getContainers());
        ContainersRecyclerViewAdapter containersAdapter = new ContainersRecyclerViewAdapter(RuntimeEnvironment.getApplication(), containers);
        containersAdapter.setOnClickListener(taps::add);
        View containerRow = laidOut(containersAdapter, 1000).getChildAt(0);
        containers.remove(0); // the row's container is being removed
        // Only the adapter is told of the removal; no layout pass runs before the stale row is
        // clicked.
        containersAdapter.notifyItemRemoved(0);
        containerRow.findViewById(R.id.ContainerDataRowLinearLayout).performClick();
        assertEquals(List.of(), taps);
    }

    @Test
    public void scrollingTheTrashTypesReportsOnlyTheTypeTheUserTapped() {
        List<FilterItem> types = new ArrayList<>();
        for (int id = 1; id <= 6; id++) types.add(type(id));
        TrashTypeFiltersRecyclerViewAdapter adapter = new TrashTypeFiltersRecyclerViewAdapter(types);
        List<FilterItem> taps = new ArrayList<>();
        adapter.setOnClickListener(taps::add);
        // With one pixel of height only one row is on screen, so each scroll rebinds a reused row.
        RecyclerView list = laidOut(adapter, 1); // room for one row, so rows are recycled
        // Only the first type's checkbox is clicked as a user tap.
        list.getChildAt(0).findViewById(R.id.TrashTypeFilterCheckBox).performClick();
        for (int position = 1; position < types.size(); position++) {
            list.scrollToPosition(position);
            // Each pass binds the next type into the reused row; binding a checkbox must not count
            // as a tap.
            layOut(list, 1);
        }
        assertEquals(List.of(types.get(0)), taps);
    }

    private String unfaded(FilterItem... filters) {
        StringBuilder ids = new StringBuilder();
        // The fixture runs from place 1 to place 4, so the ids come out ascending.
        for (CollectionData.Place place : places) if (!FilterItem.Companion.isFaded(place, List.of(filters))) ids.append(place.getPlaceId());
        return ids.toString();
    }

    private static FilterItem type(int trashTypeId) {
        // The label is plain text; the id is what matches a container's ID_TRASH_TYPE, as type(1)
        // keeps places 1 and 3.
        return new FilterItem(FilterItemType.TRASH_TYPE, "type " + trashTypeId, trashTypeId);
    }

    /**
     * Builds a vertical list in the application context and runs one layout pass, so rows exist as
     * children.
     */
    private static RecyclerView laidOut(RecyclerView.Adapter<?> adapter, int height) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        layOut(list, height);
        return list;
    }

    private static void layOut(RecyclerView list, int height) {
        // Exact specs fix the size at 480 wide by the given height, and the height decides how
        // many rows get laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    /** The place numbers in the order the list shows them. */
    private static String order(PlacesRecyclerViewAdapter adapter) {
        StringBuilder order = new StringBuilder();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is made for each position and bound directly, without a RecyclerView,
            // so the order comes from the adapter's data alone.
            PlacesRecyclerViewAdapter.RecyclerViewHolders row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            String name = row.AkuTextView.getText().toString();
            // Takes the character second from the end of the bound text as the place number, which
            // works only for single-digit ids.
            order.append(name.charAt(name.length() - 2));
        }
        return order.toString();
    }

    private static String place(int id, String name, String containers) {
        // PlaceName is the id, a dot and a dash, then the name, so place(1, "Alfa", ...) gives
        // 1.-Alfa; every place gets the same GPS values.
        return "{\"ID_COLLECTION_PLACE\":" + id + ",\"PlaceName\":\"" + id + ".-" + name + "\",\"GPSY\":50.1,\"GPSX\":14.4,\"Containers\":[" + containers + "]}";
    }

    private static String container(String customer, int count, String note, String street, String number, int trashType, boolean collected, int changedDaysAgo) {
        // ContractChangedDiffDays takes changedDaysAgo, and SeasonChangedDiffDays is -1 for every
        // container.
        return "{\"CustomerName\":\"" + customer + "\",\"ContainerCount\":" + count + ",\"ContainerPlaceDescription\":\"" + note
                + "\",\"ContainerAddressStreet\":\"" + street + "\",\"ContainerAddressOrientationNumber\":\"" + number + "\",\"ID_TRASH_TYPE\":" + trashType
                + ",\"IsCollected\":" + collected + ",\"ContractChangedDiffDays\":" + changedDaysAgo + ",\"SeasonChangedDiffDays\":-1}";
    }
}
