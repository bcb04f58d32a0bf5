/*
 * Levels a LogEntry can carry; toString prints the name, e.g. [W].
 */
package app.common;

public enum LogLevel {
    D,
    I,
    W,
    E
}
