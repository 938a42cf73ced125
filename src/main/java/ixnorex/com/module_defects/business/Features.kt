/*
 * Exposes one feature flag through a lazily cached check: the first call to
 * showCollectionPlaceNumberWithCollectionPlaceName asks HasFeature with the flag's name and stores
 * the answer in a public companion field, so later calls reuse it.
 */
package ixnorex.com.module_defects.business

import ixnorex.com.core.business.Feature

class Features : Feature() {
    companion object {

        var showLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceName: Boolean? = null
        private lateinit var ShowLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceNameFtrName: String

        init {
            ShowLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceNameFtrName =
                "Defects.CollectionPlace.ShowLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceName"
        }

        fun showCollectionPlaceNumberWithCollectionPlaceName(): Boolean {
            // Only null triggers a lookup, so a cached false is kept as well as true; setting the
            // public field back to null forces the next call to look up again.
            if (showLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceName == null)
                showLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceName =
                    HasFeature(ShowLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceNameFtrName)
            // A null lookup result is reported as false.
            return showLast3CharacterFromCollectionPlaceNumberAndThenCollectionPlaceName ?: false
        }
    }

}
