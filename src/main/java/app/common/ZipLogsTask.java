/*
 * Flushes the loggers registered in LogManager.loggers, gathers .glog files from day folders under
 * filesDir/log named by date, and zips them with ZipUtils into a file named after the device's
 * Android ID inside that log folder. callback runs on the thread that calls invoke and receives
 * either the zip path or "". Any exception along the way, from flushing, listing or the ID lookup,
 * is caught and reported as "".
 */
package app.common;

import android.provider.Settings;

import app.res.AppEnvDefaults;

import glog.android.Glog;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import util.zip.ZipUtils;

/**
 * Collects the log files of the last days days into one zip and reports its absolute path, or ""
 * on any failure.
 */
public final class ZipLogsTask extends Lambda<Unit> implements Function0<Unit> {
    public final Function1<? super String, Unit> callback;
    public final int days;

    public ZipLogsTask(int days, Function1<? super String, Unit> callback) {
        super(0);
        this.days = days;
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        try {
            // Glog.flush is static, so it runs once for each non-null logger in the map, and not
            // at all when the map is empty or holds only nulls.
            Iterator<Map.Entry<String, Glog>> it = LogManager.loggers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Glog> entry = it.next();
                Glog logger = entry.getValue();
                if (logger != null) {
                    Glog.flush();
                }
            }
            ArrayList<File> logFiles = new ArrayList<>();
            // i counts back from today: with days = 3 the folders for today, yesterday and the
            // day before are read; days <= 0 zips an empty list.
            for (int i = 0; i < this.days; i++) {
                Calendar calendar = Calendar.getInstance();
                // Each step goes back one whole day.
                calendar.add(Calendar.DATE, -i);
                // Locale.CHINA with yyyy-MM-dd gives a ten-character folder name in ASCII digits,
                // whatever the device locale.
                String formatTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
                String logDir = AppEnvDefaults.getApplication().getFilesDir().getAbsolutePath() + "/log";
                String logPath = logDir + "/" + formatTime;
                File dayDir = new File(logPath);
                // A missing day folder is created, so listFiles returns an empty array and adds
                // nothing.
                if (!dayDir.exists()) {
                    dayDir.mkdirs();
                }
                File[] dayFiles = dayDir.listFiles();
                if (dayFiles != null) {
                    for (File logFile : dayFiles) {
                        String name = logFile.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "it.name");
                        // Only names ending in .glog, matched case-sensitively, are taken; other
                        // files in the folder stay out of the zip.
                        if (StringsKt.endsWith(name, ".glog", false)) {
                            logFiles.add(logFile);
                        }
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(AppEnvDefaults.getApplication().getFilesDir().getAbsolutePath() + "/log");
            sb.append('/');
            String androidId = Settings.Secure.getString(AppEnvDefaults.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
            sb.append(androidId);
            sb.append(".zip");
            File zipFile = new File(sb.toString());
            // ZipUtils.zip reports success as a boolean; on false callback gets "", as it does on
            // an exception.
            if (ZipUtils.zip(logFiles, zipFile)) {
                this.callback.invoke(zipFile.getAbsolutePath());
            } else {
                this.callback.invoke("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.callback.invoke("");
        }
        return Unit.INSTANCE;
    }
}
