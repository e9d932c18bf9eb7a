package com.welnolix.perfectme.theme.ui.xmas

/**
 * A festival page row that plays previews; the page resumes the rows on screen once scrolling stops.
 */
interface Resumable {
    /**
     * Called by the page once scrolling stops, for rows on screen.
     */
    fun resume()
}
