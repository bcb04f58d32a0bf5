/*
 * The constructor builds the console button and attaches it to the decor view. Each click builds a
 * fresh panel and dialog from the page's current moduleId and currentModule. release undoes both,
 * and the dialog field holds only the latest panel dialog.
 */
package app.console;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.debug.panel2.ApiDocAction;
import app.debug.panel2.CloseAction;
import app.debug.panel2.DisableDebugAction;
import app.debug.panel2.InfoAction;
import app.debug.panel2.NativeLogAction;
import app.debug.panel2.PanelAction;
import app.debug.panel2.ReloadAction;
import app.debug.panel2.SwitchEnvAction;
import app.debug.panel2.SwitchTestEnvAction;
import app.debug.panel2.X5DebugAction;
import app.webview.XsWebView;

import com.ixmeto.library.R;
import com.ixmeto.offlinemodule.ModuleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The debug console of one page: a floating button laid over the activity's window (hidden
 * until the page shows it while debug is on) that opens ConsolePanel in a bottom dialog with
 * every PanelAction, ordered by getOrder. The page keeps moduleId and currentModule up to date.
 */
public final class ConsoleController {
    private final Activity activity;
    private final XsWebView webView;
    public final TextView consoleButton;
    public String moduleId;
    public ModuleInfo currentModule;
    public AppCompatDialog dialog;

    public ConsoleController(Activity activity, XsWebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The sizes below are dp turned into px with this density; for example, the 12 dp padding
        // is 36 px at density 3.0.
        float density = activity.getResources().getDisplayMetrics().density;
        consoleButton = new TextView(activity);
        consoleButton.setText(R.string.debug_console_button);
        consoleButton.setTextColor(Color.WHITE);
        consoleButton.setGravity(Gravity.CENTER);
        consoleButton.setBackgroundResource(R.drawable.bg_console_button);
        int padding = (int) (12 * density);
        // Half the side padding goes above and below: 12 dp at the sides, 6 dp at the top and
        // bottom.
        consoleButton.setPadding(padding, padding / 2, padding, padding / 2);
        // The button stays GONE until the page makes it visible, so a new controller shows
        // nothing.
        consoleButton.setVisibility(View.GONE);
        consoleButton.setOnClickListener((View v) -> showPanel());
        // Added to the decor view, so setContentView of the activity does not remove it and it
        // stays above the page.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        // With BOTTOM|END gravity, these margins place the button 16 dp from the end edge and 96
        // dp above the bottom.
        params.setMargins(0, 0, (int) (16 * density), (int) (96 * density));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(consoleButton, params);
    }

    private void showPanel() {
        // Each opening creates new action objects.
        List<PanelAction> actions = new ArrayList<>();
        actions.add(new InfoAction());
        actions.add(new SwitchEnvAction());
        actions.add(new ReloadAction());
        actions.add(new CloseAction());
        actions.add(new ApiDocAction());
        actions.add(new X5DebugAction());
        actions.add(new NativeLogAction());
        actions.add(new SwitchTestEnvAction());
        actions.add(new DisableDebugAction());
        // Collections.sort uses PanelAction's natural order, so the order in which actions are
        // added above does not decide the display order.
        Collections.sort(actions);
        // moduleId and currentModule are read at this moment, so the panel shows whatever the page
        // last set.
        ConsolePanel panel = new ConsolePanel(activity, moduleId, currentModule, actions);
        panel.setPanelOperateListener(new DismissAction(this));
        dialog = new AppCompatDialog(activity);
        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        // getWindow can return null; in that case the dialog keeps its default placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and content height, pinned to the bottom like a sheet.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Closes the panel and takes the button off the window.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // getParent is null once the button has been removed, so a second release call removes
        // nothing more.
        ViewGroup parent = (ViewGroup) consoleButton.getParent();
        if (parent != null) {
            parent.removeView(consoleButton);
        }
    }
}
