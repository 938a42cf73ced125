package ixnorex.com.module_defects.eventBusEvents

import ixnorex.com.module_defects.models.passport_containers.PassportContainerModel

/**Событие о выборе контейнера в паспорте контейнеров*/
class PassportContainerSelectedEvent(val data:PassportContainerModel)
