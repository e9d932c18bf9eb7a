/*
 * Sealed page state wrapping the list of AI styles shown.
 */
package app.ai.state

import com.welnolix.perfectme.bean.ai.style.AiStyle

sealed class AiStyleState {
    data class AiStylePageState(
        var aiStyleFunc: List<AiStyle>
    ) : AiStyleState()
}
