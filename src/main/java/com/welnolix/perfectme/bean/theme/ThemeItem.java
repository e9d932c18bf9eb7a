/*
 * Data holder for one theme entry: an id, thumb and res strings, a Localizable name, a condition
 * string and a ClickParam target.
 */
package com.welnolix.perfectme.bean.theme;

import com.welnolix.perfectme.bean.ClickParam;
import com.welnolix.perfectme.bean.Localizable;

public class ThemeItem {
    public String id;
    public String thumb;
    public Localizable name;
    public String condition;
    public String res;
    public ClickParam to;
}
