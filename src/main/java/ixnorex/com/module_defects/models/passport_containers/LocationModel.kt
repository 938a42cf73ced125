package ixnorex.com.module_defects.models.passport_containers

/** Это одна точка */
class LocationModel
{
    /** Широта */
    var latitude = 0.0
    /** Долгота */
    var longitude = 0.0
    /** Значение по умолчанию "1" */
    var containerUsageId = "1"
}
