package threadlocal

public fun durationFromMillis(milliseconds: Long): Duration = rawMillisDuration(milliseconds)

/**
 * Millisecond values carry a low bit of 1, e.g. 5 ms is stored as 11.
 */
private fun rawMillisDuration(milliseconds: Long): Duration = Duration(2 * milliseconds + 1)

/**
 * Nanosecond values carry a low bit of 0, e.g. 5 ns is stored as 10.
 */
private fun rawNanosDuration(nanoseconds: Long): Duration = Duration(2 * nanoseconds)

/** Converts this [Int] value of the given [unit] to a [Duration]. */
public fun Int.toDuration(unit: DurationUnit): Duration =
    if (unit <= DurationUnit.SECONDS) rawNanosDuration(convertDurationValue(toLong(), unit, DurationUnit.NANOSECONDS))
    else toLong().toDuration(unit)

/** Converts this [Long] value of the given [unit] to a [Duration]. */
public fun Long.toDuration(unit: DurationUnit): Duration {
    // Values within this many nanoseconds stay exact in nanoseconds; larger ones fall back to
    // milliseconds, clamped so that 2 * ms + 1 still fits in a Long.
    val maxNsInUnit = convertDurationValue(4611686018426999999L, DurationUnit.NANOSECONDS, unit)
    return if (this in -maxNsInUnit..maxNsInUnit)
        rawNanosDuration(convertDurationValue(this, unit, DurationUnit.NANOSECONDS))
    else
        rawMillisDuration(
            convertDuration(this, unit, DurationUnit.MILLISECONDS).coerceIn(-4611686018427387903L, 4611686018427387903L)
        )
}
