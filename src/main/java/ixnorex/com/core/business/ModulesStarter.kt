/*
 * Global mutable holder for a nullable no-argument callback, null until assigned.
 */
package ixnorex.com.core.business

object ModulesStarter {

    var startDefectsWithNewSewerDrainAction: (() -> Unit)? = null
}
