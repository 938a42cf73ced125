package ixnorex.com.module_defects.models.passport_containers

/** Это одна точка */
class LocationModel
{
    /** Широта */
    var Latitude = 0.0
    /** Долгота */
    var Longitude = 0.0
    /** Значение по умолчанию "1" */
    var ContainerUsageId = "1"
}
