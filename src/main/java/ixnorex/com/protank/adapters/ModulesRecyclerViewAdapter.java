/*
 * Shows a list of Module items in a RecyclerView, each row inflated from one layout with a name
 * and an icon, and passes a row tap to an optional listener along with that row's module. The
 * adapter keeps the list reference it was given rather than a copy. Binding, item count and clicks
 * all index into that same list.
 */
package ixnorex.com.protank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.core.models.Module;
import ixnorex.com.protank.R;

public class ModulesRecyclerViewAdapter extends RecyclerView.Adapter<ModulesRecyclerViewAdapter.RecyclerViewHolders> {

    /**
     * Must not be null. Any change the caller makes to this list appears here, and the
     * RecyclerView must be notified of it.
     */
    private List<Module> itemList;
    /**
     * May stay null, and then taps are dropped. The holder reads this field on every click, so
     * setting or replacing it later affects rows already shown.
     */
    private IClickListener<Module> clickListener;
    private Context context;

    public ModulesRecyclerViewAdapter(Context context, List<Module> itemList) {

        this.itemList = itemList;
        this.context = context;
    }

    public void setOnClickListener(IClickListener<Module> listener) {

        clickListener = listener;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout parameters are resolved against it.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_view_module_item, parent, false);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {

        // RecyclerView passes a position from 0 to getItemCount() - 1.
        Module module = itemList.get(position);

        holder.ModuleTextView.setText(module.getName());
        // getIcon must return a drawable resource id.
        holder.IconImageView.setImageResource(module.getIcon());
    }

    @Override
    public int getItemCount() {

        return this.itemList.size();
    }

    /**
     * This is an inner, non-static class so the click handler can reach the adapter's itemList and
     * clickListener.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        public TextView ModuleTextView;
        public ImageView IconImageView;

        public RecyclerViewHolders(View itemView) {

            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The module is looked up when the click happens, from the holder's current
                    // position. The listener therefore gets whatever item sits at that row at that
                    // moment. A holder with no adapter position (being removed) ignores the click.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    Module module = itemList.get(getAdapterPosition());

                    if (clickListener != null) {

                        clickListener.OnClick(module);
                    }
                }
            });

            // Both ids must exist in app_list_view_module_item. Otherwise findViewById returns
            // null and onBindViewHolder throws.
            ModuleTextView = itemView.findViewById(R.id.ModuleTextView);
            IconImageView = itemView.findViewById(R.id.IconImageView);
        }
    }
}
