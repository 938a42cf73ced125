/*
 * Shows a list of ICheckable items in a RecyclerView as a single-choice list, where each item's
 * checked flag is the selection state. A tap on a row goes to selectItem, which clears every flag,
 * sets the tapped one and redraws all rows. onBindViewHolder then paints each row from that flag,
 * the read-only mode and the concrete model type. Every member dereferences itemList with !!, so a
 * non-null list must be in place before the adapter is used.
 */
package ixnorex.com.module_defects.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ixnorex.com.core.interfaces.ICheckable
import ixnorex.com.core.interfaces.IClickListener
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.models.L11CollectionPlace
import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

class BaseListAdapter<T : ICheckable>(
    private var context: Context,
    private var itemList: MutableList<T>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: IClickListener<T>? = null
    var doubleTapListener: IClickListener<T>? = null
    var longClickListener: IClickListener<T>? = null
    /**
     * When true, tapping an already checked row clears it and leaves nothing checked. When false,
     * a tap always leaves the tapped row checked.
     */
    var allowUnCheck: Boolean = false
    /**
     * Set only through the secondary constructor. It decides whether rows get listeners and which
     * background colors are used.
     */
    private var isReadOnly: Boolean = false

    @JvmOverloads
    constructor(
        context: Context,
        itemList: MutableList<T>,
        allowUnCheck: Boolean,
        isReadOnly: Boolean = false
    ) : this(context, itemList) {
        this.allowUnCheck = allowUnCheck
        this.isReadOnly = isReadOnly
        this.context = context
    }

    /**
     * The setter swaps in a new list and refreshes every row. The getter throws if no list has
     * been given.
     */
    var items : MutableList<T>
        get() {
        return this.itemList!!
    }
        set(items) {
        this.itemList = items
        notifyDataSetChanged()
    }

    /**
     * Returns the first checked item in list order, or null. Items added through addItem keep
     * whatever checked flag they arrive with, so more than one may be checked until the next
     * selectItem.
     */
    val checkedItem: T? get() {
        for (item in itemList!!)
        {
            if (item.checked) return item;
        }
        return null;
    }

    internal fun selectItem(item: T) {
        if (allowUnCheck) {
            // The new value is read before unselectAll, because unselectAll also clears this
            // item's own flag. For example, with a checked item and allowUnCheck on, newValue is
            // false, everything is cleared, and no row stays checked.
            val newValue = !item.checked
            unselectAll()
            item.checked = newValue
        } else {
            unselectAll()
            item.checked = true
        }
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so callers must refresh the rows themselves.
     */
    fun unselectAll() {
        for (item in itemList!!) {
            item.checked = false
        }
    }

    fun addItem(item: T) {
        itemList!!.add(item)
        notifyDataSetChanged()
    }

    fun addItem(position: Int, item: T) {
        // position must be within 0..size, or MutableList.add throws.
        itemList!!.add(position, item)
        notifyDataSetChanged()
    }

    inner class RecyclerViewHolders(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name1TextView: TextView
        var name2TextView: TextView
        var name3TextView: TextView
        var existingDefectTextView: TextView
        var rightSelectionStripView: View
        var iconImageView: ImageView
        var relativeLayoutHolderView: RelativeLayout
        var subTitleImageView: ImageView


        /**
         * View lookups run once per holder and are reused on every rebind.
         */
        init {
            subTitleImageView = itemView.findViewById(R.id.subTitleImageView)
            existingDefectTextView = itemView.findViewById(R.id.existingDefectTextView)
            name1TextView = itemView.findViewById(R.id.name1TextView)
            name2TextView = itemView.findViewById(R.id.name2TextView)
            name3TextView = itemView.findViewById(R.id.name3TextView)
            rightSelectionStripView = itemView.findViewById(R.id.rightSelectionStripView)
            iconImageView = itemView.findViewById(R.id.iconImageView)
            relativeLayoutHolderView =
                itemView.findViewById(R.id.relativeLayoutHolderView)

            // isReadOnly is read when the holder is built, so holders created in read-only mode
            // never get listeners.
            if (!isReadOnly) {
                itemView.setOnClickListener {
                    // adapterPosition indexes itemList directly, so the list must match what the
                    // adapter last reported. A row with no position (being removed) does nothing.
                    val item = itemList!!.getOrNull(this.adapterPosition) ?: return@setOnClickListener
                    selectItem(item)
                    if (clickListener != null) {
                        clickListener!!.OnClick(item)
                    }
                }
                // Returns true to consume the long press, so no click follows it. A long press
                // does not change the selection.
                itemView.setOnLongClickListener {
                    val item = itemList!!.getOrNull(this.adapterPosition) ?: return@setOnLongClickListener true
                    if (longClickListener != null) {
                        longClickListener!!.OnClick(item)
                    }
                    true
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolders {
        // Inflating with a null parent means the root's layout_ attributes from XML are not
        // applied against the RecyclerView.
        val layoutView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.def_custom_control_list_item, null)
        return RecyclerViewHolders(layoutView)
    }
    /**
     * A null or empty value hides the view. Checked rows get bold black text and unchecked rows
     * get normal gray text.
     */
    fun setTextView(textView: TextView, value: String?, checked: Boolean){
        textView.text = value?:""
        textView.setTextColor(if (checked) Color.BLACK else Color.GRAY)
        textView.setTypeface(null, if (checked) Typeface.BOLD else Typeface.NORMAL)
        textView.visibility = if(value != null && value.isNotEmpty()) View.VISIBLE else View.GONE
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as BaseListAdapter<T>.RecyclerViewHolders
        val item = itemList!![position]
        // Recycled holders keep their old visibility, so every optional view is hidden first and
        // shown again only by the rules below.
        holder.name1TextView.visibility = View.GONE
        holder.name2TextView.visibility = View.GONE
        holder.name3TextView.visibility = View.GONE

        // Uses toString by default. PassportContainerModel rows overwrite it with their three name
        // fields.
        setTextView(holder.name1TextView, item.toString(), item.checked)

        var isContainer = item is PassportContainerModel
        if (isContainer) {
            setTextView(holder.name1TextView, (item as PassportContainerModel).name, item.checked)
            setTextView(holder.name2TextView, item.name2, item.checked)
            setTextView(holder.name3TextView, item.name3, item.checked)
        }

        holder.iconImageView.visibility = View.GONE

        holder.rightSelectionStripView.visibility = View.GONE
        holder.existingDefectTextView.setTextColor(
            if (item.checked) Color.BLACK else Color.GRAY
        )
        holder.existingDefectTextView.visibility = View.GONE
        holder.subTitleImageView.visibility = View.GONE

        if (item.rightStripVisible) {
            holder.rightSelectionStripView.visibility = View.VISIBLE
        }


        // Exactly one of these four blocks applies to each row, so a recycled holder never keeps a
        // stale background. Read-only rows use a fixed color when checked and grey when not, while
        // editable rows use the primary color when checked and light gray when not.
        if (isReadOnly) {
            if (item.checked) {
                holder.relativeLayoutHolderView.setBackgroundColor(Color.parseColor("#A2BCAA"))
            }
        }

        if (isReadOnly) {
            if (!item.checked) {
                holder.relativeLayoutHolderView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_grey400))
            }
        }

        if (!isReadOnly) {
            if (item.checked) {
                holder.relativeLayoutHolderView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
        }

        if (!isReadOnly) {
            if (!item.checked) {
                holder.relativeLayoutHolderView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray))
            }
        }

        // Forces the first name line visible even when setTextView had hidden it for an empty
        // name.
        if (isContainer && (item as PassportContainerModel).hasDefectReported) {
            holder.existingDefectTextView.text = "(Existující závada)"
            holder.existingDefectTextView.visibility = View.VISIBLE
            holder.name1TextView.visibility = View.VISIBLE
            holder.subTitleImageView.visibility = View.VISIBLE
        }
        //Collection place
        if (item is L11CollectionPlace && item.chooseFromMap || isContainer && (item as PassportContainerModel)._chooseFromMap) {
            holder.existingDefectTextView.visibility = View.GONE
            holder.name1TextView.visibility = View.GONE
            holder.iconImageView.visibility = View.VISIBLE
            holder.relativeLayoutHolderView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray))
            holder.subTitleImageView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return this.itemList!!.size
    }
}
