package app.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlelin.template.activity.NativeWebActivity;

import i.u.b.Intrinsics;

public final class TitleChromeClient extends WebChromeClient {
    public final NativeWebActivity activity;

    public TitleChromeClient(NativeWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Intrinsics.c(view, "view");
        super.onReceivedTitle(view, title);
        // A null title becomes an empty string, which clears the toolbar text instead of keeping
        // the previous page's title.
        NativeWebActivity.getBinding(activity).toolbar.setTitle(title == null ? "" : title);
    }
}
