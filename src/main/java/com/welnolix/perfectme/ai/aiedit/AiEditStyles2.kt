/*
 * Maps each StyleItem variant to a fixed display label and to that variant's own identifier field;
 * NoneStyleItem yields an empty string for both, and each when must cover every variant.
 */
package com.welnolix.perfectme.ai.aiedit

import app.ai.StyleItem

/** 获取风格的 label */
fun getStyleLabel(styleItem: StyleItem): String {
    return when (styleItem) {
        is StyleItem.BodyStyleItem -> "增肌"
        is StyleItem.ToonStyleItem -> "漫画"
        is StyleItem.SelfieStyleItem -> "艺术摄影"
        StyleItem.NoneStyleItem -> ""
    }
}

/** 获取风格的 name */
fun getStyleName(styleItem: StyleItem): String {
    return when (styleItem) {
        is StyleItem.BodyStyleItem -> styleItem.paramId
        is StyleItem.ToonStyleItem -> styleItem.styleId
        is StyleItem.SelfieStyleItem -> styleItem.id
        StyleItem.NoneStyleItem -> ""
    }
}
