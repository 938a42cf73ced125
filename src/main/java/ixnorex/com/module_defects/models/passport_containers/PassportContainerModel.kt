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
    var id : Int = 0
    var userIdentifier : String? = null

    var descriptiveNumber : String? = null
    var publicLightingNumber : String? = null

    /** Широта, доступна только через latitude_ / latitude */
    private var Latitude = 0.0
    /** Долгота, доступна только через longitude_ / longitude */
    private var Longitude = 0.0

    var name2 : String? = null
    var street: String? = null
    var orientationNumber : String? = null
    var Place : String? = null
    var name3 : String? = null

    var name : String? = null
    // These ids are nullable, so null can mean no choice, unlike id, which defaults to 0.
    var containerConstructionId : Int? = null
    var containerOwnerId : Int? = null
    var containerStateId : Int? = null
    var containerPlacementTypeId : Int? = null
    var containerVolumeId : Int? = null
    var usualFrequency : Int? = null
    /** Кого контейнер обслуживает ?  */
    var containerOrdererId : Int? = null
    /** Значения атрибутов контейнера */
    var containerAttributesValues : LinkedHashMap<String , String>? = null

    var hasDefectReported : Boolean = false

    var latestPhotoUrl : String? = null

    /** Выбран ли контейнер */
    var _isChecked : Boolean = false

    /** Правая граница никогда не отображается */
    override var rightStripVisible: Boolean  get() { return false } set(value) { }

    // Read-only views of the private coordinates; outside code can read the position but never
    // change it.
    val latitude_  : Double  get() {  return Latitude  }
    val longitude_  : Double  get() {  return Longitude  }


    override fun toString(): String {
        return name ?: ""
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
