/*
 * Builds a titled drop-down choice control for one action item, with a search box that filters the
 * options. The constructor inflates the layout, wires the search handlers, sets the title and
 * fills the spinner, in that order. The options are sorted once into sortedItems, which stays
 * unchanged, while the adapter holds a separate copy that the search handler clears and refills.
 * The isChecked flags carry the selection both ways: on build, the checked option is selected and
 * all flags are then cleared; getValue sets the flag again on the item the user chose.
 */
package ixnorex.com.module_defects.controls

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import java.util.Collections
import java.util.Locale

import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.models.DefActionItem
import ixnorex.com.module_defects.models.DefActionItemListValue

/**
 * Views are nullable and only set in initViewVariables, so anything using them must run after it.
 */
class ComboBoxControl(defActionItem: DefActionItem, activity: Activity, title : String) : CustomControl(defActionItem, activity) {
    private var mainLayout: LinearLayout? = null
    private var TitleView: TextView? = null
    private var spinner: Spinner? = null
    private var searchEditText: EditText? = null
    private var clearSearchImageButton : ImageButton? = null
    private var searchLayout : LinearLayout? = null
    private lateinit var sortedItems: List<DefActionItemListValue>
    private lateinit var adapter: ArrayAdapter<DefActionItemListValue>

    /**
     * Order matters: the view fields must be set before the handlers and title use them. The
     * handlers only touch adapter when text changes, so it can be created afterwards.
     */
    init {
        initViewVariables()
        addEventHandlers()
        this.TitleView!!.text = title
        initSpinnerAdapter()
    }

    private fun initViewVariables() {
        mainLayout = LayoutInflater.from(this.activity).inflate(R.layout.def_custom_control_combobox, null) as LinearLayout
        this.TitleView = mainLayout!!.findViewById(R.id.TitleView)
        this.spinner = this.mainLayout!!.findViewById(R.id.collectionSpinner)
        this.searchEditText = this.mainLayout!!.findViewById(R.id.searchEditText)
        this.clearSearchImageButton = this.mainLayout!!.findViewById(R.id.clearSearchImageButton)
        this.searchLayout  = this.mainLayout!!.findViewById(R.id.searchLayout)
    }

    private fun initSpinnerAdapter() {
        // The items are copied and sorted by ascending Order. For example, Orders 3, 1, 2 become
        // 1, 2, 3.
        this.sortedItems = this.defActionItem.DefActionItemListValues.toList()
        Collections.sort(sortedItems) { a, b -> a.Order - b.Order }

        //skryt vyhledavani, pokud je mene nez 15 prvku
        if (this.sortedItems.count() < 15) {
            this.searchLayout?.visibility = if (this.sortedItems.count() < 15) View.GONE else View.VISIBLE
        }

        // The adapter gets its own copy of the list, so adapter.clear() during a search empties
        // only that copy and leaves sortedItems intact for the next filter.
        this.adapter = ArrayAdapter(this.activity, R.layout.def_spinner_item_black, this.sortedItems.toList())
        this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner!!.adapter = this.adapter

        //vyberu a zobrazim polozku, ktera je oznacena jako vybrana
        for (i in 0 until this.sortedItems.count()) {
            if (this.sortedItems[i].isChecked) {
                spinner!!.setSelection(i)
            }
        }

        // Flags are cleared after the selection is applied, so only getValue marks an item as
        // checked from here on.
        clearIsChecked(sortedItems)
    }

    //zrusi informaci o tom ze je checked
    private fun clearIsChecked(sortedItems: List<DefActionItemListValue>) {
        for (idx in 0 until sortedItems.count()) {
            sortedItems[idx].isChecked = false
        }
    }

    override fun getView(): View? {
        return this.mainLayout
    }

    /**
     * Returns the old list id as text when it is nonzero, otherwise the item's Value. For example,
     * IdOldListValue 42 gives "42", and 0 gives Value. Marks the chosen item as checked, and
     * returns null when nothing is selected.
     */
    override fun getValue(): String? {
        val selectedItem = this.spinner!!.selectedItem

        if (selectedItem is DefActionItemListValue) {
            selectedItem.isChecked = true
            return if (selectedItem.IdOldListValue != 0) "${selectedItem.IdOldListValue}" else selectedItem.Value //pokud selected item nema Id, vracim jeho hodnotu Value
        }

        return null
    }

    private fun addEventHandlers() {
        this.searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Rebuilds the adapter contents on each edit, from the full sorted list, not from the
            // previous filter result.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val searchString = s.toString()

                // Clear the adapter's existing data
                this@ComboBoxControl.adapter.clear();

                if (searchString.isEmpty()) {
                    this@ComboBoxControl.adapter.addAll(this@ComboBoxControl.sortedItems)
                }
                else {
                    // Splits on spaces and drops blank parts. An item matches only if its
                    // toString() contains every phrase, ignoring case. For example, "red car"
                    // matches "Car Red big" but not "Red truck".
                    val searchPhrases = s.split(" ").filter { it.trim().isNotEmpty() }

                    val filteredItems = this@ComboBoxControl.sortedItems.filter { item ->
                        searchPhrases.all { phrase ->
                            item.toString().lowercase(Locale.getDefault()).contains(phrase.lowercase(Locale.getDefault()))
                        }
                    }

                    this@ComboBoxControl.adapter.addAll(filteredItems)
                }

                // Notify the adapter that the data has changed
                this@ComboBoxControl.adapter.notifyDataSetChanged();
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Clearing the text fires onTextChanged with an empty string, which restores all items.
        this.clearSearchImageButton!!.setOnClickListener {
            this.searchEditText?.setText("")
        }
    }

    //Pokud ma vybrana hodnota priznak ShowIfAlreadyUsed, oznaci ji jako jiz pouzitou a ulozi ji
    fun SetAlreadyUsedIfNeeded() {
        val selectedItem = this.spinner!!.selectedItem

        if (selectedItem is DefActionItemListValue) {
            if (selectedItem.ShowIfAlreadyUsed) {
                selectedItem.alreadyUsed = true

                DefActionItemListValue.Database.updateByLocalId(selectedItem)

                this@ComboBoxControl.activity.runOnUiThread {
                    this@ComboBoxControl.adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
