/*
 * Holds one filter option for a map of collection places, and its companion helpers decide whether
 * a place should be shown faded under a list of such options.
 * generateTrashTypeFilterItemsByCollection builds one TRASH_TYPE item per distinct trash type in a
 * CollectionData. isFaded or isFadedTrashTypeOr then test each place against the selected items,
 * and true means the place does not match.
 */
package ixnorex.com.module_trash_collection.models

import java.util.ArrayList
import java.util.HashMap

class FilterItem(val type: FilterItemType) {
    var title: String = ""
    var placeId: Int = 0
    /**
     * Only the companion fade checks read it. It is set by the three-argument constructor and
     * otherwise stays 0.
     */
    private var trashTypeId: Int = 0

    var trashTypeIsChecked: Boolean = false
    /**
     * Sum of containersCount over every container of this trash type, added up by
     * generateTrashTypeFilterItemsByCollection.
     */
    var trashTypeContainersCount: Int = 0

    constructor(trashType: FilterItemType, trashName: String, trashTypeId: Int) : this(trashType) {
        this.title = trashName
        this.trashTypeId = trashTypeId
    }

    enum class FilterItemType{
        SERVED, PARTIALLY, NOT_SERVED, SUBSTITUTE, EXTRA, CHANGE, TRASH_TYPE, ONLY_ONE
    }

    companion object {

        /**
         * Returns true to fade. NOT_SERVED and CHANGE items are ORed together, TRASH_TYPE items
         * are ORed together, and the two groups are ANDed when both are present. Example: with
         * NOT_SERVED plus TRASH_TYPE id 3, a PARTIALLY served place holding ids 3 and 5 sets both
         * flags, so it is not faded; with id 4 instead it is faded. A list holding only SERVED,
         * PARTIALLY, SUBSTITUTE or EXTRA items reaches the final else and fades every place.
         */
        fun isFadedTrashTypeAnd(place: CollectionData.Place, filters: List<FilterItem>?): Boolean{
            if(filters == null || filters.isEmpty()) return false

            //filter type
            var hasServedTypeFilter = false
            var hasNotServedTypeFilter= false
            var hasChangeTypeFilter= false
            var hasNotFadedServedType= false
            var hasNotFadedChangeType= false

            //filter by trashTypeId
            var hasTrashTypeFilter= false
            var hasNotFadedTrashTypeId= false

            val placeServedType = place.getServedType()
            for (item in filters) {
                // test: show only one place
                if (item.type == FilterItemType.ONLY_ONE) {
                    // An ONLY_ONE item ends the scan at once, so items after it are ignored and
                    // only the place with its placeId stays unfaded.
                    return place.placeId != item.placeId
                }

                //filter by service type
                if(item.type == FilterItemType.TRASH_TYPE) {
                    hasTrashTypeFilter = true
                }
                if(item.type == FilterItemType.NOT_SERVED || item.type == FilterItemType.CHANGE) {
                    hasServedTypeFilter = true
                }
                if((placeServedType == CollectionData.ServedType.NOT_SERVED || placeServedType == CollectionData.ServedType.PARTIALLY) && item.type == FilterItemType.NOT_SERVED) {
                    hasNotFadedServedType = true
                }
                if(place.hasChange() && item.type == FilterItemType.CHANGE)
                    hasNotFadedChangeType = true

                //filter by trash type id
                if(item.type == FilterItemType.TRASH_TYPE && place.getTrashTypeIds().contains(item.trashTypeId)) {
                    hasNotFadedTrashTypeId = true
                }
            }

            // True here means the place matches, so the result is inverted on return.
            var isNotFaded =
                    if (hasServedTypeFilter && !hasTrashTypeFilter)
                        hasNotFadedServedType || hasNotFadedChangeType
                    else if(!hasServedTypeFilter && hasTrashTypeFilter)
                        hasNotFadedTrashTypeId
                    else if(hasServedTypeFilter && hasTrashTypeFilter)
                        (hasNotFadedServedType || hasNotFadedChangeType) && hasNotFadedTrashTypeId
                    else{//now all types of filters is empty
                        false
                    }
            return !isNotFaded
        }

        /**
         * Returns true to fade unless at least one item matches. A match is a NOT_SERVED item on a
         * NOT_SERVED or PARTIALLY place, a CHANGE item on a place with a change, or a TRASH_TYPE
         * item whose id the place holds. Null or empty filters fade nothing.
         */
        fun isFadedTrashTypeOr(place: CollectionData.Place, filters: List<FilterItem>?): Boolean{
            if(filters == null || filters.size == 0) return false

            var hasNotFadedFilter = false

            val placeServedType = place.getServedType()
            for (item in filters) {
                // test: show only one place
                if (item.type == FilterItemType.ONLY_ONE) {
                    return !(place.placeId == item.placeId)
                }

                //filter by service type
                if((placeServedType == CollectionData.ServedType.NOT_SERVED || placeServedType == CollectionData.ServedType.PARTIALLY) && item.type == FilterItemType.NOT_SERVED)
                    hasNotFadedFilter = true
                if(place.hasChange() && item.type == FilterItemType.CHANGE)
                    hasNotFadedFilter = true
                if(item.type == FilterItemType.TRASH_TYPE && place.getTrashTypeIds().contains(item.trashTypeId))
                    hasNotFadedFilter = true
            }
            return !hasNotFadedFilter
        }

        /**
         * Delegates to the AND rules, so a place must match both the served-type and the
         * trash-type group when both are selected.
         */
        fun isFaded(place: CollectionData.Place, filters: List<FilterItem>): Boolean {
            return isFadedTrashTypeAnd(place, filters)
        }

        fun generateTrashTypeFilterItemsByCollection(collectionData: CollectionData?): List<FilterItem> {
            val trashTypeItems: HashMap<Int, FilterItem> = HashMap()
            if (collectionData != null) {
                val containers: MutableCollection<CollectionData.Container> = ArrayList()
                for (place in collectionData.getPlaces()) {
                    containers.addAll(place.getContainers())
                }
                for (container in containers) {
                    // The first container seen for an id supplies the title, and later ones only
                    // add to the count. The result follows HashMap order, so it is unsorted, and a
                    // null collection yields an empty list.
                    if(!trashTypeItems.containsKey(container.trashTypeId))
                        trashTypeItems[container.trashTypeId] = FilterItem(FilterItemType.TRASH_TYPE, container.trashTypeName, container.trashTypeId)
                    val item = trashTypeItems[container.trashTypeId]!!
                    item.trashTypeContainersCount += container.containersCount
                }
            }
            return ArrayList(trashTypeItems.values);
        }
    }

}
