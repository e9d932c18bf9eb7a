/*
 * Wraps an EyesInfo and a revision count; copy and copyFrom duplicate info with the data-class
 * copy but keep the receiver's own targetIndex.
 */
package eyes

class EyesState(
    private val targetIndex: Int
) {
    var info: EyesInfo = EyesInfo(targetIndex = targetIndex)
        private set

    private var revision = 0

    fun copy(): EyesState {
        val state = EyesState(targetIndex)
        state.copyFrom(this)
        return state
    }

    fun copyFrom(op: EyesState) {
        revision = op.revision
        info = op.info.copy()
    }
}
