/*
 * Field-less marker class; only its type carries any meaning.
 */
package ixnorex.com.core.eventBusEvents

class HideSearchEvent
