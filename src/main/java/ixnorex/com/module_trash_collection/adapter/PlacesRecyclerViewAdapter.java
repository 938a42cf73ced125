/*
 * Shows collection places in a RecyclerView. It keeps the full list plus a filtered, sorted list,
 * and every row position refers to the filtered one. New items, highlight-filter events from
 * EventBus (once the adapter is registered) and sort requests each rebuild or reorder
 * filteredItemList and then post a full refresh through a Handler. Rows are coloured by served
 * state and by the extra, substitute and change flags, and the visible columns follow the Features
 * configuration. Taps are resolved against the filtered list and passed to the single click
 * listener.
 */
package ixnorex.com.module_trash_collection.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.module_trash_collection.R;
import ixnorex.com.module_trash_collection.business.Features;
import ixnorex.com.module_trash_collection.eventBusEvents.HighlightFilterChangedEvent;
import ixnorex.com.module_trash_collection.models.CollectionData;
import ixnorex.com.module_trash_collection.models.FilterItem;

public class PlacesRecyclerViewAdapter extends RecyclerView.Adapter<PlacesRecyclerViewAdapter.RecyclerViewHolders> {
    /**
     * Holds the caller's list by reference, so clear() empties that list as well.
     */
    private List<CollectionData.Place> allItems;
    /**
     * Always a separate ArrayList holding the places of allItems that pass the filters, in display
     * order.
     */
    private List<CollectionData.Place> filteredItemList;
    private Context context;
    private IClickListener<CollectionData.Place> clickListener;
    /**
     * Starts empty, so before any event no place is filtered out.
     */
    private ArrayList<FilterItem> lastHighlightFilters = new ArrayList<>();

    /**
     * One of the SortType constants; any other value sorts by place name.
     */
    private int sortType;
    private boolean ascDirection;

    /**
     * The sort settings are stored before the items are set, because setting the items sorts them
     * straight away.
     */
    public PlacesRecyclerViewAdapter(Context context, List<CollectionData.Place> itemList, int sortType, boolean ascDirection) {
        this.context = context;
        this.sortType = sortType;
        this.ascDirection = ascDirection;

        setItemsSortAndFilterThem(itemList);
    }

