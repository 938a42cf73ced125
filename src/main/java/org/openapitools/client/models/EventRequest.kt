package org.openapitools.client.models

/**
 * Объект запроса для Create, Read, Update Event, Cancel
 * @param id Идентификатор события
 */
data class EventRequest (

    /* Идентификатор события */
    val id: kotlin.String

)
