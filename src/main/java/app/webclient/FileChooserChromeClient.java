/*
 * WebChromeClient that sends page file-input requests to native pickers, copies console output
 * into the app log, drives a loading indicator from page progress, and passes page titles to the
 * toolbar. For a file request, the accept types choose between two paths: a generic content picker
 * started through a headless fragment, or a permission request handed a chooser action for images
 * or video. On either path, one listener turns the chosen string into the Uri array the web view
 * callback expects. If no AppCompatActivity hosts the view, the callback gets an empty array and a
 * toast is shown.
 */
package app.webclient;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.AppEnvDefaults;
import app.common.ActivityResultDispatch;
import app.common.ChooserAction;
import app.common.DebugToast;
import app.common.AppLogger;
import app.util.AppUtils;
import app.permission.impl.ExternalStorageWritePermission;
import app.common.result.ActivityResult;
import app.common.result.ResultHostFragment;
import app.common.result.ResultRequest;
import app.webview.BaseWebView;
import app.webview.LoadingPage;
import app.webview.ToolbarPage;
import app.webview.XsWebView;

import io.reactivex.rxjava3.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.Objects;

public class FileChooserChromeClient extends WebChromeClient {

    /**
     * 配置webview File选择
     */
    @Override
    public boolean onShowFileChooser(WebView webview, final ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        StringBuilder sb = new StringBuilder();
        sb.append(AppLogger.tag(this));
        sb.append(" onShowFileChooser acceptTypes:");
        String[] acceptTypes = params.getAcceptTypes();

        StringBuilder joined = new StringBuilder();
        joined.append("");
        int count = 0;
        for (String acceptType : acceptTypes) {
            if (++count > 1) {
                joined.append(",");
            }
            joined.append(acceptType);
        }
        joined.append("");
        sb.append(joined.toString());
        AppLogger.debug(sb.toString(), null, false);
        AppCompatActivity activity;
        // The cast requires every view using this client to be an XsWebView, otherwise a
        // ClassCastException is thrown; a host that is not an AppCompatActivity falls to the
        // empty-result branch.
        Activity current = ((XsWebView) webview).findActivity();
        if (current instanceof AppCompatActivity) {
            activity = (AppCompatActivity) current;
        } else {
            activity = null;
        }

        if (activity != null) {
            // The listener receives the chosen URI as a string, and an empty string means nothing
            // was picked and yields an empty array, so the page's callback is answered either way.
            Function1<String, Unit> listener = new Function1() {

                @Override
                public Object invoke(Object value) {
                    String selected = (String) value;
                    AppLogger.debug(AppLogger.tag(FileChooserChromeClient.this) + " onSelected:" + selected, null, false);
                    if (selected.length() == 0) {
                        callback.onReceiveValue(new Uri[0]);
                    } else {
                        Uri uri = Uri.parse(selected);
                        callback.onReceiveValue(new Uri[]{uri});
                    }

                    return Unit.INSTANCE;
                }
            };

            int typeFlag = 0;
            if (ArraysKt.contains(acceptTypes, "video/*")) {
                typeFlag = 2;
            } else if (ArraysKt.contains(acceptTypes, "image/*")) {
                typeFlag = 1;
            } else {
                typeFlag = 0;
            }

            if (typeFlag == 0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                /**
                 * 显示可选择文件框
                 */
                ResultHostFragment fragment = (ResultHostFragment) activity.getFragmentManager().findFragmentByTag("AvoidOnResults");
                if (fragment == null) {
                    fragment = new ResultHostFragment();
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction().add(fragment, "AvoidOnResults").commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                }
                // A new subject is stored under request code 1001 and replaces any earlier one.
                // doOnSubscribe runs the ResultRequest, built from the fragment, intent and code,
                // when the subscription is made. The subscription hands each result to the
                // listener.
                PublishSubject<ActivityResult> resultSubject = PublishSubject.create();
                fragment.subjects.put(1001, resultSubject);
                ResultRequest requestTask = new ResultRequest(fragment, intent, 1001);
                Objects.requireNonNull(requestTask, "onSubscribe is null");
                resultSubject.doOnSubscribe(requestTask)
                        .subscribe(result -> ActivityResultDispatch.dispatch(listener, result));
            } else {
                // Image and video requests go through ExternalStorageWritePermission, which is
                // given a ChooserAction holding the type flag and the same listener.
                new ExternalStorageWritePermission().requestPermission(activity, false,
                        new ChooserAction(activity, typeFlag, listener));
            }

            // Returning true tells the web view the request is handled and the callback will be
            // answered later.
            return true;
        } else {
            // With no AppCompatActivity to host a picker, the page gets an empty selection and the
            // user a toast asking them to leave the app and retry.
            callback.onReceiveValue(new Uri[0]);
            Application application = AppEnvDefaults.getApplication();
            String msg = "未知错误，请退出App后重试";
            AppUtils.run(new DebugToast(application, msg));
            return false;
        }
    }


    /**
     * 对webview的控制台日志进行统一打印
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Each field falls back to the text "null" when message is null, giving
        // "[WEB_LOG][null][null:null]:null".
        StringBuilder sb = new StringBuilder();
        sb.append("[WEB_LOG][");
        sb.append(message == null ? null : message.messageLevel());
        sb.append("][");
        sb.append(message == null ? null : message.sourceId());
        sb.append(':');
        sb.append(message == null ? null : message.lineNumber());
        sb.append("]:");
        sb.append(message == null ? null : message.message());
        String loggerMsg = sb.toString();
        // Messages about HTTPS pages requesting insecure images pass false as AppLogger.debug's
        // third argument, like the other calls here; every other console line passes true.
        AppLogger.debug(loggerMsg, null, !StringsKt.contains(loggerMsg,
                "was loaded over HTTPS, but requested an insecure image", false));
        return super.onConsoleMessage(message);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        BaseWebView baseWebView = null;
        if (view instanceof BaseWebView) {
            baseWebView = (BaseWebView) view;
        }

        // Views without a module context show raw progress, while views with one map 0 to 100 onto
        // 70 to 100; for example, progress 50 gives (int) 15.0 + 70 = 85.
        if ((baseWebView != null ? baseWebView.getModuleContext() : null) == null) {
            LoadingPage loadingPage = view instanceof LoadingPage ? (LoadingPage) view : null;
            if (loadingPage != null) {
                LoadingPage.showLoading(loadingPage, newProgress, "资源加载中...", false, 4, null);
                return;
            }
        } else {
            LoadingPage loadingPage = view instanceof LoadingPage ? (LoadingPage) view : null;
            if (loadingPage != null) {
                LoadingPage.showLoading(loadingPage, (int) (0.3D * newProgress) + 70, "资源加载中...", false, 4, null);
                return;
            }
        }

    }

    @Override
    public void onReceivedTitle(WebView webview, String title) {
        super.onReceivedTitle(webview, title);
        StringBuilder sb = new StringBuilder();
        sb.append(AppLogger.tag(this));
        sb.append(" onReceivedTitle title:");
        sb.append(title);
        AppLogger.debug(sb.toString(), null, false);
        // Null or empty titles are skipped, so the toolbar keeps whatever title it already had.
        if (!TextUtils.isEmpty(title)) {
            ToolbarPage toolbarPage = webview instanceof ToolbarPage ? (ToolbarPage) webview : null;
            if (toolbarPage != null) {
                // Visibility is refreshed before the title is set, and both steps apply only when
                // the view implements ToolbarPage.
                toolbarPage.updateToolbarVisibility();
            }

            if (webview instanceof ToolbarPage) {
                ((ToolbarPage) webview).setToolbarTitle(title);
            }
        }

    }

}
