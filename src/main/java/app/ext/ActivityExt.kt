/*
 * Declares an activity extension that returns null for every receiver.
 */
package app.ext

import androidx.activity.ComponentActivity

fun ComponentActivity.findActivityBinding(): AiPrjStatusKt? {
    return null
}
