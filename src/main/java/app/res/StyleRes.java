package app.res;

import com.ixlelin.stockManager.android.R;

/**
 * Styles of the app, under the names the code uses (the app's R.style).
 */
public final class StyleRes {
    public static final int Theme_AppCompat_Dialog = R.style.Theme_AppCompat_Dialog;

    private StyleRes() {
    }
}
