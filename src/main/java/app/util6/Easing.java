/*
 * Sine easing curves that map progress t in 0..1 onto 0..1; easeOutSine starts fast and slows,
 * easeInSine starts slow.
 */
package app.util6;

public abstract class Easing {
    public static float easeOutSine(float t) {
        return (float) Math.sin((t * 3.141592653589793d) / 2.0d);
    }

    public static float easeInSine(float t) {
        return (float) (1.0d - Math.cos((t * 3.141592653589793d) / 2.0d));
    }
}
