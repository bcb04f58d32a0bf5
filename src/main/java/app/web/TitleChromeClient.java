/*
 * WebChromeClient that copies each page title the WebView reports into the toolbar of the given
 * NativeWebActivity's binding. A null title is shown as an empty string.
 */
package app.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlelin.template.activity.NativeWebActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TitleChromeClient extends WebChromeClient {
    public final NativeWebActivity activity;

    public TitleChromeClient(NativeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The base implementation runs first, and then the toolbar in NativeWebActivity's binding
        // receives the title.
        super.onReceivedTitle(view, title);
        NativeWebActivity.bindingOf(activity).toolbar.setTitle(title == null ? "" : title);
    }
}
