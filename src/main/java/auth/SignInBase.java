/*
 * Declares an empty abstract class with no fields or methods.
 */
package auth;

public abstract class SignInBase {
}
