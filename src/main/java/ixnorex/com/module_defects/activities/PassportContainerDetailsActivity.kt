/*
 * Shows the passport container stored in GlobalVariables.passportContainerToDisplayDetails: its
 * name becomes the toolbar title, each attribute becomes a text row, and a photo row and a public
 * lighting number row follow when those values exist. onCreate has to bind the views first,
 * because the toolbar and table setup read the lateinit fields. Text rows go into TableLayout1,
 * while the image row goes into dataLayout and fetches its bitmap only after the user taps its
 * button.
 */
package ixnorex.com.module_defects.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import ixnorex.com.core.interfaces.ISimpleResultListener
import ixnorex.com.module_defects.R
import ixnorex.com.module_defects.helpers.GlobalVariables
import ixnorex.com.module_defects.webService.WebServiceImageDownloaderAsync

class PassportContainerDetailsActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var TableLayout1: TableLayout
    private lateinit var dataLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.def_activity_passport_container_details)

        initViewVariables()
        initToolbar()
        initDetailTable()
    }

    /**
     * Only the up arrow is handled here, closing this screen; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    //region Init UI
    private fun initViewVariables() {
        // These lateinit fields throw if read before this runs, which is why onCreate calls it
        // first.
        toolbar = findViewById(R.id.toolbar)
        TableLayout1 = findViewById(R.id.TableLayout1)
        dataLayout = findViewById(R.id.dataLayout)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.title = GlobalVariables.passportContainerToDisplayDetails?.name
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.icon_arrow_left_white)
            toolbar.setTitleTextColor(resources.getColor(R.color.white))
        }
    }

    private fun initDetailTable() {
        // Clearing first means a second call rebuilds the text rows instead of appending
        // duplicates.
        TableLayout1.removeAllViews()

        // With no container set, each safe call yields null and no attribute rows appear; rows
        // follow the map's iteration order.
        GlobalVariables.passportContainerToDisplayDetails?.containerAttributesValues?.forEach {
            this.addFieldRow(DetailPair(it.key, it.value))
        }

        if(GlobalVariables.passportContainerToDisplayDetails?.latestPhotoUrl != null) {
            // The photo URL becomes the row value, and the IMAGE type sends it to
            // addImageFieldRow.
            this.addFieldRow(DetailPair("Poslední foto", GlobalVariables.passportContainerToDisplayDetails?.latestPhotoUrl!!, DetailPairType.IMAGE))
        }
        // Only null skips this row; an empty number still adds one.
        if(GlobalVariables.passportContainerToDisplayDetails?.publicLightingNumber != null) {
            this.addFieldRow(DetailPair("Číslo VO", GlobalVariables.passportContainerToDisplayDetails?.publicLightingNumber!!))
        }
    }

    private fun addFieldRow(field: DetailPair) {
        // Any type other than IMAGE is shown as text.
        if(field.type == DetailPairType.IMAGE) {
            this.addImageFieldRow(field)
        }
        else {
            this.addTextFieldRow(field)
        }
    }

    private fun addTextFieldRow(field: DetailPair) {
        val fieldRow = LayoutInflater.from(this).inflate(R.layout.def_table_row_item_string, null) as TableRow
        val titleTextView = fieldRow.findViewById<TextView>(R.id.CustomField1TitleTextView)
        val valueTextView = fieldRow.findViewById<TextView>(R.id.CustomField1TextView)
        titleTextView.text = field.title
        valueTextView.text = field.value

        TableLayout1.addView(fieldRow)
        TableLayout1.requestLayout()
    }

    private fun addImageFieldRow(field: DetailPair) {
        // Image rows join dataLayout rather than TableLayout1, so they sit outside the table.
        val fieldRow = LayoutInflater.from(this).inflate(R.layout.def_table_row_item_image, null) as LinearLayout
        val progressBar = fieldRow.findViewById<ProgressBar>(R.id.ProgressBar)
        val titleTextView = fieldRow.findViewById<TextView>(R.id.CustomField1TitleTextView)
        val imageView = fieldRow.findViewById<ImageView>(R.id.ImageView)
        val loadImageButton = fieldRow.findViewById<Button>(R.id.loadImageButton)

        // Until the user taps, only the title and the load button are visible.
        imageView.visibility = View.GONE
        progressBar.visibility = View.GONE
        titleTextView.text = field.title

        // Shows the progress bar and starts the download; the listener then swaps the bar for the
        // image on success.
        val loadImage = {
            progressBar.visibility = View.VISIBLE
            WebServiceImageDownloaderAsync().download(field.value, object: ISimpleResultListener<Bitmap?> {
                override fun OnResult(bmp: Bitmap?) {
                    // A null result hides the progress bar and shows the button again, so this
                    // row can retry.
                    if(bmp != null) {
                        imageView.setImageBitmap(bmp)
                        imageView.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        imageView.setImageBitmap(bmp)
                    } else {
                        progressBar.visibility = View.GONE
                        loadImageButton.visibility = View.VISIBLE
                    }
                }
            })
        }
        // Hiding the button before loading stops a second tap from starting another download while
        // one is running.
        loadImageButton.setOnClickListener { loadImageButton.visibility = View.GONE; loadImage() }

        dataLayout.addView(fieldRow)
    }
    //endregion
}
