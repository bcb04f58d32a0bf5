/*
 * Groups a web screen's root layout, its content container and its toolbar, all created by the
 * caller. Each reference is final and is set once in the constructor.
 */
package app.binding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ixmeto.library.view.WebProgress;
import com.ixmeto.library.view.XsToolBar;

public final class WebBinding {
	@NonNull
	public final LinearLayout root;
	@NonNull
	public final FrameLayout container;
	@NonNull
	public final XsToolBar toolbar;

	public WebBinding(@NonNull LinearLayout root, @NonNull FrameLayout container, @NonNull WebProgress progress, @NonNull XsToolBar toolbar) {
		this.root = root;
		this.container = container;
		this.toolbar = toolbar;
	}
}
