/*
 * Carries claims, each key mapped to string values, plus an optional policy name.
 */
package ixnorex.com.module_sewer_drain.models

data class PolicyByClaimsRequest(
    val claims: Map<String, Array<String>>? = null,
    val policyName: String? = null
)
