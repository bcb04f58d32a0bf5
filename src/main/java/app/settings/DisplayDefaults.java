/*
 * Holds process-wide display settings in public mutable static fields; the numeric fields start at
 * -1 and enabled starts at false.
 */
package app.settings;

/**
 * @file DisplayDefaults
 * <b>描述</b>：显示设置的内存缓存
 */
public final class DisplayDefaults {

    public static float scale = -1f;

    public static int mode = -1;

    public static int state = -1;

    public static boolean enabled = false;

}
