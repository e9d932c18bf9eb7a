package com.welnolix.perfectme.aiprofile.vm.state

/** One-off events of the style screen, sent by StyleActivityVM. */
sealed class StyleEvent {
    /** The chosen style's symbol, its skin's symbol ("none" without one) and the skin's preset (render) name. */
    data class StyleApplied(val style: String, val skin: String, val styleRender: String) : StyleEvent()
    /**
     * These events carry no data; the screen reacts to the type alone.
     */
    object HidePanel : StyleEvent()
    object Dismissed : StyleEvent()
    /** The style needs a purchase first: the screen opens the pro page. */
    object Ready : StyleEvent()
    data class LoadingStarted(val loading: Boolean) : StyleEvent()
    /** Not signed in: the screen offers the sign-in. */
    object NoAiAccess : StyleEvent()
}
