/*
 * Events for AI profile tasks: cancel, retry and success carry a task id, failure adds an error
 * code, and an empty singleton means no event. The data events compare by value, so two built from
 * the same fields are equal and hash alike.
 */
package com.welnolix.perfectme.ai.aiprofile.vm;

public interface AiProfileEvent {

    /**
     * Nested in an interface, so it is implicitly static; the id is read only by equals, hashCode
     * and toString.
     */
    public final class CancelTaskEvent implements AiProfileEvent {
        private final long taskId;

        public CancelTaskEvent(long taskId) {
            this.taskId = taskId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The instanceof check also rejects null and other event types, so a RetryEvent with
            // the same id is not equal.
            if (!(obj instanceof CancelTaskEvent)) {
                return false;
            }
            return this.taskId == ((CancelTaskEvent) obj).taskId;
        }

        public int hashCode() {
            // Hashes the same field that equals compares, so equal events land in the same hash
            // bucket.
            return Long.hashCode(this.taskId);
        }

        public String toString() {
            return "CancelTaskEvent(taskId=" + this.taskId + ")";
        }
    }

    /**
     * Field-less singleton for when there is nothing to report.
     */
    public static final class EmptyEvent implements AiProfileEvent {
        public static final EmptyEvent INSTANCE = new EmptyEvent();

        private EmptyEvent() {
        }
    }

    public static final class FailedEvent implements AiProfileEvent {
        private final int errorCode;
        private final long taskId;

        public FailedEvent(long taskId, int errorCode) {
            this.taskId = taskId;
            this.errorCode = errorCode;
        }

        public final int getErrorCode() {
            return this.errorCode;
        }

        public final long getTaskId() {
            return this.taskId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FailedEvent)) {
                return false;
            }
            FailedEvent failedEvent = (FailedEvent) obj;
            // Both fields must match: FailedEvent(5, 2) equals FailedEvent(5, 2) but not
            // FailedEvent(5, 3).
            return this.taskId == failedEvent.taskId && this.errorCode == failedEvent.errorCode;
        }

        public int hashCode() {
            // Uses the standard 31-multiplier mix; taskId 1 and errorCode 2 give 1 * 31 + 2 = 33.
            return (Long.hashCode(this.taskId) * 31) + Integer.hashCode(this.errorCode);
        }

        public String toString() {
            return "FailedEvent(taskId=" + this.taskId + ", errorCode=" + this.errorCode + ")";
        }
    }

    /**
     * Has the same id-only shape as the cancel event, plus a getter for the id.
     */
    public final class RetryEvent implements AiProfileEvent {
        private final long taskId;

        public RetryEvent(long taskId) {
            this.taskId = taskId;
        }

        public final long getTaskId() {
            return this.taskId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RetryEvent)) {
                return false;
            }
            return this.taskId == ((RetryEvent) obj).taskId;
        }

        public int hashCode() {
            return Long.hashCode(this.taskId);
        }

        public String toString() {
            return "RetryEvent(taskId=" + this.taskId + ")";
        }
    }

    /**
     * Id-only value event with the same equals and hash rules as the cancel event.
     */
    public final class SuccessEvent implements AiProfileEvent {
        private final long taskId;

        public SuccessEvent(long taskId) {
            this.taskId = taskId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SuccessEvent)) {
                return false;
            }
            return this.taskId == ((SuccessEvent) obj).taskId;
        }

        public int hashCode() {
            return Long.hashCode(this.taskId);
        }

        public String toString() {
            return "SuccessEvent(taskId=" + this.taskId + ")";
        }
    }
}
