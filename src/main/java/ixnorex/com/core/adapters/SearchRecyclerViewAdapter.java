/*
 * Binds a list of SearchItem objects to rows that show a title, a subtitle and a type icon, with
 * checked items drawn selected and in black. Each holder attaches one click handler when it is
 * created; the handler resolves the item at click time and forwards it to the listener given to
 * setOnClickListener. The adapter keeps the caller's list by reference, so callers change that
 * list (directly or through getItems) and then call notifyDataChangedHandler to redraw.
 */
package ixnorex.com.core.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ixnorex.com.core.R;
import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.core.models.SearchItem;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.RecyclerViewHolders> {

    private Context context;
    private List<SearchItem> itemList;
    private IClickListener<SearchItem> clickListener;
    private String highlightText;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it are what
     * the adapter shows once it is notified.
     */
    public SearchRecyclerViewAdapter(Context context, List<SearchItem> itemList)
    {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public SearchRecyclerViewAdapter.RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not resolved against the RecyclerView.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ta_list_view_search_item, null);
        return new SearchRecyclerViewAdapter.RecyclerViewHolders(layoutView);
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    @Override
    public void onBindViewHolder(SearchRecyclerViewAdapter.RecyclerViewHolders holder, int position) {
        final SearchItem item = itemList.get(position);
        holder.TitleTextView.setText(item.getTitle());

        holder.SubTitleTextView.setText(item.getSubTitle());

        // Vehicle items get the car icon; every other type, null included, gets the GPS icon.
        Drawable drawable = ContextCompat.getDrawable(context,
                (item.getType() == SearchItem.SearchItemType.Vehicle
                ? R.drawable.icon_gray_car : R.drawable.icon_gray_gps));
        // Selection state and title colour are set on every bind, whichever way they go, because
        // holders are recycled and would otherwise keep the previous item's look.
        holder.RootLinearLayout.setSelected(item.isChecked());
        holder.TitleTextView.setTextColor(item.isChecked()?Color.BLACK:Color.parseColor("#797979"));
        holder.TypeImageView.setImageDrawable(drawable);
    }


    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        public ImageView TypeImageView;
        public TextView TitleTextView;
        public TextView SubTitleTextView;
        private View RootLinearLayout;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            this.TypeImageView = itemView.findViewById(R.id.TypeImageView);
            this.TitleTextView = itemView.findViewById(R.id.TitleTextView);
            this.SubTitleTextView = itemView.findViewById(R.id.SubTitleTextView);
            this.RootLinearLayout = itemView.findViewById(R.id.RootLinearLayout);

            setListeners();
        }

        private void setListeners() {
            this.RootLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up at click time, so it follows the holder's current
                    // position rather than the one it was bound at. Clicks are dropped while no
                    // listener is set or while the holder has no adapter position (being removed).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    SearchItem item = itemList.get(getAdapterPosition());
                    if(clickListener != null)
                        clickListener.OnClick(item);
                }
            });
        }
    }


    public void setOnClickListener(IClickListener<SearchItem> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one (usually the main thread). The notification then runs on a later loop
     * pass, after the caller's current work finishes.
     */
    public void notifyDataChangedHandler()
    {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                SearchRecyclerViewAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * The lock only guards reading the field; the returned list is the live one the adapter
     * renders.
     */
    public synchronized List<SearchItem> getItems()
    {
        return this.itemList;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }
}
