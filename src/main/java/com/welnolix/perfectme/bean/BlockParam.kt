package com.welnolix.perfectme.bean

import java.io.Serializable

/**
 * The block settings a ClickParam carries along; Serializable like ClickParam itself.
 */
class BlockParam : Serializable
