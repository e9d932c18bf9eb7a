/*
 * Declares a static process method taking a MessageHandler; its body is empty.
 */
package geometry;

public abstract class GeometryUtil {

	public static void process(MessageHandler reporter) {

	}

}
