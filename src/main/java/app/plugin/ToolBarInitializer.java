package app.plugin;

import com.ixmeto.library.view.XsToolBar;

/**
 * 可以配置ToolBar
 */
public interface ToolBarInitializer {

    /**
     * 初始化
     */
    void initialize();

    /**
     * 配置ToolBar
     */
    void initToolBar(XsToolBar toolBar);
}
