package ixnorex.com.module_defects.models.passport_containers

import ixnorex.com.core.interfaces.ICheckable
import ixnorex.com.module_defects.interfaces.IMapPosition

/**
 * Модель паспорта контейнера.
 *  _isChecked - для чекбоксов
 *  _chooseFromMap - для выбора контейнеров на карте
 */
class PassportContainerModel : ICheckable, IMapPosition
{
    var Id : Int = 0
    var UserIdentifier : String? = null

    var DescriptiveNumber : String? = null
    var PublicLightingNumber : String? = null

    /** Широта, доступна только через latitude_ / latitude */
    private var Latitude = 0.0
    /** Долгота, доступна только через longitude_ / longitude */
    private var Longitude = 0.0

    var Name2 : String? = null
    var Street: String? = null
    var OrientationNumber : String? = null
    var Place : String? = null
    var Name3 : String? = null

    var Name : String? = null
    // These ids are nullable, so null can mean no choice, unlike Id, which defaults to 0.
    var ContainerConstructionId : Int? = null
    var ContainerOwnerId : Int? = null
    var ContainerStateId : Int? = null
    var ContainerPlacementTypeId : Int? = null
    var ContainerVolumeId : Int? = null
    var UsualFrequency : Int? = null
    /** Кого контейнер обслуживает ?  */
    var ContainerOrdererId : Int? = null
    /** Значения атрибутов контейнера */
    var ContainerAttributesValues : LinkedHashMap<String , String>? = null

    var HasDefectReported : Boolean = false

    var LatestPhotoUrl : String? = null

    /** Выбран ли контейнер */
    var _isChecked : Boolean = false

    /** Правая граница никогда не отображается */
    override var rightStripVisible: Boolean  get() { return false } set(value) { }

    // Read-only views of the private coordinates; outside code can read the position but never
    // change it.
    val latitude_  : Double  get() {  return Latitude  }
    val longitude_  : Double  get() {  return Longitude  }


    override fun toString(): String {
        return Name ?: ""
    }

    /**
     * Выбор контейнера с помощью выбора точки на карте
     */
    var _chooseFromMap = false

    // Checkbox state is stored in _isChecked; setting either one changes what the other reads.
    override var checked: Boolean
        get()  {  return  _isChecked  }
        set(value) {  _isChecked = value  }


    // Map position comes from latitude_ and longitude_, so all three names report the same private
    // values.
    override val latitude: Double
        get() { return latitude_ }
    override val longitude: Double
        get() {return longitude_ }


}
