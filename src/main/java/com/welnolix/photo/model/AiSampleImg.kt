/*
 * Holds the drawable resource id shown by one sample cell.
 */
package com.welnolix.photo.model

class AiSampleImg(val imgId: Int) {

}
