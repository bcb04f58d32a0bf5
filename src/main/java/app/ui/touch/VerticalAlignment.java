package app.ui.touch;

/**
 * 垂直方向对齐方式
 */
public enum VerticalAlignment {
    /**
     * Declaration order fixes the ordinals: TOP 0, CENTER 1, BOTTOM 2.
     */
    TOP,    // 顶部对齐
    CENTER, // 居中对齐
    BOTTOM  // 底部对齐
}
