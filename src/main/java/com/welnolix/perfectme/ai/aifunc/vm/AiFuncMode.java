/*
 * Marker types for the AI function mode: basic, pro or none. Each is a field-less singleton with a
 * private constructor, so callers compare by identity or instanceof.
 */
package com.welnolix.perfectme.ai.aifunc.vm;

public interface AiFuncMode {

    public static final class BasicMode implements AiFuncMode {
        public static final BasicMode INSTANCE = new BasicMode();

        private BasicMode() {
        }
    }

    public static final class ProMode implements AiFuncMode {
        public static final ProMode INSTANCE = new ProMode();

        private ProMode() {
        }
    }

    public static final class NoneMode implements AiFuncMode {

        public static final AiFuncMode.NoneMode INSTANCE = new NoneMode();

        private NoneMode() {
        }

    }

}
