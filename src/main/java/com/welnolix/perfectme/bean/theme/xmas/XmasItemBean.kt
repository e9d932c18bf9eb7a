/*
 * Declares the fields shared by every themed section item. Jackson deserializes the interface
 * polymorphically, reading the JSON "type" property to pick one of the three registered concrete
 * classes.
 */
package com.welnolix.perfectme.bean.theme.xmas

import com.welnolix.perfectme.bean.Localizable
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonSubTypes(
    JsonSubTypes.Type(name = "list", value = XmasListItemBean::class),
    JsonSubTypes.Type(name = "video_list", value = XmasVideoListItemBean::class),
    JsonSubTypes.Type(name = "video_banner", value = XmasVideoBannerItemBean::class),
)
/**
 * The "type" value must exactly match one of the names above. Jackson's default setting rejects an
 * unknown name with an exception.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
interface XmasItemBean {
    val id: String
    val title: Localizable
    val className: Localizable
    val titleImg: String
    val bgColor: String
    val spanType: Int
}
