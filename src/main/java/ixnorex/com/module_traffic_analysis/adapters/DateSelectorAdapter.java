/*
 * Feeds a list widget with rows showing each DateRange title, backed directly by the list passed
 * in. Rows are recycled: a row is inflated only when none is offered, and its TextView is cached
 * in a DateRangeHolder tag so reused rows skip the lookup.
 */
package ixnorex.com.module_traffic_analysis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ixnorex.com.module_traffic_analysis.R;
import ixnorex.com.module_traffic_analysis.models.DateRange;

public class DateSelectorAdapter extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<DateRange> items = null;

    public DateSelectorAdapter(Context context, ArrayList<DateRange> items) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
    }

    public ArrayList<DateRange> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DateRange getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.ta_list_view_date_selector_item, null);
            DateRangeHolder holder = new DateRangeHolder();
            holder.TitleTextView = view.findViewById(R.id.TitleTextView);
            view.setTag(holder);
        }
        // The holder is read back from the tag for both new and recycled rows, so every row this
        // adapter returns must carry that tag.
        DateRangeHolder holder = (DateRangeHolder) view.getTag();
        DateRange range = items.get(position);
        holder.TitleTextView.setText(range.getTitle());
        return view;
    }

    static class DateRangeHolder {
        TextView TitleTextView;
    }
}
