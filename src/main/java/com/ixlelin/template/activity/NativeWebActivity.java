/*
 * Shows one web page under a white toolbar. The view binding is inflated lazily and checked for
 * every required view. initView pads the toolbar below the status bar and adds a WebView, created
 * in code, that loads the "key_url" extra. openWebPage starts the screen: from a non-Activity
 * context it simply launches it, and from an Activity it also returns a stream of its result
 * through a headless ResultHostFragment.
 */
package com.ixlelin.template.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.activity.BaseActivity;
import app.common.result.ActivityResult;
import app.common.result.ResultHostFragment;
import app.common.result.ResultRequest;
import app.ui.toolbar.ToolBarViews;
import app.web.TitleChromeClient;

import com.gyf.immersionbar.ImmersionBar;
import com.ixmeto.library.view.XsToolBar;
import com.ixlelin.stockManager.android.R;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NativeWebActivity extends BaseActivity {

    /**
     * Inflated on the first getBinding call; every later call returns the same ToolBarViews, so
     * all views come from one layout instance.
     */
    public final Lazy binding = LazyKt.lazy(new BindingInflater());

    private final class BindingInflater extends Lambda implements Function0 {
        public BindingInflater() {
            super(0);
        }

        @Override
        public Object invoke() {
            View root = NativeWebActivity.this.getLayoutInflater().inflate(R.layout.activity_native_web, null, false);
            // missingId always names the next view to look up, so the exception reports the first
            // one absent: with flContainer and llContainer present but webContainer absent, the
            // message ends in "webContainer".
            String missingId = "flContainer";
            FrameLayout flContainer = root.findViewById(R.id.flContainer);
            if (flContainer != null) {
                missingId = "llContainer";
                LinearLayoutCompat llContainer = root.findViewById(R.id.llContainer);
                if (llContainer != null) {
                    missingId = "webContainer";
                    FrameLayout webContainer = root.findViewById(R.id.webContainer);
                    if (webContainer != null) {
                        missingId = "xsToolbar";
                        XsToolBar toolbar = root.findViewById(R.id.xsToolbar);
                        if (toolbar != null) {
                            // The layout root must be a FrameLayout, or this cast fails.
                            return new ToolBarViews((FrameLayout) root, flContainer, llContainer, webContainer, toolbar);
                        }
                    }
                }
            }
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
    }

    public static final ToolBarViews bindingOf(NativeWebActivity activity) {
        return activity.getBinding();
    }

    public final ToolBarViews getBinding() {
        return (ToolBarViews) binding.getValue();
    }

    @Override
    public View createContentView() {
        // Calling getBinding here inflates the layout if that has not happened yet.
        return getBinding().contentFrame;
    }

    @Override
    public void initView() {
        getBinding().toolbar.setVisibility(View.VISIBLE);
        RelativeLayout toolbar = getBinding().toolbar;
        // Push the toolbar below the status bar
        toolbar.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        getBinding().toolbar.setToolbarColor("#FFFFFF");
        // The WebView is not in the layout; it is built here and added to toolbarFrame, with this
        // activity given to its chrome client.
        WebView webView = new WebView(this);
        webView.setWebChromeClient(new TitleChromeClient(this));
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        // Under this mode an https page will not load http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        getBinding().toolbarFrame.addView(webView);
        String url = getIntent().getStringExtra("key_url");
        // A missing extra loads the empty string rather than passing null to loadUrl.
        webView.loadUrl(url == null ? "" : url);
    }

    /**
     * Nothing to prepare: the WebView set up in initView does all the work.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public static final Observable<ActivityResult> openWebPage(Context context, String url) {
        Intent intent = new Intent(context, NativeWebActivity.class);
        intent.putExtra("key_url", url);
        // Without an Activity there is no fragment manager to route a result through, so the page
        // is started in a new task and null is returned; callers must allow for a null stream.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return null;
        }
        Activity activity = (Activity) context;
        ResultHostFragment resultHostFragment = (ResultHostFragment) activity.getFragmentManager().findFragmentByTag("AvoidOnResults");
        if (resultHostFragment == null) {
            resultHostFragment = new ResultHostFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(resultHostFragment, "AvoidOnResults").commitAllowingStateLoss();
            // Runs the add now so the fragment is attached before its subjects are used, and the
            // next call finds it by its tag.
            fragmentManager.executePendingTransactions();
        }
        PublishSubject<ActivityResult> subject = PublishSubject.create();
        // Request code 999 ties the fragment's result to this subject; as a PublishSubject it
        // passes the result only to subscribers present when it arrives.
        resultHostFragment.subjects.put(999, subject);
        // Starts the activity once the returned stream is subscribed to
        ResultRequest onSubscribe = new ResultRequest(resultHostFragment, intent, 999);
        return subject.doOnSubscribe(onSubscribe);
    }
}
