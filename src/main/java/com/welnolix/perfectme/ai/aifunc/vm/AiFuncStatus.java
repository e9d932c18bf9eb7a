/*
 * Lifecycle markers for an AI function: idle, running and done. Each is a stateless singleton
 * behind a private constructor, so a status is checked by identity or type.
 */
package com.welnolix.perfectme.ai.aifunc.vm;

public interface AiFuncStatus {

    public static final class DoneStatus implements AiFuncStatus {
        public static final DoneStatus INSTANCE = new DoneStatus();

        private DoneStatus() {
        }
    }

    public static final class IdleStatus implements AiFuncStatus {
        public static final IdleStatus INSTANCE = new IdleStatus();

        private IdleStatus() {
        }
    }

    public static final class RunningStatus implements AiFuncStatus {
        public static final RunningStatus INSTANCE = new RunningStatus();

        private RunningStatus() {
        }
    }
}
