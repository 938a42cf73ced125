package ixnorex.com.module_defects.eventBusEvents

/**Событие о ручной установке местоположения.*/
class ManualLocationSetStickyEvent
