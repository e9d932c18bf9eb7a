/*
 * Section item that Jackson builds when "type" is "list", holding ThemeItem entries and a show
 * flag. Since list is a var, the whole list can be reassigned after parsing.
 */
package com.welnolix.perfectme.bean.theme.xmas

import com.welnolix.perfectme.bean.Localizable
import com.welnolix.perfectme.bean.theme.ThemeItem

data class XmasListItemBean(
    override val id: String,
    override val title: Localizable,
    override val className: Localizable,
    override val titleImg: String,
    override val bgColor: String,
    override val spanType: Int,
    var list: List<ThemeItem>,
    val show: Boolean
) : XmasItemBean
