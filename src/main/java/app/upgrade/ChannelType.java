/*
 * Update channels; checkUpgrade defaults to MELONS and builds a settings-based URL for GRAPE.
 */
package app.upgrade;

public enum ChannelType {
    MELONS, GRAPE;
}
