/*
 * Shows a filterable, sorted list of vehicle rows in which tapping a row toggles its checked
 * state. originalItems holds the full data set, and filterData copies the entries matching
 * filterText into itemList, the list given to the constructor, then sorts it with
 * VehiclesSortComparator. Checked state and highlight color live on the VehicleTable objects
 * themselves, so selection queries and color changes read and write those objects and then refresh
 * the view. Most refreshes are posted through a Handler instead of running immediately.
 */
package ixnorex.com.module_traffic_analysis.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.module_traffic_analysis.R;
import ixnorex.com.module_traffic_analysis.helpers.VehiclesSortComparator;
import ixnorex.com.module_traffic_analysis.models.VehicleTable;

public class VehiclesRecyclerViewAdapter extends RecyclerView.Adapter<VehiclesRecyclerViewAdapter.RecyclerViewHolders> {
    private Context context;
    private IClickListener<VehicleTable> clickListener;
    /**
     * True only while onBindViewHolder runs; setCheckedVehicle skips resorting and refreshing
     * while it is set.
     */
    private boolean onBind = false;
    private ArrayList<VehicleTable> originalItems = new ArrayList<>();
    private List<VehicleTable> itemList;
    private String filterText;

    /**
     * itemList is cleared and refilled in place rather than replaced, so a caller holding the same
     * list object sees the filtered contents.
     */
    private void filterData() {
        ArrayList<VehicleTable> list = VehicleTable.filterDataByString(originalItems, filterText);
        itemList.clear();
        itemList.addAll(list);
        sort();
    }

    public VehiclesRecyclerViewAdapter(Context context, List<VehicleTable> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    public ArrayList<VehicleTable> getItems() {
        return originalItems;
    }

    public void clearColor(VehicleTable table) {
        if (table != null) {
            // A color of 0 means no highlight, and onBindViewHolder then hides the color strip.
            table.HighlightColor = 0;
        }
        notifyDataChangedHandler();
    }

    public void clearColor(int vehicleId) {
        clearColor(getVehicleTableByVehicleId(vehicleId));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Searches only itemList, so a vehicle hidden by the current filter returns null even when it
     * is in originalItems.
     */
    public VehicleTable getVehicleTableByVehicleId(int vehicleId) {
        for (VehicleTable table : itemList) {
            if (table.getVehicleId() == vehicleId) {
                return table;
            }
        }
        return null;
    }

    /**
     * As in getSelectedVehicles, only filtered-in rows count, so a checked vehicle that the filter
     * hides is not returned.
     */
    public ArrayList<Integer> getSelectedVehicleIds() {
        ArrayList<Integer> list = new ArrayList<>();
        for (VehicleTable table : itemList) {
            if (table.IsChecked) {
                list.add(table.getVehicleId());
            }
        }
        return list;
    }

    public ArrayList<VehicleTable> getSelectedVehicles() {
        ArrayList<VehicleTable> list = new ArrayList<>();
        for (VehicleTable table : itemList) {
            if (table.IsChecked) {
                list.add(table);
            }
        }
        return list;
    }

    public void notifyDataChangedHandler() {
        // The refresh runs later on the looper of the calling thread, after the current callback
        // has returned, rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        onBind = true;
        VehicleTable table = itemList.get(position);
        holder.boundTable = table;
        holder.RzTextView.setText(table.getRZ());
        holder.LastOnlineDataTextView.setText(table.getLastOnlineDataDateString());
        holder.StreetTextView.setText(table.getLastGeoPosition());
        holder.TableVehicleCheckBox.setChecked(table.IsChecked);
        holder.itemView.setSelected(table.IsChecked);
        if (table.HighlightColor == 0) {
            holder.HighlightColorView.setVisibility(View.INVISIBLE);
        } else {
            holder.HighlightColorView.setBackgroundColor(table.HighlightColor);
            holder.HighlightColorView.setVisibility(View.VISIBLE);
        }
        // Checked rows get a white background and unchecked rows light gray, matching the selected
        // state set on itemView just above.
        holder.RootRelativeLayout.setBackgroundColor(ContextCompat.getColor(context,
                table.IsChecked ? R.color.white : R.color.lightGray));
        if (table.ShouldBeCheckboxGreen()) {
            holder.OnlineCircleView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.circle_green));
        } else {
            holder.OnlineCircleView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.circle_red));
        }
        onBind = false;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ta_list_view_table_vehicle_item, null);
        return new RecyclerViewHolders(view);
    }

    public void setCheckedVehicle(VehicleTable table, boolean checked) {
        table.IsChecked = checked;
        // Outside binding, itemList is resorted at once so positions reflect the new checked
        // state, while the view refresh is posted.
        if (!onBind) {
            Collections.sort(itemList, new VehiclesSortComparator());
            notifyDataChangedHandler();
        }
    }

    /**
     * An unknown or filtered-out id changes nothing but still triggers a refresh.
     */
    public void setColor(int vehicleId, int color) {
        VehicleTable table = getVehicleTableByVehicleId(vehicleId);
        if (table != null) {
            table.HighlightColor = color;
        }
        notifyDataChangedHandler();
    }

    /**
     * The given list becomes the full data set by reference and is filtered with the current
     * filterText, which is still null until setFilterText is called; how null is handled is up to
     * VehicleTable.filterDataByString.
     */
    public void setDataAndFilter(ArrayList<VehicleTable> originalItems) {
        this.originalItems = originalItems;
        filterData();
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
        filterData();
    }

    public void setOnClickListener(IClickListener<VehicleTable> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Unlike setCheckedVehicle, this notifies synchronously rather than through a posted refresh.
     */
    public void sort() {
        Collections.sort(itemList, new VehiclesSortComparator());
        notifyDataSetChanged();
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder {
        public TextView StreetTextView;
        public CheckBox TableVehicleCheckBox;
        public TextView RzTextView;
        private View OnlineCircleView;
        private View HighlightColorView;
        public TextView LastOnlineDataTextView;
        private RelativeLayout RootRelativeLayout;
        /**
         * Reassigned on every bind, because a holder is recycled for other positions.
         */
        private VehicleTable boundTable;

        private void setListeners() {
            TableVehicleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                }
            });
            RootRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The vehicle last bound to this holder is the one the row shows, even when a
                    // resort has moved it before the posted refresh rebinds the rows.
                    VehicleTable table = boundTable;
                    // The checkbox is set to the toggled value first, then the model is updated
                    // and resorted, and the external listener is told last, after the new state is
                    // in place.
                    boolean checked = !table.IsChecked;
                    TableVehicleCheckBox.setChecked(checked);
                    setCheckedVehicle(table, checked);
                    if (clickListener != null) {
                        clickListener.OnClick(table);
                    }
                }
            });
        }

        public RecyclerViewHolders(View view) {
            super(view);
            RootRelativeLayout = view.findViewById(R.id.RootRelativeLayout);
            TableVehicleCheckBox = view.findViewById(R.id.TableVehicleCheckBox);
            RzTextView = view.findViewById(R.id.RzTextView);
            LastOnlineDataTextView = view.findViewById(R.id.LastOnlineDataTextView);
            StreetTextView = view.findViewById(R.id.StreetTextView);
            HighlightColorView = view.findViewById(R.id.HighlightColorView);
            OnlineCircleView = view.findViewById(R.id.OnlineCircleView);
            setListeners();
        }
    }
}
