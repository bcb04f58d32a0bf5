/*
 * Chooses how a found update is announced: a dialog or a broadcast intent.
 */
package app.upgrade;

public enum ResponseMode {
    DIALOG, BROADCAST
}
