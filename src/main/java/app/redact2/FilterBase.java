/*
 * Effect-filter base that keeps the drawer it was built with for its subclasses.
 */
package app.redact2;

import preview.BaseDrawer;

public abstract class FilterBase extends BaseEffectFilter {

    protected BaseDrawer env;

    public FilterBase(BaseDrawer env) {
        super(env);
        this.env = env;
    }
}
