/*
 * Builds a header bar by inflating a layout into this RelativeLayout and exposing its back icon,
 * title, refresh icon and two text buttons for callers to configure. Text, color and visibility
 * setters post their change through View.post, so each change takes effect later on the UI thread,
 * in the order the setters were called. Click-listener setters apply at once. Both text buttons
 * start hidden, and their constructor click handlers do nothing until a caller replaces them.
 * setToolbarColor picks a black or white title color from the background's brightness, computed by
 * isLightColor.
 */
package com.ixmeto.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelin.stockManager.android.R;
import app.common.AppLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class XsToolBar extends RelativeLayout {
    public TextView leftTextButton;
    public ImageView backButton;
    public TextView titleView;
    public ImageView refreshButton;
    public TextView rightTextButton;

    public XsToolBar(Context context) {
        // Mask 6 sets bits 2 and 4, so the five-argument constructor replaces the attribute set
        // with null and the style with 0.
        this(context, null, 0, 6, null);
    }

    public XsToolBar(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attribute set and uses style 0.
        this(context, attributeSet, 0, 4, null);
    }

    public XsToolBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflating with attachToRoot true makes the layout's views children of this bar, so the
        // findViewById calls below search inside it. Each id must exist in that layout, or the
        // null check that follows it throws.
        LayoutInflater.from(context).inflate(R.layout.layout_header, this, true);
        View leftText = findViewById(R.id.toolbarLeftTextBtn);
        Intrinsics.checkNotNullExpressionValue(leftText, "findViewById(R.id.toolbarLeftTextBtn)");
        this.leftTextButton = (TextView) leftText;
        View back = findViewById(R.id.ivBack);
        Intrinsics.checkNotNullExpressionValue(back, "findViewById(R.id.ivBack)");
        this.backButton = (ImageView) back;
        View title = findViewById(R.id.toolbarTitle);
        Intrinsics.checkNotNullExpressionValue(title, "findViewById(R.id.toolbarTitle)");
        this.titleView = (TextView) title;
        View refresh = findViewById(R.id.toolbarRefresh);
        Intrinsics.checkNotNullExpressionValue(refresh, "findViewById(R.id.toolbarRefresh)");
        this.refreshButton = (ImageView) refresh;
        View rightText = findViewById(R.id.toolbarRightTextBtn);
        Intrinsics.checkNotNullExpressionValue(rightText, "findViewById(R.id.toolbarRightTextBtn)");
        this.rightTextButton = (TextView) rightText;
        // Full width and content height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.leftTextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onLeftTextClick(view);
            }
        });
        this.rightTextButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                onRightTextClick(view);
            }
        });
        // These hides are posted, so they take effect after construction. A caller who later sets
        // VISIBLE still wins, because posted runnables run in the order they were posted.
        setLeftTextButtonVisibility(View.GONE);
        setRightTextButtonVisibility(View.GONE);
    }

    public XsToolBar(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Each set bit replaces its argument with a default: bit 2 replaces the attribute set and
        // bit 4 replaces the style.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public static final void applyBackVisibility(XsToolBar toolBar, int visibility) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        toolBar.backButton.setVisibility(visibility);
    }

    public static final void applyLeftText(XsToolBar toolBar, String text) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        Intrinsics.checkNotNullParameter(text, "$text");
        toolBar.leftTextButton.setText(text);
    }

    public static final void applyLeftTextVisibility(XsToolBar toolBar, int visibility) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        toolBar.leftTextButton.setVisibility(visibility);
    }

    public static final void applyRefreshVisibility(XsToolBar toolBar, int visibility) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        toolBar.refreshButton.setVisibility(visibility);
    }

    public static final void applyRightText(XsToolBar toolBar, String text) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        Intrinsics.checkNotNullParameter(text, "$text");
        toolBar.rightTextButton.setText(text);
    }

    public static final void applyRightTextVisibility(XsToolBar toolBar, int visibility) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        toolBar.rightTextButton.setVisibility(visibility);
    }

    public static final void applyTitle(XsToolBar toolBar, String title) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        Intrinsics.checkNotNullParameter(title, "$title");
        toolBar.titleView.setText(title);
    }

    public static final void applyTitleColor(XsToolBar toolBar, int color) {
        Intrinsics.checkNotNullParameter(toolBar, "this$0");
        toolBar.titleView.setTextColor(color);
        toolBar.leftTextButton.setTextColor(color);
        toolBar.rightTextButton.setTextColor(color);
        // The color filter tints the back icon to match the text, while the refresh icon keeps its
        // own colors.
        toolBar.backButton.setColorFilter(color);
    }

    public static final void onLeftTextClick(View view) {
    }

    public static final void onRightTextClick(View view) {
    }

    // True when the color's perceived brightness is high enough for dark text; defaults to true if parsing fails.
    public final boolean isLightColor(String color) {
        try {
            int rgb = Color.parseColor(color);
            double red = Color.red(rgb) * 0.299d;
            // Weighted luminance is 0.299R+0.587G+0.114B divided by 255, then subtracted from 1;
            // the result is below 0.5 only when luminance exceeds 127.5. For #808080 the luminance
            // is 128, giving about 0.498, so the color counts as light and gets dark text.
            return 1.0d - (red + Color.green(rgb) * 0.587d + Color.blue(rgb) * 0.114d) / 255 < 0.5d;
        } catch (Exception e) {
            AppLogger.log(Intrinsics.stringPlus("解析主题色失败,e = ", e), null, false);
            return true;
        }
    }

    public final void setLeftButtonVisibility(int visibility) {
        // This controls the back icon, not the left text button.
        post(() -> XsToolBar.applyBackVisibility(this, visibility));
    }

    public final void setLeftTextButtonText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        post(() -> XsToolBar.applyLeftText(this, text));
    }

    public final void setLeftTextButtonVisibility(int visibility) {
        post(() -> XsToolBar.applyLeftTextVisibility(this, visibility));
    }

    public final void setOnClickBackListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Listener setters act immediately, unlike the posted setters, and replace any earlier
        // listener on that view.
        this.backButton.setOnClickListener(listener);
    }

    public final void setOnClickLeftTextButtonListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Replaces the do-nothing handler installed by the constructor.
        this.leftTextButton.setOnClickListener(listener);
    }

    public final void setOnClickRefreshListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.refreshButton.setOnClickListener(listener);
    }

    public final void setOnClickRightButtonListener(View.OnClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.rightTextButton.setOnClickListener(listener);
    }

    public final void setRefreshButtonVisibility(int visibility) {
        post(() -> XsToolBar.applyRefreshVisibility(this, visibility));
    }

    public final void setRightTextButtonText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        post(() -> XsToolBar.applyRightText(this, text));
    }

    public final void setRightTextButtonVisibility(int visibility) {
        post(() -> XsToolBar.applyRightTextVisibility(this, visibility));
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        post(() -> XsToolBar.applyTitle(this, title));
    }

    public final void setTitleColor(int color) {
        post(() -> XsToolBar.applyTitleColor(this, color));
    }

    public final void setTitleColor(String color) {
        Intrinsics.checkNotNullParameter(color, "color");
        try {
            // Delegates to the int overload, which posts the tint. A parse failure leaves every
            // color as it was.
            setTitleColor(Color.parseColor(color));
        } catch (Exception unused) {
            AppLogger.log("未设置标题颜色，解析颜色失败", null, false);
        }
    }

    public final void setToolbarColor(String color) {
        try {
            setBackgroundColor(Color.parseColor(color));
        } catch (Exception unused) {
            AppLogger.log("未设置主题色，解析颜色失败", null, false);
        }
        // When color is unparsable, the background stays unchanged and isLightColor falls back to
        // true, so the title turns black. This parse sits outside the try but only ever receives
        // one of two fixed colors.
        setTitleColor(Color.parseColor(isLightColor(color) ? "#000000" : "#FFFFFF"));
    }
}
