/*
 * Declares no members of its own; it only extends the imported type c.
 */
package app.trace;

import org.mp4parser.aspectj.lang.c;

public interface Traceable extends c {
}
