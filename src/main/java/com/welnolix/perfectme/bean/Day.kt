/*
 * Inline wrapper that keeps a day Int distinct from Hour and Min in signatures.
 */
package com.welnolix.perfectme.bean

import kotlin.jvm.JvmInline

@JvmInline
value class Day(val day: Int)
