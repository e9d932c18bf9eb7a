/*
 * Records whether the experience and VIP free trials were used.
 */
package com.prilaren.serviceapi.bean.response

data class ExperienceBean(
    val experienceUsed: Boolean = false,
    val vipFreeUsed: Boolean = false
) {
    /**
     * Labels read "experience" and "vip", not the property names.
     */
    override fun toString(): String {
        return "ExperienceBean{" +
                "experience=" + experienceUsed +
                ", vip=" + vipFreeUsed +
                '}'
    }
}
