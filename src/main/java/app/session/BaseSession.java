/*
 * Abstract base whose only constructor passes null and zero to its superclass.
 */
package app.session;

import B6.EffectParams;

public abstract class BaseSession extends EffectParams {
    protected BaseSession() {
        super(null, 0);
    }
}
