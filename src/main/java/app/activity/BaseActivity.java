package app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.res.AnimRes;
import app.common.Logger2;
import app.settings.DisplayDefaults;

import e.b.k.g_2;

import f.e.a.c_2;
import f.e.a.j_2;

/**
 * Base screen whose onCreate runs setup, content view, initData, initView, then initListener,
 * logging each step's time.
 */
public abstract class BaseActivity extends g_2 {

    /**
     * Set at construction, so the first log covers construction up to onCreate start.
     */
    public long startTime = System.currentTimeMillis();

    abstract public View createContentView();

    abstract public void initData();

    abstract public void initView();

    abstract public void initListener();

    public void onAfterFinish() {

    }

    public Integer getFixedOrientation() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Integer fixedOrientation = getFixedOrientation();
        if (null != fixedOrientation) {
            setRequestedOrientation(fixedOrientation);
        }
        overridePendingTransition(AnimRes.anim_right_in, AnimRes.anim_left_out_half);
        // -1 means no override; any other value becomes the window's screen brightness.
        if (DisplayDefaults.scale != -1) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = DisplayDefaults.scale;
            getWindow().setAttributes(lp);
        }
        // timing logs; the trailing arguments select the logger's defaults
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate Start Cast:" + (System.currentTimeMillis() - startTime), null, false, 6);
        long startTime2 = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate Super Cast:" + (System.currentTimeMillis() - startTime2), null, false, 6);
        long configStatusBarStartTime = System.currentTimeMillis();
        j_2 immersionBar;
        // Subclasses returning false from isLightStatusBar take the second branch, which also sets
        // fields on q and w.
        if (isLightStatusBar()) {
            immersionBar = j_2.a(this, false);
            immersionBar.a(android.R.color.white);
            immersionBar.a(true, 0.2f);
            immersionBar.b(true, 0.2f);
        } else {
            immersionBar = j_2.a(this, false);
            // "#FFFFFF" parses to opaque white, 0xFFFFFFFF, the same value as Color.WHITE.
            int white = Color.parseColor("#FFFFFF");
            c_2 barParams = immersionBar.q;
            barParams.f_3 = white;
            barParams.g = white;
            immersionBar.a(true, 0.2f);
            immersionBar.b(true, 0.2f);
            immersionBar.q.A = true;
            if (immersionBar.w == 0) {
                immersionBar.w = 4;
            }
        }
        immersionBar.c();
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate ConfigStatusBar Cast:" + (System.currentTimeMillis() - configStatusBarStartTime), null, false, 6);
        long setContentViewStartTime = System.currentTimeMillis();
        // The content view is set before initData, initView and initListener, so they can find
        // views in it.
        setContentView(createContentView());
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate setContentView Cast:" + (System.currentTimeMillis() - setContentViewStartTime), null, false, 6);
        long initDataStartTime = System.currentTimeMillis();
        initData();
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate InitData Cast:" + (System.currentTimeMillis() - initDataStartTime), null, false, 6);
        long initViewStartTime = System.currentTimeMillis();
        initView();
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate InitView Cast:" + (System.currentTimeMillis() - initViewStartTime), null, false, 6);
        long initListenerStartTime = System.currentTimeMillis();
        initListener();
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate InitListener Cast:" + (System.currentTimeMillis() - initListenerStartTime), null, false, 6);
        Logger2.log(Logger2.Companion.getTag(this) + " onCreate End Cast:" + (System.currentTimeMillis() - startTime), null, false, 6);
    }

    /**
     * The exit animation is set right after super.finish so it replaces the default close
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimRes.anim_left_in_half, AnimRes.anim_right_out);
    }

    /**
     * Default true selects the first status bar branch in onCreate.
     */
    public boolean isLightStatusBar() {
        return true;
    }

    public void onPrepare() {
    }
}
