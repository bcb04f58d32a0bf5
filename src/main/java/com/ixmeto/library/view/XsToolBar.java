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

import app.res.IdRes;
import app.res.LayoutRes;
import app.common.AppLogger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Toolbar with back, title, refresh and two text buttons. Text and visibility setters are posted
 * to the UI thread, while click listeners are set at once.
 */
public final class XsToolBar extends RelativeLayout {
    public TextView leftTextButton;
    public ImageView backButton;
    public TextView titleView;
    public ImageView refreshButton;
    public TextView rightTextButton;

    public XsToolBar(Context context) {
        // Mask 6 is 2|4, so the delegating constructor replaces both attributeSet with null and
        // the style with 0.
        this(context, null, 0, 6, null);
    }

    public XsToolBar(Context context, AttributeSet attributeSet) {
        // Mask 4 only sets the style to 0 and keeps the given attributeSet.
        this(context, attributeSet, 0, 4, null);
    }

    public XsToolBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkNotNullParameter(context, "context");
        // The layout must be inflated before the lookups below, or every findViewById would fail
        // its check.
        LayoutInflater.from(context).inflate(LayoutRes.layout_header, this, true);
        View findViewById = findViewById(IdRes.toolbarLeftTextBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.toolbarLeftTextBtn)");
        this.leftTextButton = (TextView) findViewById;
        View findViewById2 = findViewById(IdRes.ivBack);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.ivBack)");
        this.backButton = (ImageView) findViewById2;
        View findViewById3 = findViewById(IdRes.toolbarTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.toolbarTitle)");
        this.titleView = (TextView) findViewById3;
        View findViewById4 = findViewById(IdRes.toolbarRefresh);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.toolbarRefresh)");
        this.refreshButton = (ImageView) findViewById4;
        View findViewById5 = findViewById(IdRes.toolbarRightTextBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(R.id.toolbarRightTextBtn)");
        this.rightTextButton = (TextView) findViewById5;
        // Full width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT).
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // These placeholder handlers stay only until setOnClickLeftTextButtonListener or
        // setOnClickRightButtonListener replaces them.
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
        // Text buttons start hidden. These calls are posted, so a visibility call made later runs
        // after them and wins.
        setLeftTextButtonVisibility(8);
        setRightTextButtonVisibility(8);
    }

    public /* synthetic */ XsToolBar(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public static final void applyBackVisibility(XsToolBar xsToolBar, int i) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        xsToolBar.backButton.setVisibility(i);
    }

    public static final void applyLeftText(XsToolBar xsToolBar, String str) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        Intrinsics.checkNotNullParameter(str, "$text");
        xsToolBar.leftTextButton.setText(str);
    }

    public static final void applyLeftTextVisibility(XsToolBar xsToolBar, int i) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        xsToolBar.leftTextButton.setVisibility(i);
    }

    public static final void applyRefreshVisibility(XsToolBar xsToolBar, int i) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        xsToolBar.refreshButton.setVisibility(i);
    }

    public static final void applyRightText(XsToolBar xsToolBar, String str) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        Intrinsics.checkNotNullParameter(str, "$text");
        xsToolBar.rightTextButton.setText(str);
    }

    public static final void applyRightTextVisibility(XsToolBar xsToolBar, int i) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        xsToolBar.rightTextButton.setVisibility(i);
    }

    public static final void applyTitle(XsToolBar xsToolBar, String str) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        Intrinsics.checkNotNullParameter(str, "$title");
        xsToolBar.titleView.setText(str);
    }

    /**
     * Also tints the text buttons and the back icon so they match the title. The refresh icon is
     * left as it is.
     */
    public static final void applyTitleColor(XsToolBar xsToolBar, int i) {
        Intrinsics.checkNotNullParameter(xsToolBar, "this$0");
        xsToolBar.titleView.setTextColor(i);
        xsToolBar.leftTextButton.setTextColor(i);
        xsToolBar.rightTextButton.setTextColor(i);
        xsToolBar.backButton.setColorFilter(i);
    }

    public static final void onLeftTextClick(View view) {
    }

    public static final void onRightTextClick(View view) {
    }

    // True when the color's perceived brightness is high enough for dark text; defaults to true if parsing fails.
    public final boolean isLightColor(String str) {
        try {
            // Luminance = (0.299R + 0.587G + 0.114B) / 255, and the color counts as light when 1 -
            // luminance < 0.5. "#808080" gives 128/255 ≈ 0.502, so it is light. "#FF0000" gives
            // 0.299, so it is dark.
            int parseColor = Color.parseColor(str);
            double red = ((double) Color.red(parseColor)) * 0.299d;
            return 1.0d - ((red + (((double) Color.green(parseColor)) * 0.587d)) + (((double) Color.blue(parseColor)) * 0.114d)) / ((double) 255) < 0.5d;
        } catch (Exception e) {
            AppLogger.log(Intrinsics.stringPlus("解析主题色失败,e = ", (Object) e), (Throwable) null, false);
            return true;
        }
    }

    /**
     * Only the back icon changes. The left text button has its own setter.
     */
    public final void setLeftButtonVisibility(int i) {
        // Applied later on the UI thread, so reading the view right after this still shows the old
        // state.
        post(() -> XsToolBar.applyBackVisibility(this, i));
    }

    public final void setLeftTextButtonText(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
        post(() -> XsToolBar.applyLeftText(this, str));
    }

    public final void setLeftTextButtonVisibility(int i) {
        post(() -> XsToolBar.applyLeftTextVisibility(this, i));
    }

    public final void setOnClickBackListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "listener");
        this.backButton.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the default handler set in the constructor.
     */
    public final void setOnClickLeftTextButtonListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "listener");
        this.leftTextButton.setOnClickListener(onClickListener);
    }

    public final void setOnClickRefreshListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "listener");
        this.refreshButton.setOnClickListener(onClickListener);
    }

    public final void setOnClickRightButtonListener(View.OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "listener");
        this.rightTextButton.setOnClickListener(onClickListener);
    }

    public final void setRefreshButtonVisibility(int i) {
        post(() -> XsToolBar.applyRefreshVisibility(this, i));
    }

    public final void setRightTextButtonText(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
        post(() -> XsToolBar.applyRightText(this, str));
    }

    public final void setRightTextButtonVisibility(int i) {
        post(() -> XsToolBar.applyRightTextVisibility(this, i));
    }

    public final void setTitle(String str) {
        Intrinsics.checkNotNullParameter(str, "title");
        post(() -> XsToolBar.applyTitle(this, str));
    }

    public final void setTitleColor(int i) {
        post(() -> XsToolBar.applyTitleColor(this, i));
    }

    /**
     * An unparsable color is logged, and the current colors stay as they are.
     */
    public final void setTitleColor(String str) {
        Intrinsics.checkNotNullParameter(str, "color");
        try {
            setTitleColor(Color.parseColor(str));
        } catch (Exception unused) {
            AppLogger.log("未设置标题颜色，解析颜色失败", (Throwable) null, false);
        }
    }

    /**
     * Even when the background fails to parse, the title color is still set. isLightColor returns
     * true on failure, which gives black text.
     */
    public final void setToolbarColor(String str) {
        try {
            setBackgroundColor(Color.parseColor(str));
        } catch (Exception unused) {
            AppLogger.log("未设置主题色，解析颜色失败", (Throwable) null, false);
        }
        setTitleColor(Color.parseColor(isLightColor(str) ? "#000000" : "#FFFFFF"));
    }
}
