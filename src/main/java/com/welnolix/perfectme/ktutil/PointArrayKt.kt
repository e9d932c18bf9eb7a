/*
 * Helpers for flat point arrays laid out as x0, y0, x1, y1…, where a point index i reads floats 2i
 * and 2i+1, and for list removal driven by element indices. The array transforms return new copies
 * and leave the receiver unchanged.
 */
package com.welnolix.perfectme.ktutil

import android.graphics.PointF

/**
 * Performs the given [action] on each element, providing the mutable iterator positioned at the
 * element and the element's index (starting from 0).
 */
fun <T> MutableList<T>.forEachIndexWithIterator(action: (MutableIterator<T>, Int) -> Unit) {
    val iterator = this.iterator()
    var index = 0
    // index counts elements visited, so it stays the original position even after action removes
    // some through the iterator.
    while (iterator.hasNext()) {
        iterator.next()
        action(iterator, index)
        index++
    }
}

/**
 * index is a point number, not a float offset; a point past the end throws
 * ArrayIndexOutOfBoundsException.
 */
fun FloatArray.pointAt(index: Int): PointF {
    return PointF(xAt(index), yAt(index))
}

fun FloatArray.xAt(index: Int): Float {
    return this[index * 2]
}

fun FloatArray.yAt(index: Int): Float {
    return this[index * 2 + 1]
}

fun FloatArray.toUnitRange(): FloatArray {
    val copy = copyOf()
    val points = size / 2
    repeat(points) {
        // Maps -1..1 onto 0..1: -1 gives 0, 0 gives 0.5 and 1 gives 1; an odd trailing float is
        // copied unchanged.
        copy[it * 2] = (copy[it * 2] + 1f) / 2f
        copy[it * 2 + 1] = (copy[it * 2 + 1] + 1f) / 2f
    }
    return copy
}

fun FloatArray.normalizeBy(width: Int, height: Int): FloatArray {
    val copy = copyOf()
    val points = size / 2
    repeat(points) {
        // Each Int divisor is used as a float, so a zero width or height yields Infinity or NaN
        // rather than an exception.
        copy[it * 2] /= width
        copy[it * 2 + 1] /= height
    }
    return copy
}

/**
 * Removes all elements matching the given [prediction] from this collection.
 */
inline fun <T> MutableCollection<T>.removeIfIndexed(prediction: (Int, T) -> Boolean) {
    val iterator = this.iterator()
    var index = 0
    while (iterator.hasNext()) {
        // The index passed to prediction is the element's original position, not its position
        // after earlier removals.
        if (prediction(index, iterator.next())) {
            iterator.remove()
        }
        index++
    }
}

inline fun <T> MutableList<T>.removeIndicesInRange(range: IntRange) {
    this.forEachIndexWithIterator { iterator, index ->
        if (index in range) {
            iterator.remove()
        }
    }
}
