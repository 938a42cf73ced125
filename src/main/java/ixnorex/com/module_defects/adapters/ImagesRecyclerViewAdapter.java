/*
 * Binds a list of ImageDto items to rows inflated from def_images_recycler_view_item, with one
 * thumbnail bitmap per row. The adapter keeps the list it is given by reference and shows that
 * list's current size. A tap looks up the row's present position and passes the item there to the
 * listener set with setOnClickListener.
 */
package ixnorex.com.module_defects.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ixnorex.com.core.interfaces.IClickListener;
import ixnorex.com.module_defects.R;
import ixnorex.com.module_defects.models.dto.ImageDto;

/**
 * Thumbnails of the taken photos; a tap hands the photo to the click listener.
 */
public class ImagesRecyclerViewAdapter extends RecyclerView.Adapter<ImagesRecyclerViewAdapter.RecyclerViewHolders> {
    private final Context context;
    private ArrayList<ImageDto> itemList;
    private IClickListener<ImageDto> clickListener;

    public ImagesRecyclerViewAdapter(Context context, ArrayList<ImageDto> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    /**
     * Only the reference is swapped; the caller must notify the adapter before the RecyclerView
     * redraws with the new items.
     */
    public void setItems(ArrayList<ImageDto> itemList) {
        this.itemList = itemList;
    }

    public void setOnClickListener(IClickListener<ImageDto> clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.def_images_recycler_view_item, parent, false);
        return new RecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolders holder, int position) {
        holder.imageView.setImageBitmap(itemList.get(position).getThumbNail());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never called while the list is null.
        return itemList == null ? 0 : itemList.size();
    }

    class RecyclerViewHolders extends RecyclerView.ViewHolder {
        final ImageView imageView;

        RecyclerViewHolders(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(view -> {
                // The position is read at tap time, so a row that has moved still reports its
                // current item. NO_POSITION, which a row gets while it is being removed or before
                // it is laid out, is ignored.
                int position = getAdapterPosition();
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    clickListener.OnClick(itemList.get(position));
                }
            });
        }
    }
}
