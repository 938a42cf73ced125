package ixnorex.com.module_defects.models.passport_containers

/** Здесь хранятся все списки возможных значений для элементов контейнера */
class PassportContainerListsModel
{
    /** Конструкции контейнера */
    var Constructions           : ArrayList<IDNameModel> = ArrayList()
    // Each list starts empty, never null, so callers can iterate it without a null check.
    var PlacementTypes          : ArrayList<IDNameModel> = ArrayList()
    var Volumes                 : ArrayList<IDNameModel> = ArrayList()
    var States                  : ArrayList<IDNameModel> = ArrayList()
    var Owners                  : ArrayList<IDNameModel> = ArrayList()
    var Orderers                : ArrayList<IDNameModel> = ArrayList()
}
