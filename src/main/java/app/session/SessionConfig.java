package app.session;

import B6.EffectEngine;

public final class SessionConfig extends EffectEngine {

    /**
     * build() always passes a null tag to the constructor.
     */
    public static final class Builder extends EffectEngine.Builder {
        @Override
        public SessionConfig build() {
            return new SessionConfig(this,null);
        }
    }

    /**
     * The tag argument is ignored; only the builder reaches the superclass.
     */
    SessionConfig(Builder b,EffectStore tag) {
        super(b);
    }
}
