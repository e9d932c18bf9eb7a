/*
 * Inline wrapper that keeps an hour Int distinct from Day and Min in signatures.
 */
package com.welnolix.perfectme.bean

import kotlin.jvm.JvmInline

@JvmInline
value class Hour(val hour: Int)
