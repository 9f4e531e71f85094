/*
 * Implements Callback with an empty body, adding no members of its own.
 */
package unnamed;

public final class DefaultCallback implements Callback
{
}
