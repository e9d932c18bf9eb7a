/*
 * Operations that callers use to open a palette, close it, and recall a colour into it.
 */
package com.welnolix.perfectme.view.palette;

public interface PaletteController {
    void recall(int colorFromDrawEditPresetView);

    void hide();

    void show(int colorInt, int flag);
}
