package ixnorex.com.module_defects.eventBusEvents

import ixnorex.com.module_defects.models.passport_containers.PassportContainerListsModel

/**Событие об изменении списков паспорта контейнеров.*/
class PassportContainersListChangedEvent(val data:PassportContainerListsModel)
