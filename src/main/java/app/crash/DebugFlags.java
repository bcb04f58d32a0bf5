/*
 * Holds one process-wide static switch, enabled, which is false until some code assigns it.
 */
package app.crash;

public final class DebugFlags {
    public static boolean enabled;
}
