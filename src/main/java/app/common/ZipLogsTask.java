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
 * Collects the log files of the last $days days into one zip and reports its absolute path, or ""
 * on any failure.
 */
public final class ZipLogsTask extends Lambda<Unit> implements Function0<Unit> {
    public final Function1<String, Unit> $callback;
    public final int $days;

    public ZipLogsTask(int i, Function1<? super String, Unit> function1) {
        super(0);
        this.$days = i;
        this.$callback = (Function1<String, Unit>) function1;
    }

    @Override
    public Unit invoke() {
        try {
            // Flush every logger first so buffered entries are on disk before the day folders are
            // listed.
            Iterator<Map.Entry<String, Glog>> it = LogManager.loggers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Glog> next = it.next();
                Glog value = next.getValue();
                if (value != null) {
                    Glog.flush();
                }
            }
            ArrayList arrayList = new ArrayList();
            // i counts back from today: with $days = 3 the folders for today, yesterday and the
            // day before are read; $days <= 0 zips an empty list.
            for (int i = 0; i < this.$days; i++) {
                Calendar instance = Calendar.getInstance();
                // Field 5 is Calendar.DATE, so each step goes back one whole day.
                instance.add(5, -i);
                Locale locale = Locale.CHINA;
                // Day folder names must match this yyyy-MM-dd pattern exactly.
                String formatTime = new SimpleDateFormat("yyyy-MM-dd", locale).format(instance.getTime());
                String logDir = AppEnvDefaults.getApplication().getFilesDir().getAbsolutePath() + "/log";
                String logPath = logDir + "/" + formatTime;
                File file = new File(logPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File[] pathFile = file.listFiles();
                if (pathFile != null) {
                    for (File file2 : pathFile) {
                        String name = file2.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "it.name");
                        if (StringsKt.endsWith(name, ".glog", false)) {
                            arrayList.add(file2);
                        }
                    }
                }
            }
            // The zip sits next to the day folders and is named after the device ANDROID_ID; a
            // missing id leaves a file named just ".zip".
            StringBuilder sb = new StringBuilder();
            sb.append(AppEnvDefaults.getApplication().getFilesDir().getAbsolutePath() + "/log");
            sb.append('/');
            String string = Settings.Secure.getString(AppEnvDefaults.getApplication().getContentResolver(), "android_id");
            if (string == null) {
                string = "";
            }
            sb.append(string);
            sb.append(".zip");
            File file3 = new File(sb.toString());
            // A failed zip reports "" instead of a path, and the next step treats "" as failure.
            if (ZipUtils.zip(arrayList, file3)) {
                this.$callback.invoke(file3.getAbsolutePath());
            } else {
                this.$callback.invoke("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.$callback.invoke("");
        }
        return Unit.INSTANCE;
    }
}
