/*
 * Wraps a list of ProfileFusionStyle entries under one config field.
 */
package com.prilaren.serviceapi.bean.response

data class ProfileFusionStyleGroup(
    val config: List<ProfileFusionStyle>
)
