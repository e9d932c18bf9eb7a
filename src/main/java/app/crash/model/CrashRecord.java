package app.crash.model;

/**
 * One row of the crash log list: when and how often it happened, whether it was reported, and
 * the event (type 0) or exception (other types) it names.
 */
public class CrashRecord {
    public long timestamp;
    public int sequence;
    public boolean reported;
    public int type;
    /**
     * Read for type 0; exceptionInfo is read for every other type.
     */
    public EventInfo eventInfo;
    public ExceptionInfo exceptionInfo;

    public static class EventInfo {
        public String name;

        public String getName() {
            return name;
        }
    }

    public static class ExceptionInfo {
        public String message;

        public String getMessage() {
            return message;
        }
    }
}
