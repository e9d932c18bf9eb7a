/*
 * Empty abstract layer over AbstractProcessor that adds no members of its own.
 */
package base;

public abstract class ProcessorBase extends AbstractProcessor {
}
