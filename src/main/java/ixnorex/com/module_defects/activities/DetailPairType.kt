/*
 * Selects whether a detail row shows text or a downloadable image.
 */
package ixnorex.com.module_defects.activities

enum class DetailPairType {
    TEXT,
    IMAGE;
}
