/*
 * Abstract type that extends L6.a_2 and adds no members of its own.
 */
package app.session;

public abstract class BaseListener extends L6.a_2 {
}
