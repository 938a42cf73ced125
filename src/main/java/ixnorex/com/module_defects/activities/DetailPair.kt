/*
 * Holds one detail row: its title, and text or image URL.
 */
package ixnorex.com.module_defects.activities

data class DetailPair(
    var title: String,
    var value: String,
    var type: DetailPairType = DetailPairType.TEXT
)
