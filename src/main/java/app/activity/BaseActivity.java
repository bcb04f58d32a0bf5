/*
 * Base screen that runs a fixed, timed creation sequence. Before super.onCreate it applies an
 * optional fixed orientation, the slide-in transition and a shared brightness override. After it
 * come ImmersionBar styling of the status and navigation bars, the subclass's content view, then
 * its initData, initView and initListener hooks, with each step's duration logged. finish plays
 * the mirrored slide-out transition.
 */
package app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.res.AnimRes;
import app.common.AppLogger;
import app.settings.DisplayDefaults;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set when the instance is constructed, so the Start and End logs measure from construction;
     * e.g. built at 1000 ms, entering onCreate at 1040 and ending at 1300 logs Start Cast:40 and
     * End Cast:300.
     */
    public long startTime = System.currentTimeMillis();

    /**
     * Called once in onCreate after the bars are styled; the view it returns is set as content
     * before initData, initView and initListener run, so those hooks can look up its children.
     */
    abstract public View createContentView();

    abstract public void initData();

    abstract public void initView();

    abstract public void initListener();

    public void onAfterFinish() {

    }

    /**
     * Null, the default, skips setRequestedOrientation; a subclass's value is requested before
     * super.onCreate and before any content exists.
     */
    public Integer getFixedOrientation() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Integer fixedOrientation = getFixedOrientation();
        if (null != fixedOrientation) {
            setRequestedOrientation(fixedOrientation);
        }
        // The new screen enters from the right while the previous one moves half out to the left.
        overridePendingTransition(AnimRes.anim_right_in, AnimRes.anim_left_out_half);
        // -1 means no override; any other DisplayDefaults.scale is written into this window's
        // screenBrightness, so every screen built on this class shares the value.
        if (DisplayDefaults.scale != -1) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = DisplayDefaults.scale;
            getWindow().setAttributes(lp);
        }
        // timing logs; the trailing arguments select the logger's defaults
        AppLogger.log(AppLogger.tag(this) + " onCreate Start Cast:" + (System.currentTimeMillis() - startTime), null, false);
        long superStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        AppLogger.log(AppLogger.tag(this) + " onCreate Super Cast:" + (System.currentTimeMillis() - superStartTime), null, false);
        long configStatusBarStartTime = System.currentTimeMillis();
        ImmersionBar immersionBar;
        // Subclasses returning false from isLightStatusBar take the second branch, which also fits
        // the content to the system windows.
        if (isLightStatusBar()) {
            immersionBar = ImmersionBar.with(this, false);
            immersionBar.statusBarColor(android.R.color.white);
            immersionBar.statusBarDarkFont(true, 0.2f);
            immersionBar.navigationBarDarkIcon(true, 0.2f);
        } else {
            immersionBar = ImmersionBar.with(this, false);
            immersionBar.barColorInt(Color.WHITE);
            immersionBar.statusBarDarkFont(true, 0.2f);
            immersionBar.navigationBarDarkIcon(true, 0.2f);
            immersionBar.fitsSystemWindows(true);
        }
        // None of the settings above take effect until init runs.
        immersionBar.init();
        AppLogger.log(AppLogger.tag(this) + " onCreate ConfigStatusBar Cast:" + (System.currentTimeMillis() - configStatusBarStartTime), null, false);
        long setContentViewStartTime = System.currentTimeMillis();
        setContentView(createContentView());
        AppLogger.log(AppLogger.tag(this) + " onCreate setContentView Cast:" + (System.currentTimeMillis() - setContentViewStartTime), null, false);
        long initDataStartTime = System.currentTimeMillis();
        // The three hooks run in this fixed order, after the content view is set; an exception in
        // one skips the ones after it.
        initData();
        AppLogger.log(AppLogger.tag(this) + " onCreate InitData Cast:" + (System.currentTimeMillis() - initDataStartTime), null, false);
        long initViewStartTime = System.currentTimeMillis();
        initView();
        AppLogger.log(AppLogger.tag(this) + " onCreate InitView Cast:" + (System.currentTimeMillis() - initViewStartTime), null, false);
        long initListenerStartTime = System.currentTimeMillis();
        initListener();
        AppLogger.log(AppLogger.tag(this) + " onCreate InitListener Cast:" + (System.currentTimeMillis() - initListenerStartTime), null, false);
        AppLogger.log(AppLogger.tag(this) + " onCreate End Cast:" + (System.currentTimeMillis() - startTime), null, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Mirror of the opening pair: the previous screen slides back in from half left while this
        // one leaves to the right.
        overridePendingTransition(AnimRes.anim_left_in_half, AnimRes.anim_right_out);
    }

    /**
     * True by default, giving a white status bar with dark icons; this branch does not call
     * fitsSystemWindows.
     */
    public boolean isLightStatusBar() {
        return true;
    }

    /**
     * Whether the screen fills the whole display; screens shown with the system bars return false.
     */
    public boolean isFullScreen() {
        return true;
    }

    public void onPrepare() {
    }
}
