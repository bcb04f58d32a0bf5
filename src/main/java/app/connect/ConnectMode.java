/*
 * Three connection modes; declaration order sets each constant's ordinal.
 */
package app.connect;

public enum ConnectMode {
    OFFLINE,
    AUTO,
    ONLINE
}
