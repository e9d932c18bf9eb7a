/*
 * Outcome markers for an AI function run: empty, failure or success. None of them carries data, so
 * each has one shared instance and callers branch on its type or identity.
 */
package com.welnolix.perfectme.ai.aifunc.vm;

public interface AiFuncResult {

    public static final class EmptyResult implements AiFuncResult {
        public static final EmptyResult INSTANCE = new EmptyResult();

        private EmptyResult() {
        }
    }

    public static final class FailureResult implements AiFuncResult {
        public static final FailureResult INSTANCE = new FailureResult();

        private FailureResult() {
        }
    }

    public static final class SuccessResult implements AiFuncResult {
        public static final SuccessResult INSTANCE = new SuccessResult();

        private SuccessResult() {
        }
    }
}
