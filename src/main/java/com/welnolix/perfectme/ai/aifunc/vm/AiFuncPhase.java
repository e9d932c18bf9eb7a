/*
 * Three field-less singletons, start, process and end, name the phase a step is in. Private
 * constructors keep exactly one instance of each, so == comparisons hold.
 */
package com.welnolix.perfectme.ai.aifunc.vm;

// Process step state
public interface AiFuncPhase {

    public static final class EndPhase implements AiFuncPhase {
        public static final EndPhase INSTANCE = new EndPhase();

        private EndPhase() {
        }
    }

    public static final class ProcessPhase implements AiFuncPhase {
        public static final ProcessPhase INSTANCE = new ProcessPhase();

        private ProcessPhase() {
        }
    }

    public static final class StartPhase implements AiFuncPhase {
        public static final StartPhase INSTANCE = new StartPhase();

        private StartPhase() {
        }
    }
}
