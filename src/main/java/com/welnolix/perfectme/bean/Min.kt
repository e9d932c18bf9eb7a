/*
 * Inline wrapper that keeps a minute Int distinct from Day and Hour in signatures.
 */
package com.welnolix.perfectme.bean

import kotlin.jvm.JvmInline

@JvmInline
value class Min(val minute: Int)
