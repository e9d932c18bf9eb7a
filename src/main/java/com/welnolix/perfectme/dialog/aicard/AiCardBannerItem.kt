/*
 * Banner entry data, where name is a string resource id and thumb an image resource id.
 */
package com.welnolix.perfectme.dialog.aicard

data class AiCardBannerItem(val id: String, val name: Int, val thumb: Int, val res: String) {
}
