/*
 * Holds collection type ids and a formatted date that are stored together as one JSON string.
 */
package ixnorex.com.core.helpers.Storage.defects

data class CollectionTypeIdAndDateSaveObject(
    var collectionTypeIds: List<Int?>? = null,
    var loadedFormattedDate: String? = null
)
