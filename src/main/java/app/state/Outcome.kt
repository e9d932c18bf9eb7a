/*
 * Result with two payload-free cases, Empty and Done.
 */
package app.state

sealed class Outcome {
    object Empty : Outcome()
    object Done: Outcome()
}
