/*
 * A process-wide singleton that maps an integer state code to a renderer. Each renderer kind is
 * created on first request and then the same instance is handed to every caller, so each
 * renderer's paint and measurement fields are shared between uses.
 */
package text.effect;

public class RendererFactory {

    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed, which
     * double-checked locking needs.
     */
    private volatile static RendererFactory instance;
    private ClockTextRenderer clockRenderer;
    private FitTextRenderer fitRenderer;
    private PlainTextRenderer plainRenderer;
    private DateTextRenderer dateRenderer;
    private TimeTextRenderer timeRenderer;
    private CalendarTextRenderer calendarRenderer;

    private RendererFactory() {

    }

    public static RendererFactory getInstance() {
        // The outer check skips locking once created; the inner check, under the lock, stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RendererFactory.class) {
                if (instance == null) {
                    instance = new RendererFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Codes 1 to 5 select fit, clock, date, time and calendar; any other value, including 0 or
     * negatives, gets the plain renderer.
     */
    public TextRenderer rendererFor(int state) {
        switch (state) {
            case 1:
                return getFitRenderer();
            case 2:
                return getClockRenderer();
            case 3:
                return getDateRenderer();
            case 4:
                return getTimeRenderer();
            case 5:
                return getCalendarRenderer();
            default:
                return getPlainRenderer();
        }
    }

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public ClockTextRenderer getClockRenderer() {
        if (clockRenderer == null) {
            clockRenderer = new ClockTextRenderer();
        }
        return clockRenderer;
    }

    public FitTextRenderer getFitRenderer() {
        if (fitRenderer == null) {
            fitRenderer = new FitTextRenderer();
        }
        return fitRenderer;
    }

    public PlainTextRenderer getPlainRenderer() {
        if (plainRenderer == null) {
            plainRenderer = new PlainTextRenderer();
        }
        return plainRenderer;
    }

    public DateTextRenderer getDateRenderer() {
        if (dateRenderer == null) {
            dateRenderer = new DateTextRenderer();
        }
        return dateRenderer;
    }

    public TimeTextRenderer getTimeRenderer() {
        if (timeRenderer == null) {
            timeRenderer = new TimeTextRenderer();
        }
        return timeRenderer;
    }

    public CalendarTextRenderer getCalendarRenderer() {
        if (calendarRenderer == null) {
            calendarRenderer = new CalendarTextRenderer();
        }
        return calendarRenderer;
    }
}
