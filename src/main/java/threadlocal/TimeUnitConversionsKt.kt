/*
 * Both functions share one body, calling convert on the target unit's timeUnit with the source
 * unit's, so they always agree.
 */
package threadlocal

public fun convertDuration(sourceDuration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(sourceDuration, sourceUnit.timeUnit)

public fun convertDurationValue(sourceDuration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(sourceDuration, sourceUnit.timeUnit)
