/*
 * Holds an image file path string together with a parameter map.
 */
package com.welnolix.perfectme.bean.ai.cnimage

class CNImagePathMode(val path: String, val param: Map<String, Any>)
