/*
 * Groups the option lists for container fields. Each starts as an empty ArrayList of IDNameModel,
 * and the properties are vars of non-null type, so they can be replaced but never set to null.
 */
package ixnorex.com.module_defects.models.passport_containers

/** Здесь хранятся все списки возможных значений для элементов контейнера */
class PassportContainerListsModel
{
    /** Конструкции контейнера */
    var constructions           : ArrayList<IDNameModel> = ArrayList()
    var placementTypes          : ArrayList<IDNameModel> = ArrayList()
    var volumes                 : ArrayList<IDNameModel> = ArrayList()
    var states                  : ArrayList<IDNameModel> = ArrayList()
    var owners                  : ArrayList<IDNameModel> = ArrayList()
    var orderers                : ArrayList<IDNameModel> = ArrayList()
}