    @NonNull
    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tc_item_collection_place_detail_row, parent, false);

        return new RecyclerViewHolders(view);
    }

    @Override
    public int getItemCount() {
        return this.filteredItemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, int position) {
        final CollectionData.Place item = this.filteredItemList.get(position);

        holder.AkuTextView.setText(item.getPlaceName());
        holder.CustomerTextView.setText(item.getCustomers());
        // The count is turned into text because setText with an int would treat it as a resource
        // id.
        holder.ContainersCountTextView.setText(item.getContainersCount() + "");
        holder.NoteTextView.setText(item.getDescription());

        holder.AkuStreetTextView.setText(item.getContainersAddressStreet());
        holder.AkuZipTextView.setText(item.getContainersAddressOrientationNumber());

        // White is kept for any served state other than the three listed.
        int colorId = R.color.white;
        switch (item.getServedType()) {
            case SERVED:
                colorId = R.color.servedContainer;
                break;

            case NOT_SERVED:
                colorId = R.color.notServedContainer;
                break;

            case PARTIALLY:
                colorId = R.color.partiallyServedContainer;
                break;
        }

        // All indicators and the background are reset before the flags are applied, because rows
        // are recycled and would otherwise keep a previous place's colours.
        holder.ServedView.setBackgroundColor(ContextCompat.getColor(context, colorId));
        holder.SubstituteView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray));
        holder.ExtraView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray));
        holder.ChangeView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray));
        holder.ContentLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.white_gray_gray_color_selector));

        if (item.hasExtra()) {
            holder.ExtraView.setBackgroundColor(ContextCompat.getColor(context, R.color.extraCollection));
        }
        if (item.hasSubstitute()) {
            holder.SubstituteView.setBackgroundColor(ContextCompat.getColor(context, R.color.substituteCollection));
        }
        if (item.hasChange()) {
            holder.ChangeView.setBackgroundColor(ContextCompat.getColor(context, R.color.changeCollection));
        }

        // Any one of the three flags switches the whole row to the alert background.
        if (item.hasExtra() || item.hasSubstitute() || item.hasChange()) {
            holder.ContentLinearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.alert_selector));
        }


        final List<String> columnsToShow = Features.Companion.getCollectionPlaceDetailsGridColumns();
        // With no column configuration, every column keeps the visibility set in the layout.
        if(columnsToShow != null) {

            holder.AkuTextView.setVisibility(columnsToShow.contains(Features.CollectionPlaceDetailsGridColumnsEnum.PlaceName.toString()) ? View.VISIBLE : View.GONE);
            holder.AkuStreetTextView.setVisibility(columnsToShow.contains(Features.CollectionPlaceDetailsGridColumnsEnum.AkuStreet.toString()) ? View.VISIBLE : View.GONE);
            holder.AkuZipTextView.setVisibility(columnsToShow.contains(Features.CollectionPlaceDetailsGridColumnsEnum.AkuZip.toString()) ? View.VISIBLE : View.GONE);
            holder.CustomerTextView.setVisibility(columnsToShow.contains(Features.CollectionPlaceDetailsGridColumnsEnum.Customer.toString()) ? View.VISIBLE : View.GONE);
            holder.ContainersCountTextView.setVisibility(columnsToShow.contains(Features.CollectionPlaceDetailsGridColumnsEnum.ContainersCount.toString()) ? View.VISIBLE : View.GONE);
            holder.NoteTextView.setVisibility(columnsToShow.contains(Features.CollectionPlaceDetailsGridColumnsEnum.Note.toString()) ? View.VISIBLE : View.GONE);
        }
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        private RelativeLayout RootRelativeLayout;

        public TextView AkuTextView;
        public TextView CustomerTextView;
        public TextView ContainersCountTextView;
        public TextView NoteTextView;

        public View ServedView;
        public View SubstituteView;
        public View ExtraView;
        public View ChangeView;

        public View ContentLinearLayout;

        public TextView AkuStreetTextView;
        public TextView AkuZipTextView;

        public RecyclerViewHolders(View itemView) {
            super(itemView);

            this.ContentLinearLayout = itemView.findViewById(R.id.ContentLinearLayout);
            this.RootRelativeLayout = itemView.findViewById(R.id.RootRelativeLayout);

            this.AkuTextView = itemView.findViewById(R.id.AkuTextView);
            this.CustomerTextView = itemView.findViewById(R.id.CustomerTextView);
            this.ContainersCountTextView = itemView.findViewById(R.id.ContainersCountTextView);
            this.NoteTextView = itemView.findViewById(R.id.NoteTextView);

            this.ServedView = itemView.findViewById(R.id.ServedView);
            this.SubstituteView = itemView.findViewById(R.id.SubstituteView);
            this.ExtraView = itemView.findViewById(R.id.ExtraView);
            this.ChangeView = itemView.findViewById(R.id.ChangeView);

            this.AkuStreetTextView = itemView.findViewById(R.id.AkuStreetTextView);
            this.AkuZipTextView = itemView.findViewById(R.id.AkuZipTextView);

            this.setListeners();
        }

        private void setListeners() {
            this.RootRelativeLayout.setOnClickListener(v -> {
                // The place is looked up in the filtered list at click time, so it matches what is
                // shown. A row with no valid position, tapped while the list is cleared or
                // refiltered, does nothing.
                final int position = this.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || position >= filteredItemList.size())
                    return;
                final CollectionData.Place data = filteredItemList.get(position);
                if (clickListener != null)
                    clickListener.OnClick(data);
            });
        }
    }

    public void setOnClickListener(IClickListener<CollectionData.Place> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The Handler is bound to the calling thread's Looper, and posting delays the full refresh
     * until the current work, such as a sort in progress, has finished.
     */
    public void notifyDataChangedHandler() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    // region Sort & filtering

    @Subscribe
    public void onHighlightNotServedContainer(HighlightFilterChangedEvent event) {
        // Each event replaces the previous filters, and the list is rebuilt from allItems rather
        // than narrowed further.
        lastHighlightFilters = event.getFilters();
        filterAndSortData();
    }

    /**
     * Only reorders the current filtered list; it does not filter again.
     */
    public void sort(int sortType, boolean ascDirection) {
        this.sortType = sortType;
        this.ascDirection = ascDirection;

        sortData();
    }

    /**
     * Filtering has to come first, because filterData rebuilds the list in allItems order and
     * would undo any earlier sort.
     */
    private void filterAndSortData() {
        filterData();
        sortData();
    }

    private void filterData() {
        // Filters of type ONLY_ONE are left out, and places that isFaded reports for the remaining
        // filters are dropped.
        ArrayList<FilterItem> filtersWithoutHighlight = getFilters();

        // The same list object is cleared and refilled, so the holders' click lookups see the new
        // contents.
        this.filteredItemList.clear();
        for (CollectionData.Place place : allItems) {
            if (FilterItem.Companion.isFaded(place, filtersWithoutHighlight))
                continue;

            this.filteredItemList.add(place);
        }
        notifyDataChangedHandler();
    }

    private ArrayList<FilterItem> getFilters() {
        ArrayList<FilterItem> selectedFilters = new ArrayList<>();
        for (FilterItem filter : lastHighlightFilters) {
            if (filter.getType() != FilterItem.FilterItemType.ONLY_ONE)
                selectedFilters.add(filter);
        }
        return selectedFilters;
    }

    private void sortData() {
        // Collator compares text by the rules of the default locale, so accented names sort next
        // to their base letters.
        final Collator collator = Collator.getInstance();
        Collections.sort(filteredItemList, (left, right) -> {
            CollectionData.Place l = left;
            CollectionData.Place r = right;

            // Descending order swaps the operands instead of negating the result; every branch
            // below uses l and r.
            if (!ascDirection) {
                l = right;
                r = left;
            }

            // Counts are compared by their difference: 3 against 5 gives -2, so the smaller count
            // comes first when ascending.
            if (sortType == SortType.ContainersCount)
                return l.getContainersCount() - r.getContainersCount();

            else if (sortType == SortType.Aku)
                return collator.compare(l.getPlaceName(), r.getPlaceName());

            else if (sortType == SortType.Customer)
                return collator.compare(l.getCustomers(), r.getCustomers());

            else if (sortType == SortType.Note)
                return collator.compare(l.getDescription(), r.getDescription());

            else if (sortType == SortType.Served)
                return collator.compare(l.getServedType().toString(), r.getServedType().toString());

            else if (sortType == SortType.AkuStreet)
                return collator.compare(l.getContainersAddressStreet(), r.getContainersAddressStreet());

            else if (sortType == SortType.AkuZip)
                return Integer.compare(getIntFromString(l.getContainersAddressOrientationNumber()), getIntFromString(r.getContainersAddressOrientationNumber()));

            // Also used for SortType.Aku and for any unknown sort type.
            return collator.compare(l.getPlaceName(), r.getPlaceName());
        });

        notifyDataChangedHandler();
    }

    /**
     * Values accepted by sort and the constructor as sortType.
     */
    public class SortType {
        public static final int Aku = 1;
        public static final int Customer = 2;
        public static final int ContainersCount = 3;
        public static final int Note = 4;
        public static final int Served = 5;
        public static final int AkuStreet = 6;
        public static final int AkuZip = 7;
    }

    /**
     * Used by the AkuZip sort: null, empty or non-numeric text such as "12a" becomes 0 and sorts
     * ahead of the positive numbers when ascending.
     */
    private int getIntFromString(String value){
        try {
            return Integer.parseInt(value);
        }catch (Exception e) {
            return 0;
        }
    }
    // endregion

    public void clear()
    {
        // Refreshes at once here, rather than posting the refresh as the other updates do.
        this.filteredItemList.clear();
        this.allItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the data source, then filters and sorts it with the current highlight filters and
     * sort settings.
     */
    public void setItemsSortAndFilterThem(List<CollectionData.Place> allItems) {
        this.allItems = allItems;
        // A separate copy is needed because filterData clears filteredItemList; if both fields
        // held the same list, allItems would be emptied before the loop over it.
        this.filteredItemList = new ArrayList<>(allItems);

        filterAndSortData();

        notifyDataChangedHandler();
    }
}
