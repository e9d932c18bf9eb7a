/*
 * Theme size preset that passes the fixed values -1 and -2 to its parent.
 */
package app.theme;

import com.welnolix.perfectme.bean.theme.ThemeItemSize;

public class ThemeItemSmall extends ThemeItemSize {
    public ThemeItemSmall() {
        super(-1.0f, -2.0f);
    }
}
