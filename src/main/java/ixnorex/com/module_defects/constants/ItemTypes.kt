/*
 * Gives each item kind a distinct Int code from 1 to 42, with no gaps, as const vals in an
 * internal object, so the values are inlined at compile time and visible only inside this module.
 */
package ixnorex.com.module_defects.constants

internal object ItemTypes {
    const val Photo = 1
    const val ComboBox = 2
    const val Text = 3
    const val Passport = 4
    const val Inspection = 5
    /**
     * Used as ItemTypes.List; it is a value, so it does not clash with the List type, whose name
     * lives in a separate namespace.
     */
    const val List = 6
    const val ListDefectStatus = 7
    const val ListDefectType = 8
    const val ListDefectDirectionType = 9
    const val ListDefectEmergencyLevel = 10
    const val ComboBoxDefectStatus = 11
    const val ComboBoxDefectType = 12
    const val ComboBoxDefectDirectionType = 13
    const val ComboBoxDefectEmergencyLevel = 14
    /**
     * Many kinds come as List and ComboBox pairs with unrelated codes, such as ListDefectStatus 7
     * with ComboBoxDefectStatus 11, and ListDefectLengthMeters 19 with ComboBoxDefectLengthMeters
     * 18, so no fixed offset maps one kind to the other.
     */
    const val ListL11Collection = 15
    const val ComboBoxL11Collection = 16
    const val DefectDescription = 17
    const val ComboBoxDefectLengthMeters = 18
    const val ListDefectLengthMeters = 19
    const val ListL11CollectionDustbin = 20
    const val ComboBoxL11CollectionDustbin = 21
    const val ListL11CollectionLitterBin = 22
    const val ComboBoxL11CollectionLitterBin = 23
    const val PassportContainersList = 24
    const val PassportContainersConstructionList = 25
    const val PassportContainersPlacementsList = 26
    const val PassportContainersVolumesList = 27
    const val PassportContainersStatesList = 28
    const val PassportContainersOwnersList = 29
    const val PassportContainersOrdersList = 30
    const val PassportContainersUserId = 31
    const val PassportContainersUsualFrequency = 32
    const val PassportContainersConstructionComboBox = 33
    const val PassportContainersPlacementsComboBox = 34
    const val PassportContainersVolumesComboBox = 35
    const val PassportContainersStatesComboBox = 36
    const val PassportContainersOwnersComboBox = 37
    const val PassportContainersOrdersComboBox = 38
    const val PassportContainersAddress = 39
    const val ListL11CollectionCustomType = 40
    const val ListL12Work = 41
    /**
     * A new kind needs an unused value, such as 43, because two equal codes could not be told
     * apart.
     */
    const val ExternalRfidScannerText = 42
}
