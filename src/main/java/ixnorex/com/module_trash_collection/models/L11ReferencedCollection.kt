/*
 * Plain mutable holder for a referenced collection's id, number, display and sort dates, driver,
 * and container and collected counts.
 */
package ixnorex.com.module_trash_collection.models

class L11ReferencedCollection {

    var collectionId: Int = 0
    var collectionNumber: String? = null
    var dateForDisplay: String? = null
    var dateForSort: String? = null
    var rz: String? = null
    var driverName: String? = null
    var containersCount: Int = 0
    var collectedCount: Int = 0
    var collectedPercentageInt: Int = 0

}
