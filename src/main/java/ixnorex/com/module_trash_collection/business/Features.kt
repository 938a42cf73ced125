/*
 * Reads the trash collection module's settings through the Feature base class. Setting names get
 * the selected module's SystemName appended when one is present. The day count is read once and
 * kept in a companion field, while the two column lists are looked up again on each read. The
 * enums give the column names that those comma-separated lists may contain, and their toString
 * returns that name.
 */
package ixnorex.com.module_trash_collection.business

import ixnorex.com.core.business.Feature
import ixnorex.com.module_trash_collection.activities.TrashCollectionActivity

class Features : Feature() {

    companion object {
        private var CollectionPlaceInfoWindowColumns: String = "TrashCollection.CollectionPlace.InfoWindowColumns"
        private var DetailsGridColumns: String = "TrashCollection.CollectionPlace.DetailsGridColumns"
        private var ContainerIsChangeDaysCount: String = "TrashCollection.ContainerIsChangeDaysCount"

        private var ContainerIsChangeDaysCountValue: Int? = null

        // vrati pocet dni z nastavenia ContainerIsChangeDaysCount, predvolene 14
        val containerIsChangeDaysCount: Int
            get() {
                // Once the value is set, the cached value is returned, so a later change of the
                // selected module does not change it.
                if (ContainerIsChangeDaysCountValue != null) return ContainerIsChangeDaysCountValue!!
                ContainerIsChangeDaysCountValue = 7
                // A missing or non-numeric setting value makes toIntOrNull yield null, and 14 is
                // stored instead.
                ContainerIsChangeDaysCountValue = (GetFeatureValue(combineFeatureWithModuleName(ContainerIsChangeDaysCount)))?.toIntOrNull()
                        ?: 14
                return ContainerIsChangeDaysCountValue!!
            }

        // vrati zoznam stlpcov na InfoWindow markeru miesta svozu
        val collectionPlaceInfoWindowColumns: List<String>?
            get() = getColumns(combineFeatureWithModuleName(CollectionPlaceInfoWindowColumns))

        // vrati zoznam stlpcov na DetailsGride miesta svozu
        val collectionPlaceDetailsGridColumns: List<String>?
            get() = getColumns(combineFeatureWithModuleName(DetailsGridColumns))

        fun combineFeatureWithModuleName(featureName: String): String {
            // For example, a SystemName of North turns TrashCollection.ContainerIsChangeDaysCount
            // into TrashCollection.ContainerIsChangeDaysCount_North.
            return if (TrashCollectionActivity.selectedModule?.SystemName != null) "${featureName}_${TrashCollectionActivity.selectedModule!!.SystemName}" else featureName
        }

        private fun getColumns(featureName: String): List<String>? {
            // Yields null when the setting is absent and an empty list when it exists with a null
            // value; otherwise "Customer, Volume" becomes [Customer, Volume] with spaces trimmed.
            return if (HasFeature(featureName)) (GetFeatureValue(featureName))?.split(",")?.map { it.trim() } ?: ArrayList() else null
        }
    }

    enum class CollectionPlaceInfoWindowColumnsEnum(private val text: String) {
        Customer("Customer"),
        Volume("Volume"),
        Container("Container"),
        Number("Number"),
        Count("Count"),
        AkuStreet("AkuStreet"),
        AkuZip("AkuZip"),
        Description("Description"),
        Trash("Trash"),
        Served("Served"),
        Date("Date"),
        DivideDescription("DivideDescription"),
        NumberOfCollectionsPerYearTextView("NumberOfCollectionsPerYearTextView"),
        PLAContractItemNote("PLAContractItemNote"),
        ContainerMarkerInfo("ContainerMarkerInfo");

        override fun toString(): String {
            return text
        }
    }

    enum class CollectionPlaceDetailsGridColumnsEnum(private val text: String) {
        PlaceName("PlaceName"),
        AkuStreet("AkuStreet"),
        AkuZip("AkuZip"),
        Customer("Customer"),
        ContainersCount("ContainersCount"),
        Note("Note");

        override fun toString(): String {
            return text
        }
    }
}
