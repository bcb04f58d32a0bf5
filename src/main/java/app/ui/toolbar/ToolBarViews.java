/*
 * Holds three views from a page layout: the frame for the page content, the frame around the
 * toolbar, and the XsToolBar itself. All three are fixed at construction.
 */
package app.ui.toolbar;

import android.widget.FrameLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.ixmeto.library.view.XsToolBar;

/**
 * 页面布局中的视图
 */

public final class ToolBarViews {

    public final FrameLayout contentFrame;

    public final FrameLayout toolbarFrame;

    /**
     * 工具条
     */
    public final XsToolBar toolbar;

    public ToolBarViews(FrameLayout contentFrame, FrameLayout frameLayout, LinearLayoutCompat linearLayout, FrameLayout toolbarFrame, XsToolBar toolbar) {
        this.contentFrame = contentFrame;
        this.toolbarFrame = toolbarFrame;
        this.toolbar = toolbar;
    }
}
