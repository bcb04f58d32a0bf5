/*
 * Holds a left and a right frame layout as one immutable pair, both created elsewhere and passed
 * in by the caller.
 */
package app.binding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public final class FrameBinding {
    @NonNull
    public final FrameLayout leftContainer;
    @NonNull
    public final FrameLayout rightContainer;

    public FrameBinding(@NonNull FrameLayout leftContainer,
        @NonNull FrameLayout rightContainer) {
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
    }
}
